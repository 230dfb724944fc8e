/*
 * Hosts the radio playlist screen. It shows a playlist in a list, binds to the audio playback
 * service, and sends play, pause, stop, previous and next requests to that service as Intents.
 * When the track resources are expandable, the playlist comes from a playlist manager service,
 * which loads a saved JSON file or expands the resource arrays; its broadcasts install the result
 * and call syncPlaylist so the activity and the service work on the same list. State broadcasts
 * from the audio service drive the title, time text, seek bar and play/pause buttons through the
 * package-private helpers here. Receivers are registered in onStart and released in onStop. Track
 * info is fetched by background tasks started from onPrepareDialog, and its text survives
 * recreation through the saved instance state.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

public class Radio90494 extends SherlockListActivity implements View.OnClickListener {
	static private boolean sEnabled = true;
	/**
	 * This helper is shared by all instances; onCreate asks it for the action bar setup entry
	 * keyed "list".
	 */
	static private ActionBarHelper2 sThemeHelper = new ActionBarHelper2();

	/**
	 * These dialog ids are passed to showDialog and switched on in onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_TRACK_INFO = 3;

	/**
	 * A value of -1 means the theme has not been looked up yet; onCreate fills it in from
	 * ActionBarHelper.getThemeId, and it is later passed to the theme and title helpers.
	 */
	int themeId = -1;
	
	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * This is null while no service is attached, and onDestroy clears it. The code here checks it
	 * for null before calling into the service.
	 */
	AudioService audioService;
	AudioCacheService cacheService;

	/**
	 * The handler is created with the activity, so it posts to the main thread. Track info results
	 * are delivered through it so that dialog and view updates run there.
	 */
	final private Handler handler = new Handler();

	private ImageButton playButton, pauseButton, stopButton;
	
	/**
	 * True when the track resources can be expanded by the playlist manager. It decides whether
	 * onCreate goes through the manager, whether onStop saves the playlist, and whether onRestart
	 * reloads it.
	 */
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * This field is only kept while the menu has a refresh item. While it is non-null,
	 * showRefreshProgress swaps its action view for a spinner.
	 */
	private MenuItem refreshItem;
	/**
	 * Holds the list scroll state from onRestoreInstanceState; onResume applies it once and then
	 * clears it.
	 */
	private Parcelable listState;
	private TextView trackTitleView;
	private View trackInfoView;
	private ImageView frostingView;


	Playlist playlist;
	CacheStore fileTask;

	/**
	 * Remembers a spinner request that came before the refresh item existed, so
	 * onCreateOptionsMenu can show the spinner once the item is found. It is saved across
	 * recreation.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps or removes the refresh item. It is set whenever
	 * the playlist is expandable.
	 */
	private boolean needsRefreshAction;
	private Radio90494$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * True only for a launch without saved state. restoreList reads it once to decide on auto-play
	 * and then clears it, so a later redisplay never restarts playback.
	 */
	boolean firstStart;
	
	private Toast toast = null;

	boolean serviceBound = false;
	/**
	 * Prevents a second bindService call while one is still pending. onStop unbinds when either
	 * this flag or serviceBound is set, and clears both.
	 */
	private boolean bindingInProgress = false;
	/**
	 * These flags gate both the context menu entries added in onCreateContextMenu and the matching
	 * cases in onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareVisible = false;
	boolean downloadPending = false;
	
	/**
	 * This offset is added to adapter positions to get playlist indexes. With its value of 0, a
	 * list row and a playlist index are the same number.
	 */
	private int listOffset = 0;

	boolean timeVisible;

	
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	TextView timeCurrentView;
	SeekBar seekBar;
	
	/**
	 * refreshNowPlaying posts this runnable on timeCurrentView one second ahead, and onStop
	 * removes any pending post.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);

	private Radio90494$AudioServiceReceiver audioServiceReceiver;
	/**
	 * startProgressIndicator runs this timer while the service is paused, and the playing,
	 * preparing and stopped states stop it. onDestroy stops it as well.
	 */
	RepeatingTimer progressIndicator = new RepeatingTimer(new BlinkIndicatorRunnable(this));
	private Radio90494$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Builds the share text for one item. Example: title "Song", artist "A", no album, year "1999"
	 * gives "Song (A, 1999)". If includeUriInShare is set, " " and the URI follow. A non-empty
	 * result is wrapped in listening_to; an empty one is returned as it is, so the caller falls
	 * back to the app name.
	 */
	private String describeItem(AudioItem item) {
		String trackTitle;
		if(item != null) {
			trackTitle = item.getTitle();
			if(trackTitle != null && trackTitle.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The parentheses appear only if at least one part is present. For example, title
				// "Song" with only album "B" and year "2001" gives "Song (B, 2001)", and a title
				// with no other parts stays as it is.
				if(hasArtist || hasAlbum || hasYear) {
					StringBuilder trackTitleBuilder = new StringBuilder(trackTitle);
					trackTitleBuilder.append(" (");
					if(hasArtist) {
						trackTitleBuilder.append(artist);
						if(hasAlbum) {
							trackTitleBuilder.append(", ");
							trackTitleBuilder.append(album);
						}
						if(hasYear) {
							trackTitleBuilder.append(", ");
							trackTitleBuilder.append(year);
						}
					} else if(hasAlbum) {
						trackTitleBuilder.append(album);
						if(hasYear) {
							trackTitleBuilder.append(", ");
							trackTitleBuilder.append(year);
						}
					} else if(hasYear) {
						trackTitleBuilder.append(year);
					}
					trackTitleBuilder.append(")");
					trackTitle = trackTitleBuilder.toString();
				}
				// The URI is appended only on the titled path; an item without a title already
				// uses its URI as the whole text.
				if(item.includeUriInShare()) {
					StringBuilder trackTitleBuilder = new StringBuilder(trackTitle);
					if(trackTitleBuilder.length() > 0)
						trackTitleBuilder.append(" ");
					trackTitleBuilder.append(item.getUri());
					trackTitle = trackTitleBuilder.toString();
				}
			} else {
				trackTitle = item.getUri();
				if(trackTitle == null || trackTitle.length() <= 0)
					trackTitle = "";
				else
					trackTitle = item.getUri();
			}
		} else
			trackTitle = "";
		if(trackTitle.length() == 0)
			return "";
		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that the index is
	 * valid, that the item is not a live stream, and, for TYPE_RINGTONE only, that the device has
	 * telephony. Each failed check shows a long toast instead of starting SetRingtoneService.
	 */
	private void setRingtone(int listPosition, int type) {
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			if(playlist != null) {
				AudioItem selectedItem = null;
				if(playlist.isValidIndex(listPosition)) 
					selectedItem = playlist.getItem(listPosition);
				if(selectedItem != null) {
					if(selectedItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if(!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service receives the item, the playlist folder and the
						// RingtoneManager type. Its RINGTONE_SET and ERROR broadcasts go to the
						// ringtone receiver registered in onStart.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", selectedItem);
						setRingtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAge as
	 * MAX_AGE_MILLISECS. onCreate passes 0 while track info is being restored and one day
	 * otherwise. The answer comes as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadPlaylistIntent = new Intent("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.action.LOAD", null, this, Radio90494_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90494_playlist.json");
		loadPlaylistIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadPlaylistIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. It then
	 * scrolls back to the row and pixel offset stored by savePosition, which default to 0 and 0 on
	 * the first run.
	 */
	void restoreList(ListView listView) {
		if(listView != null) {
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90494));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			// Auto-play only happens on a fresh launch when the service is bound. Track 0 starts
			// if the service should always auto-play, or if auto-play is on and the service is not
			// already playing this playlist.
			if(firstStart && playlist != null && audioService != null) {
				boolean isThisPlaying = playlist.isSamePlaylist(audioService.getPlaylist()); 
				if(audioService.shouldAlwaysAutoPlay() || (audioService.shouldAutoPlay() && !isThisPlaying)) {
					playTrack(0);
				}
				firstStart = false;
			}
		}
	}

	/**
	 * Ends a pending track info lookup by clearing the task and the item, so onSaveInstanceState
	 * no longer stores them. The result is then passed to the main thread through the handler.
	 */
	void postTrackInfo(AudioItem item, StreamInfo streamInfo) {
		pendingTask = null;
		pendingItem = null;
		if(handler != null)
			handler.post(new ServiceTrackStartRunnable90494(this, item, streamInfo));
	}

	// Fills the track info dialog fields from the item and its stream metadata
	void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// Both null and the StreamInfo.empty() instance, compared by identity, fall through to the
		// else branch. That branch gives only the item title and leaves the stream section empty.
		if(streamInfo != null && streamInfo != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			// A song title from the stream goes below the item title after a blank line. For
			// example, "Station", then an empty line, then "Song".
			if(streamInfo.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// A non-zero status reads as online and 0 as offline. The current and unique listener
			// counts, the peak, the maximum and the bitrate follow, one line each.
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// This method always clears artist, album and year, so onPrepareDialog hides those three
		// sections of the dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be a
	 * separate object. It stores the mode under PLAYLIST_MODE, where commit writes it before
	 * returning. A null or empty toastText, as the options menu passes, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if(playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist current = audioService != null ? audioService.getPlaylist() : null;
		if(current != null) 
			current.setPlaylistMode(mode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastText != null && toastText.length() > 0)
			showToast(toastText);
	}
	
	/**
	 * Follows the same pattern as setPlaylistMode, except that the service receives the mode
	 * directly rather than through its playlist, and the value is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if(audioService != null)
			audioService.setRepeatMode(mode);
		if(playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(toastText != null && toastText.length() > 0)
			showToast(toastText);
	}
	
	/**
	 * Pause shows only when activePlayback is true and the service is on this playlist; otherwise
	 * play shows. The buttons are looked up lazily because the controls come from a ViewStub that
	 * onCreate inflates.
	 */
	void updatePlayButtons(boolean activePlayback) {
		boolean isPlaying = activePlayback && isPlayingThisPlaylist();
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null) {
			if(isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null) {
			if(isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache service maps that URI to.
	 */
	boolean isCachedFile(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Returns false for null. onPrepareDialog uses this to start a new stream lookup only for a
	 * URI that differs from lastHtml; for a matching URI it posts empty stream info straight away.
	 */
	boolean differsFromLast(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Selects the index in the playlist, gives the playlist to the service, and starts the service
	 * with a play Intent that carries TRACK_INDEX. The item is taken from the adapter, so the
	 * index must be a valid list row.
	 */
	void playTrack(int trackNumber) {
		if(playlist != null)
			playlist.setCurrentIndex(trackNumber);
		AudioItem item = (AudioItem) getListAdapter().getItem(trackNumber);
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", trackNumber);
			startService(serviceIntent);
			// Dropping the cached view makes refreshNowPlaying set the title again and makes
			// setTrackTitle look the view up afresh.
			trackTitleView = null;
			// Binds only when it is neither bound nor binding. When already bound, the display is
			// refreshed at once, because no connection callback will come.
			if(serviceBound == false && !bindingInProgress) {
				bindingInProgress = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else if(serviceBound) {
				refreshNowPlaying();
			}
		}
	}

	// Brings the service's copy of the playlist in line with a newly loaded one
	void syncPlaylist(Playlist newPlaylist) {
		if(audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if(current != null) {
				// The service holds a different Playlist object here, so its current index is
				// carried over. The service's own index is kept if it still points at the
				// service's current item; otherwise that item is searched for in the new list by
				// equality and then by URI. An index the new list rejects leaves its current index
				// unchanged.
				if(current != playlist) {
					// If the service is on a different list altogether, the method returns without
					// touching the service.
					if(!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					if(index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if(index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						} else {
							index = -1;
						}
					}
					if(newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The playback state is copied whenever the service already has a playlist, even
				// when that playlist is the activity's own object.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// When the service had no playlist, the new one is installed as it is.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Reuses one Toast, created on first use, and updates its text on each call. Null or empty
	 * text shows nothing.
	 */
	private void showToast(String text) {
		if(text != null && text.length() > 0) {
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if(toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their label strings. Any other value throws
	 * IllegalArgumentException, so callers must pass one of these three.
	 */
	private String ringtoneTypeName(int type) {
		String name;
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports no
	 * phone. setRingtone and the context menu use this to refuse phone ringtones on devices
	 * without one.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Takes the mode from the activity's playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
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
	 * Stores the first visible row and its pixel offset for restoreList's setSelectionFromTop
	 * call; an empty list stores an offset of 0. The player state and the current track are added
	 * only when a playlist exists.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View actualTop = getListView().getChildAt(0);
		int listTop = actualTop == null ? 0 : actualTop.getTop();
		// These keys go to the activity's own preferences file, not to the named file that holds
		// the playlist and repeat modes.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False when either side is null; otherwise the result is Playlist.isSamePlaylist against the
	 * service's playlist. The receivers and the button logic gate their updates on this.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Does nothing until the time view has been looked up. After stopping the indicator it makes
	 * the time view visible again.
	 */
	void stopProgressIndicator() {
		if(progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressIndicator() {
		if(progressIndicator != null)
			progressIndicator.start();
	}

	/**
	 * Looks the seek bar up lazily, because onStop clears the field.
	 */
	void resetSeekBar() {
		if(seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	/**
	 * Builds an automatic playlist and places it in the manager's static slot. It then starts
	 * EXPAND with the resource array ids and the JSON filename, asking for a save afterwards.
	 * PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING, later hides the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio90494_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
				.setName("Radio90494/radio_playlist_454834_497520_90494")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(currentPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if(playlist != null) {
			// The manager reads the playlist from this static slot, since the Intent carries only
			// resource ids and flags.
			Radio90494_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90494_track_files);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90494_track_titles);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90494_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90494_track_types);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90494_playlist.json");
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreList(getListView());
		}
	}

	void setTimeText(String time) {
		if(timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if(timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Also keeps the text in statusText, which the receivers compare against no_track and which is
	 * saved with the instance state. The view is looked up again after onStop or playTrack have
	 * cleared the field.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if(trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Removing the action view brings back the normal refresh item. Clearing progressPending stops
	 * a later menu creation from showing the spinner again.
	 */
	final void hideRefreshProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Acts only while the service is on this playlist. A position of -1 shows 0:00. While playing,
	 * earlier posts of the updater are removed first, so only one update is queued, one second
	 * ahead.
	 */
	final void refreshNowPlaying() {
		if(audioService != null && isPlayingThisPlaylist()) {
			if(audioService.hasCurrentTrack()) {
				// The title is set here only when the view field was cleared by onStop or
				// playTrack; otherwise the NOW_PLAYING_TEXT_CHANGED broadcasts keep it current.
				if(trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if(position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else
					setTimeText("0:00");
				if(audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(progressUpdater);
					timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else
				setTimeText("0:00");
			updatePlayButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Places the activity's playlist in the manager's static slot before starting SAVE, because
	 * the Intent carries only the filename. The PLAYLIST_SAVED reply needs no action.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.action.SAVE", null, this, Radio90494_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90494_playlist.json");
		Radio90494_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	/**
	 * Routes the control buttons. Play sends this playlist to the service again and plays its
	 * current index, or 0 when there is no playlist; pause and stop only forward the service's
	 * actions.
	 */
	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
			if(id == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
			} else if(id == R.id.pause) {
				if(audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if(id == R.id.stop) {
				if(audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			} else if(id == R.id.prev) {
				// Previous and next go through the service only when it is on this playlist.
				// Otherwise they move the local selection and redraw the list without starting
				// playback.
				if(isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if(playlist != null) {
					playlist.previous();
					BaseAdapter tmpAdapter = (BaseAdapter) getListAdapter();
					if(tmpAdapter != null)
						tmpAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.next) {
				if(isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if(playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter tmpAdapter = (BaseAdapter) getListAdapter();
					if(tmpAdapter != null)
						tmpAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
				// to SEQUENTIAL.
				if(currentPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if(id == R.id.indicator_repeat_box) {
				// Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. The current mode is
				// read from the playlist, or taken as OFF when there is none.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch(repeatMode) {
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
	 * The item id is the adapter position set in onCreateContextMenu, and the group picks the
	 * action; listOffset turns the position into a playlist index. A handled group returns true
	 * even when its guards skip the work, while an id of -1 or an unknown group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		if(id != -1) {
			int group = item.getGroupId();
			int listPosition = listOffset + id;
			switch(group) {
			case 14:
				playTrack(listPosition);
				break;
			// Groups 12 and 11 differ only in the autoplay flag, false here and true below. The
			// flag goes to the bound cache service, or into a DOWNLOAD Intent when that service is
			// not bound. Live streams and items that can't be cached are skipped.
			case 12:
				if(playlist != null) {
					AudioItem selectedItem = playlist.getItem(listPosition);
					if(selectedItem != null) {
						if(selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
							if(cacheService != null) {
								cacheService.download(selectedItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", selectedItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case 11:
				if(playlist != null) {
					AudioItem selectedItem = playlist.getItem(listPosition);
					if(selectedItem != null) {
						if(selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
							if(cacheService != null) {
								cacheService.download(selectedItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", selectedItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it, nothing happens.
			case 13:
				if(playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(listPosition);
					if(selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			// Deletes through the bound cache service when there is one, and otherwise sends a
			// DELETE Intent to the cache service with the item's URI.
			case 19:
				if(playlist != null) {
					AudioItem selectedItem = playlist.getItem(listPosition);
					if(selectedItem != null) {
						if(cacheService != null) {
							cacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", selectedItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			case 15:
				playTrack(listPosition);
				break;
			// Pause here, like stop in the next group, acts only when the chosen row is the
			// current track of the playlist the service is playing.
			case 16:
				if(audioService != null && playlist != null) {
					if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case 17:
				if(audioService != null && playlist != null) {
					if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			// Resets the item's stored count to 0, first stopping playback if the row is the
			// current track. The list is redrawn only when something was actually changed.
			case 18:
				if(audioService != null && playlist != null) {
					boolean updateView = false;
					if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.stopPlayback();
						if(cacheService != null)
							cacheService.putCount(playlist.getItemKey(listPosition), 0);
						updateView = true;
					} else {
						if(cacheService != null) {
							cacheService.putCount(playlist.getItemKey(listPosition), 0);
							updateView = true;
						}
					}
					if(updateView) {
						BaseAdapter tmpAdapter = (BaseAdapter) getListAdapter();
						if(tmpAdapter != null)
							tmpAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Stores the item and opens the loading dialog; onPrepareDialog then starts the lookup
			// for pendingItem.
			case 6:
				if(playlist != null) {
					AudioItem item2 = playlist.getItem(listPosition);
					if(item2 != null) {
						item2.getSource().isLiveStream();
						pendingItem = item2;
						showDialog(DIALOG_LOADING_TRACK_INFO);
					}
				}
				break;
			case 3:
				if(alarmAllowed) {
					setRingtone(listPosition, RingtoneManager.TYPE_ALARM);
				} 
				break;
			case 2:
				if(notificationAllowed) {
					setRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
				} 
				break;
			case 1:
				if(ringtoneAllowed) {
					setRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
				} 
				break;
			// describeItem returns "" when an item has nothing to show, so the app title is shared
			// instead. After an error toast, songData stays null and sharing is skipped.
			case 4:
				if(shareAllowed) {
					String songData = null;
					if(playlist != null) {
						AudioItem shareItem = playlist.getItem(listPosition);
						if(shareItem != null) {
							songData = describeItem(shareItem);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					// songData is null only after one of the error toasts above, so the share
					// sheet opens only for a real item.
					if(songData != null) {
						if(songData.length() == 0)
							songData = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, songData);
						startActivity(sharingIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// If the above falls through, don't call the default handler
			return true;
		} else
			return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is swapped into the stub and inflated, and the returned view is used
		// to style the title.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated root keep the id it has in its own layout instead of taking
			// the stub's id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if(inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if(titleView != null) {
					// If the color string fails to parse, the title keeps its default color.
					try {
						int textColor = android.graphics.Color.parseColor("#bebebe");
						titleView.setTextColor(textColor);
					} catch(IllegalArgumentException ex) {}
				}
			}
		}
		if(playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if(stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if(stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if(themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setup(actionBar, false, sThemeHelper.lookup(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if(frosting != null)
			frosting.setBackgroundColor(0x7F333333);
		// restorePlaying is true here when a track info lookup or dialog was active before
		// recreation. It makes the playlist load below use a max age of 0.
		boolean restorePlaying = false;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restorePlaying = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
			needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a launch without saved state may auto-play later in restoreList.
		firstStart = savedInstanceState == null;
		// While the manager is still loading or expanding, no new request is sent, and the pending
		// broadcast will deliver the playlist. Expandability is worked out again only when there
		// is no saved state, and the spinner shows only while expanding.
		if(Radio90494_PlaylistManager.isLoadingOrExpanding(this)) {
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio90494_track_types, R.array.Radio90494_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if(Radio90494_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// Expandable tracks go through the manager and wait for its broadcast. Otherwise the
			// playlist is built directly from the resource arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio90494_track_types, R.array.Radio90494_track_files);
			if(playlistExpandable) {
				needsRefreshAction = true;
				loadPlaylist(showingTrackInfo || restorePlaying ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				playlist = new PlaylistExpander(this)
						.setName("Radio90494/radio_playlist_454834_497520_90494")
						.setResources(this, R.array.Radio90494_track_files, R.array.Radio90494_track_titles, R.array.Radio90494_track_descriptions, R.array.Radio90494_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(currentPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				restoreList(listView);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ViewHelper.setup(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			rotation = display.getRotation();
		}
	}
	
	/**
	 * Each entry's group id names the action and its item id is the adapter position;
	 * onContextItemSelected decodes both. The ringtone entry also needs telephony, and no entries
	 * are added for an invalid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPosition = info.position + listOffset;
		if(playlist != null && playlist.isValidIndex(listPosition)) {
			AudioItem item = playlist.getItem(listPosition);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if(ringtoneAllowed && hasTelephony()) 
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if(notificationAllowed)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if(alarmAllowed)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if(shareAllowed)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Compared by differsFromLast and kept across recreation under the LastBad7Html key.
	 */
	volatile String lastHtml;
	/**
	 * The item whose track info is being fetched. It is saved and restored across recreation, and
	 * cleared by postTrackInfo and onDestroy.
	 */
	AudioItem pendingItem;
	boolean showingTrackInfo;
	/**
	 * The running lookup task; onDestroy cancels it.
	 */
	Cancellable pendingTask;
	
	/**
	 * Dialog text filled by setTrackInfo and saved with the instance state. onPrepareDialog hides
	 * any section whose text is empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoYear;
	int trackInfoScrollY;
	/**
	 * Holds the last text passed to setTrackTitle. The receivers compare it with no_track, and
	 * onCreate shows it again after recreation.
	 */
	String statusText;

	private int rotation = -1;
	
	/**
	 * For the track info dialog, the view is inflated on each creation and kept in trackInfoView
	 * so onPrepareDialog and onSaveInstanceState can reach its children. The loading dialog is
	 * indeterminate and has its own cancel listener.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener90494(this))
			.setOnCancelListener(new DialogCancelListener90494(this))
			.create();
			break;
		case DIALOG_LOADING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LoadCancelListener90494(this));
			break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share item stays only when shareVisible is set, and the refresh item only when
	 * needsRefreshAction is set. A spinner that was requested before the menu existed is shown
	 * now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if(shareVisible) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if(shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if(provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		if(needsRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if(progressPending)
				showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * With a current track in the service, this shares listening_to around the now-playing text;
	 * that text is skipped when it is empty or equals no_track, and the URI is appended when the
	 * item allows it. So "Song" with its URI allowed gives the wrapped "Song", a space, then the
	 * URI. Without a current track, the playlist's current item is described instead, and empty
	 * text falls back to the app title.
	 */
	private Intent buildShareIntent() {
		String nowPlayingText = "";
		String item1 = "";
		if(audioService != null && audioService.hasCurrentTrack()) {
			String tmp = audioService.getNowPlayingText();
			if(tmp != null && tmp.length() > 0 && !tmp.equals(getString(R.string.no_track))) {
				tmp = getString(R.string.listening_to, tmp);
				nowPlayingText = tmp;
			}
			AudioItem item = audioService.getCurrentItem();
			if(item != null && item.includeUriInShare()) {
				if(nowPlayingText.length() > 0)
					nowPlayingText += " ";
				nowPlayingText += item.getUri();
			}
		} else {
			if(playlist != null && playlist.getCurrentIndex() != -1) {
				item1 = describeItem(playlist.getCurrentItem());
				nowPlayingText = item1;
			}
		}
		if(nowPlayingText.length() == 0)
			nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return sharingIntent;
	}

	/**
	 * When the menu has not been built yet, the request is stored in progressPending instead.
	 */
	private void showRefreshProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else
			progressPending = true;
	}
	
	/**
	 * Cancels any track info task and stops the indicator. Receivers and the service binding were
	 * already released in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioController = audioService;
		if(pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		progressIndicator.stop();
		audioService = null;
		if(frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Plays the tapped row at its playlist index; negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int listIndex = listOffset + position;
		if(listIndex >= 0) {
			playTrack(listIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items leave consumed false so that ActionBarHelper and the superclass also
	 * receive them. The repeat items do the same only when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		boolean consumed = true;
		switch(item.getItemId()) {
		case R.id.stop:
			if(audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			break;
		// The scroll position is saved before expanding, so restoreList returns to it once
		// PLAYLIST_EXPANDED arrives.
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			consumed = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			consumed = false;
			break;
		case R.id.repeat_mode_off:
			if(playlist != null)
				setRepeatMode(RepeatMode.OFF, null);
			else
				consumed = false;
			break;			
		case R.id.repeat_mode_single:
			if(playlist != null)
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			else
				consumed = false;
			break;
		case R.id.repeat_mode_all:
			if(playlist != null)
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			else
				consumed = false;
			break;
		case R.id.goto_current_track:
			if(playlist != null) {
				AudioService controller = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			consumed = false;
		}
		if(!consumed)
			consumed = ActionBarHelper.handleOptionsItem(this, item);
		if(!consumed)
			consumed = super.onOptionsItemSelected(item);
		return consumed;
	}
	
	/**
	 * Saving the list position here lets a later restoreList, including one triggered by a
	 * playlist broadcast, return to the same rows.
	 */
	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}
	
	/**
	 * In the track info dialog, the artist, album, year, stream and description sections each show
	 * their heading, divider and text only when the text is non-empty; otherwise all three are
	 * hidden.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case DIALOG_TRACK_INFO:
			// The fields are filled only while showingTrackInfo is set and the view from
			// onCreateDialog exists.
			if(showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(titleView != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleView.setText(trackInfoTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(divider != null)
						divider.setVisibility(View.VISIBLE);
					if(artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(divider != null)
						divider.setVisibility(View.GONE);
					if(artistView != null)
						artistView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(divider != null)
						divider.setVisibility(View.VISIBLE);
					if(albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(divider != null)
						divider.setVisibility(View.GONE);
					if(albumView != null)
						albumView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(divider != null)
						divider.setVisibility(View.VISIBLE);
					if(yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(divider != null)
						divider.setVisibility(View.GONE);
					if(yearView != null)
						yearView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(divider != null)
						divider.setVisibility(View.VISIBLE);
					if(shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(divider != null)
						divider.setVisibility(View.GONE);
					if(shoutcastView != null)
						shoutcastView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(heading != null)
						heading.setVisibility(View.VISIBLE);
					if(divider != null)
						divider.setVisibility(View.VISIBLE);
					if(descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null)
							scrollView.post(new ScrollToBottomRunnable90494(this, scrollView));
					}
				} else {
					if(heading != null)
						heading.setVisibility(View.GONE);
					if(divider != null)
						divider.setVisibility(View.GONE);
					if(descriptionView != null)
						descriptionView.setVisibility(View.GONE);
				}
			}
			break;
		// Live streams use an HtmlTask on the URI unless that URI equals lastHtml, in which case
		// empty stream info is posted at once. Other items read their metadata: assets through
		// MetadataTask on a file descriptor, files through FileInfoTask on the URI. With no
		// pending item, an error toast is posted instead.
		case DIALOG_LOADING_TRACK_INFO:
			AudioItem item = pendingItem;
			if(item != null) {
				if(item.getSource().isLiveStream()) {
					if(differsFromLast(item.getUri())) {
						pendingItem = item;
						TrackResolveListener90494 trackResolveListener = new TrackResolveListener90494(this, item);
						HtmlTask pendingHtmlTask = new HtmlTask(trackResolveListener);
						pendingTask = pendingHtmlTask;
						pendingHtmlTask.execute(item.getUri());
					}
					else
						postTrackInfo(item, StreamInfo.empty());
				} else {
					pendingItem = item;
					TrackInfoHandler90494 trackInfoHandler = new TrackInfoHandler90494(this, item);
					if(item.isAsset()) {
						MetadataTask pendingTask = new MetadataTask(trackInfoHandler);
						this.pendingTask = pendingTask;
						try {
							String fname = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder; for example, folder
							// "music" and URI "a.mp3" open "music/a.mp3".
							if(folder != null && !"".equals(folder))
								fname = folder + "/" + fname;
							pendingTask.execute(getAssets().openFd(fname));
						} catch (IOException e) {
							// When the asset can't be opened, the pending state is cleared and
							// TrackStartTask90494 is posted instead of waiting for metadata.
							e.printStackTrace();
							this.pendingTask = null;
							pendingItem = null;
							if(handler != null)
								handler.post(new TrackStartTask90494(this, item));
						}
					} else {
						FileInfoTask pendingTask = new FileInfoTask(trackInfoHandler);
						this.pendingTask = pendingTask;
						pendingTask.execute(item.getUri());
					}
				}
			} else {
				if(handler != null)
					handler.post(new TrackInfoErrorToast90494(this));
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * If the manager's saved status is EXPANDED, the playlist is expanded again; if it is SAVED,
	 * the playlist is reloaded with a one-day max age. Any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistExpandable) {
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio90494_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The list state saved before recreation is applied only once, here, and then dropped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * These keys match the ones onCreate and onRestoreInstanceState read back. The list state is
	 * captured at this point so that rotation keeps the scroll position.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState(); 
		savedInstanceState.putParcelable("listState", listState);
		if(pendingItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The track info dialog's scroll offset is captured only while the dialog is showing and
		// its view exists.
		if(showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needsRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Runs on every start, so the binding and the receivers are set up again after each onStop. It
	 * ends by refreshing the display for a service that may already be playing.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds with the START action unless a binding already exists or is pending; the
		// connection then supplies audioService.
		if(serviceBound == false && !bindingInProgress) {
			bindingInProgress = true;
			Intent serviceIntent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null. onStop unregisters
		// it and clears the field, which pairs every registration with exactly one release.
		if(audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio90494$AudioServiceReceiver(this);
			if(audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceFilter);
		}
		
		if(ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio90494$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		
		if(playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio90494$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
		}
		
		refreshNowPlaying();
	}

	/**
	 * Releases everything that onStart set up.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already saving or expanding; it must be
		// saved while the current list is still in the static slot.
		if(playlistExpandable && !Radio90494_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if(loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinding also covers a bind that is still pending, and both flags are reset so the next
		// onStart binds again.
		if(serviceBound || bindingInProgress) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if(timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		// The cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHelper.onStop(this);
	}

	/**
	 * A cache refresh task that onStop cancels and clears.
	 */
	private CacheRefreshTask90494 loadTask;
	
	@Override
	protected void onUserLeaveHint() {
		AudioService controller = audioService;
	}

}
