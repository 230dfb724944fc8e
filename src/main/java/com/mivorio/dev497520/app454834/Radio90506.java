/*
 * A list activity that shows one radio playlist, drives a bound AudioService by starting it with
 * play, pause, stop, next and previous actions, and mirrors its state in play and pause buttons, a
 * track title, a seek bar and a time view. onCreate either asks Radio90506_PlaylistManager to load
 * or expand the playlist, with results arriving as broadcasts to PlaylistManagerReceiver, or
 * builds the playlist directly from resource arrays. onStart binds the service and registers three
 * receivers, and onStop saves, unbinds and unregisters them. Shared fields such as playlist,
 * audioService, seekBar, timeCurrentView, progressController and statusText are package-visible
 * because the receivers, which hold the activity, read and update them. Context menu actions cover
 * sound setting, sharing, cache downloads and a track info dialog whose data background tasks
 * gather into the track* fields.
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

public class Radio90506 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Cancelled and cleared in onStop.
	 */
	private RadioActivityCacheTask pendingTask;

	/**
	 * -1 means not looked up yet. onCreate fills it from ActionBarHelper.getThemeId, and it
	 * selects the title used in fallback share texts.
	 */
	int themeIndex = -1;
	
	/**
	 * When this is null, cache actions fall back to starting AudioCacheService with an intent, and
	 * isCached reports false.
	 */
	AudioCacheService audioCacheService;
	
	private Radio90506$AudioServiceReceiver audioServiceReceiver;

	private Radio90506$PlaylistManagerReceiver playlistManagerReceiver;
	
	private Radio90506$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Refreshed in each onStart from PodcastPreferences' default play mode.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
	 
	private ImageView albumArtView;
	private Toast toast = null;
	private View trackInfoView;
        
	/**
	 * The playlist this activity shows. PlaylistManagerReceiver replaces it when a load or
	 * expansion finishes, and it is matched against the service's playlist with isSamePlaylist,
	 * not by reference.
	 */
	Playlist playlist;

        
	/**
	 * serviceBound and bindPending together stop onStart and playTrack from binding twice; onStop
	 * unbinds when either is set and clears both.
	 */
	boolean serviceBound = false;
	boolean serviceReady;
	private boolean bindPending = false;
	
	AudioService audioService;

	/**
	 * True when the resource arrays describe tracks that need expanding. It decides whether
	 * onCreate goes through the playlist manager, and it enables saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * These flags decide both which context menu items onCreateContextMenu adds and whether
	 * onContextItemSelected acts on the matching selection.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action instead of setting up its provider.
	 */
	private boolean shareAvailable = false;
	
	private static boolean defaultEnabled = true;

	boolean blinkOn = false;

	/**
	 * Added to list positions to turn them into playlist indexes, both when building and when
	 * answering the context menu.
	 */
	private int listOffset;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * applies it once the item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether the options menu keeps the refresh item; it survives recreation through the
	 * saved state.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;

	
	/**
	 * True only when the activity was created without saved state. refreshList uses it to autoplay
	 * once and then clears it.
	 */
	boolean firstCreate;

	/**
	 * List scroll state taken in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	
	/**
	 * Builds "Title (Album, Artist, Year)" and leaves out empty parts. For example, title "Song",
	 * no album, artist "A" and year "1999" give "Song (A, 1999)". The URI is appended when the
	 * item asks for it. Without a title the URI alone is used, and a null item gives an empty
	 * text. A non-empty result is wrapped in the listening_to string; an empty one is returned as
	 * it is.
	 */
	private String describeItem(AudioItem item) {
		final String description;
		String desc;
		if(item != null) {
			desc = item.getTitle();
			if(desc != null && desc.length() > 0) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if(hasAlbum || hasArtist || hasYear) {
					desc += " (";
					if(hasAlbum) {
						desc += album;
						if(hasArtist) {
							desc += ", " + artist;
						}
						if(hasYear) {
							desc += ", " + year;
						}
					} else if(hasArtist) {
						desc += artist;
						if(hasYear) {
							desc += ", " + year;
						}
					} else if(hasYear) {
						desc += year;
					}
					desc += ")";
				}
				if(item.includeUriInShare()) {
					if(desc.length() > 0) {
						desc += " ";
					}
					desc += item.getUri();
				}
			} else {
				desc = item.getUri();
				if(desc != null && desc.length() > 0) {
					desc = item.getUri();
				} else {
					desc = "";
				}
			}
		} else {
			desc = "";
		}
		if(desc.length() == 0) {
			return "";
		}
		// listening_to is a format resource with one argument, so desc is placed inside that
		// localized sentence.
		description = getString(R.string.listening_to, desc); 
		return description;
	}

	/**
	 * Checks the conditions in order and shows a toast for the first one that fails: external
	 * storage mounted, a playlist present, a valid index with an item, not a live stream, and, for
	 * ringtones only, a telephony-capable device. If all pass it starts SetRingtoneService with
	 * the item, the playlist folder and the type, and the outcome comes back as a broadcast to
	 * SetRingtoneReceiver. ringtoneType must be one of the three RingtoneManager types, or
	 * ringtoneTypeName throws while building the storage and live-stream toasts.
	 */
	private void setAsSound(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
	    if (!Environment.MEDIA_MOUNTED.equals(state)) {
	    	Toast.makeText(this,
	    			getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
	    			Toast.LENGTH_LONG).show();    	
	    } else {
	    	if(playlist != null) {
		    	AudioItem item = null;
		    	if(playlist.isValidIndex(index)) {
			    	item = playlist.getItem(index);
		    	}
		    	if(item != null) {
		    		if(item.getSource().isLiveStream()) {
		    			Toast.makeText(this,
				    			getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
				    			Toast.LENGTH_LONG).show();
		    		} else {
		    			if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
		    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    			} else {
				    		Intent intent = new Intent(this, SetRingtoneService.class);
				    		intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", item);
				    		intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				    		intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				    		startService(intent);
		    			}
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();    		
		    	}
	    	} else {
		    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();    		    		
	    	}
	    }
	}

	
	
	/**
	 * Any value other than TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM throws
	 * IllegalArgumentException rather than returning a default name.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String result;
        switch(ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
        	result = getString(R.string.ringtone);
        	break;
        case RingtoneManager.TYPE_NOTIFICATION:
        	result = getString(R.string.notification_sound);
        	break;
        case RingtoneManager.TYPE_ALARM:
        	result = getString(R.string.alarm_sound);
        	break;
        default:
        	throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}
    
	/**
	 * Assumes telephony when no TelephonyManager is returned, and reports false only when the
	 * phone type is PHONE_TYPE_NONE, meaning the device has no phone radio.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null) {
	    	if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
	    		result = false;
	    	} 
		}
		return result;
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing the maximum age
	 * in milliseconds. The answer arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, and the second one makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxFileAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.action.LOAD", null,
				this, Radio90506_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90506_playlist.json");
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. It then
	 * restores the scroll position that saveListPosition stored. On the first creation it
	 * autoplays track 0 when the service should always autoplay, or should autoplay and is not
	 * already on this playlist. firstCreate is cleared only once both playlist and service exist,
	 * so a call made before the service binds can still autoplay later.
	 */
	void refreshList(ListView listView) {
		if(listView != null) {
			if(getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio90506);
				setListAdapter(adapter);
			} else {
				// The existing adapter is assumed to be a PlaylistAdapter; any other type would
				// make this cast throw.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
			if(sharedPreferences != null) {
				// Both values default to 0, so with no saved position the list starts at its top.
				int listIndex = sharedPreferences.getInt("listIndex", 0);
				int listTop = sharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if(firstCreate && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.shouldAlwaysAutoPlay() ||
						(audioService.shouldAutoPlay() && ! isCurrentPlaylist)) {
					playTrack(0);
				}
				firstCreate = false;
			}
		}
	}

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_IN_PROGRESS = 3;

	/**
	 * Looked up lazily by setTimeText and the receivers. onStop clears seekBar so the next use
	 * finds the view again.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	Cancellable trackInfoTask;
	/**
	 * Volatile, so a value written on one thread is visible to reads on another.
	 * isDifferentFromLast compares a live stream's URI with it to decide whether to fetch again.
	 */
	volatile String lastInfoHtml;
	boolean showingTrackInfo;
	/**
	 * These fields are filled by setTrackInfo, kept across recreation by onSaveInstanceState and
	 * onCreate, and shown by onPrepareDialog, which hides every field that is empty.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	private int lastRotation = -1;
	
	/**
	 * Scroll offset of the track info text, saved on rotation so the dialog reopens at the same
	 * place.
	 */
	int trackInfoScrollY;

	CacheStore metadataTask;

	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no_track string and it
	 * is saved across recreation.
	 */
	String statusText;
	
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Created while the activity is built on the main thread, so everything posted to it runs on
	 * the UI thread.
	 */
	private final Handler handler = new Handler();
	
	// current track info for dialog building
	AudioItem pendingItem;

	/**
	 * These connections and runnables all receive this activity, which is why the fields they
	 * touch are package-visible.
	 */
	private ServiceConnection audioConnection = new PlaylistServiceConnectionAlt(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);

	/**
	 * The receivers start this timer while playback is paused and stop it in other states, each
	 * time setting timeCurrentView back to VISIBLE.
	 */
	RepeatingTimer progressController = new RepeatingTimer(new ToggleVisibilityRunnableAlt(this));

	Runnable progressUpdater = new ProgressUpdateRunnableAlt(this);
	
	/**
	 * Clears the finished task and pending item so a new track info request can start, then
	 * continues on the UI thread through StartPlaybackRunnableAlt.
	 */
	void showMetadata(AudioItem item, StreamInfo streamInfo) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new StartPlaybackRunnableAlt(this, item, streamInfo));
		}
	}

	/**
	 * <p>Fills the track info fields from the item and, if available, the
	 * stream's metadata.</p>
	 */
	void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// With stream data, the song title goes after a blank line, so item "Station" and song
		// "Tune" give "Station", an empty line, then "Tune". The shoutcast text has five lines:
		// online or offline (any nonzero status counts as online), current and maximum listeners,
		// peak, maximum, and bitrate. Artist, album and year are always cleared, and item must not
		// be null.
		if(streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if(streamInfo.getSongTitle().length() > 0) {
				trackTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			trackShoutcast = new StringBuilder()
				.append(streamInfo.getStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
						Integer.valueOf(streamInfo.getCurrentListeners()),
						Integer.valueOf(streamInfo.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
						Integer.valueOf(streamInfo.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
						Integer.valueOf(streamInfo.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
						Integer.valueOf(streamInfo.getBitrate())))
				.toString();
		} else {
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}

	/**
	 * <p>Hands a newly loaded playlist to the service, keeping the service's
	 * current track and state when it was playing the same playlist.</p>
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if(oldPlaylist != null) {
				// When the service already holds this activity's own Playlist object, there is no
				// track index to recover, and only the playback state is copied.
				if(oldPlaylist != playlist) {
					// The service is playing some other playlist, so it is left alone and never
					// receives the new one.
					if(!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = oldPlaylist.getCurrentIndex();
					// Keeps the service's track current in the new list. If the old index is -1 or
					// no longer points at the service's item, the item is searched for in the new
					// playlist, first as an item and then by URI. For example, a track at index 3
					// in the old list that now sits at 5 gives 5.
					if(trackIndex == -1 || !AudioItem.isSame(
							oldPlaylist.getItem(trackIndex),
							audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if(currentTrack != null) {
							trackIndex = newPlaylist.indexOf(currentTrack);
							if(trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// A failed lookup leaves -1, which is not valid, so the new playlist keeps its
					// own current index.
					if(newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

    /**
     * Applies the mode to both the activity's and the service's playlists and stores its name
     * under PLAYLIST_MODE in a named preferences file, separate from getPreferences, so it is the
     * default next time. A toast appears only for a non-empty message, so options-menu callers
     * that pass null change the mode silently.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
    	final Playlist localPlaylist = playlist;
    	if(localPlaylist != null) {
    		localPlaylist.setPlaylistMode(mode);
    	}
    	final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if(servicePlaylist != null) {
    		servicePlaylist.setPlaylistMode(mode);    		
    	}
    	
    	// save as default for next time
    	SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
        	SharedPreferences.Editor editor = sharedPreferences.edit();
        	if(editor != null) {
        		editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
        	}
        }
        if(message != null && message.length() > 0) {
        	showToast(message);
        }
	}
	
	/**
	 * Same pattern as setPlaylistMode, but it sets the repeat mode on the service itself as well
	 * as on the local playlist, and stores it under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
    	final AudioService localService = audioService;
    	if(localService != null) {
    		localService.setRepeatMode(mode);
    	}
    	Playlist localPlaylist = playlist;
    	if(localPlaylist != null) {
    		localPlaylist.setRepeatMode(mode);
    	}
    	
    	// save as default for next time
    	SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
        	SharedPreferences.Editor editor = sharedPreferences.edit();
        	if(editor != null) {
        		editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
        	}
        }
        if(message != null && message.length() > 0) {
        	showToast(message);
        }
	}

	/**
	 * <p>Update the visibility of the play/pause buttons to match the current state.
	 * Note that if the service is playing something that is not the list this
	 * activity is managing, the play button is shown.</p>
	 * 
	 * @param streaming true to show the pause button if this list is active and
	 * hide the play button, false to do the opposite.
	 */
	void updatePlayButtons(boolean streaming) {
		// A true argument still shows the play button when the service is on some other playlist,
		// because streaming also requires this playlist to be the active one.
		streaming = streaming && isPlayingThisPlaylist();
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}	    	
		if(playButton != null) {
			if(streaming) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(streaming) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only while the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for it.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * A null argument gives false; any other value counts as different unless it equals
	 * lastInfoHtml exactly.
	 */
	boolean isDifferentFromLast(String html) {
		return html != null && ! html.equals(lastInfoHtml);
	}

	/**
	 * Moves the playlist cursor, reads the item from the adapter (which must already be set),
	 * gives the playlist to the service, turns off auto-resume and starts the service with the
	 * play action and TRACK_INDEX. Clearing trackTitleView makes the next updateNowPlaying look
	 * the view up again and rewrite the title. It binds if there is no binding or pending bind;
	 * otherwise, when already bound, it refreshes now-playing at once.
	 */
	void playTrack(int position) {
		if(playlist != null)
			playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
    		Intent intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null;
			if(!serviceBound && !bindPending) {
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else if(serviceBound) {
				updateNowPlaying();
			}
		}
	}

    /**
     * Keeps a single Toast, so a rapid series of messages replaces the text of one toast instead
     * of queuing many.
     */
    private void showToast(String text) {
    	if(text != null && text.length() > 0) {
    		if(toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if(toast != null) {
    			toast.setText(text);
    			toast.show();
    		}
    	}
    }


	void setTimeText(String text) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

   /**
    * statusText is stored even when the view cannot be found, so the text still survives
    * recreation through onSaveInstanceState.
    */
   final void setTrackTitle(String text) {
		this.statusText = text;
		if(trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
    	if(trackTitleView != null) {
        	trackTitleView.setText(text);
    	}
    }

	/**
	 * Builds a playlist shell with the expander and publishes it through the manager's static
	 * setCurrentPlaylist before starting the EXPAND action, which carries the four resource array
	 * ids and asks for a save afterwards. The spinner runs until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING broadcast hides it. If the expander returns null, a toast is shown and the
	 * list is refreshed with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio90506_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
			.setName("Radio90506/radio_playlist_454834_497520_90506")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(currentPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(this.getClass().getName())
			.build();
		if(newPlaylist != null) {
			Radio90506_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90506_track_files);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90506_track_titles);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90506_track_descriptions);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90506_track_types);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90506_playlist.json");
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * The mode comes from the activity's playlist first, then from the service, and otherwise
	 * defaults to SEQUENTIAL.
	 */
	final PlaylistMode currentPlaylistMode() {
		PlaylistMode mode = null;
		if(mode == null) {
			if(playlist != null)
				mode = playlist.getPlaylistMode();
			else if(audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

    /**
     * Stores the first visible row and its top pixel offset so refreshList can restore them with
     * setSelectionFromTop. For example, row 12 scrolled 30 px off the top is stored as listIndex
     * 12 and listTop -30. An empty list gives a top of 0. The player state and current track are
     * also stored when a playlist exists.
     */
    private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();
    	SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if(sharedPreferences != null) {
        	SharedPreferences.Editor editor = sharedPreferences.edit();
        	if(editor != null) {
        		editor.putInt("listIndex", listIndex);
        		editor.putInt("listTop", top);
        		if(playlist != null) {
        			editor.putString("playerState", playlist.getPlayerState().name());
        			editor.putInt("currentTrack", playlist.getCurrentIndex());
        		}
                editor.commit();        		
        	}
        }
    }



	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}



	private Intent createShareIntent() {
		String description = "";
		// hasCurrentTrack is checked without isPlayingThisPlaylist, so the share text can describe
		// a track from another playlist that the service is playing.
		if(audioService != null && audioService.hasCurrentTrack()) {
			String normalTitle = audioService.getNowPlayingText();
			if(normalTitle != null && normalTitle.length() > 0 &&
					! normalTitle.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, normalTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if(item != null && item.includeUriInShare()) {
				if(description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			description = describeItem(item);
		}
		// If nothing describes a track, the fallback is "listening to" plus the action bar title
		// for themeIndex.
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);
		return intent;
	}



	/**
	 * Before the options menu exists there is no item to put the spinner on, so the request is
	 * stored in progressWhenReady for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}



	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Acts only while the service is on this playlist. The title is written only when
	 * trackTitleView is null, so playTrack clears that field to force a rewrite. A position of -1
	 * shows "0:00". While playing, progressUpdater is removed and reposted for one second later,
	 * so only one update is ever pending.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if(trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1){
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if(audioService.isPlaying()) {
					if(timeCurrentView != null) {
						timeCurrentView.removeCallbacks(progressUpdater);
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}
	

	/**
	 * The manager reads the playlist from its static current slot, so that slot is set just before
	 * the SAVE request starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.action.SAVE", null,
				Radio90506.this, Radio90506_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90506_playlist.json");
		Radio90506_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play gives the playlist to the service and starts at the playlist's current index, or 0 when
	 * there is no playlist. Previous and next go to the service only while it is on this playlist;
	 * otherwise they move the local cursor and redraw the list. The shuffle box toggles the mode,
	 * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int viewId = view.getId();
		Intent intent;
		if (viewId == R.id.play) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				int lastIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX",
						lastIndex);
				intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE",
						3);
				startService(intent);
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
	    		intent = new Intent(audioService.getPauseAction(), null,
		        		this, audioService.getClass());
	    		startService(intent);
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
	    		intent = new Intent(audioService.getStopAction(), null,
		        		this, audioService.getClass());
	    		startService(intent);
			}
		} else if (viewId == R.id.prev) {
			if (isPlayingThisPlaylist()) {
    			intent = new Intent(audioService.getPreviousAction(), null,
	        		this, audioService.getClass());
	    		startService(intent);
			} else {
				if(playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if(listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();									
				}
			}
		} else if (viewId == R.id.next) {
	    	if (isPlayingThisPlaylist()) {
    			intent = new Intent(audioService.getNextAction(), null,
	        		this, audioService.getClass());
	    		startService(intent);
			} else {
				if(playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if(listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();									
				}
			}
		} else if (viewId == R.id.indicator_shuffle_box) {
			PlaylistMode mode = currentPlaylistMode();
			if(mode == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat_box) {
			RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch(mode) {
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

	/**
	 * <p>Listener for create context menu, handles responses to context menu
	 * item selections.</p>
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result;
    	int index = item.getItemId();
    	if(index != -1) {
    		index += listOffset;
        	Intent intent;
	    	final int menuType = item.getGroupId();	    		
			switch (menuType) {
			case 1:
				if(ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if(shareEnabled) {
					final String description;
					if(playlist != null) {
						AudioItem thisItem = playlist.getItem(index);
						if(thisItem != null) {
							description = describeItem(thisItem);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							description = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						description = null;
					}
					if(description != null) {	    					
						final String toShare;
						if(description.length() == 0) {
							toShare = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
						} else {
							toShare = description;
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, toShare);
						startActivity(intent);
					}
				}
				break;
			// Live and stored items take the same step here; onPrepareDialog later chooses a
			// different fetch task for each one, based on pendingItem.
			case 6:
				if(playlist != null) {
					final AudioItem thisItem = playlist.getItem(index);
					if(thisItem != null) {
						if(thisItem.getSource().isLiveStream()) {
							pendingItem = thisItem;
							showDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
						} else {
							pendingItem = thisItem;
							showDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
						}
					}
				}
				break;
			// Groups 11 and 12 both download a cacheable, non-live item and differ only in the
			// autoplay flag, true or false. When the cache service is not bound, the same request
			// is sent as a DOWNLOAD intent.
			case 11:
				if(playlist != null) {
					final AudioItem thisItem = playlist.getItem(index);
					if(thisItem != null && thisItem.isCacheable() && !thisItem.getSource().isLiveStream()) {
						if(audioCacheService != null) {
				    		audioCacheService.download(thisItem.getUri(), false, true);
						} else {
							intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", thisItem.getUri());
							intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if(playlist != null) {
					final AudioItem thisItem = playlist.getItem(index);
					if(thisItem != null && thisItem.isCacheable() && !thisItem.getSource().isLiveStream()) {
						if(audioCacheService != null) {
				    		audioCacheService.download(thisItem.getUri(), false, false);
						} else {
							intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", thisItem.getUri());
							intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service and has no intent fallback.
			case 13:
				if(playlist != null && audioCacheService != null) {
					AudioItem thisItem = playlist.getItem(index);
					if(thisItem != null) {
						audioCacheService.cancelDownload(thisItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Groups 16 and 17 act only when the item is the current track of the playlist the
			// service is playing; otherwise they do nothing.
			case 16:
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isPlaying && playlist.isCurrentIndex(index)) {
						// pause
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isPlaying && playlist.isCurrentIndex(index)) {
						// stop
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// For the playing track it stops playback first. In both cases it resets the item's
			// cache count, keyed by getItemKey, to 0 and redraws the list. With no cache service
			// and a different track, nothing changes.
			case 18:
				if (audioService != null && playlist != null) {
					boolean updateListAdapter;
					boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isPlaying && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.stopPlayback();
						if(audioCacheService != null) {
							audioCacheService.putCount(playlist.getItemKey(index), 0);
						}
						updateListAdapter = true;
					} else if(audioCacheService != null) {
						audioCacheService.putCount(playlist.getItemKey(index), 0);
						updateListAdapter = true;
					} else {
						updateListAdapter = false;
					}
					if(updateListAdapter) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if(playlist != null) {
					AudioItem thisItem = playlist.getItem(index);
					if(thisItem != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteItem(thisItem.getUri());
						} else {
							intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", thisItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
    	} else {
        	result = super.onContextItemSelected(item);
        }
        return result;
	}

	/**
	 * Inflates the radio controls into the stub, tints the title, connects the three buttons and
	 * styles the action bar. It then restores the track info and refresh state from the saved
	 * bundle, and finally gets the playlist either through the manager or by building it from
	 * resource arrays. The order matters because refreshList and currentPlaylistMode read fields
	 * set earlier in this method.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if(controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(-1);
			View main = controlsStub.inflate();
			// If inflation returns nothing, the stub is hidden, and the button lookups below then
			// find no views.
			if(main == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
			    TextView titleView = (TextView) main.findViewById(R.id.track_title);
				if(titleView != null) {
			       	try {
			       		String titleColor = "#bebebe";
						int color = Color.parseColor(titleColor);
						titleView.setTextColor(color);
			       	} catch (IllegalArgumentException e) {
			       		// Use the default color.  
			    	}
				}
			}			
		}
		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}	    	
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if(stopButton  != null) {
			stopButton.setOnClickListener(this);
		}
		if(themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
    	// Style the ActionBar if there is one.
    	final ActionBar actionBar = getSupportActionBar();
    	if(actionBar != null) {
    		final boolean hasTabs = false;
    		ActionBarHelper.setup(actionBar, hasTabs, themeHelper.lookup(this, "list"));
    		ActionBarHelper.applyTheme(this, actionBar, themeIndex);
    	}

    	ListView listView = getListView();
		
		registerForContextMenu(listView);
		
		View backgroundFrosting;
		if((backgroundFrosting = findViewById(R.id.background_frosting)) != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		boolean showTrackInfo;
		if(savedInstanceState != null) {
		    showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
		    lastInfoHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A track info fetch that was still pending counts as showing, so the playlist is
			// reloaded as if the dialog were open.
			showTrackInfo = pendingItem != null ? true : showingTrackInfo;
		    trackTitle = savedInstanceState.getString("TrackInfoTitle");
		    trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
		    trackArtist = savedInstanceState.getString("TrackInfoArtist");
		    trackYear = savedInstanceState.getString("TrackInfoYear");
		    trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
		    trackDescription = savedInstanceState.getString("TrackInfoDescription");
		    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		    statusText = savedInstanceState.getString("StatusText");
		    if(statusText != null) {
		    	setTrackTitle(statusText);
		    }
		    progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showTrackInfo = false;
		}
		firstCreate = savedInstanceState == null;
		
		// Only when the manager is idle. An expandable playlist is loaded with a maximum age of 0
		// when track info was showing or pending, and 86400000 ms (one day) otherwise. A plain
		// playlist is built at once and shown.
		if (Radio90506_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio90506_track_types,
					R.array.Radio90506_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				long maxFileAgeMillis = showingTrackInfo || showTrackInfo ? 0 : 86400000L;
				loadPlaylist(maxFileAgeMillis);
			} else {
				playlist = new PlaylistExpander(this)
					.setName("Radio90506/radio_playlist_454834_497520_90506")
					.setResources(this, R.array.Radio90506_track_files,
						R.array.Radio90506_track_titles,
						R.array.Radio90506_track_descriptions,
						R.array.Radio90506_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(currentPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(this.getClass().getName())
					.build();
				refreshList(listView);
			}
		} else {
			// The manager is already busy and will broadcast its result. A fresh start only works
			// out whether the playlist is expandable, and the spinner comes back if an expansion
			// is running.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio90506_track_types,
						R.array.Radio90506_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Radio90506_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();				
			}
		}

		// Makes the hardware volume keys adjust media volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ViewHelper.setup(this);
		final WindowManager wm = (WindowManager)
			getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if(display != null) {
			lastRotation = display.getRotation();
		}
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
    	// Item ids are list positions, not playlist indexes, so onContextItemSelected must add
    	// listOffset again. Group ids match the cases there. The track info item appears only when
    	// the item exists, and the ringtone item only on a device with telephony.
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo adapterMenuInfo =
    			(AdapterView.AdapterContextMenuInfo)menuInfo;
    	int index = adapterMenuInfo.position + listOffset;
    	if(playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position,
						0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneEnabled && hasTelephony()) {			
				menu.add(1, adapterMenuInfo.position,
						0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {			
				menu.add(2, adapterMenuInfo.position,
						0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {			
				menu.add(3, adapterMenuInfo.position,
						0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled) {
				menu.add(4, adapterMenuInfo.position,
					0, R.string.audio_context_menu_share);						
			}
    	}
	}

	/**
	 * The Activity builds each dialog once and reuses it, so only its structure is set here;
	 * onPrepareDialog fills in the content before every showing. trackInfoView is kept for
	 * onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
         	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);        		
	        dialog = new AlertDialog.Builder(this)
	        		.setTitle(R.string.track_info_dialog_title)
	        		.setView(trackInfoView)
	        		.setPositiveButton(android.R.string.ok,
	        				new RadioActivityDismissListener(this))
	        		.setOnCancelListener(new RadioActivityCancelListener(this))
	                .create();
			break;
		case DIALOG_TRACK_INFO_IN_PROGRESS:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new RadioActivityTaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}



	/**
	 * Sets up the share provider only when sharing is available, and keeps refreshMenuItem only
	 * when a refresh action is needed. Any spinner requested before the menu existed is applied
	 * once the item is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if(shareAvailable) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			final ShareActionProvider provider;
			if(shareItem != null) {
				provider = (ShareActionProvider) shareItem.getActionProvider();
				if(provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Cancels any track info task, stops the progress timer, drops the service reference and
	 * releases the album art drawables so the views no longer hold them.
	 */
	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		AudioService localService = audioService;
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		progressController.stop();
		audioService = null; 		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		// A negative index, which can only come from a negative offset, does not start playback.
		if(index >= 0)
			playTrack(index);
    	super.onListItemClick(l, v, position, id);
	}
	
    /**
     * <p>Listen for selection of action bar options.</p>
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		Intent intent;
        switch(item.getItemId()) {
		case R.id.stop:
        	AudioService localService = audioService;
        	if(localService != null) {
        		intent = new Intent(localService.getStopAction(),
        				null, this, localService.getClass());
        		startService(intent);
        	}
            handled = true;
			break;
        case R.id.refresh:
        	// The position is saved first so refreshList can restore it once PLAYLIST_EXPANDED
        	// arrives.
        	saveListPosition();
        	expandPlaylist();
            handled = true;
            break;
		case R.id.share:
        	intent = createShareIntent();
    		startActivity(intent);
            handled = true;
        	break;
        case R.id.shuffle_mode_on:
        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        case R.id.shuffle_mode_off:
        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        case R.id.repeat_mode_off:
			if(playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
        	break;
        case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
        	break;
        case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
        	break;
        case R.id.goto_current_track:
			if(playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
        	break;
        default:
        	break;
    	}
		if(!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
    	return handled;
	}
	
	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}
	
	/**
	 * For track info, each of artist, album, year, shoutcast and description is shown with its
	 * heading and divider when non-empty and hidden otherwise, and the description also restores
	 * the saved scroll offset. For the progress dialog, a fetch starts for pendingItem. With no
	 * pending item, a toast runnable is posted instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	    if (id == DIALOG_TRACK_INFO) {
	    	if(showingTrackInfo) {
	    		if(trackInfoView != null) {
	    			TextView titleView;
	    			if((titleView = (TextView) trackInfoView.findViewById(R.id.title_text)) != null) {
	    				if(trackTitle != null && trackTitle.length() > 0) {
	    					titleView.setText(trackTitle);
	    				} else {
	    					titleView.setText(getString(R.string.track_has_no_title));
	    				}
	    			}
	    			View heading;
	    			View line;
	    			TextView textView;	    			
	    			if(trackArtist != null && trackArtist.length() > 0) {
	    				if((heading = trackInfoView.findViewById(R.id.artist_heading)) != null) {
	    					heading.setVisibility(View.VISIBLE);
	    				}
	    				if((line = trackInfoView.findViewById(R.id.artist_line)) != null) {
	    					line.setVisibility(View.VISIBLE);
	    				}
	    				if((textView = (TextView) trackInfoView.findViewById(R.id.artist_text)) != null) {
	    					textView.setText(trackArtist);
	    					textView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if((heading = trackInfoView.findViewById(R.id.artist_heading)) != null) {
	    					heading.setVisibility(View.GONE);
	    				}
	    				if((line = trackInfoView.findViewById(R.id.artist_line)) != null) {
	    					line.setVisibility(View.GONE);
	    				}
	    				if((textView = (TextView) trackInfoView.findViewById(R.id.artist_text)) != null) {
	    					textView.setVisibility(View.GONE);
	    				}
	    			}	
	    			if(trackAlbum != null && trackAlbum.length() > 0) {
	    				if((heading = trackInfoView.findViewById(R.id.album_heading)) != null) {
	    					heading.setVisibility(View.VISIBLE);
	    				}
	    				if((line = trackInfoView.findViewById(R.id.album_line)) != null) {
	    					line.setVisibility(View.VISIBLE);
	    				}
	    				if((textView = (TextView) trackInfoView.findViewById(R.id.album_text)) != null) {
	    					textView.setText(trackAlbum);
	    					textView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if((heading = trackInfoView.findViewById(R.id.album_heading)) != null) {
	    					heading.setVisibility(View.GONE);
	    				}
	    				if((line = trackInfoView.findViewById(R.id.album_line)) != null) {
	    					line.setVisibility(View.GONE);
	    				}
	    				if((textView = (TextView) trackInfoView.findViewById(R.id.album_text)) != null) {
	    					textView.setVisibility(View.GONE);
	    				}
	    			}
	    			if(trackYear != null && trackYear.length() > 0) {
	    				if((heading = trackInfoView.findViewById(R.id.year_heading)) != null) {
	    					heading.setVisibility(View.VISIBLE);
	    				}
	    				if((line = trackInfoView.findViewById(R.id.year_line)) != null) {
	    					line.setVisibility(View.VISIBLE);
	    				}
	    				if((textView = (TextView) trackInfoView.findViewById(R.id.year_text)) != null) {
	    					textView.setText(trackYear);
	    					textView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if((heading = trackInfoView.findViewById(R.id.year_heading)) != null) {
	    					heading.setVisibility(View.GONE);
	    				}
	    				if((line = trackInfoView.findViewById(R.id.year_line)) != null) {
	    					line.setVisibility(View.GONE);
	    				}
	    				if((textView = (TextView) trackInfoView.findViewById(R.id.year_text)) != null) {
	    					textView.setVisibility(View.GONE);
	    				}
	    			}
	    			if(trackShoutcast != null && trackShoutcast.length() > 0) {
	    				if((heading = trackInfoView.findViewById(R.id.shoutcast_heading)) != null) {
	    					heading.setVisibility(View.VISIBLE);
	    				}
	    				if((line = trackInfoView.findViewById(R.id.shoutcast_line)) != null) {
	    					line.setVisibility(View.VISIBLE);
	    				}
	    				if((textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text)) != null) {
	    					textView.setText(trackShoutcast);
	    					textView.setVisibility(View.VISIBLE);
	    				}
	    			} else {
	    				if((heading = trackInfoView.findViewById(R.id.shoutcast_heading)) != null) {
	    					heading.setVisibility(View.GONE);
	    				}
	    				if((line = trackInfoView.findViewById(R.id.shoutcast_line)) != null) {
	    					line.setVisibility(View.GONE);
	    				}
	    				if((textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text)) != null) {
	    					textView.setVisibility(View.GONE);
	    				}
	    			}
	    			if(trackDescription != null && trackDescription.length() > 0) {
	    				if((heading = trackInfoView.findViewById(R.id.description_heading)) != null) {
	    					heading.setVisibility(View.VISIBLE);
	    				}
	    				if((line = trackInfoView.findViewById(R.id.description_line)) != null) {
	    					line.setVisibility(View.VISIBLE);
	    				}
	    				if((textView = (TextView) trackInfoView.findViewById(R.id.description_text)) != null) {
	    					textView.setText(trackDescription);
	    					textView.setVisibility(View.VISIBLE);
	    					ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	    					if(scrollView != null) {
	    						scrollView.post(new RadioActivityScrollRunnable(this, scrollView));
	    					}
	    				}
	    			} else {
	    				if((heading = trackInfoView.findViewById(R.id.description_heading)) != null) {
	    					heading.setVisibility(View.GONE);
	    				}
	    				if((line = trackInfoView.findViewById(R.id.description_line)) != null) {
	    					line.setVisibility(View.GONE);
	    				}
	    				if((textView = (TextView) trackInfoView.findViewById(R.id.description_text)) != null) {
	    					textView.setVisibility(View.GONE);
	    				}
	    			}
	    		}
	    	}
	    } else if(id == DIALOG_TRACK_INFO_IN_PROGRESS) {
	    	final AudioItem item = pendingItem;
			if(item != null) {
				if(item.getSource().isLiveStream()) {
					// Continue on the background thread.
					if(isDifferentFromLast(item.getUri())) {
						pendingItem = item;
						RadioActivityTrackListener trackInfo = new RadioActivityTrackListener(this, item);
						HtmlTask task = new HtmlTask(trackInfo);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						showMetadata(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;
					RadioActivityInfoCallback infoCallback = new RadioActivityInfoCallback(this, item);
					if(item.isAsset()) {
						MetadataTask task = new MetadataTask(infoCallback);
						trackInfoTask = task;
						try {
				            String trackName = item.getUri();
				            // Assets live under the playlist folder when one is set, so folder
				            // "tracks" and URI "a.mp3" open "tracks/a.mp3".
				            String pendingFolder = playlist != null ? playlist.getFolder() : null;
				            if(pendingFolder != null && "".equals(pendingFolder) == false) {
				            	trackName = pendingFolder + "/" + trackName;
				            }
				            AssetFileDescriptor assetFile = getAssets().openFd(trackName);
				            task.execute(assetFile);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if(handler != null) {
								handler.post(new RadioActivityPlayRunnable(this, item));
							}
						}					
					} else {
						FileInfoTask task = new FileInfoTask(infoCallback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if(handler != null) {
					handler.post(new RadioActivityToastRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed here. Manager status EXPANDED expands again, and
	 * SAVED reloads the file with a one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio90506_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();				
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);				
			}
		}
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's current scroll position.
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Every key written here is one that onCreate or onRestoreInstanceState reads back. The scroll
	 * offset is updated only while the track info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if(pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);                	
		}
        outState.putString("LastBad7Html", lastInfoHtml);
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    if(showingTrackInfo && trackInfoView != null) {
	    	final View scrollView = trackInfoView.findViewById(R.id.scrollview);
	    	if(scrollView != null) {
	    		trackInfoScrollY = scrollView.getScrollY();
	    		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	    	}
	    }
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds with the START action and PLAYER_TYPE 3 unless a binding already exists or is pending.
	 * Each receiver is registered only when its field is null, which onStop restores, so nothing
	 * is registered twice. updateNowPlaying runs last, when the receivers are already listening.
	 */
	@Override
    protected void onStart() {
		super.onStart();
		ActivityHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if(serviceBound == false && bindPending == false) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if(audioServiceReceiver == null) {
    		final IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio90506$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if(setRingtoneReceiver == null) {
    		final IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver = new Radio90506$SetRingtoneReceiver(this);
			if(setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
	    if(playlistManagerReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	filter.addAction("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	filter.addAction("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	filter.addAction("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistManagerReceiver = new Radio90506$PlaylistManagerReceiver(this);
	    	if (playlistManagerReceiver != null) {
	    		registerReceiver(playlistManagerReceiver, filter);
	    	}
	    }
		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then unbinds
	 * and unregisters everything onStart set up. Nulling the receiver fields lets onStart register
	 * them again. The cached title and seek bar views are dropped so they are looked up again
	 * after a restart.
	 */
	@Override
	protected void onStop() {
        super.onStop();
		if (playlistExpandable) {
	    	if(Radio90506_PlaylistManager.isSavingOrExpanding(this) == false) {
	        	savePlaylist();
	    	}
		}
		if(pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}		
		if(serviceBound || bindPending) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
   		if(audioServiceReceiver != null) {
   			unregisterReceiver(audioServiceReceiver);
   			audioServiceReceiver = null;
   		}

   		if(setRingtoneReceiver != null) {
   			unregisterReceiver(setRingtoneReceiver);
   			setRingtoneReceiver = null;
   		}
   		if(playlistManagerReceiver != null) {
    		unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}
		// Removes any pending one-second progress update so it does not fire while the activity is
		// stopped.
		if(timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHelper.onStop(this);
	}

	@Override
    protected void onUserLeaveHint() {
    	final AudioService localService = audioService;
    }
}
