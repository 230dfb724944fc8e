/*
 * Shows a list of radio tracks and drives an AudioService that plays them, with this activity
 * sending it play, pause, stop and skip intents and reading its state back. The playlist comes
 * from one of two routes. It is either built straight from resource arrays, or loaded and expanded
 * by Radio90497_PlaylistManager, which reports back by broadcast to PlaylistManagerReceiver. The
 * playlist, the bound audioService and the cached views are shared by the click, menu, dialog and
 * receiver code. onStart binds the service and registers the receivers, and onStop saves, unbinds
 * and unregisters them again. The track info dialog runs in two steps: a context item opens a
 * progress dialog, onPrepareDialog starts a background task, and showTrackInfo hands the result
 * back through the handler.
 */
package com.mivorio.dev497520.app454834;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio90497 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Managed dialog ids passed to showDialog; onCreateDialog builds each one and onPrepareDialog
	 * fills it every time it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group ids. onCreateContextMenu adds each entry under one of these groups with
	 * the list row position as its item id, and onContextItemSelected switches on the group to
	 * pick the action and on the item id to find the track.
	 */
	private static final int CONTEXT_GROUP_RINGTONE = 1;
	private static final int CONTEXT_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_GROUP_SHARE = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;

	private static boolean debugFlag = true;

	/**
	 * Static, so every instance of the activity shares it; onCreate looks up the "list" entry from
	 * it for the action bar setup.
	 */
	private static ActionBarHelper2 adHelper = new ActionBarHelper2();
	
	/**
	 * Set to -1 until onCreate resolves it through ActionBarHelper, and that lookup happens only
	 * while it is still -1.
	 */
	int themeId = -1;
	
	/**
	 * Overwritten in onStart from PodcastPreferences each time the activity becomes visible.
	 */
	private PlayerType streamMode = PlayerType.STREAM;

	/**
	 * Last text given to setTrackTitle, kept even when the view is missing so it can be saved in
	 * the bundle and compared against the no_track string by AudioServiceReceiver.
	 */
	String statusText;

	/**
	 * One Toast is reused so that a new message replaces the text on screen rather than queueing
	 * behind the previous toast.
	 */
	private Toast toast = null;
	
	/**
	 * The flags below are read by serviceBound checks in onStart and playTrack; onStop clears both
	 * after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Set before bindService is called so that onStart and playTrack do not issue a second bind
	 * while the first is still pending; onStop unbinds when this or serviceBound is set.
	 */
	private boolean bindRequested = false;
	/**
	 * Feature switches for the context menu: onCreateContextMenu adds an entry and
	 * onContextItemSelected acts on it only when its switch is on. As initialized, only sharing is
	 * on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action from the menu instead of wiring a
	 * share intent into it.
	 */
	private boolean showShareAction = false;

	/**
	 * True when the track resource arrays must be expanded by the playlist manager; it decides
	 * whether onStop saves the playlist and whether onRestart reloads it, and it survives
	 * recreation through the bundle.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set when the playlist is
	 * expandable and is saved in the bundle.
	 */
	private boolean needRefreshAction;

	/**
	 * True only for a fresh creation (no saved state); bindListView reads it once to decide on
	 * auto-play and then clears it, so a rotation does not restart playback.
	 */
	boolean needsInitialSync;

	private PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it once the item is found.
	 */
	private boolean startProgressWhenActionReady;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfiguration;

	/**
	 * Added to a list row position to get the playlist index; it is never assigned in this class,
	 * so it stays 0 and positions map directly to indexes.
	 */
	private int listOffset;

	/**
	 * List view state saved in onSaveInstanceState and read back in onRestoreInstanceState;
	 * onResume applies it once and then clears it.
	 */
	private Parcelable listState;

	/**
	 * These views are found lazily through findViewById and cached; onStop drops seekBar (and
	 * trackTitleView) so the next use looks them up again.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
    // Audio player service
    AudioService audioService;
    
    private MenuItem refreshMenuItem;

    private AudioServiceReceiver audioServiceReceiver;
    
    /**
     * Whether the track info dialog is open; onPrepareDialog fills the dialog only while this is
     * set, and the value is saved and restored across recreation.
     */
    boolean showingTrackInfo;
    
    /**
     * Volatile, so a write made on one thread is seen by reads on others; isNewTrackHtml compares
     * against it, and it is saved under the "LastBad7Html" key.
     */
    volatile String lastHtml;
    
    /**
     * Inflated in onCreateDialog for the track info dialog; onPrepareDialog and
     * onSaveInstanceState look up its child views.
     */
    private View trackInfoView;
	
    /**
     * Scroll offset of the dialog's description, taken in onSaveInstanceState and restored by a
     * runnable posted from onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the dialog's content. setTrackInfo writes them, the bundle carries
     * them across recreation, and onPrepareDialog shows only the sections whose text is non-empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * The item whose info is being fetched. A non-null value in the restored bundle makes onCreate
     * reopen the progress dialog; trackInfoTask is the running fetch, which onDestroy cancels.
     */
    AudioItem pendingTrackInfoItem;
    Cancellable trackInfoTask;
	
	boolean blinkVisible = false;
	
	// Audio cache service
	AudioCacheService audioCacheService;
    
    /**
     * Created with no looper argument, so it posts to the thread that constructed the activity;
     * the track info results are delivered through it.
     */
    private final Handler handler = new Handler();
    
    Playlist playlist;    

    CacheStore pendingAction;
    
	private SetRingtoneReceiver setRingtoneReceiver;
	
	boolean pendingReconnect;	

	private TextView trackTitleView;

	/**
	 * Stays -1 unless onCreate can read the default display's rotation.
	 */
	private int displayRotation = -1;

	private ImageView albumArtView;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private AltCacheSyncTask trackInfoLoadTask;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * Used for both bindService and unbindService, so the same instance must be passed to both
	 * calls.
	 */
	private ServiceConnection audioConnection = new PlaylistServiceConnection(this);

	private ServiceConnection playlistConnection = new CacheServiceConnection3(this);

	/**
	 * Runs BlinkRunnable repeatedly; AudioServiceReceiver starts it on Paused and stops it on the
	 * other states.
	 */
	RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkRunnable(this));

	/**
	 * Posted on timeCurrentView one second after a refresh while playing; onStop removes any
	 * pending post.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable3(this);

	/**
	 * Attaches the playlist to the list, creating the adapter on first use and otherwise swapping
	 * the playlist into the existing one. It then restores the scroll position that
	 * saveListPosition stored, and on the first sync after a fresh start it may auto-play track 0.
	 * A null list view makes it do nothing.
	 */
	void bindListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio90497);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// listIndex is the first visible row and listTop its pixel offset, both 0 when nothing
			// has been saved yet.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Example: if the service allows auto-play but is already playing this playlist,
			// nothing starts; if it is playing another playlist, or shouldAlwaysAutoPlay is true,
			// track 0 starts. The flag is cleared in every case once the check has run.
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist = playlist
						.isSamePlaylist(audioService.getPlaylist());
				if (audioService.shouldAlwaysAutoPlay()
						|| (audioService.shouldAutoPlay() && !isPlayingThisPlaylist)) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}

	/**
	 * Builds the "listening to" text for one item. Example: title "Station", stream title "Song",
	 * no album and artist "Band" gives "Station (Song, Band)", followed by " " and the URI when
	 * the item allows the URI in shares. An item without a title falls back to its URI alone.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String itemText = "";
		if (item != null) {
			itemText = item.getTitle();
			if (itemText != null && itemText.length() > 0) {
				String songTitle = item.getStreamTitle();
				String album = item.getAlbum();
				String artist = item.getArtist();
				boolean haveTitle = (songTitle != null && songTitle.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);

				// The parenthesised part is added only when at least one of stream title, album or
				// artist is non-empty, and the entries are joined with ", " in that order.
				if (haveTitle || haveAlbum || haveArtist) {
					itemText += " (";
					if (haveTitle) {
						itemText += songTitle;
						if (haveAlbum) {
							itemText += ", " + album;
						}
						if (haveArtist) {
							itemText += ", " + artist;
						}
					} else if (haveAlbum) {
						itemText += album;
						if (haveArtist) {
							itemText += ", " + artist;
						}
					} else if (haveArtist) {
						itemText += artist;
					}
					itemText += ")";
				}

				if (item.includeUriInShare()) {
					if (itemText.length() > 0) {
						itemText += " ";
					}
					itemText += item.getUri();
				}
			} else {
				// With no title the URI is used. A null or empty URI becomes an empty string.
				itemText = item.getUri();
				if (itemText == null || itemText.length() <= 0) {
					itemText = "";
				} else {
					itemText = item.getUri();
				}
			}
		}
		// An empty result is returned as "" rather than formatted, so callers can tell there was
		// nothing to say and choose their own fallback.
		if (itemText.length() == 0) {
			return "";
		}
		return getString(R.string.listening_to, itemText);
	}

	/**
	 * Hands the track at index to SetRingtoneService as a ringtone, notification or alarm sound.
	 * The request goes ahead only when external storage is mounted, a playlist exists, the index
	 * holds an item, the item is not a live stream and, for ringtones, the device has a phone
	 * radio. Each failed check shows its own long toast instead.
	 */
	private void setAsRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the type travel as extras; the service
						// reports back through the broadcasts SetRingtoneReceiver is registered
						// for.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the age
	 * limit. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
	 * PlaylistManagerReceiver expands the resources on the second.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.action.LOAD",
				null,
				this, Radio90497_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
				"Radio90497_playlist.json");
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Called when a fetch finishes. It clears the task and pending item first, so a save after
	 * this point no longer asks for the progress dialog to come back, then posts the display step
	 * to the handler's thread.
	 */
	void showTrackInfo(AudioItem item, StreamInfo info) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable22(this, item, info));
		}
	}

	// fills in the track info dialog fields from the item and its stream metadata
	void setTrackInfo(AudioItem item, StreamInfo info) {
		// StreamInfo.empty() is compared by reference, so only that shared instance (or null)
		// counts as no metadata. Example: title "Station" with song "Song" gives "Station", two
		// line separators, then "Song". A non-zero status selects the online string, followed by
		// listener, peak, max and bitrate lines.
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							info.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							info.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							info.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so onPrepareDialog hides those three
		// sections for tracks filled by this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to this playlist and to the service's playlist (the two may be the same
	 * object), then stores the enum name under PLAYLIST_MODE in the shared "AudioActivity"
	 * preferences. commit writes synchronously. The toast is shown only for a non-empty message,
	 * so menu callers pass null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist sharedPlaylist = null;
		if (audioService != null) {
			sharedPlaylist = audioService.getPlaylist();
		}
		if (sharedPlaylist != null) {
			sharedPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev497520.app454834.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Sets the repeat mode on the service itself and on this playlist, then persists its enum name
	 * under REPEAT_MODE in the same preferences file that setPlaylistMode uses.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev497520.app454834.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Keeps exactly one of the play and pause buttons visible. Example: the caller asks for pause
	 * but the service is playing another playlist, so the play button stays visible because this
	 * list is not the one playing.
	 */
	void updatePlayPauseButtons(boolean showPause) {
		// if we are already playing this playlist in the service, we want to
		// show the pause button
		showPause = (showPause && isPlayingThisPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when a cache service is bound, the URI is non-empty and a file exists at the path
	 * the cache service maps the URI to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Null never counts as new; otherwise any value that differs from the last fetched one does.
	 */
	boolean isNewTrackHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}
	
	/**
	 * Starts playback of one playlist index. The service gets this playlist, is synced and told
	 * not to auto-resume, and is then started with the play action and the index. Starting it
	 * before binding keeps the service running on its own after onStop unbinds. The list adapter
	 * must already be set, because the item is read from it.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes refreshNowPlayingUi write the new now-playing
			// text, because it only sets the title while this view is null.
			trackTitleView = null;
			// The play intent doubles as the bind intent when no bind is pending; when already
			// bound the UI is refreshed at once.
			if (!serviceBound && !bindRequested) {
				bindRequested = true;
				bindService(intent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else if (serviceBound) {
				refreshNowPlayingUi();
			}
		}
	}

	// hands the given playlist to the audio service, keeping its current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		// Playback is kept where it is. If the service is playing a different playlist the method
		// returns without touching it. Otherwise the service's current index is reused if it still
		// points at the service's current item; if not, the item is looked up in newPlaylist,
		// first as an item and then by URI. When the service already holds this activity's own
		// playlist object, the index step is skipped.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				if (currentPlaylist != playlist) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 (item not found, or no current item) fails this check, so the
					// new playlist keeps its own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	/**
	 * Empty or null messages are ignored; the single toast is created on first use with empty text
	 * and then reused.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}
	
	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException, and every caller in this class passes one of the three.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * The time view is looked up once and cached; if the layout lacks it, the text is dropped
	 * without error.
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * statusText is updated before the view check, so the text is still saved in the bundle even
	 * when the title view is missing.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * Starts a fresh expansion of the resource arrays. An empty named playlist is published
	 * through the manager's static setCurrentPlaylist, and the EXPAND intent carries the four
	 * array resource ids and asks for a save afterwards. The refresh spinner runs until
	 * PLAYLIST_EXPANDED or an expanding error hides it. If the builder returns null, a toast is
	 * shown and the existing playlist is rebound.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(), Radio90497_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).setName(
				"Radio90497/radio_playlist_454834_497520_90497")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();
		if (playlist != null) {
			Radio90497_PlaylistManager
					.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio90497_track_files);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio90497_track_titles);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio90497_track_descriptions);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio90497_track_types);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
					"Radio90497_playlist.json");
			intent.putExtra(
					"com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListView(getListView());
		}
	}

    /**
     * Mode lookup order: this playlist, then the service, then SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode playlistMode = null;
		if (playlistMode == null) {
	    	if (playlist != null) {
	    		playlistMode = playlist.getPlaylistMode();
	    	} else if (audioService != null) {
	    		playlistMode = audioService.getPlaylistMode();
	    	} else {
	    		playlistMode = PlaylistMode.SEQUENTIAL;
	    	}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top pixel offset so bindListView can restore the
	 * scroll. Example: row 5 at the top with 12 px scrolled off gives listIndex 5 and listTop -12.
	 * With no child view the offset is 0. Player state and current track are added only when a
	 * playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : (v.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Compares through isSamePlaylist rather than by reference, so an equivalent reloaded playlist
	 * still counts.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The blink timer stops only once the time view has been found, and the time is made visible again.
	 */
	void stopBlinkTimer() {
		if (blinkTimer != null && timeCurrentView != null) {
			blinkTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager leaves the answer true.
	 */
	private boolean isPhoneAvailable() {
		boolean phoneAvailable = true;

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null &&
			telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			phoneAvailable = false;
		}

		return phoneAvailable;
	}

	/**
	 * Share text comes from the first source that yields one. First is the service's now-playing
	 * text, unless it is the no_track string, plus the item URI when allowed. Next is the current
	 * playlist item built by buildNowPlayingText. Last is "listening to" the app title from
	 * ActionBarHelper. The intent is always a plain-text ACTION_SEND.
	 */
	private Intent createShareIntent() {
		Intent sendIntent = null;
		
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
				!trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		
		return sendIntent;
	}

	/**
	 * Looks the seek bar up lazily, moves it to 0 and resets the time text to 0:00.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	/**
	 * If the menu has not been created yet, the request is recorded in the flag and
	 * onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			startProgressWhenActionReady = true;
		}
	}

	/**
	 * Clearing the flag as well stops a later onCreateOptionsMenu from bringing back a spinner
	 * that has already finished.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}

	/**
	 * Brings the title, time and buttons in line with the service, but only while it plays this
	 * playlist. A position of -1 is shown as 0:00. While playing, removing the updater before
	 * posting it again keeps at most one pending update, due one second later.
	 */
	final void refreshNowPlayingUi() {
		// make sure this is us that the audio service is playing
		if (audioService != null && isPlayingThisPlaylist()) {
			// if the player is in the stopped state, don't get the position
			boolean isStopped = !audioService.hasCurrentTrack();
			if (!isStopped) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(positionUpdater);
					timeCurrentView
					.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist reaches the manager through its static setter, not the intent, so the setter is
	 * called before the SAVE service is started.
	 */
	final void savePlaylist() {
		// Save the playlist in the JSON format
		Intent intent2 = new Intent(
				"com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.action.SAVE",
				null,
				this, Radio90497_PlaylistManager.class);
		intent2.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
				"Radio90497_playlist.json");
		Radio90497_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent2);
	}

	void startBlinkTimer() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityHelper is notified before the default handling, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the control buttons and the shuffle and repeat indicators. Play resumes the
	 * playlist's current index (0 without a playlist). Previous and next go to the service only
	 * when it is playing this playlist; otherwise they move the selection locally and redraw the
	 * list.
	 */
	@Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.play:
        	if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
				Intent intent = new Intent(
						audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra(
						"com.mivorio.dev497520.app454834.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE",
						3);
				startService(intent);
              }
        	break;
        case R.id.pause:
        	if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass()));
              }
        	break;
        case R.id.stop:
        	if (audioService != null) {
                startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
              }
        	break;
        case R.id.prev:
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
        	break;
        case R.id.next:
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getNextAction(),
						null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.next(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			break;
        case R.id.indicator_shuffle_box:
        	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
        		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        	} else {
        		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        	}
        	break;
        // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, and a missing playlist
        // counts as OFF, so the first tap then turns on one-track repeat.
        case R.id.indicator_repeat_box:
        	RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			switch (repeatMode) {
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
	    	break;
        default:
            break;
        }
    }

	/**
	 * The item id is the list row position given in onCreateContextMenu, so adding listOffset
	 * gives the playlist index. Items with id -1 and unknown groups go to the default handling,
	 * and every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		int index = listOffset + itemId;
		switch (item.getGroupId()) {
			case CONTEXT_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_GROUP_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_GROUP_ALARM_SOUND:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_GROUP_SHARE:
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem selected = playlist.getItem(index);
						if (selected != null) {
							String shareText = buildNowPlayingText(selected);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case CONTEXT_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						selected.getSource().isLiveStream();
						pendingTrackInfoItem = selected;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Group 11 queues a download into the cache with auto-play on, group 12 does the same
			// without it, and group 13 cancels a running download. Items that are not cacheable,
			// or are live streams, are skipped. Without a bound cache service the request goes to
			// AudioCacheService as an intent instead.
			case 11:
				// download to the cache and play it when done
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null && selected.isCacheable()
							&& !selected.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selected.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI",
									selected.getUri());
							intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// download to the cache only
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null && selected.isCacheable()
							&& !selected.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selected.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI",
									selected.getUri());
							intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						audioCacheService.cancelDownload(selected.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the item. Groups 16 and 17 pause or stop playback, but
			// only when the item is the current one of the playlist the service is playing.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;
			// Resets the count stored for the item's key to 0, stopping playback first if the item
			// is the one playing. The list is redrawn only when something changed, and nothing
			// changes when the item is not playing and no cache service is bound.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.stopPlayback();
						if (audioCacheService != null) {
							audioCacheService.putCount(playlist.getItemKey(index), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.putCount(playlist.getItemKey(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the item's cached file, either directly through the bound cache service or
			// through a DELETE intent to AudioCacheService.
			case 19:
				// remove the track from the cache
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selected.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev497520.app454834.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI",
									selected.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

    /**
     * Sets up the views, restores saved state, and then either requests the playlist from the
     * manager or builds it from resources at once. The service binding and the receivers are left
     * to onStart.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

		// initialize music controls
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			// setInflatedId(View.NO_ID) lets the inflated controls keep the ids from their own
			// layout, so the later findViewById calls for play, pause and stop can find them.
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(View.NO_ID);
			View controlsInflated = controlsStub.inflate();
			if (controlsInflated == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView statusView = (TextView) controlsInflated
						.findViewById(R.id.track_title);
				if (statusView != null) {
					// parseColor throws IllegalArgumentException on a bad string; catching it
					// leaves the title at its default color.
					try {
						statusView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, adHelper.lookup(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

        final ListView listView = getListView();
        registerForContextMenu(listView);

        View frostView = findViewById(R.id.background_frosting);
        if (frostView != null) {
        	frostView.setBackgroundColor(0x7f333333);
        }

        // The dialog is restored when a fetch was pending at save time, or when the info dialog
        // itself was showing.
        boolean restoreDialog = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String saviv = "got mLastBad7Html: " + lastHtml;
			pendingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				restoreDialog = true;
			} else {
				restoreDialog = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenActionReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start may auto-play; a recreated activity keeps the service's state.
		needsInitialSync = (savedInstanceState == null);
        // See if we have a valid audio playlist
		if (!Radio90497_PlaylistManager.isLoading(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Radio90497_track_types,
					R.array.Radio90497_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || restoreDialog ? 0
						: 60 * 60 * 24 * 1000);
			} else {
				playlist = new PlaylistExpander(
						this).setName("Radio90497/radio_playlist_454834_497520_90497")
						.setResources(this,
								R.array.Radio90497_track_files,
								R.array.Radio90497_track_titles,
								R.array.Radio90497_track_descriptions,
								R.array.Radio90497_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				bindListView(listView);
			}
		} else {
			// A load is already running, so its result will come through PlaylistManagerReceiver.
			// Expandability is recomputed only on a fresh start, because a restored bundle already
			// carries it.
			if (savedInstanceState == null) {
				// The chained assignment sets needRefreshAction and playlistIsExpandable to the
				// same result.
				needRefreshAction = playlistIsExpandable = Playlist
						.isExpandable(this,
								R.array.Radio90497_track_types,
								R.array.Radio90497_track_files);
			}
			if (Radio90497_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ViewHelper.setup(this);

		// Rotation is stored so it can be read later; it stays -1 if no display is returned.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

    /**
     * Builds the long-press menu for a valid playlist row. The header shows the item's title, and
     * the track info entry is added only for a non-null item. Ringtone, notification, alarm and
     * share entries follow their switches, with ringtone also needing a phone radio. Each entry's
     * item id is the row position that onContextItemSelected expects.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int currentIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(currentIndex)) {
			AudioItem item = playlist.getItem(currentIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneAvailable()) {
				menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_GROUP_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_GROUP_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

    /**
     * Managed dialogs are created once per id and reused; the content that changes is filled in
     * onPrepareDialog. The info dialog's OK and cancel listeners clear the busy state, and
     * cancelling the progress dialog cancels the loading task.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT: {
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			}
			case DIALOG_TRACK_INFO: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info,
						null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new AltClearBusyOnClickListener(this))
						.setOnCancelListener(
								new AltClearBusyOnCancelListener(this));
				dialog = builder.create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new AltCancelLoadingTaskListener(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Inflates the list menu and then the default menu into the same Menu. The share item is
	 * either given a share intent or removed. The refresh item is kept only when needRefreshAction
	 * is set, and a deferred spinner request is replayed once it is found.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
        	MenuItem share = menu.findItem(R.id.share);
        	if (share != null) {
	        	ShareActionProvider share2 = (ShareActionProvider) share.getActionProvider();
	        	if (share2 != null) {
		        	share2.setShareHistoryFileName("share_history.xml");
	            	share2.setShareIntent(createShareIntent());
	        	}
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Cancels any running info fetch, stops the blink timer and drops the service reference.
     * Clearing the album art drawables releases the images the view holds.
     */
    @Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		
        AudioService temp = audioService;
        
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        if (blinkTimer != null) {
        	blinkTimer.stop();
        }
        pendingTrackInfoItem = null;
        
        audioService = null;
    
        if (albumArtView != null) {
        	albumArtView.setImageDrawable(null);
        	albumArtView.setBackgroundDrawable(null);
        	albumArtView = null;
        }
	}

	/**
	 * Negative indexes are ignored; any other index starts playback of that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Returns true when the item is handled here, otherwise passes it to ActionBarHelper and then
	 * to the default handling. The shuffle items change the mode but still report unhandled, so
	 * those later handlers also see them. Repeat items report unhandled when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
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
        		setRepeatMode(RepeatMode.OFF, null);
    		} else {
    			handled = false;
    		}
    		break;
    	case R.id.repeat_mode_single:
    		if (playlist != null) {
        		setRepeatMode(RepeatMode.ONE_TRACK, null);
    		} else {
    			handled = false;
    		}
    		break;
    	case R.id.repeat_mode_all:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		// There is no jump-to-track action here; the item only shows the no_current_track toast.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) ||
				super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is written to preferences on every pause, so bindListView can restore it
	 * even after the process is gone.
	 */
	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingConfiguration = false;
	}
    
    /**
     * For the info dialog, each section (artist, album, year, shoutcast, description) is shown
     * with its heading and divider only when its text is non-empty, and hidden otherwise. For the
     * progress dialog, it starts the fetch that suits the pending item. Each fetch ends in
     * showTrackInfo, or in an error runnable when nothing is pending.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// make sure we start at the correct location 
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new AltScrollToPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// A live stream is fetched over HTML only if its URI differs from lastHtml; the
				// same URI shows empty stream info right away.
				if (item.getSource().isLiveStream()) {
					if (isNewTrackHtml(item.getUri())) {
						// make sure we know what the current item is
						pendingTrackInfoItem = item;
						AltRadioPlaybackListener callback = new AltRadioPlaybackListener(this, item);
						HtmlTask task = new HtmlTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						showTrackInfo(item, StreamInfo.empty());
					}
				} else {
					// make sure we know what the current item is
					pendingTrackInfoItem = item;
					AltTrackInfoLoadedCallback callback = new AltTrackInfoLoadedCallback(this, item);
					// Asset paths are relative to the assets directory. Example: folder "radio"
					// and file "a.mp3" give "radio/a.mp3", while a null or empty folder leaves
					// "a.mp3". If opening fails, the fetch state is cleared and
					// AltPlayTrackRunnable is posted instead.
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						// the path is relative to the assets directory
						try {
							String fileName = item.getUri(); 
							String folderName = playlist != null ? playlist.getFolder() : null;
							String path = folderName == null || "".equals(folderName) ? fileName : folderName + "/" + fileName;
							AssetFileDescriptor aFd = getAssets().openFd(path);
							task.execute(aFd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new AltPlayTrackRunnable(
										Radio90497.this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = task;
						String path = item.getUri();
						task.execute(path);
					}
				}
			} else {
	        	if (handler != null) {
	        		handler.post(new AltShowTrackInfoErrorRunnable(Radio90497.this));
	        	}
			}
		}
	}	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return from stopped, an expandable playlist is refreshed according to the manager's
	 * status: EXPANDED expands again, SAVED reloads with the 24-hour age limit, and any other
	 * status does nothing.
	 */
	@Override
    protected void onRestart() {
    	super.onRestart();
		if (playlistIsExpandable) {
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio90497_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(60 * 60 * 24 * 1000);
			}
		}
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied later in onResume, once the list view is ready.
		listState = savedInstanceState.getParcelable("listState");
	}

    @Override
	protected void onResume() {
	    super.onResume();
	    
	    // Restored once and then cleared, so a later resume does not jump back to an old position.
	    if (listState != null) {
	    	getListView().onRestoreInstanceState(listState);
	    	listState = null;
	    }
	    
	    ActivityHelper.onResume(this);
	}
    
    @Override
	public Object onRetainNonConfigurationInstance() {
    	retainingConfiguration = true;
    	return super.onRetainNonConfigurationInstance();
    }


    /**
     * Saves the list state, the pending fetch item, the last HTML and all dialog text. The scroll
     * offset is read from the dialog only while it is showing, and otherwise the previous
     * trackInfoScrollY is not written. The spinner, refresh and expandable flags and the status
     * text are saved as well, and onCreate reads them all back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY(); 
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
    }
	
	/**
	 * Binds to AudioService with the START action if no bind is bound or pending. Each receiver is
	 * registered only while its field is null, which pairs with onStop unregistering it and
	 * nulling the field. Ending with a refresh brings the controls in line with the service.
	 */
	@Override
	protected void onStart() {
		super.onStart();

        ActivityHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        streamMode = PodcastPreferences
				.getDefaultPlayMode(this);
        // Bind to the service if it isn't already.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev497520.app454834.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE",
					3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Add Broadcast receiver
    	if (audioServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, intentFilter);
	        }
    	}
    	if (setRingtoneReceiver == null) {
	        // Set broadcast receiver
	        IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
		        registerReceiver(setRingtoneReceiver, intentFilter);
	        }
    	}
    	if (playlistManagerReceiver == null) {
			// Set broadcast receiver
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
    	}
    	
    	refreshNowPlayingUi();
	}
    
	/**
	 * Mirrors onStart. It saves an expandable playlist unless a save is already running, cancels
	 * the info load, and unbinds only if a bind was made or requested. It then unregisters the
	 * receivers and removes the pending position update. The cached title view and seek bar are
	 * dropped so they are looked up fresh, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistIsExpandable && !Radio90497_PlaylistManager.isSaving(this)) {
			// Save the playlist in the JSON format if it isn't already being saved
			savePlaylist();
		}

		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		
        // Unbind from the service.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        
        // remove the broadcast receivers
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(positionUpdater);
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

		ActivityHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
        AudioService temp = audioService;
    }
	
    /**
     * Applies audio service broadcasts to the activity's controls. Every broadcast is ignored
     * unless the service is playing this activity's playlist, so a different station playing does
     * not change this screen.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

    	final Radio90497 radio;
    	
    	public AudioServiceReceiver(Radio90497 radio) {
			this.radio = radio;
		}

		@Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
			if (radio.isPlayingThisPlaylist()) {
    	        if ("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED".equals(action)) {
    	        	String stateNameValue = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.STATE");
					intent.getIntExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 0);
					// The STATE extra must hold the name of a PlaybackState constant, because
					// valueOf throws for any other string.
					switch (PlaybackState.valueOf(stateNameValue)) {
						case Preparing: {
							if (radio.audioService != null) {
								radio.setTrackTitle(radio.audioService.getNowPlayingText());
							}
							radio.updatePlayPauseButtons(true);
							radio.stopBlinkTimer();
			    			if (radio.seekBar != null) {
			    				radio.seekBar.setProgress(0);
			    			}
			    			radio.setTimeText("0:00");
							break;
						}
						// The title is blanked on stop unless it already reads no_track, so the
						// no_track message stays on screen.
						case Stopped: {
							radio.resetSeekBar();
							radio.updatePlayPauseButtons(false);
							radio.stopBlinkTimer();
							if (radio.statusText != null &&
								!radio.statusText.equals(radio.getString(R.string.no_track))) {
								radio.setTrackTitle("");
							}
							break;
						}
						case Playing: {
							radio.refreshNowPlayingUi();
							radio.updatePlayPauseButtons(true);
							radio.stopBlinkTimer();
		    	            break;
		    	        }
						// The blink timer runs only while paused; every other state stops it.
						case Paused: {
							radio.updatePlayPauseButtons(false);
							radio.startBlinkTimer();
							break;
						}
						default: {
							break;
						}
					}
    	        	// The list is redrawn after every state change, whichever state it was.
    	        	BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
    	        	if (adapter != null) {
    	        		adapter.notifyDataSetChanged();
    	        	}
    	        } else if ("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED".equals(action)) {
        			// The position extra defaults to 0. It moves the seek bar when one is cached
        			// and always updates the time text.
        			if (radio.seekBar != null) {
	        	        int seekPosition = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
    	        	    radio.seekBar.setProgress(seekPosition);
	    	        	radio.setTimeText(TimeFormatter.format(seekPosition));
        			} else {
	        	        int seekPosition = intent.getIntExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", 0);
	    	        	radio.setTimeText(TimeFormatter.format(seekPosition));
        			}
    	        } else if ("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    	        	String nowPlayingText = intent
							.getStringExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT");
					// update the status text
					if (nowPlayingText != null
							&& nowPlayingText.length() != 0) {
						if (radio.audioService != null
								&& radio.audioService.getState() == PlaybackState.Stopped
								&& radio.statusText != null
								&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
	    	        		nowPlayingText = "";
	    	        	}
    	        	} else {
    	        		nowPlayingText = radio.getString(R.string.no_track);
    	        	}
        			radio.setTrackTitle(nowPlayingText);
    	        } else if (!"com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED".equals(action)
    	        		&& "com.mivorio.dev497520.app454834.broadcast.ERROR".equals(action)) {
					String errorMessage = intent
    	        			.getStringExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE");
    	        	if (errorMessage != null) {
    	        		radio.setTrackTitle(errorMessage);
    	        	}
    	        }
    		}
        }
    	   	
    }
    
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

    	Radio90497 radio;

		@Override
        public void onReceive(Context context, Intent intent) {
			// cache broadcasts need no handling here
        }
    	   	
    }

	/**
	 * Applies playlist manager results to the activity. A loaded or expanded playlist replaces the
	 * current one, a failed load triggers an expansion, and an expanding error hides the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio90497 radio;

		public PlaylistManagerReceiver(Radio90497 radio) {
			this.radio = radio;
		}

		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before radio.playlist is replaced, so it compares the service against
				// the old playlist; the service is told about the new one only if it had none or
				// held the old one.
				boolean notifyService = radio.audioService != null &&
										(radio.audioService.getPlaylist() == null
										|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
        		// Repeat is forced OFF, while the shuffle mode is carried over from the old
        		// playlist by reading it before the swap.
        		RepeatMode repeatMode = RepeatMode.OFF;
        		PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist temp = Radio90497_PlaylistManager.getCurrentPlaylist();
				if (temp != null) {
					radio.playlist = temp;
	            	radio.playlist.setRepeatMode(repeatMode);
	        		radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					radio.bindListView(radio.getListView());
					// write it to storage
					radio.savePlaylist();
	    			if (notifyService) {
	    				radio.audioService.setPlaylist(radio.playlist);
	    				radio.audioService.syncPlaylist();
	    			}
	    			radio.refreshNowPlayingUi();
	            	// restart the blink timer if the service is paused
	            	if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
	            		radio.audioService.getState() == PlaybackState.Paused) {
	    				radio.startBlinkTimer();
	            	}
				}
            } else if ("com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            	radio.expandPlaylist();
            } else if ("com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean notifyService = radio.audioService != null &&
										(radio.audioService.getPlaylist() == null
										|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
        		RepeatMode repeatMode = RepeatMode.OFF;
        		PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist temp = Radio90497_PlaylistManager.getCurrentPlaylist();
				if (temp != null) {
					radio.playlist = temp;
	            	radio.playlist.setRepeatMode(repeatMode);
	        		radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					radio.bindListView(radio.getListView());
	    			if (notifyService) {
	    				radio.audioService.setPlaylist(radio.playlist);
	    				radio.audioService.syncPlaylist();
					}
				}
            	radio.hideRefreshProgress();
            } else if (!"com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            		&& "com.mivorio.dev497520.app454834.Radio90497.PlaylistManager.broadcast.ERROR".equals(action)) {
            	String statusName = intent
						.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws unless the STATUS extra is the name of a PlaylistStatus
					// constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
						case ERROR_EXPANDING: {
							radio.hideRefreshProgress();
							break;
						}
						default: {
							break;
						}
					}
				}
			}
		}

    }
	
	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts and
	 * unregistered in onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio90497 radio;

		public SetRingtoneReceiver(Radio90497 radio) {
			this.radio = radio;
		}

		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action);
			}
		}

    }

}
