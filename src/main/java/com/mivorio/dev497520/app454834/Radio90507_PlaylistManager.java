/*
 * An IntentService that loads, expands and saves one shared playlist in response to LOAD, EXPAND,
 * SAVE and CANCEL intents, and reports each outcome by broadcast. onHandleIntent runs the intents
 * one at a time on the worker thread. CANCEL is also caught on the main thread in onStartCommand,
 * which sets volatile flags and cancels the current store or expander. The latest playlist lives
 * in a static field that other classes and later intents read, and EXPAND and SAVE work on
 * whatever a previous LOAD or EXPAND left there. Every status change is also written to
 * SharedPreferences, so the static status queries work from any context.
 */
package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio90507_PlaylistManager extends IntentService {
	
	/**
	 * Replaced by each load or save. It is volatile because onStartCommand and onDestroy read and
	 * cancel it on the main thread while the worker thread uses it.
	 */
	private volatile PlaylistStore fileStore = null;
	private volatile PlaylistExpander expander = null;
	/**
	 * Set only by a CANCEL intent and never cleared on this instance, so every later LOAD or
	 * EXPAND handled by the same instance is treated as cancelled.
	 */
	private volatile boolean cancelled = false;
	/**
	 * In-memory copy of the last status, read by the broadcasts; callers outside the service read
	 * the copy that setStatus persists.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Shared across intents and service instances; a successful LOAD or EXPAND stores its result
	 * here before sending its broadcast.
	 */
	private static Playlist currentPlaylist = null;

	private static final String SETTINGS_FILE_NAME = "com.mivorio.dev497520.app454834.Radio90507.PlaylistManager";
	
	public Radio90507_PlaylistManager() {
		super("Radio90507_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Returns null when the load was cancelled, failed, stale, missing or unreadable; the status
	 * tells these apart. On cancel the status is left unchanged; a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge)
	{
		// Load the playlist
		Playlist playlist = null;
		this.fileStore = new PlaylistStore();
		
		if (this.fileStore != null)
		{
			try
			{
				// Taken before the load, so time spent reading the file does not add to its age.
				long now = System.currentTimeMillis();
				
				this.fileStore.load(this, fileName);
				
				boolean isCancelled = (this.fileStore.isCancelled() || this.fileStore.hasFailed());

				if (!isCancelled) {
					long age = now - this.fileStore.timestamp;

					// A maxAge of zero or less turns the age check off, and a timestamp in the
					// future (negative age) counts as stale. With maxAge 86,400,000 ms, a file
					// written 7,200,000 ms ago is FRESH, while one written 90,000,000 ms ago is
					// STALE and yields null.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						// Fresh playlist
						playlist = this.fileStore.readPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else {
						// Stale playlist
						this.setStatus(PlaylistStatus.STALE);
					}
				} else if (this.fileStore.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException e) {
				// No existing file to load
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reads the status persisted by setStatus, so it needs no running service; it returns UNKNOWN
	 * when nothing was ever stored. Only setStatus writes this key, using name(), so valueOf gets
	 * a valid constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
		
	    if (settings != null && settings.contains("STATUS"))
	    	status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Radio90507_PlaylistManager.currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String fileName) {

		// A null playlist, for example when nothing was loaded yet, or a null or empty file name
		// is reported as ERROR_SAVING without touching storage.
		if (playlist == null || fileName == null || "".equals(fileName))
		{
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(fileName, null);
		} else {
			// Save the playlist
			this.setStatus(PlaylistStatus.SAVING);
			this.fileStore = new PlaylistStore(playlist);
			
			if (this.fileStore != null)
			{
				
				try
				{
					// SAVED is set before the PLAYLIST_SAVED broadcast, so receivers that call
					// getStatus already see it.
					this.fileStore.save(this, fileName);
					this.setStatus(PlaylistStatus.SAVED);
					Intent saved = new Intent();
					saved.setAction("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_SAVED");
					saved.addCategory(Intent.CATEGORY_DEFAULT);
					saved.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
					this.sendBroadcast(saved);
				} catch (IOException e2) {
					e2.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(fileName, null);
				}

			}
		}
	}
	
	/**
	 * Updates the field and the preferences together. commit writes synchronously, so a getStatus
	 * call from another component right afterwards sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		
		// Save the status
		SharedPreferences settings = this.getSharedPreferences(SETTINGS_FILE_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status as an extra, so callers set the error status first. The file name
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent error = new Intent();
		error.setAction("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.ERROR");
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", this.status.name());
		if (fileName != null) error.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null) error.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		this.sendBroadcast(error);		
	}

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here, and also as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	/**
	 * Cancels a pending or running store unless a save is in progress, so a save is left to
	 * finish. It also cancels any pending or running expander.
	 */
	@Override
	public void onDestroy() {
		// Cancel all ongoing processing
		if (this.status != PlaylistStatus.SAVING && this.fileStore != null && (this.fileStore.isPending() || this.fileStore.isRunning()))
		{
			this.fileStore.state = TaskState.CANCELLED;
		}

		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning()))
		{
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread, one intent at a time. Unknown actions and CANCEL have no effect
	 * here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist = null;
		
		if (intent == null) return;
		
		String action = intent.getAction();

		if ("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.action.LOAD".equals(action)) {
			
			// -------------------- LOAD Playlist ---------------------------
			this.setStatus(PlaylistStatus.LOADING);
			final String fileName = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
			// When the extra is missing, maxAge defaults to 86,400,000 ms. A caller may pass 0 or
			// less to accept a file of any age.
			final long maxAge = intent.getLongExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
			
			if (fileName != null && !"".equals(fileName)) {
				// Load the playlist
				playlist = this.loadPlaylist(fileName, maxAge);
				// Checked after the load, so a cancel that arrives during it discards even a
				// loaded playlist. The shared playlist stays as it was and CANCELLED_LOADING is
				// broadcast.
				boolean isCancelled = (this.cancelled || this.fileStore != null && this.fileStore.isCancelled() || this.expander != null && this.expander.isCancelled());
				
				if (!isCancelled) {
					
					if (playlist != null) {
						// Playlist loaded successfully
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending, so receivers can fetch the playlist with
							// getCurrentPlaylist.
							Radio90507_PlaylistManager.setCurrentPlaylist(playlist);
							broadcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
							this.sendBroadcast(broadcast);
						}
					} else {
						// Playlist not loaded
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why the playlist was not loaded, for example
						// STALE or NOT_FOUND.
						broadcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", this.status.name());
						broadcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
						this.sendBroadcast(broadcast);
					}
				} else {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(fileName, null);
				}

			} else {
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				this.broadcastError(fileName, null);
			}
		} else if ("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.action.EXPAND".equals(action)) {
			// -------------------- EXPAND Playlist ---------------------------
			
			this.setStatus(PlaylistStatus.EXPANDING);
			// Expansion starts from the playlist left by a previous LOAD or EXPAND. If there is
			// none, ERROR_EXPANDING is broadcast with no id.
			Playlist dehydratedPlaylist = Radio90507_PlaylistManager.getCurrentPlaylist();

			if (dehydratedPlaylist != null)
			{
				final String playlistId = dehydratedPlaylist.getId();
				// The four ids name parallel string-array resources passed to addTracks, so each
				// must refer to an existing array resource for getStringArray to succeed.
				final int filesId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int typesId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String saveFileName = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
				// Saving needs the flag, and an empty name turns it off. A missing (null) name
				// still passes, and savePlaylist then reports ERROR_SAVING.
				final boolean save = (!"".equals(saveFileName) && intent.getBooleanExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
				
				// A cancel that arrived before the build stops here, before any expander is
				// created.
				if (this.cancelled) {
					// Earlier cancellation
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, dehydratedPlaylist.getId());
					return;
				} else if (dehydratedPlaylist != null) {
					// Expand the playlist
					Resources resources = this.getResources();

					if (resources != null) {
						this.expander = new PlaylistExpander(dehydratedPlaylist.getId(), dehydratedPlaylist.getName());
						
						if (this.expander != null) {
							playlist = this.expander
								.setDescription(dehydratedPlaylist.getDescription())
								.setImageUrl(dehydratedPlaylist.getImageUrl())
								.setSource(dehydratedPlaylist.getSource())
								.setTracks(dehydratedPlaylist.getTracks())
								.addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId), resources.getStringArray(descriptionsId), resources.getStringArray(typesId))
								.build();
						}
					}
				}
				
				// Cancellation is checked before the result, so a cancelled expansion is never
				// stored or saved. The error carries the id captured before expanding.
				if (this.expander != null && this.expander.isCancelled()) {
					// Cancelled expanding
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
				} else if (playlist != null) {
					// Playlist expanded successfully
					this.setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						Radio90507_PlaylistManager.setCurrentPlaylist(playlist);
						broadcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						this.sendBroadcast(broadcast);
					}

					// Runs after the EXPANDED broadcast, so the status then moves on to SAVING and
					// finally to SAVED or ERROR_SAVING.
					if (save) this.savePlaylist(playlist, saveFileName);
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
			} else {
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
				this.broadcastError(null, null);
			}
		} else if ("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.action.SAVE".equals(action)) {
			// -------------------- SAVE Playlist ---------------------------
			
			this.setStatus(PlaylistStatus.SAVING);
			final String saveFileName = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
			// Saves whatever playlist is current; if there is none, the result is ERROR_SAVING.
			playlist = Radio90507_PlaylistManager.getCurrentPlaylist();
			this.savePlaylist(playlist, saveFileName);
		} else if ("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancellation is handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL reaches the operation
	 * already running in onHandleIntent rather than waiting behind it.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.action.CANCEL".equals(intent.getAction()))
			{
				// -------------------- CANCEL current operation ---------------------------
				this.cancelled = true;

				if (this.fileStore != null)
				{
					// Marks the store cancelled directly; the LOAD branch sees this through
					// isCancelled.
					this.fileStore.state = TaskState.CANCELLED;
				}

				if (this.expander != null)
				{
					this.expander.cancel();
				}
	        	this.stopSelf();
			}
		}
		// The CANCEL intent is still passed on to the queue, where onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
