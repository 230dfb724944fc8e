/*
 * Carries out playlist load, expand and save requests in turn on the IntentService worker thread,
 * picking the work by intent action in onHandleIntent. Every step reports progress through
 * setStatus, which holds the status in a field and commits its name to a private preferences file
 * read by the static helpers from any context. The static currentPlaylist holds the loaded or
 * expanded playlist that EXPAND and SAVE begin from, so a LOAD or setCurrentPlaylist must precede
 * them. Outcomes are broadcast with the file name, playlist id or status, and CANCEL is handled in
 * onStartCommand on the main thread.
 */
package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio90502_PlaylistManager extends IntentService {

	/**
	 * Set only by a CANCEL intent in onStartCommand and not cleared anywhere in this class, so
	 * afterwards every LOAD and EXPAND handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Task of the latest load or save; volatile because onStartCommand and onDestroy cancel it on
	 * the main thread while onHandleIntent replaces it on the worker thread.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Mirror of the last value passed to setStatus; broadcastError and the not-loaded broadcast
	 * read it, so the specific status has to be set first.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Shared by all instances of this class in the process; LOAD and EXPAND replace it on success,
	 * and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

    public Radio90502_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Radio90502_PlaylistManager");

    }

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads a cached {@link Playlist} from file.
	 * 
	 * If the playlist is stale (greater than "fileAge" millisecs old), then it will be ignored, so we can be sure to only return "fresh" playlists.
	 * 
	 * Returns null if the file doesn't exist.
	 * 
	 * @param filename the name of the file to retrieve
	 * @param fileAge the maximum age in millisecs that the file can be.  Older files will return null.
	 * @return The cached playlist, or null if not found
	 */
	private Playlist loadPlaylist(String filename, long fileAge) {

		Playlist playlist = null;

		store = new PlaylistStore();

		if (null != store) {	
			try {

				long timeNow;
				long age;

				timeNow = System.currentTimeMillis();

				// A missing file arrives at the FileNotFoundException catch below, which sets
				// NOT_FOUND and leaves the result null.
				store.load(this, filename);

				// A cancelled store leaves the status unchanged and a failed one sets ERROR_LOADING;
				// both return null.
				if (!store.isCancelled() && !store.hasFailed()) {

					// The clock was read before load, so the age runs to the start of the request.
					// A fileAge of zero or less disables the check; otherwise a negative age is
					// stale too. Example: fileAge 86400000 with a timestamp 90000000 ms old gives
					// age 90000000 > 86400000, so STALE is set and null returned.
					age = timeNow - store.timestamp;

					// If the cached playlist is still fresh, then return the playlist

					if (0 < fileAge && (0 > age || age > fileAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}

				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				// NOT_FOUND remains in status for the not-loaded broadcast in onHandleIntent.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}


		return playlist;
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

		PlaylistStatus ret = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager",Context.MODE_PRIVATE);

		// Before setStatus has ever written STATUS, UNKNOWN is returned.
		if (null != sharedPrefs && sharedPrefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
			// constant. setStatus only ever writes status.name().
			ret = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}	

		return ret;

	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves playlist as saveFilename and broadcasts PLAYLIST_SAVED; a null playlist, a null or
	 * empty name, or an IOException each end as ERROR_SAVING with an error broadcast holding the
	 * file name.
	 */
	private void savePlaylist(Playlist playlist, String saveFilename) {

		boolean saved = false;

		if (null != playlist && null != saveFilename && !"".equals(saveFilename)) {

			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistStore(playlist);

			if (null == store) {
				return;
			} else {
				try {

					store.save(this, saveFilename);
					saved = true;

					setStatus(PlaylistStatus.SAVED);

					Intent savedIntent = new Intent();

					savedIntent.setAction("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", saveFilename);
					sendBroadcast(savedIntent);

				} catch (IOException e) {
					e.printStackTrace();
					saved = false;
				}
			}

		}

		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveFilename, null);
		}

	}

	/**
	 * Sends the ERROR broadcast with the current status name, so callers set the specific error or
	 * cancelled status beforehand; file name and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
		if (null != filename) {
			errorIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
		}
		if (null != playlistId) {
			errorIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}

	/**
	 * commit is synchronous, so after this returns the static readStatus helpers, from any
	 * component, read the new value.
	 */
	private void setStatus(PlaylistStatus status) {

		this.status = status;

		SharedPreferences sharedPrefs = getSharedPreferences("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager",Context.MODE_PRIVATE);

		if (null != sharedPrefs) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

			if (null != prefsEditor) {
				prefsEditor.putString("STATUS", status.name());
				prefsEditor.commit();
			}
		}


	}

	/**
	 * These helpers read the preferences file, not the status field, so they need no reference to
	 * the running service.
	 */
	static boolean isExpanding(
			ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(
			ContextWrapper contextWrapper) {
		PlaylistStatus pmStatus;
		pmStatus = readStatus(contextWrapper);
		return (pmStatus == PlaylistStatus.LOADING || pmStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(
			ContextWrapper contextWrapper) {
		PlaylistStatus pmStatus;
		pmStatus = readStatus(contextWrapper);
		return (pmStatus == PlaylistStatus.SAVING || pmStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}   

	/**
	 * Cancels any running load or expansion (but not a save) when the service is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (status!=PlaylistStatus.SAVING && null != store && (store.isRunning() || store.isPending())) {
			store.state = TaskState.CANCELLED;
		}
		if (null != expander && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;

		if (null != intent) {
			final String action = intent.getAction();

			// LOADING is written before any check, so isLoadingOrExpanding is true throughout the
			// request, even one that fails immediately.
			if ("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.action.LOAD".equals(action)) {
				String loadFilename = null;
				long fileTimeout;

				setStatus(PlaylistStatus.LOADING);

				if (intent.hasExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME")) {

					loadFilename = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");

					// Default maximum age is one day
					if (intent.hasExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS")) {
						// An explicit value of zero or less turns off the staleness check in
						// loadPlaylist.
						fileTimeout = intent.getLongExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
					} else {
						fileTimeout = 86400000L;
					}


					if (null != loadFilename &&  !"".equals(loadFilename)) {
						playlist = loadPlaylist(loadFilename, fileTimeout);

						// Cancellation is tested after the load returns, so a cancelled request
						// reports CANCELLED_LOADING even when a playlist was read; the expander
						// test also catches a cancel left from an earlier EXPAND on this instance.
						if (cancelRequested || (null != store && store.isCancelled()) || (null != expander && expander.isCancelled())) {
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(loadFilename, null);
						} else if (null != playlist) {
							// A null playlist could result from the file not existing, so we don't
							// want to report an error in this case
							if (null != playlist) {

								// Broadcast the "Playlist Loaded" message.

								Intent loadedIntent = new Intent();

								loadedIntent.setAction("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);


								// Keep the loaded playlist as the current one

								currentPlaylist = playlist;

								loadedIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", loadFilename); 

								sendBroadcast(loadedIntent);

							}
						} else {
							// Reached when loadPlaylist returned null with no cancel.
							Intent notLoadedIntent = new Intent();

							notLoadedIntent.setAction("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
							notLoadedIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());					
							notLoadedIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", loadFilename);

							sendBroadcast(notLoadedIntent);

						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
						broadcastError(loadFilename, null);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(loadFilename, null);
				}


			} else if ("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.action.EXPAND".equals(action)) {

				// EXPANDING is set before the current playlist is checked, so isExpanding is true
				// even for a request that fails at once.
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist fullPlaylist;
				final String fullPlaylistId;
				final int filesResId;
				final int titlesResId;
				final int descriptionsResId;
				final int trackTypeResId;
				final boolean overwrite;
				String saveFilename = null;

				// Needs a playlist from an earlier LOAD, EXPAND or setCurrentPlaylist; without one
				// the request ends as ERROR_EXPANDING and the broadcast has no id.
				fullPlaylist = currentPlaylist;

				if (null != fullPlaylist) {
					fullPlaylistId = fullPlaylist.getId();
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Get the extras, if any

				filesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID",0);
				titlesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID",0);
				descriptionsResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
				trackTypeResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);
				saveFilename = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
				// With no FILENAME extra the value is null, which passes the empty-string test, so
				// savePlaylist ends with ERROR_SAVING; only an empty name skips the save.
				overwrite = !"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,fullPlaylist.getId());
					return;
				} else if (null != fullPlaylist) {


					Resources resources = getResources();

					if (null != resources) {

						// Each request gets a new expander, kept in the field so CANCEL and
						// onDestroy can reach it.
						expander = new PlaylistExpander(
								fullPlaylist.getId(),
								fullPlaylist.getName()
								);

						if (null != expander) {

							// Each id extra must name a string-array resource; getStringArray
							// throws Resources.NotFoundException for the default 0.
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypeResId);

							// The expander receives the current playlist's id, name, description,
							// tracks, image URL and source, plus tracks from the four resource
							// arrays.
							playlist = 
									expander
									.setDescription(fullPlaylist.getDescription())
									.setTracks(fullPlaylist.getTracks())
									.setImageUrl(fullPlaylist.getImageUrl())
									.setSource(fullPlaylist.getSource())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();


						}
					}

				}

				// A cancel during build outranks a built playlist, which is then discarded.
				if ((null != expander && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null,fullPlaylistId);
					return;
				} else if (null != playlist) {

					setStatus(PlaylistStatus.EXPANDED);

					if (null != playlist) {

						// Broadcast the "Playlist Expanded" message.

						Intent expandedIntent = new Intent();

						expandedIntent.setAction("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);


						// Keep the expanded playlist as the current one

						currentPlaylist = playlist;

						expandedIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

						sendBroadcast(expandedIntent);

					}


					// The save follows the expanded broadcast, so receivers get PLAYLIST_EXPANDED
					// before PLAYLIST_SAVED or ERROR.
					if (overwrite) {
						savePlaylist(playlist,  saveFilename);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, fullPlaylistId);
				}

			} else if ("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.action.SAVE".equals(action)) {

				setStatus(PlaylistStatus.SAVING);

				final Playlist fullPlaylist;
				String saveFilename = null;

				// SAVE writes whatever currentPlaylist holds; when it is null, savePlaylist
				// reports ERROR_SAVING.
				fullPlaylist = currentPlaylist;

				// An extra that is present but null or empty still goes to savePlaylist, which
				// rejects it.
				if (intent.hasExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME")) {
					saveFilename = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
				} else {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(saveFilename, null);
					return;
				}

				savePlaylist(fullPlaylist, saveFilename);
			} else if ("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a CANCEL
			// reaches the running store or expander rather than waiting behind it in the worker
			// queue.
			if ("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.action.CANCEL".equals(action)){
				cancelRequested = true;
				if (null != store) {
					store.state = TaskState.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();
				}
				// Stopping leads to onDestroy, which cancels once more any store or expander still
				// running or pending.
				stopSelf();

			}
		}
		// super queues the intent for onHandleIntent, where CANCEL does nothing further.
		return super.onStartCommand(intent, flags, startId);
	}
}
