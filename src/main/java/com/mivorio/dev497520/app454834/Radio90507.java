/*
 * Runs a radio playlist screen: a list of tracks plus on-screen play, pause and stop buttons that
 * send intents to an AudioService bound in onStart and unbound in onStop. The playlist is built
 * from static resources, or loaded and expanded by Radio90507_PlaylistManager through LOAD, EXPAND
 * and SAVE service intents; the results come back as broadcasts to receiver objects registered in
 * onStart. Those receivers, and the service connection, read and write the package-visible fields
 * (playlist, audioService, seekBar, statusText, progressUpdater) directly, so those fields are
 * shared state between the activity and its helpers. Track info is fetched asynchronously behind a
 * wait dialog and shown in a second dialog; its fields are written to the saved-instance bundle
 * and read back in onCreate so both dialogs survive a configuration change.
 */
package com.mivorio.dev497520.app454834;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener so one onClick method serves play, pause, stop, prev, next and
 * the shuffle and repeat indicators, told apart by view id.
 */
public class Radio90507 extends SherlockListActivity implements View.OnClickListener {
	
	/** Identifier for the "Set as ringtone" group */
	private static final int MENU_SUBMENU_RINGTONE		= 1;		
	
	/** Identifier for the "Set as notification sound" group */
	private static final int MENU_SUBMENU_NOTIFICATION	= 2;
	
	/** Identifier for the "Set as alarm sound" group */
	private static final int MENU_SUBMENU_ALARM			= 3;

	/** Identifier for the "Share" group */
	private static final int MENU_SUBMENU_SHARE			= 4;
	
	/** Identifier for the "Track info" group */
	private static final int MENU_SUBMENU_TRACK_INFO	= 6;
	
	/** Identifier for the "Download and Play" group */
	private static final int MENU_SUBMENU_DOWNLOAD_PLAY	= 11;
	
	/** Identifier for the "Download" group */
	private static final int MENU_SUBMENU_DOWNLOAD_ONLY	= 12;
	
	/** Identifier for the "Remove Download" group */
	private static final int MENU_SUBMENU_REMOVE_DL		= 13;
	
	/** Identifier for the "Play" group */
	private static final int MENU_SUBMENU_PLAY			= 14;
	
	/** Second identifier that also plays the selected track */
	private static final int MENU_SUBMENU_PLAY_NOW		= 15;
	
	/** Identifier for the "Pause" group */
	private static final int MENU_SUBMENU_PAUSE			= 16;
	
	/** Identifier for the "Stop" group */
	private static final int MENU_SUBMENU_STOP			= 17;
	
	/** Identifier for the "Reset" group */
	private static final int MENU_SUBMENU_RESET			= 18;
	
	/** Identifier for the "Delete" group */
	private static final int MENU_SUBMENU_DELETE		= 19;
	
	/**
	 * Shared by every instance of the activity; onCreate passes helper.lookup(this, "list") to
	 * ActionBarHelper.setup.
	 */
	static private ActionBarHelper2 helper = new ActionBarHelper2();
	static private boolean enabled = true;
	
	/** Connections to the audio service and the audio cache service */
	private ServiceConnection playerConnection = new RadioActivityServiceConnection(this), 
							  cacheConnection = new RadioActivityCacheConnection(this);
	
	/**
	 * Started by the receivers when playback pauses and stopped on Preparing, Playing and Stopped,
	 * as well as in onDestroy.
	 */
	RepeatingTimer progressUpdater = new RepeatingTimer(new RadioActivityBlinkRunnable(this));
	/**
	 * Posted to currentTimeView one second ahead by refreshPlaybackUi, which first removes any
	 * pending copy so at most one is queued; onStop removes it as well.
	 */
	Runnable progressRunnable = new RadioActivityProgressRunnable(this);
	
	/**
	 * Created once by showToast and then reused, so a new message replaces the text of the visible
	 * toast instead of stacking another.
	 */
	private Toast toast = null;
	/**
	 * Cached lookup of the title view. A null value both forces a fresh findViewById and tells
	 * refreshPlaybackUi that no message has been shown yet, so it writes the now-playing text;
	 * playTrack and onStop set it back to null.
	 */
	private TextView titleView;
	
	/** Currently selected list item */
	int selectedIndex = -1;
	private ImageView frostingView;
	/**
	 * Refreshed in onStart from PodcastPreferences.getDefaultPlayMode.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Looked up lazily here and in updatePlayPauseButtons; each use tolerates a layout that lacks
	 * a given button.
	 */
	private ImageButton playButton, pauseButton, stopButton;
	/**
	 * Null until the playlist is built or loaded; the playlist manager receiver replaces it when a
	 * load or expand finishes.
	 */
	Playlist playlist;
	/**
	 * Cleared in onStop; the Stopped state handler finds it again on demand.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	/**
	 * Null while no service is connected and cleared in onDestroy, so code tests it before each
	 * use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	boolean playerStarted;
	private RadioServiceCacheTask metadataTask;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists so
	 * onSaveInstanceState can persist it; the receivers compare it with the no_track string before
	 * clearing the title.
	 */
	String statusText;
    /**
     * serviceBound is true once connected; bindRequested stops a second bindService call while a
     * bind is still pending. onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
	/**
	 * Context menu entries and their handlers check these flags; with these values only Share is
	 * offered.
	 */
	private boolean ringtoneEnabled = false, notificationEnabled = false, alarmEnabled = false, shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean shareProviderEnabled = false;
	boolean expandRequested = false;
	CacheStore backgroundTask;

	/** Song information currently being fetched or displayed (null if not showing) */
	AudioItem pendingItem;
	
	/** Metadata task currently being executed or null if none */
	Cancellable currentTask;
	
	/**
	 * Receivers are created and registered in onStart only when null and unregistered and nulled
	 * in onStop, so one instance of each is registered per start/stop cycle.
	 */
	private Radio90507$AudioServiceReceiver audioReceiver;	
	private Radio90507$PlaylistManagerReceiver playlistReceiver;

	private Radio90507$SetRingtoneReceiver ringtoneReceiver;
	
	/** Last track info HTML page, accessed from different threads */
	volatile String lastHtml;
	
	/** Track info view in dialog */
	private View trackInfoView;
	
	/** Persisted scroll position for description in track info dialog */
	int trackInfoScrollY;
	
	/** Current title persisted in case of configuration change */
	String trackInfoTitle;
	
	/** Current album persisted in case of configuration change */
	String trackInfoAlbum;
	
	/** Current artist persisted in case of configuration change */
	String trackInfoArtist;	
	
	/** Current year persisted in case of configuration change */
	String trackInfoYear;	
	
	/** Current station name persisted in case of configuration change */
	String trackInfoShoutcast;
	
	/** Current description persisted in case of configuration change */
	String trackInfoDescription;
		
