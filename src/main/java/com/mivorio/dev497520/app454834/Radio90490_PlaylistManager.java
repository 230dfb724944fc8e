package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// ---------------------------------------------------------------------------------------------
public class Radio90490_PlaylistManager extends IntentService
{
	// member variables
	private volatile PlaylistStore storage;
	/**
	 * Task fields are held so that onStartCommand and onDestroy, on the main thread, can cancel
	 * whatever the worker thread is running. volatile makes each new instance visible across both
	 * threads.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent in onStartCommand on the main thread, and read by the worker after
	 * each step.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives this service instance. LOAD and EXPAND store their result here, and a
	 * later EXPAND or SAVE reads it back.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Every new instance starts as UNKNOWN in memory. The copy persisted in SharedPreferences is
	 * what other components read through getStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// constructor
	public Radio90490_PlaylistManager()
	{
		super("Radio90490_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{
		return (Radio90490_PlaylistManager.currentPlaylist);
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		Radio90490_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Each error broadcast carries the current status name, so a receiver can tell which step
	 * failed. The filename and playlist id are attached only when they are known.
	 */
	private void broadcastError(String filename, String playlistId)
	{
    	Intent broadcastIntent;
    	
    	// send an 'error' broadcast
    	broadcastIntent = new Intent();
    	broadcastIntent.setAction(Radio90490_PlaylistManager.ERROR_BROADCAST);
    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null)
        {
        	broadcastIntent.putExtra(Radio90490_PlaylistManager.EXTRA_FILE_NAME, filename);
        }
        if (playlistId != null)
        {
        	broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.sendBroadcast(broadcastIntent);
	}
	
