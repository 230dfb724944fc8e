/*
 * Shows a radio playlist in a list with play, pause and stop controls and drives an audio service
 * through play, pause, stop, next and previous intents. The playlist is either built at once from
 * resource arrays or loaded and expanded by the playlist manager service, whose answers arrive as
 * broadcasts; both sides share the manager's static current playlist. onStart binds the audio
 * service and registers three receivers, and onStop saves, unbinds and unregisters them, so the
 * receivers, which write the activity's package-visible fields, act only between the two. Track
 * info runs from the context menu through a progress dialog whose preparation starts a background
 * lookup, with results kept in the trackInfo fields for the info dialog.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class Radio90491 extends SherlockListActivity implements OnClickListener {
	/**
	 * Shared by every instance; onCreate looks up its "list" style for the action bar.
	 */
	private static ActionBarHelper2 themeStyler = new ActionBarHelper2();
	
	/**
	 * Item whose track info is being fetched; onSaveInstanceState keeps it, and onCreate treats a
	 * restored one as a pending lookup.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum, trackInfoArtist, trackInfoYear;
	String trackInfoShoutcast, trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Read by onPrepareDialog, which fills the info dialog only when it is set; a restored true
	 * value also makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Background lookup started by onPrepareDialog; onDestroy cancels it and fetchTrackInfo drops
	 * it.
	 */
	Cancellable infoTask;
	/**
	 * Compared with a live item's URI by differsFromLast, and a match skips the HTML task. Being
	 * volatile, a write on one thread is seen by reads on others. It is kept across recreation
	 * under "LastBad7Html".
	 */
	volatile String lastHtml;
	/**
	 * -1 until onCreate reads the theme id; the value also picks the app title used as fallback
	 * share text.
	 */
	int colorIndex = -1;
	boolean active;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * One toast is reused, so a new message replaces the one on screen instead of queuing behind
	 * it.
	 */
	private Toast toast = null;
	private Radio90491$PlaylistManagerReceiver playlistReceiver;
	private Radio90491CacheSyncTask loadTask;
	/**
	 * Set from the bindService call until onStop; together with serviceConnected it keeps onStart
	 * and playTrack from binding twice.
	 */
	private boolean serviceBinding = false;
	/**
	 * True only when the activity starts without saved state. refreshList clears it the first time
	 * both a playlist and a service reference exist, after deciding on auto-play.
	 */
	boolean needsInitialSync;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to get playlist indices; at its default of 0 the two are the
	 * same.
	 */
	private int positionOffset;
	/**
	 * Whether the track arrays go through the manager's load and expand path; it decides whether
	 * onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	private boolean retainingInstance;
	/**
	 * Set when a spinner is requested before the refresh menu item exists, so onCreateOptionsMenu
	 * can show it later.
	 */
	private boolean progressActive;
	/**
	 * Keeps the refresh item in the options menu; when false the item is removed.
	 */
	private boolean refreshNeeded;
	private MenuItem refreshMenuItem;
	/**
	 * The playlist shown in the list; the playlist receiver replaces it after each load or
	 * expansion.
	 */
	Playlist playlist;
	CacheStore pendingLoader;
	/**
	 * These flags gate the context menu entries and, for the last one, the share action provider;
	 * with these defaults only sharing is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	TextView timeText;
	SeekBar seekBar;
	String statusText;
	private TextView titleText;
	private ImageView artView;
	private ImageButton playButton, pauseButton, stopButton;
	boolean ready = false;
	/**
	 * Created with the activity, so runnables posted to it run on the thread that built the
	 * activity.
	 */
	private final Handler handler = new Handler();
	/**
	 * Posted on the time text one second ahead by updateNowPlayingUi and removed in onStop.
	 */
	Runnable progressTicker = new ProgressUpdateRunnable(this);
	
	private Radio90491$SetRingtoneReceiver ringtoneReceiver;
	private static boolean defaultFlag = true;

	/**
	 * Display rotation taken at the end of onCreate; stays -1 when no display was returned.
	 */
	private int rotation = -1;
	/**
	 * The same connection object is passed to bindService and unbindService for the audio service,
	 * as unbinding requires.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection(this);

	/**
	 * Builds the now-playing text for one item. A title with details gives, for example, "Title
	 * (A, C)" when only the first and third details are set. The URI is appended after a space
	 * when hasUriSuffix is true. With no title the URI is used and the details are ignored. A null
	 * item yields empty text, which is returned as it is; other text passes through
	 * R.string.listening_to.
	 */
	private String formatNowPlaying(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text == null || text.length() <= 0) {
				text = item.getUri();
				if (text == null || text.length() <= 0) {
					text = "";
				} else {
					text = item.getUri();
				}
			}
			else {
				String detail1 = item.getAlbum();
				String detail2 = item.getArtist();
				String detail3 = item.getYear();
				boolean hasDetail1 = detail1 != null && detail1.length() > 0;
				boolean hasDetail2 = detail2 != null && detail2.length() > 0;
				boolean hasDetail3 = detail3 != null && detail3.length() > 0;
				if (hasDetail1 || hasDetail2 || hasDetail3) {
					text += " (";
					if (hasDetail1) {
						text += detail1;
						if (hasDetail2) {
							text += ", " + detail2;
						}
						if (hasDetail3) {
							text += ", " + detail3;
						}
					} else if (hasDetail2) {
						text += detail2;
						if (hasDetail3) {
							text += ", " + detail3;
						}
					}
					else if (hasDetail3) {
						text += detail3;
					}
					text += ")";
				}
				
				// Here the text is never empty, since the title was non-empty, so the URI always
				// follows a space. Example: title "Jazz" with only album "Live" gives "Jazz
				// (Live)" and then "Jazz (Live) " followed by the URI.
				if (item.includeUriInShare()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
		}
		if (text.length() == 0) {
			return "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Works on a playlist index. Checks run in order: external storage mounted, a playlist
	 * present, a valid index, not a live stream, and telephony present for the ringtone type; the
	 * first failure shows a toast. Passing all of them starts SetRingtoneService with the item,
	 * the playlist folder and the type, and the ringtone receiver registered in onStart listens
	 * for that service's RINGTONE_SET and ERROR actions. The type must be one of the three
	 * RingtoneManager types, because getTypeName throws for others while building the toast text.
	 */
	private void setAsRingtone(int originalIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(originalIndex) ? playlist.getItem(originalIndex) : null;
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(Radio90491.this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Radio90491.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager service to load the saved JSON playlist, passing maxAgeMilliseconds as its
	 * max age. onCreate passes 0 while track info is showing or pending and one day otherwise, and
	 * onRestart passes one day. The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
	 * the latter leads to an expansion.
	 */
	private void requestPlaylistLoad(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.action.LOAD", null, this, Radio90491_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90491_playlist.json");
        intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}
	
	/**
	 * Does nothing with a null list view. The adapter is created on the first call and afterwards
	 * only given the current playlist. The scroll position saved by savePosition is then restored,
	 * and on a fresh start the first call that sees both a playlist and a service reference
	 * decides whether to start track 0.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			final PlaylistAdapter adapter;
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90491);
				setListAdapter(adapter);
			}
			else {
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int listIndex = (int)settings.getInt("listIndex", 0);
				int listTop = (int)settings.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}
			// Example: with shouldAutoPlay true and the service already on this playlist, nothing
			// starts; with shouldAlwaysAutoPlay true, index 0 starts regardless. needsInitialSync
			// is cleared either way, so this runs once.
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				boolean needAutoPlay = audioService.shouldAlwaysAutoPlay() || (audioService.shouldAutoPlay() && !isPlayingThisPlaylist);
				if (needAutoPlay) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}
	
	/**
	 * Clears the pending lookup state first, then posts a PlayTrackRunnable for the item and info
	 * to the handler, so its work runs later on the handler's thread rather than inside this call.
	 * onPrepareDialog calls it with empty info when a live item's URI equals lastHtml.
	 */
	void fetchTrackInfo(AudioItem item, StreamInfo info) {
		infoTask = null;
		trackInfoItem = null;				
		if (handler != null) {
    		handler.post(new PlayTrackRunnable(this, item, info));
    	}
	}

	/**
	 * Fills the trackInfo fields from a non-null item and optional stream info. Info that is null
	 * or the same object as StreamInfo.empty() counts as none: the title is the item title and the
	 * stream block is empty. Otherwise a non-empty song title is added after two line separators,
	 * and the stream block lists the online state (a status of 0 selects the offline text),
	 * listener counts and bitrate, one per line. Artist, album and year are always emptied, so
	 * onPrepareDialog hides those sections.
	 */
	void applyStreamInfo(AudioItem item, StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service reference exists, the URI is non-empty and a file exists at
	 * the path the cache service gives for it.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	// Hands a newly loaded playlist to the audio service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds another playlist object, its current track is carried
				// over to the new playlist; when it holds this.playlist itself, the index is left
				// as it is.
				if (servicePlaylist != playlist) {
					// A service playing an unrelated playlist keeps it, and nothing is handed
					// over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is trusted only while it still points at the
					// service's current item; otherwise the item is looked up in the new playlist,
					// first as an item and then by URI. Example: index 4 now holding another track
					// falls back to newPlaylist.indexOf, and a -1 there to indexOfUri.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is still -1 or out of range leaves the new playlist's index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state whenever the service has a playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, so it adopts the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be
	 * separate objects, then stores the mode's name under PLAYLIST_MODE in the PREFERENCE_KEY
	 * preferences with a synchronous commit. A null or empty message shows no toast; the options
	 * menu passes null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		AudioService service = audioService;
		Playlist audioPlaylist = null;
		if (service != null) {
			audioPlaylist = audioService.getPlaylist(); 
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
		}

		SharedPreferences settings = getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    	if (settings != null) {
    		Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString(PLAYLIST_MODE, mode.name());
    			editor.commit();
    		}
    	}
    	if (toastMessage != null && toastMessage.length() > 0) {
    		showToast(toastMessage);
    	}
	}
	
	/**
	 * Same pattern as setPlaylistMode, except that the service is told through its own
	 * setRepeatMode rather than through its playlist; the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences settings = getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
    	if (settings != null) {
    		Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putString(REPEAT_MODE, repeatMode.name());
    			editor.commit();
    		}
    	}
    	if (toastMessage != null && toastMessage.length() > 0) {
    		showToast(toastMessage);
    	}
	}

	/**
	 * When both buttons exist, exactly one of them is visible. Pause shows only when fullUpdate is
	 * true and the service plays this playlist; otherwise play shows, so passing false always
	 * leaves play visible. Missing buttons are looked up again on each call.
	 */
	void updatePlayPauseButtons(boolean fullUpdate) {
		boolean isPlaying = fullUpdate && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}    			
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause); 
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}    			
	}

	/**
	 * Null never differs, so a null URI takes the same path as a repeated one.
	 */
	boolean differsFromLast(String s) {
		return s != null && ! s.equals(lastHtml);
	}

	/**
	 * The index is an adapter position. The service is given this playlist, reset and set not to
	 * auto-play before the play intent carries the index. If the service is not connected it is
	 * bound, and serviceBinding stops onStart and playTrack from binding a second time.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Needs an adapter already set by refreshList; the index is used on the adapter as it is.
		AudioItem trackItem = (AudioItem)getListAdapter().getItem(index);
		if (trackItem != null) {
			// With no service reference the playlist index is still set, but nothing plays.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", index);
				startService(intent);
				// Cleared so the next updateNowPlayingUi looks the title view up again and writes
				// the new track's title.
				titleText = null;
				if (! serviceConnected && ! serviceBinding) {
					serviceBinding = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				}
				else if (serviceConnected) {
					updateNowPlayingUi();
				}
			}
		}
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Gives the display name for one of the three RingtoneManager types and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getTypeName(int type) {
		final String title;
		switch (type) {
    	case RingtoneManager.TYPE_ALARM :
    		title = getString(R.string.alarm_sound);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION :
    		title = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_RINGTONE :
    		title = getString(R.string.ringtone);
    		break;
    	default :
    		throw new IllegalArgumentException("Invalid type: " + type);
		}
		return title;
	}

	/**
	 * The view is looked up on first use; if the layout has no time view, the text is dropped.
	 */
	void setTimeText(String text) {
		if (timeText == null) {
			timeText = (TextView)findViewById(R.id.time_current);
		}
		if (timeText != null) {
			timeText.setText(text);
		}
	}
	
	/**
	 * statusText is updated even without a title view, so the text is still saved in
	 * onSaveInstanceState and compared by the receivers.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (titleText == null) {
			titleText = (TextView)findViewById(R.id.track_title);
		}
		if (titleText != null) {
			titleText.setText(text);
		}
	}
	
	/**
	 * Builds a playlist shell with this activity's name, mode and owner but no track resources,
	 * publishes it as the manager's current playlist, and asks the manager to expand it from the
	 * four resource arrays and save the result to the JSON file. The spinner started here is
	 * hidden by PLAYLIST_EXPANDED or by an ERROR_EXPANDING status. If no playlist could be built,
	 * a toast appears and the list is redrawn with the playlist already held.
	 */
	final void requestPlaylistExpand() {
		final String filename = "Radio90491/radio_playlist_454834_497520_90491";
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio90491_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
		.setName(filename)
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();

		if (playlist != null) {
			Radio90491_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90491_track_files);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90491_track_titles);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90491_track_descriptions);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90491_track_types);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90491_playlist.json");
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Falls back in order: the activity's playlist, then the service's mode, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * listTop is the first visible row's top edge, which is negative when that row is partly
	 * scrolled off; refreshList passes both values to setSelectionFromTop. Example: row 12
	 * scrolled up by 30 pixels saves 12 and -30, and an empty list saves a top of 0. The
	 * playlist's player state and current index are written as well.
	 */
	private void savePosition() {
		// First save the position in the list
		int listIndex = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int listTop = listView == null ? 0 : listView.getTop();
		
		// Save the current position in the list
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
		        if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
		        	editor.putInt("currentTrack", playlist.getCurrentIndex());
		        }
				editor.commit();
			}
		}
	}

	/**
	 * True only with a service reference, a playlist, and the service holding the same playlist
	 * according to isSamePlaylist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A missing telephony service counts as having telephony; only PHONE_TYPE_NONE means none.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text comes, in order, from the service's now-playing text with the URI appended when
	 * the item allows it, from the playlist's current item, or from the app title. A service with
	 * a current track never uses the playlist branch, so an empty text there falls straight to the
	 * title.
	 */
	private Intent buildShareIntent() {
		String body = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0) {
				if (! title.equals(getString(R.string.no_track))) {
					body = getString(R.string.listening_to, title);
				}
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.includeUriInShare()) {
				if (body.length() > 0) {
					body += " ";
				}
				body += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			body = formatNowPlaying(playlist.getCurrentItem());
		}

		if (body.length() == 0) {
			body = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.colorIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}
	
	/**
	 * Shows the spinner now if the refresh item exists; otherwise it sets progressActive so
	 * onCreateOptionsMenu shows it once the item is created.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		}
		else {
			progressActive = true;
		}
	}

	/**
	 * Clears both the spinner and any deferred request for it.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}	
	
	/**
	 * Acts only while the service plays this playlist. The title is written only when titleText is
	 * null, which is the case after playTrack or onStop cleared it. A position of -1 shows "0:00".
	 * While playing, any queued progressTicker is removed before a new one is posted one second
	 * ahead, so this method leaves at most one pending.
	 */
	final void updateNowPlayingUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (titleText == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				final int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeText != null) {
					timeText.removeCallbacks(progressTicker);
					timeText.postDelayed(progressTicker, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());			
		}
	}

	/**
	 * Its runnable is given the activity; the Paused state starts it, and the other states stop it
	 * and make the time text visible again.
	 */
	RepeatingTimer blinkTimer = new RepeatingTimer(new ToggleVisibilityRunnable(this));
	
	/**
	 * The manager's current playlist is set before the save intent is sent, as in
	 * requestPlaylistExpand.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.action.SAVE", null, this, Radio90491_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90491_playlist.json");
        Radio90491_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityHelper runs before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		ActivityHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Buttons act through intents to the service; play, pause and stop do nothing while there is
	 * no service reference.
	 */
	@Override
	public void onClick(View v) {
		AudioService service = audioService;
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (service != null) {
					service.setPlaylist(playlist);
					service.syncPlaylist();
					Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
					// With no playlist the play intent asks for index 0; a playlist without a
					// current track passes its own index, which may be -1.
					int currentIndex = 0;
					if (playlist != null) {
						currentIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", currentIndex);
					intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (viewId == R.id.pause) {
				if (service != null) {
					startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
				}
			}
			else if (viewId == R.id.stop) {
				if (service != null) {
					startService(new Intent(service.getStopAction(), null, this, service.getClass()));
				}
			}
			else if (viewId == R.id.prev) {
				// When the service plays this playlist it moves the track itself; otherwise only
				// the playlist's cursor moves and the rows are redrawn, and nothing is played.
				if (isPlayingThisPlaylist()) {
					if (service != null) {
						startService(new Intent(service.getPreviousAction(), null, this, service.getClass()));
					}
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}				
			}
			else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					if (service != null) {
						startService(new Intent(service.getNextAction(), null, this, service.getClass()));
					}
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}				
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when there
				// is no playlist.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF :
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK :
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS :
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default :
					break;
				}
			}
		}
	}

	/**
	 * The menu item id holds the list position set by onCreateContextMenu, and the group id holds
	 * the action. Each known group counts as handled even when its feature flag is off or nothing
	 * was done; other groups and an item id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;
		int containerIndex = (int)item.getItemId();
		if (containerIndex != -1) {
			containerIndex += positionOffset;
			switch (item.getGroupId()) {
			case MENU_RINGTONE :
				if (ringtoneEnabled) {
					setAsRingtone(containerIndex, RingtoneManager.TYPE_RINGTONE);
				}
				processed = true; 
				break;
			case MENU_NOTIFICATION :
				if (notificationEnabled) {
					setAsRingtone(containerIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				processed = true; 
				break;
			case MENU_ALARM :
				if (alarmEnabled) {
					setAsRingtone(containerIndex, RingtoneManager.TYPE_ALARM);
				}
				processed = true; 
				break;
			case MENU_SHARE :
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem itemWithInfo = playlist.getItem(containerIndex);
						if (itemWithInfo != null) {
							// Share text for this item; when formatNowPlaying yields nothing, the
							// app title is used instead.
							String body = formatNowPlaying(itemWithInfo);

							if (body.length() == 0) {
								body = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.colorIndex));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, body);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				processed = true; 
				break;
			// Stores the item and shows the progress dialog; onPrepareDialog then starts the
			// lookup for trackInfoItem.
			case MENU_TRACK_INFO :
				if (playlist != null) {
					AudioItem listItem = playlist.getItem(containerIndex);
					if (listItem != null) {
						boolean isLive = listItem.getSource().isLiveStream();
						trackInfoItem = listItem;
						this.showDialog(DIALOG_PROGRESS_TRACK_INFO);
					}
				}
				processed = true; 
				break;
			case MENU_PLAY :
				playTrack(containerIndex);
				processed = true; 
				break;
			case MENU_SELECT :
				playTrack(containerIndex);
				processed = true; 
				break;
			case MENU_AUDIO_PAUSE :
				// Pause and stop apply only when the service plays this playlist and the chosen
				// row is its current track.
				boolean isPauseable = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(containerIndex);
				if (isPauseable) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				processed = true; 
				break;
			case MENU_AUDIO_STOP :
				boolean isStoppable = audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(containerIndex);
				if (isStoppable) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				processed = true; 
				break;
			case MENU_DOWNLOAD :
				if (playlist != null) {
					AudioItem listItem = playlist.getItem(containerIndex);
					// Only cacheable items that are not live streams are downloaded. With the
					// cache service reference the call is made directly; otherwise an intent to
					// AudioCacheService carries the URI, with AUTOPLAY true here and false for the
					// save group below.
					if (listItem != null && listItem.isCacheable() && ! listItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(listItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", listItem.getUri());
							intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				processed = true; 
				break;
			case MENU_SAVE :
				if (playlist != null) {
					AudioItem listItem = playlist.getItem(containerIndex);
					if (listItem != null && listItem.isCacheable() && ! listItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(listItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", listItem.getUri());
							intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
							startService(intent);					
						}
					}
				}
				processed = true; 
				break;
			case MENU_DELETE :
				if (playlist != null) {
					AudioItem listItem = playlist.getItem(containerIndex);
					if (listItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(listItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", listItem.getUri());
							startService(intent);
						}
					}
				}
				processed = true; 
				break;
			case MENU_CANCEL_DOWNLOAD :
				// Needs the cache service reference, because there is no intent path for
				// cancelling.
				if (playlist != null && cacheService != null) {
					AudioItem listItem = playlist.getItem(containerIndex);
					if (listItem != null) {
						cacheService.cancelDownload(listItem.getUri());
					}
				}
				processed = true; 
				break;
			// The current track of a playing list is stopped first. The count for the item's key
			// is then reset to 0 if the cache service exists, and rows are redrawn only when
			// playback was stopped or a count reset.
			case MENU_DOWNLOADS_RESET :
			{
				boolean analyzed = false;
				if (audioService != null && playlist != null) {
					boolean isPlayable = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(containerIndex);
					if (isPlayable) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.stopPlayback();
						analyzed = true;
						if (cacheService != null) {
							cacheService.putCount(playlist.getItemKey(containerIndex), 0);
						}
					}
					else if (cacheService != null) {
						analyzed = true;
						cacheService.putCount(playlist.getItemKey(containerIndex), 0);
					}
				}
									
				if (analyzed) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
				processed = true; 
				break;
			}
			if (! processed) {
				processed = super.onContextItemSelected(item);
			}
		}
		else {
			processed = super.onContextItemSelected(item);
		}
		return processed;
	}

	/**
	 * Builds the controls, theme and list, restores saved fields, then chooses the playlist path.
	 * When the manager is idle, an expandable playlist is loaded through it and a plain one is
	 * built at once from the four resource arrays; when the manager is busy, its broadcasts will
	 * supply the playlist and only the spinner is restored. Binding and receiver registration wait
	 * for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean needRefresh = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// The stub is replaced by the radio controls layout; a null inflation hides the stub
			// instead.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				final TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
				
				if (titleView != null) {
					// parseColor throws IllegalArgumentException for a string it cannot read, and
					// the view then keeps its layout color.
					try {
						final int backgroundColor = android.graphics.Color.parseColor("#bebebe");
						titleView.setTextColor(backgroundColor);
					}
					catch (IllegalArgumentException e) {
						
					}
				}
			}
		}
		if (playButton == null) {
			playButton  = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton  = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton  = (ImageButton)findViewById(R.id.stop);
		}

		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		if (colorIndex == -1) {
			colorIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ActionBarHelper.setup(actionBar, false, themeStyler.lookup(this, "list"));
    		ActionBarHelper.applyTheme(this, actionBar, colorIndex);
    	}

		ListView lv = getListView();
		registerForContextMenu(lv);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			final int color = 0x7f333333;
			frosting.setBackgroundColor(color);
		}
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			needRefresh = trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Fresh starts get the one-time auto-play decision in refreshList.
		needsInitialSync = savedInstanceState == null;

		if (! Radio90491_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio90491_track_types, R.array.Radio90491_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// Example: track info showing or pending passes 0; otherwise the max age is one
				// day.
				requestPlaylistLoad(showingTrackInfo || needRefresh? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				playlist = new PlaylistExpander(this)
				.setName("Radio90491/radio_playlist_454834_497520_90491")
				.setResources(this,
					R.array.Radio90491_track_files,
					R.array.Radio90491_track_titles,
					R.array.Radio90491_track_descriptions,
					R.array.Radio90491_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();			
				// While no service reference exists, refreshList leaves needsInitialSync set for a
				// later call.
				refreshList(lv);
			}
		} else {
			// After recreation the saved flags are kept; only a fresh start works out again
			// whether the playlist is expandable.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio90491_track_types, R.array.Radio90491_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Radio90491_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ViewHelper.setup(this);
		final WindowManager window = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Items use the view position as their id and the action as their group, which
	 * onContextItemSelected reads back. Nothing is added for an invalid index; track info needs an
	 * item, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Relies on menus coming only from the list registered in onCreate, whose info is an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	final int viewIndex = info.position;
    	int listIndex = viewIndex + positionOffset;
    	 
    	if (playlist != null && playlist.isValidIndex(listIndex)) {
    		AudioItem item = playlist.getItem(listIndex);
    		if (item != null) {
    	    	menu.setHeaderTitle(item.getTitle());
    	    	menu.add(MENU_TRACK_INFO, viewIndex, 0, R.string.audio_context_menu_track_info);
    		}
    		else {
    	    	menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
    		if (ringtoneEnabled && hasTelephony()) {
    			menu.add(MENU_RINGTONE, viewIndex, 0, R.string.audio_context_menu_ringtone);
    		}
    		if (notificationEnabled) {
    			menu.add(MENU_NOTIFICATION, viewIndex, 0, R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmEnabled) {
    			menu.add(MENU_ALARM, viewIndex, 0, R.string.audio_context_menu_alarm_sound);
    		}
    		if (shareEnabled) {
    			menu.add(MENU_SHARE, viewIndex, 0, R.string.audio_context_menu_share);
    		}
        }
	}

	/**
	 * showDialog creates each dialog once and reuses it, while onPrepareDialog runs before every
	 * showing. trackInfoView exists only after the track info dialog has been created, which is
	 * why onPrepareDialog checks it for null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id) {
    	case DIALOG_ABOUT :
    		dialog = AboutDialogHelper.createAboutDialog(this);    		
    		break;
    	case DIALOG_TRACK_INFO :
    		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
       		dialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.track_info_dialog_title)
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new OnClickResetListener2(this))
        		.setOnCancelListener(new OnCancelResetListener2(this))
        		.create();
    		break;
    	case DIALOG_PROGRESS_TRACK_INFO :
    		final ProgressDialog progressDialog = new ProgressDialog(this);
    		dialog = progressDialog;
    		progressDialog.setMessage(getString(R.string.getting_track_info));
    		progressDialog.setIndeterminate(true);
    		progressDialog.setOnCancelListener(new OnCancelStopTaskListener2(this));
    		break;
    	default :
    		dialog = super.onCreateDialog(id);
    		break;	
    	}
		return dialog;
	}

	/**
	 * Share is kept only with the share provider enabled, and its intent is built here, so it
	 * reflects the track at the time the menu is created. The refresh item is kept only when
	 * refreshNeeded, and a deferred spinner is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any lookup, stops the blinking, and drops the service reference and the artwork
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		blinkTimer.stop();
		audioService = null;
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * Negative playlist indices are skipped, though the superclass still gets the click.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int containerIndex = position + positionOffset;
		if (containerIndex >= 0) {
			playTrack(containerIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * A processed item returns true at once; otherwise ActionBarHelper and then the superclass get
	 * the item. The shuffle items never set processed, so they are passed on after changing the
	 * mode, and the repeat items are handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
		case R.id.stop :
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			processed = true;
			break;
		case R.id.refresh :
			savePosition();
			requestPlaylistExpand();
			processed = true;
			break;
		case R.id.share :
			startActivity(buildShareIntent());
			processed = true;
			break;
		case R.id.shuffle_mode_on :
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off :
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off :
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_single :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_all :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;
			// Always shows the no-current-track toast.
			case R.id.goto_current_track : 
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
		}
		return (processed ? true : ActionBarHelper.handleOptionsItem(this, item)) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Saves the list position so refreshList can restore it after a reload or recreation.
	 */
	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);
		super.onPause();
		savePosition();
		retainingInstance = false;
	}	
	
	/**
	 * For the info dialog, each of the artist, album, year, stream and description sections shows
	 * its heading, line and text only when its text is non-empty, and hides all three otherwise.
	 * For the progress dialog it starts the lookup that fills those texts.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// The dialog is left as it was last prepared unless showingTrackInfo is set and its
			// view exists.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					}
					else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				final View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);				
				final TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				final View albumHeader = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);				
				final TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				final View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);				
				final TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);				
				final TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				final View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);				
				final TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted rather than run at once, so it runs after the new text has
							// been set.
							scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_PROGRESS_TRACK_INFO) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				boolean isLive = item.getSource().isLiveStream();
				// Live streams go through the HTML task keyed by URI, unless the URI matches
				// lastHtml, in which case empty stream info is used at once.
				if (isLive) {
					if (differsFromLast(item.getUri())) {
						trackInfoItem = item;
						TrackErrorListener2 errorListener = new TrackErrorListener2(this, item);
						HtmlTask task = new HtmlTask(errorListener);
						infoTask = task;
						task.execute(item.getUri());
					}
					else {
						fetchTrackInfo(item, StreamInfo.empty());
					}
				}
				else {
					trackInfoItem = item;
					final LookupResultCallback2 requestCallback = new LookupResultCallback2(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(requestCallback);
						infoTask = task;
						try {
							String filename = item.getUri();
							// An asset path is prefixed with the playlist folder when there is
							// one. Example: folder "music" and URI "a.mp3" open "music/a.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && ! "".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor descriptor = getAssets().openFd(filename);
							task.execute(descriptor);			
						} catch (IOException e) {
							// When the asset cannot be opened, the pending lookup is cleared and a
							// TrackInfoResetTask2 for the item is posted instead of starting a
							// task.
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
					    		handler.post(new TrackInfoResetTask2(this, item));
					    	}
						}
					}
					else {
						FileInfoTask task = new FileInfoTask(requestCallback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// With no item, a toast runnable is posted instead.
				if (handler != null) {
		    		handler.post(new UnableTrackInfoToast2(this));
		    	}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed: an EXPANDED status expands again and SAVED reloads
	 * with one day as max age, while other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHelper.onRestart();
			final PlaylistStatus status = Radio90491_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
	    		requestPlaylistExpand();
	    	}
			else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The restored list scroll state is applied once and then cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHelper.onResume(this);
	}

	/**
	 * Marks that an instance is being retained; onPause sets the flag back to false.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate reads back, so a new key needs both sides. The
	 * dialog's scroll position is saved only while the info dialog is showing with its view.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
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
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	/**
	 * Receiver for the audio service broadcasts; it exists only between onStart and onStop.
	 */
	private Radio90491$AudioServiceReceiver audioReceiver;
	/**
	 * When null, cache actions from the context menu fall back to intents for AudioCacheService.
	 */
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection(this); 
	AudioService audioService;
	/**
	 * Cleared in onStop; together with serviceBinding it decides whether a bind or unbind is
	 * needed.
	 */
	boolean serviceConnected = false;
	
	/**
	 * Binds the audio service unless it is already bound or binding, registers each receiver if
	 * not already registered, then refreshes the now-playing display with whatever service
	 * reference is held. Every registration here is undone in onStop, so the two must stay paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), colorIndex);
		streamType = PodcastPreferences.getDefaultPlayMode(this);
		if (! serviceConnected && ! serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			final IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
	        audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			audioReceiver = new Radio90491$AudioServiceReceiver(this);
			if (audioReceiver != null) {
		        registerReceiver(audioReceiver, audioIntentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio90491$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
		        registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90491.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Radio90491$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
		updateNowPlayingUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * load task, and unbinds only when a bind was made, since unbindService throws for a
	 * connection that is not bound. Receivers are unregistered and nulled so onStart registers
	 * fresh ones. The title and seek bar views are cleared and looked up again when next needed.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			boolean savingOrExpanding = Radio90491_PlaylistManager.isSavingOrExpanding(this);
			if (! savingOrExpanding) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	    
		if (serviceConnected || serviceBinding) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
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
		
		if (timeText != null) {
			timeText.removeCallbacks(progressTicker);
		}
		titleText = null;
		seekBar = null;
		
		hideRefreshProgress();
		ActivityHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS_TRACK_INFO = 3;
	
	/**
	 * Context menu group ids; the item id of each entry holds the list position.
	 */
	private static final int MENU_RINGTONE = 1;
    private static final int MENU_NOTIFICATION = 2;
    private static final int MENU_ALARM = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    private static final int MENU_PLAY = 14;
    private static final int MENU_AUDIO_PAUSE = 16;
    private static final int MENU_AUDIO_STOP = 17;
    private static final int MENU_SELECT = 15;
    private static final int MENU_DOWNLOAD = 11;
    private static final int MENU_SAVE = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_DOWNLOADS_RESET = 18;
    private static final int MENU_DELETE = 19;

    /**
     * SharedPreferences file holding the repeat and playlist modes as enum names.
     */
    static final String PREFERENCE_KEY = "com.mivorio.dev497520.app454834.AudioActivity";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
}