	/** True if we're currently showing track info */
	boolean showingTrackInfo;
	
	/** True if this is the first launch of the activity (no saved state) */
	boolean firstLaunch;
	
	/** Handler to run things on UI thread */
	private final Handler handler = new Handler();
	
	/** Playlist expandable resources were saved when activity was launched */
	private boolean playlistExpandable;
	
	/** Configuration is changing */
	private boolean configChanging;
	
	/** Saved list state during configuration changes */
	private Parcelable listState;
	
	/** Refresh action item in options menu */
	private MenuItem refreshItem;
	
	/** Progress should be started when the refresh action is ready */
	private boolean progressVisible;
	
	/** Activity needs a refresh action */
	private boolean needRefreshAction;
	
	/** Offset added to a list position to get the playlist index */
	private int listOffset;
	
	/** Current orientation */
	private int rotation = -1;
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // State restore below reads the bundle after super.onCreate so the base list activity is
        // set up first.
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.audio_list);
        
        // Inflate the on-screen music player
    	ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		// The stub is null when the layout has no music_controls stub, in which case the player
		// controls are simply absent.
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated radio_controls root keeps the id from its own
			// layout.
			musicControls.setInflatedId(-1);
			View radioControls = musicControls.inflate();
			if (radioControls == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				// Set the color of the TextView
				TextView titleText = (TextView) radioControls.findViewById(R.id.track_title);
				if (titleText != null) {
					// Color.parseColor throws IllegalArgumentException for an unparsable string;
					// the empty catch keeps the layout's default text color.
					try {
						titleText.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
		}
		
        // Listeners are attached only to buttons that exist, since the inflated controls may not
        // contain all three.
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        
        if (stopButton == null) {
        	stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }     
        
        // Get last selection
    	if (selectedIndex == -1) {
    		// -1 means no theme index chosen yet; the value fetched here is used for the action
    		// bar theme and as the share fallback title.
    		selectedIndex = ActionBarHelper.getThemeId((Context) this);
    	}
    	
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	    	ActionBarHelper.setup(actionBar, false, helper.lookup(this, "list"));
	        ActionBarHelper.applyTheme(this, actionBar, selectedIndex);
        }
                
        final ListView listView = getListView();
        // Registration makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
        
        // Make the background a translucent dark grey
        View bgFrost = (View) findViewById(R.id.background_frosting);
        if (bgFrost != null) {
           // ARGB value: an alpha byte of 0x7f is 127 of 255, so the grey is roughly half
           // transparent over the background.
           bgFrost.setBackgroundColor(0x7f333333);
        }  
        
        // Show progress if track info was being loaded
        boolean gettingTrackInfo = false;
        // Restores the state written by onSaveInstanceState; the keys must match the ones used
        // there.
        if (savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        gettingTrackInfo = showingTrackInfo;
	        lastHtml = savedInstanceState.getString("LastBad7Html");
	        String msg = "got mLastBad7Html: " + lastHtml;
	        // A non-null item means a track info fetch was under way when state was saved; it also
	        // makes gettingTrackInfo true so the playlist refresh below uses a zero max age.
	        pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
	        if (pendingItem != null) {
	        	gettingTrackInfo = true;        	
	        }
	        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	        statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null) {
	        	// Also refreshes statusText itself and the title view if the controls were
	        	// inflated.
	        	setTrackTitle(statusText);
	        }
        	// Restored so onCreateOptionsMenu can show the refresh spinner once the refresh item
        	// exists.
        	progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // First launch if there's no saved state
        firstLaunch = savedInstanceState == null;
        
        // Respond to expanding playlist manager
        if (!Radio90507_PlaylistManager.isLoading(this)) {	
        	// Check if expandable resources exist
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio90507_track_types, R.array.Radio90507_track_files);
        	// Expandable resources route the playlist through the playlist manager service;
        	// otherwise the playlist is built synchronously from resource arrays.
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		// Zero while a track info dialog is showing or loading; otherwise 86400000 ms,
        		// which is 24 hours, sent as the MAX_AGE_MILLISECS extra.
        		long refreshTimeout = (showingTrackInfo || gettingTrackInfo) ? 0L : 86400000L;
        		// The outcome arrives as a broadcast: PLAYLIST_LOADED installs the playlist and
        		// PLAYLIST_NOT_LOADED makes the receiver call expandPlaylist.
        		loadPlaylist(refreshTimeout);
        	} else {
        		// Get playlist from static resources
            	playlist = new PlaylistExpander(this)
                		.setName("Radio90507/radio_playlist_454834_497520_90507")
                		.setResources(this, R.array.Radio90507_track_files, R.array.Radio90507_track_titles, R.array.Radio90507_track_descriptions, R.array.Radio90507_track_types)
                		.setSource(PlaylistSource.AUTOMATIC)
                		.setPlaylistMode(this.getPlaylistMode())
                		.setRepeatMode(RepeatMode.OFF)
                		.setOwner(getClass().getName())
                		.build();
            	// Creates the list adapter for the new playlist and may auto-play the first track.
            	updateList(listView);
        	}
        } else {
        	// When the manager is already loading and state was restored, the saved
        	// playlistExpandable and needRefreshAction values are kept; a fresh start recomputes
        	// both.
        	if (savedInstanceState == null) {
        		// Check if expandable resources exist
        		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio90507_track_types, R.array.Radio90507_track_files);
        	}
        	
        	// We are already loading
        	if (Radio90507_PlaylistManager.isExpanding(this)) {
        		// The options menu may not exist yet, so this usually just sets progressVisible
        		// for onCreateOptionsMenu to act on.
        		showRefreshProgress();
        	}
        }

        // Make volume buttons control music
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Set up the content layout
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHelper.onCreate(this, contentLayout);
        
        // Apply theme
        ViewHelper.setup(this);
        
        // Save rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	rotation = display.getRotation();
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {		
    	// Maps a list row to a playlist index; with listOffset 0, row 2 plays track 2. A negative
    	// result is ignored.
    	int trackIndex = position + listOffset;
    	if (trackIndex >= 0) {
    		playTrack(trackIndex);
    	}
        
        super.onListItemClick(l, v, position, id);
    }
       
    @Override
    protected void onPause() {
		// Scroll and player state are saved on every pause, so they are current before the
		// activity can be killed.
		ActivityHelper.onPause(this);    	
		super.onPause();  // Always call the superclass method first
        
        // Save current position
    	savePlaybackState();               
        
        // Reset this flag
        configChanging = false;        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id) {
    	// Dialog id 0 is the about dialog.
    	case 0:
    		dialog = AboutDialogHelper.createAboutDialog(this);
    		break;
    	// Built once and then reused by the framework; onPrepareDialog refills the fields on each
    	// show. trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
    	// child views.
    	case DIALOG_TRACK_INFO:
    		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
    		dialog = new AlertDialog.Builder(this)
    				.setTitle(R.string.track_info_dialog_title)
    				.setView(trackInfoView)
    				.setPositiveButton(android.R.string.ok, new RadioServiceDismissListener(this))
    				.setOnCancelListener(new RadioServiceCancelListener(this))
    				.create();
    		break;
    	case DIALOG_PLEASE_WAIT_TRACK_INFO: {
    		// An indeterminate wait dialog. The fetch itself is started in onPrepareDialog, and
    		// cancelling it is handled by RadioServiceTaskCancelListener.
    		ProgressDialog progressDialog = new ProgressDialog(this);
    		dialog = progressDialog;
    		progressDialog.setMessage(getString(R.string.getting_track_info));
    		progressDialog.setIndeterminate(true);
    		progressDialog.setOnCancelListener(new RadioServiceTaskCancelListener(this));
    		break;
    	}
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
    }
 
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	// Each section below follows one rule: a null or empty value hides the heading, divider
    	// line and text with GONE so the layout closes up. setTrackInfo sets artist, album and
    	// year to "", so for items filled by it those three sections stay hidden.
    	if (id == DIALOG_TRACK_INFO) {			
    		// If we are showing track info, set it up (dialog was created in onCreateDialog(int))
    		if (showingTrackInfo && trackInfoView != null) {
    			TextView textView;
    			
    			// Set title
    			textView = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (textView != null) {
    				// An empty title falls back to the track_has_no_title string instead of
    				// leaving a blank line.
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    					textView.setText(trackInfoTitle);    				    					
    				} else {
    					textView.setText(getString(R.string.track_has_no_title));
        			}
    			}
    			
    			// Set artist
    			View artistHeadingView = (View) trackInfoView.findViewById(R.id.artist_heading);
    			View artistLineView = (View) trackInfoView.findViewById(R.id.artist_line);
    			textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {    				
    	    		if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
    	    		if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
    	    		if (textView != null) {
    	    			textView.setText(trackInfoArtist);
    	    			textView.setVisibility(View.VISIBLE);
    	    		}
    	    	} else {
    	    		if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
    	    		if (artistLineView != null) artistLineView.setVisibility(View.GONE);
    	    		if (textView != null) {
    	    			textView.setVisibility(View.GONE);
    	    		}    				
    			}
    			
    			// Set album
    			View albumHeadingView = (View) trackInfoView.findViewById(R.id.album_heading);
    			View albumLineView = (View) trackInfoView.findViewById(R.id.album_line);
    			textView = (TextView) trackInfoView.findViewById(R.id.album_text);
    			
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {    				
    	    		if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
    	    		if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
    	    		if (textView != null) {
    	    			textView.setText(trackInfoAlbum);
    	    			textView.setVisibility(View.VISIBLE);
    	    		}
    	    	} else {
    	    		if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
    	    		if (albumLineView != null) albumLineView.setVisibility(View.GONE);
    	    		if (textView != null) {
    	    			textView.setVisibility(View.GONE);
    	    		}    				
    			}
    			
    			// Set year
    			View yearHeadingView = (View) trackInfoView.findViewById(R.id.year_heading);
    			View yearLineView = (View) trackInfoView.findViewById(R.id.year_line);
    			textView = (TextView) trackInfoView.findViewById(R.id.year_text);
    			
    			if (trackInfoYear != null && trackInfoYear.length() > 0) {    				
    	    		if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
    	    		if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
    	    		if (textView != null) {
    	    			textView.setText(trackInfoYear);
    	    			textView.setVisibility(View.VISIBLE);
    	    		}
    	    	} else {
    	    		if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
    	    		if (yearLineView != null) yearLineView.setVisibility(View.GONE);
    	    		if (textView != null) {
    	    			textView.setVisibility(View.GONE);
    	    		}    				
    			}
    			
    			// Set shoutcast
    			View shoutcastHeadingView = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLineView = (View) trackInfoView.findViewById(R.id.shoutcast_line);
    			textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {    				
    	    		if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
    	    		if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
    	    		if (textView != null) {
    	    			textView.setText(trackInfoShoutcast);
    	    			textView.setVisibility(View.VISIBLE);
    	    		}
    	    	} else {
    	    		if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
    	    		if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
    	    		if (textView != null) {
    	    			textView.setVisibility(View.GONE);
    	    		}    				
    			}
    			
    			// Set description
    			View descriptionHeadingView = (View) trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLineView = (View) trackInfoView.findViewById(R.id.description_line);
    			textView = (TextView) trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {    				
    	    		if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
    	    		if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
    	    		if (textView != null) {
    	    			textView.setText(trackInfoDescription);
    	    			textView.setVisibility(View.VISIBLE);
    	    			// Post to the scroll view once the text is set
    	    			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    	    			if (scrollView != null) {
    	    				// Posting defers the runnable until after the new text has been laid
    	    				// out.
    	    				scrollView.post(new RadioServiceScrollRunnable(this, scrollView));    			    			
    	    			}
    	    		}    	    		
    	    	} else {
    	    		if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
    	    		if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
    	    		if (textView != null) {
    	    			textView.setVisibility(View.GONE);
    	    		}    				
    			}
    		}
    	} else if (id == DIALOG_PLEASE_WAIT_TRACK_INFO) {
    		// A null pendingItem means there is nothing to fetch, so only the toast runnable is
    		// posted.
    		if (pendingItem != null) {
    			final AudioItem item = pendingItem;
    			
    			// For a stream, a new fetch starts only when its file differs from lastHtml. A
    			// null file or a repeat goes straight to loadTrackMetadata with
    			// StreamInfo.empty().
    			if (item.getSource().isLiveStream()) {
    				// currentTask is assigned before execute so onDestroy and the wait dialog's
    				// cancel listener can cancel the fetch.
    				if (isDifferentFromLast(item.getUri())) {
		            	pendingItem = item;
		    			RadioServiceTrackListener listener = new RadioServiceTrackListener(this, item);
		    			HtmlTask streamTrackTask = new HtmlTask(listener);
		    			currentTask = streamTrackTask;
		    			streamTrackTask.execute(item.getUri());
    				} else {
    					loadTrackMetadata(item, StreamInfo.empty());
    				}
    			} else {
	
	    			// Create track info task
	            	pendingItem = item;
	    			RadioServiceInfoCallback listener = new RadioServiceInfoCallback(this, item);
	    			
			    	// Is this an asset or external item?
	    			if (item.isAsset()) {
				    	MetadataTask assetTrackTask = new MetadataTask(listener);
				    	currentTask = assetTrackTask;
	    				try {
	    					String filename = item.getUri();
	    					// With folder "music" and uri "a.mp3" the asset opened is
	    					// "music/a.mp3"; a null or empty folder uses the uri as given.
	    					String assetFolder = playlist != null ? playlist.getFolder() : null;
	    					if (assetFolder != null && !"".equals(assetFolder)) {
	    						filename = assetFolder + "/" + filename;
	    					}
							// openFd throws IOException when the asset is missing or cannot be
							// opened as a file descriptor, which lands in the catch below.
							AssetFileDescriptor fd = this.getAssets().openFd(filename);
							assetTrackTask.execute(fd);							
		    			} catch (IOException e) {
		    				e.printStackTrace();
		    				// Both fields are cleared so the failed fetch is not saved and retried
		    				// by a later onCreate; the item is handed to RadioServicePlayRunnable
		    				// instead.
		    				currentTask = null;
		    				pendingItem = null;
	            			if (handler != null) {
	            				handler.post(new RadioServicePlayRunnable(this, item));            				            				
	            			}
		    			}	    				
	    			} else {
	    				// Items that are not assets are passed to FileInfoTask by uri.
	    				FileInfoTask remoteTrackTask = new FileInfoTask(listener);
	    				currentTask = remoteTrackTask;
	    				remoteTrackTask.execute(item.getUri());
	    			}		    			
    			}
    		} else {
    			if (handler != null) {
    				handler.post(new RadioServiceToastRunnable(this));
    			}
			}
    	}
    } 
    
	/**
	 * The first call creates the adapter; later calls swap the playlist into the existing one so
	 * the list keeps its adapter.
	 */
	void updateList(ListView listView) {
		if (listView != null) {    	
			// Update the displayed list
	    	if (getListAdapter() == null) {
	    		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90507));
	    	} else {
	    		
	    		// Refresh list adapter with changed playlist
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    		}
	    	}
	    	
			// Restore saved list position
			SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				ListView list = this.getListView();
				// Restores the values written by savePlaybackState; index 5 with top -20 shows row
				// 5 scrolled 20 pixels above the list top. Both default to 0 on first run.
				list.setSelectionFromTop(index, top);
			}
			
			// Play the first track if this was the first launch of this activity
			if (firstLaunch && playlist != null && audioService != null) {
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads always-autoplay OR (autoplay AND not
				// already playing this playlist); with shouldAlwaysAutoPlay false, shouldAutoPlay
				// true and the same playlist playing, nothing restarts.
				if (audioService.shouldAlwaysAutoPlay() || audioService.shouldAutoPlay() && !playing) {
					playTrack(0);
				}
				
				// Cleared so later list refreshes never restart playback.
				firstLaunch = false;
			}
		}
	}
	
	/**
	 * Shows Pause only when the service is playing this activity's playlist; playing another
	 * playlist still shows Play. When both buttons exist exactly one is visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		
		// Do we want "Pause" button?
		boolean enable = playing && isPlayingFromPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (enable) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (enable) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}	
	}
	
	private void savePlaybackState() {
		// Save current position
        final ListView listView = this.getListView();
		// Records the first visible row and its pixel offset; an empty list has no child 0, so the
		// offset falls back to 0.
		final int index = listView.getFirstVisiblePosition();
		final View topView = listView.getChildAt(0);
		final int top = (topView == null) ? 0 : topView.getTop();
		
		final SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state is stored by enum name next to the current track index.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are on disk before onPause returns.
				editor.commit();
			}
		}
	}
    
	/**
	 * Whether the service's playlist counts as this one is decided by Playlist.isSamePlaylist.
	 */
	final boolean isPlayingFromPlaylist() {
		return audioService != null && playlist != null 
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
    
    private boolean hasTelephony() {
    	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	boolean hasTelephony = true;
    	// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
    	// none.
    	if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
        	hasTelephony = false;
    	}
    	return hasTelephony;
    }
    
    /**
     * The result comes back as a broadcast to the playlist receiver, which exists only between
     * onStart and onStop.
     */
    private void loadPlaylist(long maxAge) {
    	// Start loading playlist - will generate broadcast on completion
    	final Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.action.LOAD",
    			null, this, Radio90507_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    	intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(intent);
    }
    
    private void playTrack(final int trackNum) {    	
		// Set as current track
		if (playlist != null) {
			// The index is set before the service check, so without a service the current track
			// still moves but nothing plays.
			playlist.setCurrentIndex(trackNum);
		}	
		
    	// Get audio item at specified position
    	AudioItem item = (AudioItem) getListAdapter().getItem(trackNum);
    	if (item != null && audioService != null) {
    		
			// Assign playlist to the audio service
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);	    	
    		
    		// The intent uses the service's own play action and class, so it reaches whichever
    		// AudioService class is connected.
    		Intent startIntent = new Intent(audioService.getPlayAction(),  
    				null, this, audioService.getClass());
    		startIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", trackNum);
    		startService(startIntent);
    		
			// Look up the title view again on next update
			titleView = null;
			
			// Bind to playing service so we can listen for updates
			if (!serviceBound && !bindRequested) {
				// Bind only once; when already connected the UI is refreshed at once, and while a
				// bind is pending the connection callback takes over.
				bindRequested = true;
	    		bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else if (serviceBound) {
				refreshPlaybackUi();
			}
    	}
	}    
	
	void loadTrackMetadata(AudioItem item, StreamInfo resolvedTrack) {
		// Clearing these stops onSaveInstanceState from persisting a finished fetch, so a recreate
		// does not start it again.
		currentTask = null;
		pendingItem = null;
		if (handler != null) {
			// Posted through the handler so RadioServiceTrackStartRunnable runs on the thread that
			// created the activity.
			handler.post(new RadioServiceTrackStartRunnable(this, item, resolvedTrack));
		}
	}  
	
	void setTrackInfo(AudioItem item, StreamInfo resolvedTrack) {
		// This is an identity comparison against StreamInfo.empty(), so it relies on that
		// method returning the same instance each time.
		if (resolvedTrack != null && resolvedTrack != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With item title "Radio X" and song title "Song" the title becomes "Radio X", two
			// line separators, then "Song"; an empty song title leaves just the item title.
			if (resolvedTrack.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + resolvedTrack.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline (any non-zero status counts as online), current and
			// unique listeners, peak listeners, max listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(resolvedTrack.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(resolvedTrack.getCurrentListeners()),
							Integer.valueOf(resolvedTrack.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(resolvedTrack.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(resolvedTrack.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(resolvedTrack.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description always comes from the playlist item, whether or not stream info was
		// resolved.
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * True only with a cache service, a non-empty name and an existing file at the path the cache
	 * service gives for that name.
	 */
	boolean isCached(String file) {
		return cacheService != null && file != null && file.length() > 0
				&& new File(cacheService.getPath(file)).exists();
	}
	
	/**
	 * Moves the service onto newPlaylist while keeping its current track and playback state. If
	 * the service holds no playlist, newPlaylist is set directly. If the service holds the
	 * activity's playlist object itself, only the state is copied.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (oldPlaylist != playlist) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						// A different playlist is left in the service untouched.
						return;
					}
					
					// Get index of track in new playlist
					int trackIndex = oldPlaylist.getCurrentIndex();
					// The old index is kept when the item there matches the service's current
					// item. Otherwise the current item is searched in the new playlist, first as
					// an item and then by uri; old index 3 matching the current item sets index 3
					// in the new playlist.
					if (trackIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem lastItem = audioService.getCurrentItem();
						if (lastItem != null) {
							trackIndex = newPlaylist.indexOf(lastItem);
							if (trackIndex == -1) {
								// Still not found, try filename alone
								trackIndex = newPlaylist.indexOfUri(lastItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that is still -1 or out of range leaves the new playlist's current
					// index as it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Restore audio service player state
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			// Both the activity's playlist and the service's playlist get the mode, since they may
			// be different objects.
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist servicePlaylist = null;
		AudioService audioService = this.audioService;
		if (audioService != null) {	        							
			servicePlaylist = audioService.getPlaylist();
		}  
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}
		
		// Save in settings
		SharedPreferences settings = this.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCE_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored by enum name in the shared PLAYLIST_MANAGER_PREFERENCE_FILE.
				editor.putString(PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}
		
	    // Show the toast message if one was passed in
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			// Repeat mode goes to the service itself, not to its playlist as the playlist mode
			// does.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		// Save in settings
		SharedPreferences settings = this.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCE_FILE, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		
		// Show the toast message if one was passed in
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	private boolean isDifferentFromLast(String lastBad7Html) {
		// True only for a non-null uri that differs from lastHtml; null always yields false.
		return lastBad7Html != null && !lastBad7Html.equals(lastHtml);
	}
	
	private void showToast(String toastText) {
		if (toastText != null && toastText.length() > 0) {					
			// Reuse toast if created, otherwise create it
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {											
				toast.setText(toastText);
				toast.show();
			}
		}
	}
    
    private void showRefreshProgress() {
    	// Before the options menu exists the request is remembered in progressVisible, and
    	// onCreateOptionsMenu applies it.
    	if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressVisible = false;
    	} else {
    		progressVisible = true;
    	}
    }

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Cleared even without a menu item, so a pending spinner request is dropped too.
		progressVisible = false;
	}
	
	final void refreshPlaybackUi() {
		// Does nothing unless the service is playing this activity's playlist.
		if (audioService != null && isPlayingFromPlaylist()) {		
			if (audioService.hasCurrentTrack()) {
				// Show now playing if there are no messages coming in already
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// Update track info
				int seekPosition = audioService.getPosition();
				// A position of -1 is shown as "0:00".
				if (seekPosition != -1) {
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {							
					if (currentTimeView != null) {
						// The pending runnable is removed first so repeated refreshes never queue
						// two progress ticks.
						currentTimeView.removeCallbacks(progressRunnable);
						currentTimeView.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			
			// Update buttons
	    	updatePlayPauseButtons(audioService.isPlaying());
		}				
	}
	
	final void setTrackTitle(final String statusText) {
		// Stored before the view lookup so the text is saved and restored even when no title view
		// exists.
		this.statusText = statusText;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(statusText);
		}
	}	
	
	void setTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}
	
	/* Return the playlist mode */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				// Falls back from the activity's playlist to the service, then to SEQUENTIAL when
				// neither exists.
				playlistMode = playlist.getPlaylistMode();
			} else {
				AudioService audioService = this.audioService;
				if (audioService != null) {	        							
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}  
	
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.action.SAVE",  
				null, this, Radio90507_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist is handed over through the manager's static setter before the service
		// starts, so the SAVE action has it available.
		Radio90507_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void expandPlaylist() {
		// Start expanding playlist - will generate broadcast on completion
		final Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.action.EXPAND",  
				null, this.getApplicationContext(), Radio90507_PlaylistManager.class);

        final PlaylistExpander builder = new PlaylistExpander(this);
        final PlaylistMode playlistMode = this.getPlaylistMode();
        final Playlist newPlaylist = builder.setName("Radio90507/radio_playlist_454834_497520_90507")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(playlistMode)
        		.setRepeatMode(RepeatMode.OFF)
        		.setOwner(this.getClass().getName())
        		.build();
        
        if (newPlaylist != null) {
        	// The playlist set here is the one the manager expands, using the resource ids passed
        	// below.
        	Radio90507_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90507_track_files);
	        intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90507_track_titles);
	        intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90507_track_descriptions);
	        intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90507_track_types);
        	intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        	// SAVE_AFTER_EXPANDING asks the manager to store the expanded playlist to
        	// PLAYLIST_FILENAME.
        	intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
        	// The spinner stays until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status
        	// calls hideRefreshProgress.
        	showRefreshProgress();
        } else {
        	// If the builder returns null, the list is refreshed with whatever playlist is already
        	// held.
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	
        	// Fall back on regular xml resources
    		updateList(getListView());
        }
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {    	
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	
    	// Get item
    	int index = info.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(index)) {
	    	AudioItem item = playlist.getItem(index);
	    	if (item != null) {
				// Set the context menu header
				menu.setHeaderTitle(item.getTitle());
	    	
				// Create individual items
				menu.add(MENU_SUBMENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
	    	} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
    	
    		// Create submenu items
    		if (ringtoneEnabled) {
    			// A ringtone needs a device with telephony.
    			if (hasTelephony()) {
	    			// "Set as ringtone" only if enabled and phone has telephony
	    			menu.add(MENU_SUBMENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
    			}
    		}
    		if (notificationEnabled) {
    			menu.add(MENU_SUBMENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			menu.add(MENU_SUBMENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareEnabled) {
    			menu.add(MENU_SUBMENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
    		}
    	}
    }
    	
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        
        // Get selected position
        int selectedPosition = item.getItemId();
        // An item id of -1 goes straight to the superclass.
        if (selectedPosition == -1) {
        	handled = super.onContextItemSelected(item);
        } else {
        	selectedPosition += listOffset;
        	
	    	// Respond to menu item selection 
	        switch (item.getGroupId()) {
	        case MENU_SUBMENU_RINGTONE:
	        	// The flags are checked again here, so turning a feature off also disables its
	        	// handler.
	        	if (ringtoneEnabled) {
	        		startSetRingtone(selectedPosition, RingtoneManager.TYPE_RINGTONE);
	        	}
				handled = true;
	    		break;
	        	
	        case MENU_SUBMENU_NOTIFICATION:
	        	if (notificationEnabled) {
	        		startSetRingtone(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
	        	}
				handled = true;
				break;
				
	        case MENU_SUBMENU_ALARM:
	        	if (alarmEnabled) {
	        		startSetRingtone(selectedPosition, RingtoneManager.TYPE_ALARM);
	        	}
				handled = true;
				break;
				
	        case MENU_SUBMENU_SHARE:
	        	Intent shareIntent = null;
	        	if (shareEnabled) {	        		
	        		AudioItem audioItem = null;
	        		if (playlist != null) {
	        			audioItem = playlist.getItem(selectedPosition);
	        			if (audioItem != null) {
	        				String trackText = buildTrackLabel(audioItem);
	        				// buildTrackLabel returns an empty string only when the item has
	        				// neither title nor uri; the action bar title is used instead.
	        				if (trackText.length() == 0) {
		        				trackText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, selectedIndex));
	        				}
	        				
		        			shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
		        			shareIntent.setType("text/plain"); 
		        			shareIntent.putExtra(Intent.EXTRA_TEXT, trackText); 	
	        			} else {
	    					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();	        				        				
	        			}
	        		} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	        				        				
	        		}
	        	}
	        	if (shareIntent != null) {
	    			startActivity(shareIntent);
	        	}
				handled = true;
				break;
				
	        case MENU_SUBMENU_TRACK_INFO:
		    	if (playlist != null) {
		    		final AudioItem item2 = playlist.getItem(selectedPosition);
		    		if (item2 != null) {
		    			item2.getSource().isLiveStream();
			            // pendingItem is set before showDialog because onPrepareDialog of the wait
			            // dialog reads it to start the fetch.
			            pendingItem = item2;
			            showDialog(DIALOG_PLEASE_WAIT_TRACK_INFO);				    				
		    		}
		    	}
		    	handled = true;
		    	break;
		    	
	        case MENU_SUBMENU_PLAY:
		    	playTrack(selectedPosition);
		    	handled = true;
				break;
				
	        case MENU_SUBMENU_PLAY_NOW:
		    	playTrack(selectedPosition);
		    	handled = true;
				break;
				
	        case MENU_SUBMENU_PAUSE:
	        	// Pause and stop act only when the selected row is the current track of the
	        	// playlist the service is playing.
	        	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {	
	    			audioService.syncPlaylist();				    		
	    			audioService.setAutoResume(false);
			    	// Start intent to tell audio service that we clicked the item
		    		Intent pauseIntent = new Intent(audioService.getPauseAction(),  
		    				null, this, audioService.getClass());
		    		startService(pauseIntent);
	        	}
		    	handled = true;
				break;
				
	        case MENU_SUBMENU_STOP:
	        	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {			    	
	    			audioService.syncPlaylist();				    		
	    			audioService.setAutoResume(false);
			    	// Start intent to tell audio service that we clicked the item
		    		Intent pauseIntent = new Intent(audioService.getStopAction(),  
		    				null, this, audioService.getClass());
		    		startService(pauseIntent);
	        	}
		    	handled = true;
				break;
				
	        case MENU_SUBMENU_RESET:
	        	if (audioService != null && playlist != null) {

		        	boolean changed = false;
		    		// For the current track, playback stops before the play count for the item key
		    		// is reset to 0; for any other row only the count is reset.
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {	
		    			audioService.syncPlaylist();				    		
		    			audioService.setAutoResume(false);
		    			audioService.stopPlayback();			    		
			    		
			    		// Reset count for items that we played
						if (cacheService != null) {
				    		cacheService.putCount(playlist.getItemKey(selectedPosition), 0);
						}
						
						changed = true;
		    		} else {
						// Just reset stats
						if (cacheService != null) {
				    		cacheService.putCount(playlist.getItemKey(selectedPosition), 0);
							changed = true;
						}	
		        	}
		    		
		    		// The adapter is told to redraw so the reset count shows.
		    		if (changed) {
			    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    		if (adapter != null) {
			    			adapter.notifyDataSetChanged();
			    		}
		    		}
	        	}
		    	handled = true;
				break;
				
	        case MENU_SUBMENU_DOWNLOAD_ONLY:
	        	if (playlist != null) {
	        		final AudioItem item2 = playlist.getItem(selectedPosition);
	        		// Only cacheable items that are not live streams are downloaded. A bound cache
	        		// service is called directly; otherwise a DOWNLOAD intent starts it with
	        		// AUTOPLAY false, as the direct call's last argument is false.
	        		if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
	        			if (cacheService != null) {
				        	cacheService.download(item2.getUri(), false, false);
	        			} else {
						    // Start intent to tell audio cache service that we clicked item 
						    final Intent clickIntent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",  
						    		null, getApplicationContext(), AudioCacheService.class);
				        	clickIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", item2.getUri());	        		
			        		clickIntent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
				        	startService(clickIntent);
	        			}
	        		}
	        	}
		    	handled = true;
				break;
				
	        case MENU_SUBMENU_DOWNLOAD_PLAY:
	        	if (playlist != null) {
	        		final AudioItem item2 = playlist.getItem(selectedPosition);
	        		// Same as download only, except AUTOPLAY and the direct call's last argument
	        		// are true.
	        		if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream()) {
	        			if (cacheService != null) {
				        	cacheService.download(item2.getUri(), false, true);
	        			} else {
						    // Start intent to tell audio cache service that we clicked item 
						    final Intent clickIntent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",  
						    		null, getApplicationContext(), AudioCacheService.class);
				        	clickIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", item2.getUri());	        		
			        		clickIntent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
				        	startService(clickIntent);
	        			}
	        		}
	        	}
		    	handled = true;
				break;
				
	        case MENU_SUBMENU_REMOVE_DL:
	        	if (playlist != null && cacheService != null) {
		    		final AudioItem item2 = playlist.getItem(selectedPosition);
		    		if (item2 != null) {
		        		cacheService.cancelDownload(item2.getUri());
		    		}
	        	}
		    	handled = true;
				break;
				
	        case MENU_SUBMENU_DELETE:
	        	if (playlist != null) {
	        		final AudioItem item2 = playlist.getItem(selectedPosition);
	        		if (item2 != null) {
	        			// Deletes through the bound cache service when there is one, otherwise
	        			// through a DELETE intent.
	        			if (cacheService != null) {
	        				cacheService.deleteItem(item2.getUri());
	        			} else {
	        				// Start intent to tell audio cache service to delete the item
	        				final Intent deleteIntent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE",
	        						null, getApplicationContext(), AudioCacheService.class);
	        				deleteIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", item2.getUri());
	        				startService(deleteIntent);
	        			}
	        		}
	        	}
		    	handled = true;
				break;
				
	        default:
	        	// Unknown groups return the superclass result directly.
	        	return super.onContextItemSelected(item);
	        }
        }
        
        return handled;
    }
	
	private void startSetRingtone(int position, int type) {
		final String state = Environment.getExternalStorageState();
		// Checks run in order: storage mounted, a playlist, a valid index, not a live stream, then
		// telephony for ringtones only; each failure shows its own toast. A device without
		// telephony can still set an alarm sound.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
		    	// Get audio item at specified position
				AudioItem item = null; 
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
		    	if (item != null) {
		    		if (!item.getSource().isLiveStream()) {
		    			if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
							// Start the service to set the sound
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
			    			setRingtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", item);
			    			setRingtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    			setRingtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", type);
			    			// The item, its folder and the type go to SetRingtoneService; its
			    			// broadcasts are handled by the ringtone receiver.
			    			startService(setRingtoneIntent);
		    			} else {
		    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    			}
		    		} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		    		}
		    	} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    	}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	private String getRingtoneTypeName(int ringtoneType) {
		// Get the type name for the selected sound
		String typeName;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			// Only the ringtone, notification and alarm types are accepted, and
			// onContextItemSelected passes no others.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    // The screen menu is inflated before the default menu.
	    inflater.inflate(R.menu.radio_list_options_menu, menu);
	    
	    // Set options menu item visibility
	    if (shareProviderEnabled) {
	    	MenuItem menuItem = menu.findItem(R.id.share);
	    	if (menuItem != null) {
	    		ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
	    		if (shareActionProvider != null) {
	    			shareActionProvider.a("share_history.xml");
	    			shareActionProvider.a(createShareIntent());	  			
	    		}
	    	}
	    } else {
	    	menu.removeItem(R.id.share);
	    }
	    
	    inflater.inflate(R.menu.default_options_menu, menu);
	    // The refresh item is kept only when needed; a pending progress request is applied now
	    // that the item exists.
	    if (needRefreshAction) {
		    refreshItem = menu.findItem(R.id.refresh);
		    if (progressVisible) { 
		    	showRefreshProgress();
		    }
	    } else {
	    	refreshItem = null;
	    	menu.removeItem(R.id.refresh);
	    }
	    
		return super.onCreateOptionsMenu(menu);
	}
	
	private Intent createShareIntent() {
		Intent shareIntent = null;
		AudioItem audioItem;
		String trackText = "";
		// With a current track the service's now-playing text is used, unless it is empty or
		// equals no_track, plus the uri when the item allows it; otherwise the playlist's current
		// item label is used.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String audioText = audioService.getNowPlayingText();
			if (audioText != null && audioText.length() > 0 &&
					!audioText.equals(getString(R.string.no_track))) {
				trackText = getString(R.string.listening_to, audioText);
			}
			audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.includeUriInShare()) {
				if (trackText.length() > 0) {
					// A space separates the text and the uri; with no text only the uri is sent.
					trackText += " ";
				}
				trackText += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) { 
			audioItem = playlist.getCurrentItem();
			trackText = buildTrackLabel(audioItem);
		}
		if (trackText.length() == 0) {
			// An empty text falls back to listening_to wrapped around the action bar title.
			trackText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, selectedIndex));
		}
		shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
		shareIntent.setType("text/plain"); 
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackText);	
		return shareIntent;
	}

	private String buildTrackLabel(AudioItem audioItem) {
		String trackText = "";
		if (audioItem != null) {
			trackText = audioItem.getTitle();
			// Title "Song", artist "Band", album "Live" and no year give "Song (Band, Live)"; a
			// missing title uses the uri alone, with no parentheses and no second uri.
			if (trackText == null || trackText.length() <= 0) {
				if (audioItem.getUri() != null && audioItem.getUri().length() > 0) {
					trackText = audioItem.getUri();
				} else {
					trackText = "";
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveArtist || haveAlbum || haveYear) {
					trackText += " (";
					if (haveArtist) {
						trackText += artist;
						if (haveAlbum) 
							trackText += ", " + album;
						if (haveYear)
							trackText += ", " + year;
					} else if (haveAlbum) {
						trackText += album;
						if (haveYear)
							trackText += ", " + year;						
					} else if (haveYear) {
						trackText += year;						
					}
					trackText += ")";
				}
				if (audioItem.includeUriInShare()) {
					if (trackText.length() > 0) trackText += " ";
					trackText += audioItem.getUri();
				}
			}			
		}
		// The text is wrapped in listening_to only when it is not empty.
		if (trackText.length() > 0) {
			trackText = getString(R.string.listening_to, trackText);
		}
		return trackText;
	}		
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Items not marked handled fall through to ActionBarHelper.handleOptionsItem and then to
		// the superclass; the shuffle cases leave handled false, so they pass on as well.
		switch (item.getItemId()) {
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null) {
				// Repeat changes need a playlist; without one the item is not marked handled.
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
			
		case R.id.stop:
			if (audioService != null) {
	    		Intent stopIntent = new Intent(audioService.getStopAction(),  
	    				null, this, audioService.getClass());
		    	startService(stopIntent);
			}
			handled = true;						
			break;
			
		// Playback state is saved before expanding, so the stored current track reflects what is
		// playing now.
		case R.id.refresh:
			// First save things so we get current track
			savePlaybackState();

			// Now we're ready to expand
			expandPlaylist();
			handled = true;
	        break;   
		}

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, an EXPANDED status expands again and a SAVED status reloads with a 24-hour
		// max age.
		if (playlistExpandable) {
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio90507_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
   
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        // The list state is only held here and applied in onResume, once the list is ready.
        super.onRestoreInstanceState(savedState);
        
        // Restore list state
        listState = savedState.getParcelable("listState");
    }

	@Override
    protected void onResume() {
        super.onResume();
        // The activity has become visible (it is now "resumed").
        
        // Scroll to position again
        if (listState != null) {
        	// Applied once, then cleared, so later resumes keep the user's scroll position.
        	ListView list = getListView();
        	list.onRestoreInstanceState(listState);
        	listState = null;
        }
        
        ActivityHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Make a note that we're changing config
    	configChanging = true;
    	// The flag is reset in onPause.
    	return super.onRetainNonConfigurationInstance();
    }
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
                
        // Save list state
        listState = this.getListView().onSaveInstanceState();
        // Saved here and read back in onRestoreInstanceState.
        savedInstanceState.putParcelable("listState", listState);
        
        // If fetching track info, persist it
        if (pendingItem != null) {
        	// Saved only while a fetch is pending; onCreate treats its presence as a fetch in
        	// progress.
        	savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        
        savedInstanceState.putString("LastBad7Html", lastHtml);
        
        // Save track info dialog if showing
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
        	View view = (View) trackInfoView.findViewById(R.id.scrollview);
        	if (view != null) {
        		// The scroll offset is read from the live view only while the dialog is showing;
        		// otherwise the last stored value stays in the field.
        		trackInfoScrollY = view.getScrollY();
        		savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressVisible);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
	}
    
    @Override
    protected void onStart() {
        // The bind and the receivers set up here are undone in onStop, keeping the two methods
        // paired.
        super.onStart();
        // The activity is starting and becoming visible
        
		ActivityHelper.onStart(this);
    	ActionBarHelper.updateTheme(this.getSupportActionBar(), selectedIndex);
    	
        // Get last stream type played
    	playerType = PodcastPreferences.getDefaultPlayMode(this);
        
        // Bind to playing service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
        	final Intent startIntent = new Intent("com.mivorio.dev497520.app454834.audio.action.START",  
    				null, this, AudioService.class);
        	startIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
        	// Binds with BIND_AUTO_CREATE so the service is created if it is not running.
        	bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
	    }
        
	    // Register broadcast receiver
        if (audioReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED"); 
        	filter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
    	    // The filter carries CATEGORY_DEFAULT.
    	    filter.addCategory(Intent.CATEGORY_DEFAULT);
    	    audioReceiver = new Radio90507$AudioServiceReceiver(this);
    	    if (audioReceiver != null) {
    	    	registerReceiver(audioReceiver, filter); 
    	    }
        }

        // Register broadcast receiver for ringtone service
        if (ringtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR"); 
    	    filter.addCategory(Intent.CATEGORY_DEFAULT);
    	    ringtoneReceiver = new Radio90507$SetRingtoneReceiver(this);
    	    if (ringtoneReceiver != null) {
    	    	registerReceiver(ringtoneReceiver, filter); 
    	    }
        }

        // Register broadcast for playlist manager
        if (playlistReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.mivorio.dev497520.app454834.Radio90507.PlaylistManager.broadcast.ERROR"); 
    	    filter.addCategory(Intent.CATEGORY_DEFAULT);
    	    playlistReceiver = new Radio90507$PlaylistManagerReceiver(this);
    	    if (playlistReceiver != null) {
    	    	registerReceiver(playlistReceiver, filter); 
    	    }
        }
        
    	// Right after a new bind the service is usually not connected, so this does nothing until
    	// audioService is set.
    	refreshPlaybackUi();        
    }

	@Override
    protected void onStop() {
        super.onStop();
        // The activity is no longer visible (it is now "stopped")
        
        // Save current playlist if we need to
        if (playlistExpandable) {
	        // Skipped while the manager is already saving, so two saves never overlap.
	        if (!Radio90507_PlaylistManager.isSaving(this)) {
	        	savePlaylist();
	        }
        }        
        
        // Cancel any metadata being fetched
        if (metadataTask != null) {
        	metadataTask.cancel(true);
        	metadataTask = null;
        }
        
        // Unbind the player service
        if (serviceBound || bindRequested) {
	        // Unbinds even when only a bind was requested, because bindService already registered
	        // the connection.
	        unbindService(playerConnection);
	        serviceBound = false;
	        bindRequested = false;
        }
        
	    // Unregister receivers
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
      
        if (ringtoneReceiver != null) {
        	unregisterReceiver(ringtoneReceiver);
        	ringtoneReceiver = null;
        }
        
        if (playlistReceiver != null) {
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
        }
        
        if (currentTimeView != null) {
            // Stops the one-second progress tick while the activity is not visible.
            currentTimeView.removeCallbacks(progressRunnable);
        }
        // Clear references
        titleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        
        ActivityHelper.onStop(this);
    }
	
    @Override
    protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		
        AudioService audioService = this.audioService;
        
        // Cancel the metadata task
        if (currentTask != null) {
        	// Cancels any fetch still running so its listener does not act on a finished activity.
        	currentTask.cancel(true);
        	currentTask = null;
        }
        pendingItem = null;
        // The timer is stopped here, not in onStop, so a paused player's time keeps blinking until
        // the activity is destroyed.
        progressUpdater.stop();
        this.audioService = null;
        
        // Clear the frosting if it exists
        if (frostingView != null) {
        	frostingView.setImageDrawable(null);
        	frostingView.setBackgroundDrawable(null);
        	frostingView = null;
        }
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
    
    @Override
	public void onBackPressed() {      
    	ActivityHelper.onBackPressed(this);
        super.onBackPressed();
    }

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
		    	if (audioService != null) {
		    		// Assign playlist to player service
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					
			    	// Start intent to tell audio service that we clicked the item
		    		Intent playIntent = new Intent(audioService.getPlayAction(),  
		    				null, this, audioService.getClass());
		    		// Sends the playlist's current index, which can be -1, or 0 when there is no
		    		// playlist.
		    		playIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX",
		    				playlist != null ? playlist.getCurrentIndex() : 0);
		    		playIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			    	startService(playIntent);		
		    	}
		    } else if (viewId == R.id.pause) {
		    	if (audioService != null) {
			    	// Start intent to tell audio service that we clicked the item
		    		Intent stopIntent = new Intent(audioService.getPauseAction(),  
		    				null, this, audioService.getClass());
			    	startService(stopIntent);					    	
		    	}
			} else if (viewId == R.id.stop) {
		    	if (audioService != null) {
			    	// Start intent to tell audio service that we clicked the item
		    		Intent stopIntent = new Intent(audioService.getStopAction(),  
		    				null, this, audioService.getClass());
			    	startService(stopIntent);					    	
		    	}
			} else if (viewId == R.id.prev) {
		    	// While the service plays this playlist, prev and next go to the service;
		    	// otherwise only the local current index moves and the list redraws.
		    	if (isPlayingFromPlaylist()) {				    		
		    		startService(new Intent(audioService.getPreviousAction(),  
		    				null, this, audioService.getClass()));
		    	} else if (playlist != null) {
		    		// Move to the previous track in the playlist
		    		playlist.previous();
		    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
			} else if (viewId == R.id.next) {
		    	if (isPlayingFromPlaylist()) {				    		
		    		startService(new Intent(audioService.getNextAction(),  
		    				null, this, audioService.getClass()));
		    	} else if (playlist != null) {
		    		// Move to the next track in the playlist
		    		playlist.next(AdvanceMode.MANUAL);
		    		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Set next shuffled mode when shuffle indicator button is tapped
		    	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {						    		
		    		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));						    			
		    	} else {
		    		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		    	}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Set next repeat mode when repeat indicator button is tapped
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));							
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));							
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));						    			
					break;
				default:
					break;
				}
			}
		}		
	}
	
	/**
	 * The same file name is used by the LOAD, SAVE and EXPAND intents.
	 */
	static final String PLAYLIST_FILENAME = "Radio90507_playlist.json";
	static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * The preference file where setPlaylistMode and setRepeatMode store their values.
	 */
	static final String PLAYLIST_MANAGER_PREFERENCE_FILE = "com.mivorio.dev497520.app454834.AudioActivity";
	
	/**
	 * Dialog ids must differ from each other and from 0, which onCreateDialog uses for the about
	 * dialog.
	 */
	static final int 
		DIALOG_TRACK_INFO 			= 2, 
		DIALOG_PLEASE_WAIT_TRACK_INFO = 3;
}
