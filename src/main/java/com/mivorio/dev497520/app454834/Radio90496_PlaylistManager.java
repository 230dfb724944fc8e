/*
 * Processes playlist load, expand and save requests one queued intent at a time on an
 * IntentService worker thread, with action and broadcast strings under this class's own prefix.
 * Every step stores a PlaylistStatus in a volatile field and in a private SharedPreferences file,
 * so other components can poll it through the static helpers, and results are sent as broadcasts
 * carrying the filename, playlist id or status. A LOAD reads a file through PlaylistStore and,
 * when it is within the max age, makes it the process-wide current playlist. An EXPAND appends
 * tracks from string-array resources to that current playlist and may save the result, and a SAVE
 * writes the current playlist to a file. Cancellation arrives on the main thread in
 * onStartCommand, which sets a flag and cancels the live store or expander during worker activity.
 */
package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio90496_PlaylistManager extends IntentService {

	/**
	 * Static, so every instance in the process shares it and it survives the service stopping;
	 * LOAD and EXPAND replace it and EXPAND and SAVE read it, so an EXPAND or SAVE depends on a
	 * prior LOAD or setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Holds the last value given to setStatus; broadcastError and the NOT_LOADED broadcast read
	 * it, and onDestroy checks it so a running save is not cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Set only in onStartCommand and not cleared in this class, so afterwards every LOAD with a
	 * filename ends as CANCELLED_LOADING and every EXPAND with a current playlist as
	 * CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelRequested = false;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Preference file name and "STATUS" key must match setStatus; valueOf throws
		// IllegalArgumentException for an unknown name, but names written by setStatus are always
		// constants.
		SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager", Context.MODE_PRIVATE);
		if(settings != null && settings.contains("STATUS"))
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	/**
	 * Uses the persisted status, so it reports the last recorded step even after the service has
	 * stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context){
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus s = readStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
	
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}
	
	public Radio90496_PlaylistManager() {
		super("Radio90496_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel any unfinished load or expansion when the service is destroyed;
		// a save in progress is left to finish
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
				// The default 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; 0 or less disables
				// the age check in loadPlaylist.
				long maxAge = intent.getLongExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Tested after loadPlaylist returns, so a cancel during loading overrides its
					// status; a store cancelled mid-load leaves null and LOADING, which this
					// branch turns into CANCELLED_LOADING.
					if (cancelRequested == true || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							final Intent responseIntent = new Intent();
							responseIntent.setAction("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager.broadcast.PLAYLIST_LOADED");
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting so receivers can read it through
							// getCurrentPlaylist; the status remains FRESH from loadPlaylist.
							currentPlaylist = playlist;
							responseIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(responseIntent);
						}
					}
					else {
						// Playlist was not loaded. Send the not loaded broadcast with the current status
						final Intent responseIntent = new Intent();
						responseIntent.setAction("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is whatever loadPlaylist left. That is STALE, NOT_FOUND or
						// ERROR_LOADING.
						responseIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
						responseIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(responseIntent);
					}
				}
				else {
					// Reached for a null or empty filename; a null filename means broadcastError
					// adds no FILENAME extra.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				Playlist unexpanded = Radio90496_PlaylistManager.getCurrentPlaylist();
				if (unexpanded != null) {
					String unexpandedId = unexpanded.getId();
					// Each id goes to Resources.getStringArray, which throws
					// Resources.NotFoundException for an id it cannot resolve, so callers must
					// pass all four array ids.
					final int filesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String saveFilename = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
					// A missing FILENAME extra is null and passes the empty-string test, so with
					// SAVE_AFTER_EXPANDING true the later savePlaylist call reports ERROR_SAVING.
					boolean saveAfter = !"".equals(saveFilename) && intent.getBooleanExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A cancel received before any work returns here, before an expander exists.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpanded.getId());
						return;
					}
					else if (unexpanded != null) {
						Resources res = getResources();
						if (res != null) {
							// Assigned to the field before building so a CANCEL in onStartCommand
							// or onDestroy can reach it mid-build.
							expander = new PlaylistExpander(unexpanded.getId(), unexpanded.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// The new playlist keeps the current one's id and name, copies
								// description, image URL, source and tracks, then appends tracks
								// from the four arrays.
								playlist = expander.setDescription(unexpanded.getDescription()).setImageUrl(unexpanded.getImageUrl()).setSource(unexpanded.getSource())
										.setTracks(unexpanded.getTracks())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancel takes priority over a built result: the playlist is discarded and
					// currentPlaylist is not replaced.
					if (expander != null && expander.isCancelled()) {
						// return cancel status
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedId);
					}
					else if (playlist != null) {
						// return expanded playlist
						setStatus(PlaylistStatus.EXPANDED);
						// Broadcast the expanded playlist
						if (playlist != null) {
							final Intent responseIntent = new Intent();
							responseIntent.setAction("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							responseIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(responseIntent);
						}
						// Save playlist?
						if (saveAfter) {
							// Runs after the EXPANDED broadcast on the worker thread, taking
							// status through SAVING to SAVED or ERROR_SAVING.
							savePlaylist(playlist, saveFilename);
						}
					}
					else {
						// return error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedId);
					}
				}
				else {
					// Without a current playlist the error broadcast has no filename or playlist
					// id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filenameToSave = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
				Playlist playlist = Radio90496_PlaylistManager.getCurrentPlaylist();
				// Saves the playlist current at this moment, which may come from an earlier
				// EXPAND; a null playlist or filename becomes ERROR_SAVING.
				savePlaylist(playlist, filenameToSave);
			}
			else if ("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
	 * Yields the playlist only if the file loads, is not cancelled or failed, and is within
	 * maxAge; otherwise null, with status STALE, NOT_FOUND, ERROR_LOADING, or still LOADING after
	 * a cancelled load.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Create PlaylistStore
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Capture the time just before loading the playlist to determine age
				final long currentTime = System.currentTimeMillis();
				// Load the file contents into memory
				playlistStore.load(this, filename);
				//Ensure load was not cancelled and completed successfully
				if (playlistStore.isCancelled() == false && playlistStore.hasFailed() == false) {
					// Extract playlist from loaded contents
					long age = currentTime - playlistStore.timestamp;
					// Example: a timestamp 90,000,000 ms older than currentTime against the
					// default 86,400,000 limit is STALE; a future timestamp gives a negative age
					// and is stale too unless maxAge is 0 or less.
					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						playlist = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this catch has to precede
				// the general one for NOT_FOUND to be reported.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Replaces playlistStore with one for this playlist; SAVING during the write tells onDestroy
	 * not to cancel it.
	 */
	private void savePlaylist(Playlist unexpanded, String filename) {
		if (unexpanded == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			// Create and store a PlaylistStore
			playlistStore = new PlaylistStore(unexpanded);
			if (playlistStore == null) {
				return;
			}
			else {
				try {
					playlistStore.save(this, filename);
					// SAVED is recorded before the broadcast so polling receivers already see it.
					setStatus(PlaylistStatus.SAVED);
					final Intent responseIntent = new Intent();
					responseIntent.setAction("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager.broadcast.PLAYLIST_SAVED");
					responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
					responseIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(responseIntent);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * commit writes synchronously, so a later readStatus in another component sees this value;
	 * call it before broadcastError, which reads the field.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Write status to Preferences file for common access from Activities owned by this app
		final SharedPreferences settings = getSharedPreferences("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null) {
			final Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name; FILENAME and PLAYLIST_ID extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent responseIntent = new Intent();
		responseIntent.setAction("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager.broadcast.ERROR");
		responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
		responseIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			responseIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null)
			responseIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(responseIntent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread rather than the worker, so a CANCEL reaches the store or
		// expander while an earlier intent is still being handled.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev497520.app454834.Radio90496.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (playlistStore != null)
					playlistStore.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
	
		// The cancel intent still goes to super, which queues it for onHandleIntent, where the
		// CANCEL branch has nothing to do.
		return super.onStartCommand(intent, flags, startId);
	}
}