	// Note: if the playlist needs to be expanded, use an Intent to send a com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.action.EXPAND Intent.
	private Playlist loadPlaylist(String filename, long freshnessMilliseconds)
	{
		// Returns the cached playlist only when it loaded and is fresh, otherwise null. The status
		// tells stale, not found and read error apart.
		long currentTimestamp;
		long storedTimestamp;
		long playlistAge;
		Playlist playlist;
		
		playlist = null;
		
		// load the playlist from this cached file
		this.storage = new PlaylistStore();
		if (this.storage != null)
		{
			try
			{
				// load the playlist from cache
				currentTimestamp = System.currentTimeMillis();
				// The clock is read before the load, so the time spent reading the file does not
				// count toward the playlist's age.
				this.storage.load(this, filename);
				
				// check for errors loading playlist
				if ((!this.storage.isCancelled()) && (!this.storage.hasFailed()))
				{
					storedTimestamp = this.storage.timestamp;
					
					// is the playlist stale?
					playlistAge = (currentTimestamp - storedTimestamp);
					// A freshness of zero or less turns the age check off. A negative age, from a
					// stored timestamp ahead of the clock, counts as stale. With the 86400000 ms
					// default, a file saved 3600000 ms ago is fresh and one saved 90000000 ms ago
					// is stale.
					if ((freshnessMilliseconds <= 0) || ((playlistAge >= 0) && (playlistAge <= freshnessMilliseconds)))
					{
						// get a reference to the cached playlist
						playlist = this.storage.readPlaylist(this);
	
				    	this.setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						this.setStatus(PlaylistStatus.STALE);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
		    	// This catch must stay ahead of the IOException one because FileNotFoundException
		    	// is its subclass. A missing cache file is reported as NOT_FOUND, not as a read
		    	// error.
		    	this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return(playlist);
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
	 * error broadcast carrying the filename, which may be null.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{		
		boolean success;
		Intent broadcastIntent;

		success = false;

		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			// save the playlist to disk
			// note: the only error that will be reported is if an exception is thrown
	    	this.setStatus(PlaylistStatus.SAVING);
			this.storage = new PlaylistStore(playlist);
			if (this.storage != null)
			{
				try
				{
					// save the playlist to cache
					this.storage.save(this, filename);
					success = true;
					
					// broadcast a 'saved' broadcast
			    	this.setStatus(PlaylistStatus.SAVED);
			    	broadcastIntent = new Intent();
			    	broadcastIntent.setAction(Radio90490_PlaylistManager.SAVED_BROADCAST);
			    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    	broadcastIntent.putExtra(Radio90490_PlaylistManager.EXTRA_FILE_NAME, filename);
	                this.sendBroadcast(broadcastIntent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// save was NOT successful
		if (!success)
		{
			// set the status of this PlaylistManager
	    	this.setStatus(PlaylistStatus.ERROR_SAVING);

	    	// broadcast an 'error' broadcast
	    	this.broadcastError(filename, null);
		}
	}
	
	/**
	 * commit() writes synchronously, so getStatus sees the new value right after this returns. The
	 * preference file name must match the one read in getStatus.
	 */
	private void setStatus(PlaylistStatus status)
	{
		SharedPreferences prefs;
		SharedPreferences.Editor editor;
		
		this.status = status;
		
		// commit a record of this status to SharedPreferences
		prefs = this.getSharedPreferences("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager", 0);
		if (prefs != null)
		{
			editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns the last status committed by any instance, or UNKNOWN if none was stored. valueOf
	 * throws for a stored name that is no longer a PlaylistStatus constant, so renaming constants
	 * breaks stored values.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result;
		SharedPreferences prefs;
		String name;
		
		result = PlaylistStatus.UNKNOWN;
		
		prefs = contextWrapper.getSharedPreferences("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager", 0);
		if ((prefs != null) && (prefs.contains("STATUS")))
		{
			name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(name);
		}
		
		return(result);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return(Radio90490_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status;
		
		status = Radio90490_PlaylistManager.getStatus(contextWrapper);
		return((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static  boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status;
		
		status = Radio90490_PlaylistManager.getStatus(contextWrapper);
		return((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate()
	{
		// call base method
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// cancel any load or expand in progress, but let a save finish
		if (this.status != PlaylistStatus.SAVING)
		{
			if ((this.storage != null) && (this.storage.isPending() || this.storage.isRunning()))
			{
				this.storage.state = TaskState.CANCELLED;
			}
		}

		if ((this.expander != null) && (this.expander.isPending() || this.expander.isRunning()))
		{
			this.expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time in arrival order, so LOAD,
	 * EXPAND and SAVE sent together run one after another.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		String action;
		String filename;
		long maxAgeMilliSeconds;
		Playlist playlist;
		Intent broadcastIntent;
		Resources resources;
		int filesResId;
		int titlesResId;
		int descriptionsResId;
		int trackTypesResId;
		String playlistId;
		String[] files;
		String[] titles;
		String[] descriptions;
		String[] types;
		boolean saveAfterExpand;
		
		if (intent != null)
		{
			action = intent.getAction();
			if (Radio90490_PlaylistManager.LOAD_ACTION.equals(action))
			{
		    	this.setStatus(PlaylistStatus.LOADING);

				// get the filename and max age from the Intent
				filename = intent.getStringExtra(Radio90490_PlaylistManager.EXTRA_FILE_NAME);
				// Without the extra, a cache up to one day old is accepted. Zero or a negative
				// value accepts any age.
				maxAgeMilliSeconds = intent.getLongExtra(Radio90490_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, Radio90490_PlaylistManager.MAX_AGE_MILLISECS_ONE_DAY);

				// load the playlist from disk
				if ((filename != null) && (!"".equals(filename)))
				{
					// Cancellation is checked only after the load returns. A cancel that arrives
					// during the load discards any result as CANCELLED_LOADING.
					playlist = this.loadPlaylist(filename, maxAgeMilliSeconds);

					// was this thread cancelled?
					if (this.cancelled || ((this.storage != null) && this.storage.isCancelled()) || ((this.expander != null) && this.expander.isCancelled()))
					{
				    	this.setStatus(PlaylistStatus.CANCELLED_LOADING);

				    	// broadcast an 'error' broadcast
				    	this.broadcastError(filename, null);
					}
					else
					{
						// was the playlist loaded correctly?
						if (playlist != null)
						{
							// loaded correctly
							
							// set the current playlist
							if (playlist != null)
							{
								// broadcast a 'loaded' broadcast
						    	broadcastIntent = new Intent();
						    	broadcastIntent.setAction(Radio90490_PlaylistManager.LOADED_BROADCAST);
						    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						    	// The static playlist is set before the broadcast goes out, so
						    	// receivers calling getCurrentPlaylist see the new one.
						    	Radio90490_PlaylistManager.setCurrentPlaylist(playlist);
						    	broadcastIntent.putExtra(Radio90490_PlaylistManager.EXTRA_FILE_NAME, filename);
				                this.sendBroadcast(broadcastIntent);
							}
						}
						else
						{
					    	// broadcast a 'not loaded' broadcast
							broadcastIntent = new Intent();
							broadcastIntent.setAction(Radio90490_PlaylistManager.NOT_LOADED_BROADCAST);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status left by loadPlaylist, such as STALE or NOT_FOUND,
							// so the receiver can decide how to react.
							broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", this.status.name());
							broadcastIntent.putExtra(Radio90490_PlaylistManager.EXTRA_FILE_NAME, filename);
					        this.sendBroadcast(broadcastIntent);
						}
					}
				}
				else
				{
			    	this.setStatus(PlaylistStatus.ERROR_LOADING);

			    	// broadcast an 'error' broadcast
			    	this.broadcastError(filename, null);
				}
			}
			else if (Radio90490_PlaylistManager.EXPAND_ACTION.equals(action))
			{
				this.setStatus(PlaylistStatus.EXPANDING);
				
				// get the current playlist, which needs expanding
				playlist = Radio90490_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					// remember the ID for the error broadcasts
					playlistId = playlist.getId();
					
					// get the resource IDs from the Intent
					filesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", 0);
					// A missing resource id extra leaves 0, which getStringArray cannot resolve,
					// so all four ids must be supplied.
					titlesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra(Radio90490_PlaylistManager.EXTRA_FILE_NAME);
					// An empty filename turns saving off. A null filename still passes here and is
					// rejected by savePlaylist with ERROR_SAVING.
					saveAfterExpand = "".equals(filename) ? false : intent.getBooleanExtra(Radio90490_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// was this thread cancelled?
					if (this.cancelled)
					{
				    	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

				    	// broadcast an 'error' broadcast
				    	this.broadcastError(null, playlist.getId());
				    	
				    	playlist = null;
					}
					else if (playlist != null)
					{
						// get the resources from the Context of this IntentService
						resources = this.getResources();
						if (resources != null)
						{
							// now expand the playlist with these resources
							this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (this.expander != null)
							{
								files = resources.getStringArray(filesResId);
								titles = resources.getStringArray(titlesResId);
								descriptions = resources.getStringArray(descriptionsResId);
								types = resources.getStringArray(trackTypesResId);
				
								playlist = (this.expander.setSource(playlist.getSource()).setDescription(playlist.getDescription()).
										setImageUrl(playlist.getImageUrl()).setTracks(playlist.getTracks()).addTracks(files, titles, descriptions, types)).build(); 
							}
							else
							{
								playlist = null;
							}
						}
						else
						{
							playlist = null;
						}
					}
					else
					{
						playlist = null;
					}
										
					// check for errors
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// the cancel was already reported above
					}
					else if ((this.expander != null) && this.expander.isCancelled())
					{
				    	// An expander cancelled during build takes precedence, so a cancelled
				    	// expand never replaces the current playlist.
				    	this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

				    	// broadcast an 'error' broadcast
				    	this.broadcastError(null, playlistId);
					}
					else if (playlist == null)
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);

				    	// broadcast an 'error' broadcast
				    	this.broadcastError(null, playlistId);
					}
					else
					{
				    	this.setStatus(PlaylistStatus.EXPANDED);
						
						// broadcast an 'expanded' broadcast
				    	if (playlist != null)
				    	{
					    	broadcastIntent = new Intent();
					    	broadcastIntent.setAction(Radio90490_PlaylistManager.EXPANDED_BROADCAST);
					    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    	Radio90490_PlaylistManager.setCurrentPlaylist(playlist);
					    	broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
			                this.sendBroadcast(broadcastIntent);
				    	}
				    	
				    	// save this reference to disk
						if (saveAfterExpand)
						{
				        	// The save runs after EXPANDED is broadcast, so the status moves on to
				        	// SAVING and then SAVED or ERROR_SAVING after receivers were told.
				        	this.savePlaylist(playlist, filename);
						}
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);

			    	// broadcast an 'error' broadcast
			    	this.broadcastError(null, null);
				}
			}
			else if (Radio90490_PlaylistManager.SAVE_ACTION.equals(action))
			{
		        this.setStatus(PlaylistStatus.SAVING);

				// get the filename from the Intent
				filename = intent.getStringExtra(Radio90490_PlaylistManager.EXTRA_FILE_NAME);

				// get the current playlist
				playlist = Radio90490_PlaylistManager.getCurrentPlaylist();
				// The status is already SAVING here, so isSavingOrExpanding reports true even for
				// a save that savePlaylist rejects at once.
				this.savePlaylist(playlist, filename);
			}
			else if (Radio90490_PlaylistManager.CANCEL_ACTION.equals(action))
			{
				// nothing to do here - not from this thread - should do this from onStartCommand
			}
		}
	}
	
	/**
	 * onStartCommand runs on the main thread while onHandleIntent may be busy. A CANCEL handled
	 * only in onHandleIntent would wait behind the work it is meant to stop.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null) && Radio90490_PlaylistManager.CANCEL_ACTION.equals(intent.getAction()))
		{
			// set a flag to let the IntentService executing on a worker thread know that it should quit what it's doing
			this.cancelled = true;

			// cancel any load, save or expand in progress
			if (this.storage != null)
			{
				this.storage.state = TaskState.CANCELLED;
			}
			if (this.expander != null)
			{
				this.expander.cancel();
			}
			
			// make sure the intent service stops
			stopSelf();
		}
		
		// The CANCEL intent is still passed on and queued, which is why onHandleIntent has an
		// empty branch for it.
		return(super.onStartCommand(intent, flags, startId));
	}
	
	// constants
	public static final String LOAD_ACTION =
		"com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.action.LOAD";
	public static final String EXPAND_ACTION =
		"com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.action.EXPAND";
	public static final String SAVE_ACTION =
		"com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.action.SAVE";
	public static final String CANCEL_ACTION =
		"com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.action.CANCEL";
	public static final String LOADED_BROADCAST =
		"com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String EXPANDED_BROADCAST =
		"com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String SAVED_BROADCAST =
		"com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String NOT_LOADED_BROADCAST =
		"com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ERROR_BROADCAST =
		"com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.ERROR";
	/**
	 * Extra keys carry no per-class prefix, so they are the same strings in every playlist
	 * manager, while actions and broadcasts differ per class.
	 */
	public static final String EXTRA_FILE_NAME =
		"com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME";
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86400000.
	 */
	public static final long MAX_AGE_MILLISECS_ONE_DAY = 86400000L;
	public static final String EXTRA_MAX_AGE_MILLISECS =
		"com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
// ---------------------------------------------------------------------------------------------
