/*
 * Queues playlist load, expand and save requests on the IntentService worker thread and reports
 * each result as a PlaylistStatus and as a broadcast. setStatus is the single place status
 * changes. It keeps the value in a field for broadcasts and onDestroy, and writes it to this
 * class's own preferences file for the static isLoading, isExpanding and isSaving checks.
 * Successful loads and expands replace the static currentPlaylist, which EXPAND builds from and
 * SAVE writes. A CANCEL is handled in onStartCommand before it is queued, using the cancelled flag
 * and the live store and expander fields.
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

public class Radio90504_PlaylistManager extends IntentService {

	/**
	 * Raised only by a CANCEL in onStartCommand and kept for the rest of this service instance. It
	 * is volatile because the main thread writes it and the worker thread reads it.
	 */
	private volatile boolean cancelled;

	/**
	 * Last status given to setStatus. Broadcasts copy it, and onDestroy reads it from the main
	 * thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Reads the persisted status so other components can check progress without the service
	 * instance. It returns UNKNOWN when no status is stored. valueOf requires the stored text to
	 * be a name that setStatus wrote.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		// Retrieve the prefs manager and read stored status
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String s = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(s);
		}
		
		return result;
		
	}
	
	/**
	 * The field changes first and the preferences file second, so a broadcast right after this
	 * call matches what readStatus returns.
	 */
	private void setStatus(PlaylistStatus status) {
		
		// Memory
		this.status = status;
		
		// Persisted
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit() writes synchronously, so the new status is stored before any following
				// broadcast is sent.
				editor.commit();
			}
		}
		
	}

	/**
	 * EXPANDING counts as loading too, so during an expand this returns true along with
	 * isExpanding and isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
		
	}

	static boolean isExpanding(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
		
	}

	/**
	 * SAVING and EXPANDING give true. SAVED and ERROR_SAVING give false.
	 */
	static boolean isSaving(ContextWrapper context) {
		
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
		
	}

	/**
	 * Returns a playlist only when the stored copy is fresh. Otherwise the status says why: STALE,
	 * NOT_FOUND or ERROR_LOADING, also when the store reports failed. When the store reports
	 * cancelled, no status is written and it stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {

		Playlist result = null;
		
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			
			try {
				
				// Taken before load(), so loading time is not counted in the age.
				long now = System.currentTimeMillis();
				
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					
					// A non-positive maximum age means the stored playlist never goes stale
					long age = now - playlistStore.timestamp;
					// Example with the 86400000 ms default: a timestamp 5000 ms in the past gives
					// age 5000, which is fresh, and 100000000 ms in the past is stale. A future
					// timestamp makes age negative, which is stale unless the limit is 0 or less.
					if (maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
						
						result = playlistStore.readPlaylist(this);
						
						// Report success
						setStatus(PlaylistStatus.FRESH);
						
					} else {
						
						// Report stale
						setStatus(PlaylistStatus.STALE);
						
					}
					
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			} catch (FileNotFoundException e) {
				
				// Report error
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException e) {
				
				// Report error
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				
			}
			
		}
		
		return result; 
		
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		
		// A null playlist, or a null or empty filename, never reaches the store and ends in the
		// ERROR_SAVING branch below.
		boolean error = (playlist == null || fileName == null || "".equals(fileName));
		if (!error) {
			
			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				
				return;
				
			}
			
			try {
				
				playlistStore.save(this, fileName);
				
				// Stored before PLAYLIST_SAVED is sent, so receivers calling readStatus see SAVED.
				setStatus(PlaylistStatus.SAVED);
			
				{
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					
					intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(intent);   
				}
				
			} catch (IOException e) {

				e.printStackTrace();
				error = true;
				
			}
			
		}

		if (error) {
			
			// Set before broadcastError because that method sends the in-memory status.
			setStatus(PlaylistStatus.ERROR_SAVING);

    		broadcastError(fileName, null);
    	
		}
		
	}
	
	/**
	 * Builds the ERROR broadcast from the in-memory status, adding filename and playlist id only
	 * when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		sendBroadcast(intent);   
				
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		
		currentPlaylist = playlist;
		
	}

	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
		
	}
	
	/**
	 * Store for the load or save in progress, replaced for each operation. The field lets
	 * onStartCommand and onDestroy cancel it from the main thread.
	 */
	private volatile PlaylistStore playlistStore; 
	
	/**
	 * Remains set after an expand finishes, so its cancelled state also affects later loads
	 * handled by this instance.
	 */
	private volatile PlaylistExpander expander; 
	
	/**
	 * Static and therefore shared across instances. LOAD and EXPAND replace it, and EXPAND and
	 * SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	// **************************************************
	// CONSTRUCTORS
	// **************************************************
	public Radio90504_PlaylistManager() {
		
		super("Radio90504_PlaylistManager");
		
	}
	
	// **************************************************
	// EVENT HANDLERS
	// **************************************************
	@Override
	public void onCreate() {
		
		super.onCreate();
		
	}

    /**
     * The SAVING check reads the in-memory status that savePlaylist sets before creating its
     * store. The expander is cancelled regardless of status.
     */
    @Override
    public void onDestroy() {
    	
    	// Stop pending or running work, but let a save in progress finish
    	if ((status != PlaylistStatus.SAVING) && 
    		(playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))) {
    		
    		playlistStore.state = TaskState.CANCELLED;
    		
    	}
    	
    	if (expander != null && (expander.isPending() || expander.isRunning())) {
    		
    		expander.cancel();
    		
    	}
    	
        super.onDestroy();
        
    }

    // --------------------------------------------------
    // IMPLEMENTATION OF IntentService
    // --------------------------------------------------
    @Override
    protected void onHandleIntent(Intent intent) {
		
    	// onHandleIntent() handles the intents in a worker thread
    	
    	boolean error;
    	
    	// Null intents are ignored. An action matching none of the branches below does nothing.
    	if (intent != null) {

        	final String action = intent.getAction();
        	
        	if (ACTION_LOAD.equals(action)) {
        		
        		// Set status to LOADING
        		setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
        		// Without the extra the limit is one day. A value of 0 or less accepts any age.
        		final long maxAgeMilliseconds = intent.getLongExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MILLISECONDS);
                if (filename != null && !"".equals(filename)) {
                
                	Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
                	// Cancellation comes from the service flag, the store just used, or an
                	// expander kept from a previous EXPAND. Any one of them suppresses
                	// PLAYLIST_LOADED, even when a playlist was read.
                	error = (cancelled || 
                			(playlistStore != null && playlistStore.isCancelled()) ||
                			(expander != null && expander.isCancelled()));
                	if (!error) {
                		
                		// Playlist loaded successfully
                		if (playlist != null) {
                			
            	        	intent = new Intent();
            	        	intent.setAction("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_LOADED");
            	        	intent.addCategory(Intent.CATEGORY_DEFAULT);
            	        	
            	        	if (playlist != null) {
            	        		
            	        		// Modify the stored playlist
            	        		currentPlaylist = playlist;
            	        		
            	        		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
                			    
                	        	sendBroadcast(intent);   
                			    
                			}
                	        
                		} else {
                			
                			// Error
            	        	intent = new Intent();
            	        	// loadPlaylist returned null, for example for a STALE or NOT_FOUND
            	        	// copy, and the status it set goes out in the STATUS extra.
            	        	intent.setAction("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            	        	intent.addCategory(Intent.CATEGORY_DEFAULT);
            	        	
            	        	intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
            	        	intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
            	        	sendBroadcast(intent);   
            			}
                		
                	} else {
                		
            			// Processing was cancelled
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		
                		broadcastError(filename, null);
                		
                	}
                	
                } else {
                	
            		// Rejected before any store is created when the filename is null or empty.
            		setStatus(PlaylistStatus.ERROR_LOADING);
                	
            		broadcastError(filename, null);
            	
                }
                
        	} else if (ACTION_EXPAND.equals(action)) {
        		
        		// isLoading, isExpanding and isSaving all return true until a final status
        		// replaces this.
        		setStatus(PlaylistStatus.EXPANDING);

        		String playlistId = null;
        		
            	Playlist playlist = null;

            	// Work on a snapshot of the shared playlist
            	Playlist source = currentPlaylist;
            	if (source != null) {
            		
                	playlistId = source.getId();
                	
                	// Four string-array resource ids, read from resources below and passed
                	// together to addTracks.
                	int filesId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", 0);
                	int titlesId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", 0);
                	int descriptionsId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                	int trackTypesId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                	String filename = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
                	// Only "" disables saving. A null filename with the flag set leaves save true,
                	// and savePlaylist then fails with ERROR_SAVING.
                	boolean save = ("".equals(filename) == false) && 
        	                intent.getBooleanExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                	
            		// A CANCEL received before this point ends the expand before any resources are
            		// read.
            		error = cancelled;
            		if (error) {
            			
            			// Processing was cancelled
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, source.getId());
            			playlist = null;
                		
            		} else {
            			
            			if (source != null) {
            				
	            			Resources resources = getResources();
	            			if (resources != null) {
	            				
		            			// Kept in a field so a CANCEL handled in onStartCommand can stop
		            			// build() while it runs.
		            			expander = new PlaylistExpander(source.getId(), source.getName());
		            			if (expander != null) {
			            			
				            		String[] filenames = resources.getStringArray(filesId);
				            		String[] titles = resources.getStringArray(titlesId);
				            		String[] descriptions = resources.getStringArray(descriptionsId);
					            	String[] trackTypeNames = resources.getStringArray(trackTypesId);
				        	        
					        	    // Built from the source's description, image URL, source and
					        	    // tracks, then given the four resource arrays. The source
					        	    // playlist itself is not modified here.
					        	    playlist = expander
				        	    		.setDescription(source.getDescription())
			        	    			.setImageUrl(source.getImageUrl())
			        	    			.setSource(source.getSource())
			        	    			.setTracks(source.getTracks())
			        	    			.addTracks(filenames, titles, descriptions, trackTypeNames)
					        	    	.build();
	
		            			}
	            				
	            			}
	            			
            			}
            			
            		}
            		
            		// Done expanding
            		if (!error && expander != null && expander.isCancelled()) {
            			
            			// Processing was cancelled while expanding
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		// Reached only when no early cancel fired. A cancel during build() is
                		// caught here before playlist is tested, giving CANCELLED_EXPANDING rather
                		// than ERROR_EXPANDING. When the early check fired, neither branch runs,
                		// because that case was already reported.
                		broadcastError(null, playlistId);
                		
            		} else if (!error) {
            			
	            		if (playlist != null) {
	
	            			// The result is stored and announced before the optional save, so
	            			// receivers see EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
	            			setStatus(PlaylistStatus.EXPANDED);
	            			
	        	        	intent = new Intent();
	        	        	intent.setAction("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        	        	intent.addCategory(Intent.CATEGORY_DEFAULT);
	        	        	
	        	        	if (playlist != null) {
	        	        		
	        	        		// Modify the stored playlist
	        	        		currentPlaylist = playlist;
	        	        		
	        	        		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
	        	        	}
	        	        	sendBroadcast(intent);   
	    			    	
	            			if (save) {
	            				
	            				savePlaylist(playlist, filename);
	            				
	            			}
	    			    	
	            		} else {
	            			
	                		// Also the outcome when getResources() returned null, since playlist
	                		// then stays null.
	                		setStatus(PlaylistStatus.ERROR_EXPANDING);
	                		
	                		broadcastError(null, playlistId);
	            		
	            		}
            		
            		}
            			
            	} else {
            		
            		// No current playlist to expand
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		
            		// Without a current playlist there is no filename or id, so only the status is
            		// sent.
            		broadcastError(null, null);
            	
            	}
        		
        	} else if (ACTION_SAVE.equals(action)) {
        		
        		// Set status to SAVING
        		setStatus(PlaylistStatus.SAVING);
        		
            	String filename = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
				// A null currentPlaylist ends in ERROR_SAVING. For valid input savePlaylist sets
				// SAVING again before saving.
				savePlaylist(currentPlaylist, filename);
        		
        	} else if (ACTION_CANCEL.equals(action)) {
        		
        		// Cancelling is handled in onStartCommand()
        		
        	}
        	
    	}
        
    }
    
    /**
     * Called on the main thread before the intent is queued, so a CANCEL reaches a request already
     * running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	if (intent != null) {
    		
        	final String action = intent.getAction();
    		if (ACTION_CANCEL.equals(action)) {
    			
    	    	// Mark as cancelled and stop any running work
    			this.cancelled = true;
    			// The flag is raised even when neither object exists yet, so the next load or
    			// expand still sees the cancel.
    			if (playlistStore != null) {
        			playlistStore.state = TaskState.CANCELLED;
    			}
    			if (expander != null) {
        			expander.cancel();
    			}
    	    	
    	    	// Stop this Service
    	    	stopSelf();
    	    	
    		}
    		
    	}
    	
    	// CANCEL is still passed on to IntentService and queued, and onHandleIntent then does
    	// nothing with it.
    	return super.onStartCommand(intent, flags, startId);
    }
    
	// **************************************************
	// CONSTANTS
	// **************************************************
    private static final String ACTION_LOAD = "com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.action.CANCEL";

    /**
     * 24 × 60 × 60 × 1000 = 86400000, one day in milliseconds.
     */
    private final static long DEFAULT_MAX_AGE_MILLISECONDS = 86400000;

}
