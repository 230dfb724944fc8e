/*
 * Loads, expands and saves one shared playlist on the IntentService worker thread, driven by LOAD,
 * EXPAND, SAVE and CANCEL action intents, and reports each outcome by broadcast. The playlist is
 * held in a static field, so a LOAD must succeed before EXPAND or SAVE has anything to work on.
 * Every state change goes both into a field and into a private preference file, which lets the
 * static getStatus helpers answer from any context. CANCEL is caught in onStartCommand on the main
 * thread and flags or cancels the task in flight, which the worker checks after loading and around
 * expanding.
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

public class Radio90487_PlaylistManager extends IntentService {

	/**
	 * Broadcasts read this field rather than the preference file, so it must be set through
	 * setStatus before any broadcast that reports it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the task in flight so onStartCommand and onDestroy, running on the main thread, can
	 * mark it cancelled; volatile makes those writes visible to the worker.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent; the LOAD and EXPAND branches test it to stop early.
	 */
	private volatile boolean cancelRequested;
	
	/**
	 * Static, so every instance and every caller of getCurrentPlaylist and setCurrentPlaylist sees
	 * the same playlist; LOAD and EXPAND replace it, while EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	/**
	 * Returns null unless the file exists, is intact and is fresh enough. A corrupt file sets
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist pl = null;
		
		// Stored in the field before load starts so a CANCEL arriving mid-read can reach it.
		storage = new PlaylistStore();

		if (storage != null) {
			try {
				// Taken before the read, so time spent loading does not add to the computed age.
				long now = System.currentTimeMillis();
				
				storage.load(this, filename);
				
				// A cancelled but not failed load sets no status here and returns null; the caller
				// then sees isCancelled and reports CANCELLED_LOADING.
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long age = now - storage.timestamp;
					// Zero or less disables the age check; a future build time gives a
					// negative age and counts as stale. With the one-day default, a file 25 hours
					// old has age 90000000 > 86400000.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						// too old
						setStatus(PlaylistStatus.STALE);
					} else {
						pl = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// before the general one, or a missing file would be reported as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ie) {
				ie.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return pl;
	}
	/**
	 * Reads the status persisted by setStatus, so callers need no reference to the running
	 * service; it returns UNKNOWN when nothing has been written yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus psid = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
			// name.
			psid = PlaylistStatus.valueOf(prefs.getString("STATUS",
					 											 PlaylistStatus.UNKNOWN.name()));
		}
		
		return psid;
	}
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	/**
	 * A null playlist or a null or empty filename skips the write and falls through to
	 * ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(pl);
			if (storage == null)
				return;
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				// broadcast saved
				Intent bcast = new Intent();
				bcast.setAction("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_SAVED");
				bcast.addCategory(Intent.CATEGORY_DEFAULT);
				bcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);

				sendBroadcast(bcast);
				
	    		// Returning here skips the error status and broadcast below, which only bad
	    		// arguments or an IOException reach.
	    		return;
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus psid) {
		status = psid;
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", psid.name());
				// commit writes synchronously, so the new status is stored before any broadcast
				// that follows, and a receiver calling getStatus reads the fresh value.
				editor.commit();
			}
		}
	}
	/**
	 * Carries the current status name, plus the filename and playlist id only when they are
	 * non-null, so a missing playlist gives an intent with no PLAYLIST_ID extra.
	 */
	private void broadcastError(String filename, String plid) {
		Intent bcast = new Intent();
		bcast.setAction("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.ERROR");
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			bcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
		if (plid != null)
			bcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", plid);

		sendBroadcast(bcast);
	}
	/**
	 * These checks read the persisted status, so after a crash or kill they reflect the last state
	 * written.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus ps = getStatus(context);
		return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus ps = getStatus(context);
		return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
	}
	
	public Radio90487_PlaylistManager() {
		// The name labels the single worker thread, which handles queued intents one at a time.
		super("Radio90487_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store used for saving is left unmarked, so a write in progress is not flagged as
		// cancelled while the service is destroyed.
		if (status != PlaylistStatus.SAVING && storage != null) {
			if (storage.isPending() || storage.isRunning())
				storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		
		final String action = intent.getAction(); 
		if ("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
			// defaults to one day
			long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			
			Playlist pl = null;
			
			if (filename != null && !"".equals(filename)) {
				pl = loadPlaylist(filename, maxAgeMillisecs);
				// Checked after loading because CANCEL can arrive through onStartCommand during
				// the read.
				if (cancelRequested || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}					
				if (pl != null) {
					// Replaced only on success, so a stale, missing or corrupt file leaves the
					// previous playlist in place.
					currentPlaylist = pl;

					if (currentPlaylist != null) {
						// broadcast loaded
						Intent bcast = new Intent();
						bcast.setAction("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_LOADED");
						bcast.addCategory(Intent.CATEGORY_DEFAULT);
						bcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
						
						sendBroadcast(bcast);
					}
				}
				else {
					// broadcast not loaded
		    		Intent bcast = new Intent();
		    		bcast.setAction("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		    		// Status here is STALE, NOT_FOUND or ERROR_LOADING.
		    		bcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
		    		bcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);

		    		sendBroadcast(bcast);
				}
			}
			else {
				// A missing or empty filename never touches storage.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		}
		else if ("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// The static field is copied once so every later step in this branch uses the same
			// playlist, even if setCurrentPlaylist changes it meanwhile.
			Playlist available = currentPlaylist;
			String availableId = null;
			
			Playlist expanded = null;
			
			if (available != null) {
				availableId = available.getId();
	    		// Each of the four ids must name a string array resource; the default 0 names
	    		// none, and getStringArray then throws Resources.NotFoundException.
	    		int filesId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", 0);
	    		int titlesId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", 0);
	    		int descriptionsId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	    		int trackTypesId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	    		String filename = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
	    		// A missing FILENAME extra yields null, which passes the empty-string test, so
	    		// with SAVE_AFTER_EXPANDING set the later save reports ERROR_SAVING.
	    		boolean save = (!"".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, available.getId());
					return;
				}
				else if (available != null) {
					Resources res = getResources();
					if (res != null) {
						// The expander takes the loaded playlist's id and name, then the chain
						// below passes on its source, description, image URL and tracks along with
						// the four resource arrays.
						expander = new PlaylistExpander(available.getId(), available.getName());
						if (expander != null) {
							String[] files = res.getStringArray(filesId);
							String[] names = res.getStringArray(titlesId);
							String[] descs = res.getStringArray(descriptionsId);
							String[] trackTypes = res.getStringArray(trackTypesId);
							
							expanded = expander.setSource(available.getSource())
									           .setDescription(available.getDescription())
									           .setImageUrl(available.getImageUrl())
									           .setTracks(available.getTracks())
									           .addTracks(files, names, descs, trackTypes)
									           .build();
						}
					}
				}
				
				// Checked after build so a CANCEL that arrived during expansion wins over a built
				// result.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, availableId);
				}
				else if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (expanded != null) {
						// broadcast expanded
						Intent bcast = new Intent();
						bcast.setAction("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						bcast.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Stored before the broadcast goes out, so receivers calling
						// getCurrentPlaylist get the expanded playlist.
						currentPlaylist = expanded;
						bcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());

						sendBroadcast(bcast);
					}
					
					// The save runs after the EXPANDED broadcast, so the status moves from
					// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
					if (save)
						savePlaylist(expanded, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, availableId);
				}
			}
			else {
				// No playlist has been loaded, so the error broadcast carries no playlist id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, availableId);
			}
		}
		else if ("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			// With no current playlist, savePlaylist reports ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME"));
		}
		else if ("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.action.CANCEL".equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it joins the worker queue, so a
	 * CANCEL reaches the running task instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			if ("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelRequested = true;
				
				if (storage != null)
					storage.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();

				stopSelf();
			}
		}
		
		// The CANCEL intent is still queued here; onHandleIntent later does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
