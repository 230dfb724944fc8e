/*
 * List screen for a radio playlist: shows the tracks, binds to AudioService for playback, and
 * sends intents to Radio90498_PlaylistManager to load, expand and save the playlist as JSON.
 * onStart binds the service and registers three receivers that update the UI from broadcasts;
 * onStop unbinds, unregisters and saves the playlist. The playlist field is shared with those
 * receivers and handed to the service before playback, and restoreServiceState merges the
 * service's position into a newly arrived playlist. Static bridge methods let the receivers and
 * helper classes reach private members. Track info is fetched in the background behind a wait
 * dialog and shown in a dialog whose fields survive recreation through the instance state bundle.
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
 * Handles clicks for the transport and indicator views; onCreate registers it on the play, pause
 * and stop buttons.
 */
public class Radio90498 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sEnabled = true;
	
	private static ActionBarHelper2 sStyleHelper = new ActionBarHelper2();
	
	/**
	 * -1 until onCreate resolves the theme through ActionBarHelper; later used for the action bar
	 * and for the fallback share title.
	 */
	int themeId = -1;
	
	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;

	/**
	 * A single Toast is reused by showToast, so a new message replaces the text of the one on
	 * screen instead of creating another Toast.
	 */
	private Toast toast = null;

	boolean serviceBound = false;
	/**
	 * True only when onCreate ran without saved state; refreshList autoplays at most once and then
	 * clears it.
	 */
	boolean initialLoad;
	/**
	 * Display rotation captured at the end of onCreate; stays -1 when no display was available.
	 */
	private int lastRotation = -1;
	AudioService audioService;
	/**
	 * Playlist shown by the list adapter. The playlist receiver replaces it when the manager loads
	 * or expands one, and it is handed to the audio service before playback.
	 */
	Playlist playlist;
	boolean pendingRefresh;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared again in the next onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * Refresh action item, null until the options menu exists or when no refresh action is wanted;
	 * progressPending records a spinner request made while it is null.
	 */
	private MenuItem refreshItem;
	private boolean progressPending;
	private boolean needRefreshAction;
	/**
	 * Whether the resource arrays describe an expandable playlist. If so the playlist comes from
	 * the manager service by load, expand and save; otherwise onCreate builds it directly.
	 */
	private boolean playlistExpandable;
	
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	
	/**
	 * Background task fetching track info for the wait dialog; cleared by fetchTrackInfo and
	 * cancelled in onDestroy.
	 */
	Cancellable trackInfoTask;
	
	/**
	 * Last text passed to setTrackTitle, kept even without a title view. The receivers compare it
	 * with no_track, and it survives recreation in the bundle.
	 */
	String statusText;
	
	private Radio90498$AudioServiceReceiver audioReceiver;
	
	private Radio90498$SetRingtoneReceiver ringtoneReceiver;  // register/unregister with onStart/onStop
	private Radio90498$PlaylistManagerReceiver playlistReceiver; // register/unregister with onStart/onStop
	
	private ImageView frostingView;
	
	private CacheSyncTask90498 loadTask;
	
	/**
	 * Added to adapter positions to get playlist indices in list clicks and context menus.
	 */
	private int listOffset;

	private View trackInfoView;
	
	/**
	 * showingTrackInfo and pendingItem survive recreation. pendingItem is the item whose info is
	 * being fetched, and a saved non-null value makes onCreate load the playlist with maxAge 0.
	 */
	boolean showingTrackInfo;
	AudioItem pendingItem;
	
	/**
	 * When cacheService is null, cache actions fall back to starting AudioCacheService with an
	 * intent.
	 */
	AudioCacheService cacheService;
	CacheStore trackLoader;
	
	private boolean hasShareAction = false;
	
	/**
	 * Capability flags gating the ringtone, notification, alarm and share context items; only
	 * share is on by default.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	
	boolean blinkVisible = false;

	/**
	 * Builds the "listening to" text for an item. Title "Song", artist "A" and year "1999" give
	 * "Song (A, 1999)". Without a title the uri is used and artist, album and year are skipped. A
	 * null item gives an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String s = "";
		if (item != null) {
			s = item.getTitle();
			if (s == null || s.length() <= 0) {
				String uri = item.getUri();
				if (uri == null || uri.length() <= 0) {
					s = "";
				} else {
					s = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				if (hasArtist || hasAlbum || hasYear) {
					s += " (";
					if (hasArtist) {
						s += artist;
						if (hasAlbum) s += ", " + album;
						if (hasYear) s += ", " + year;
					} else if (hasAlbum) {
						s += album;
						if (hasYear) s += ", " + year;
					} else if (hasYear) {
						s += year;
					}
					
					s += ")";
				}
				
				// Items that allow it get their uri appended after a space, e.g. "Song (A, 1999)
				// <uri>".
				if (item.includeUriInShare()) {
					if (s.length() > 0) s += " ";
					s += item.getUri();
				}
			}
		}
		
		// An empty result stays empty rather than becoming a bare listening_to phrase, so callers
		// can substitute their own default.
		if (s.length() == 0) return "";
		return getString(R.string.listening_to, s);
	}
	
	/**
	 * Checks run in order: external storage mounted, playlist present, item found at a valid
	 * index, not a live stream, and telephony for ringtones; each failure shows a toast. On
	 * success SetRingtoneService is started with the item, the playlist folder and the sound type,
	 * and the ringtone receiver is registered for its result broadcasts.
	 */
	private void setAsSound(int listIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(listIndex)) item = playlist.getItem(listIndex);
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {  
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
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
			String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist; maxAge is in milliseconds,
	 * 86400000 (24 hours) on a normal start. The playlist receiver handles the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED broadcasts and expands from resources on the latter.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.action.LOAD",
				null, this, Radio90498_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90498_playlist.json");
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		
		startService(intent);
	}
	
	/**
	 * Creates the adapter on first use and otherwise swaps its playlist, then restores the scroll
	 * position that savePlaybackState stored. Does nothing when listView is null.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90498));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(LAST_LIST_INDEX, 0);
				int listTop = prefs.getInt(LAST_LIST_TOP, 0);
				// With nothing saved, the defaults (0, 0) put the first row at the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// start playing a track only if this is the first time starting the activity
			if (initialLoad && playlist != null && audioService != null) {
				// Autoplay needs both a playlist and a connected service; without the service
				// initialLoad stays true and a later refresh can still autoplay. Example: the
				// service already plays the same playlist with shouldAutoPlay true but
				// shouldAlwaysAutoPlay false, so the first track is not restarted.
				boolean playlistSame = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// autostart playing the first track when initial load
				if (audioService.shouldAlwaysAutoPlay() ||
						(audioService.shouldAutoPlay()  &&! playlistSame)) {
					playTrack(0);
				}
				
				initialLoad = false;
			}
		}				
	}

	// bridges for the receivers and helper classes of this activity
	static void callRefreshList(Radio90498 radio, ListView listView) {
		radio.refreshList(listView);
	}

	/**
	 * trackInfoScrollY and the text fields below hold what the track info dialog shows; all are
	 * saved in the bundle so the dialog can be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Compared against live stream uris by isNewHtml; volatile, so a write from any thread is seen
	 * by the reads there.
	 */
	volatile String lastHtml;
	
	/**
	 * Marks the fetch as finished by dropping the task and pending item, then posts
	 * PlayTrackRunnable3 so the result is handled on the handler's thread after the current
	 * callback returns.
	 */
	private void fetchTrackInfo(AudioItem item, StreamInfo streamInfo) {
		trackInfoTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new PlayTrackRunnable3(this, item, streamInfo));
		}
	}

	static void callFetchTrackInfo(Radio90498 radio, AudioItem item, StreamInfo streamInfo) {
		radio.fetchTrackInfo(item, streamInfo);
	}

	// fills the track info fields from the shoutcast status of a stream
	static void applyStreamInfo(Radio90498 radio, AudioItem item, StreamInfo streamInfo) {
		// An info identical to StreamInfo.empty() is handled like null: the item title alone and
		// no shoutcast section.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			// A song title goes under the station title after a blank line, e.g. "Station", blank
			// line, "Song".
			if (streamInfo.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Any non-zero status counts as online; each statistic goes on its own line.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()),
							Integer.valueOf(streamInfo.getUniqueListeners())))
					.append(separator)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners())))
					.append(separator)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners())))
					.append(separator)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.getBitrate())))
					.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Cleared every time so values from an earlier track never show; onPrepareDialog hides the
		// empty sections.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Applies the mode to the activity's playlist and the service's playlist, which may be the
	 * same object. It then stores the mode under PLAYLIST_MODE in the shared AudioActivity
	 * preferences. A null or empty message, as the options menu passes, skips the toast.
	 */
	private void setPlayOrder(PlaylistMode mode, String successMsg) {
		if (playlist != null) playlist.setPlaylistMode(mode);
		
		Playlist servicePlaylist = null;
		if (audioService != null) servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null) servicePlaylist.setPlaylistMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (successMsg != null && successMsg.length() > 0) {
			showToast(successMsg);
		}
	}
	
	/**
	 * Same pattern as setPlayOrder, except the service takes the mode directly instead of through
	 * its playlist; stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String successMsg) {
		if (audioService != null) audioService.setRepeatMode(mode);
		if (playlist != null) playlist.setRepeatMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (successMsg != null && successMsg.length() > 0) {
			showToast(successMsg);
		}
	}
	
	/**
	 * Looked up lazily and cached; null when the layout has no such button.
	 */
	private ImageButton playButton, pauseButton, stopButton;
	
	private void updatePlayButtons(boolean playing) {
		// Playback of another playlist counts as not playing, so this screen then shows play.
		playing = playing && isPlayingThisPlaylist();
		
		// Exactly one of play and pause is visible when both buttons exist.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	static void callUpdatePlayButtons(Radio90498 radio, boolean playing) {
		radio.updatePlayButtons(playing);
	}

	// fixed player options; callers ignore the result
	static boolean hasSeekBar() {
		return false;
	}

	static boolean hasTimeDisplay() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static boolean usesAudioCache() {
		return false;
	}

	/**
	 * The playlist receiver forces this repeat mode onto every loaded or expanded playlist.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * True only with a cache service and a non-empty uri whose cache path exists as a file.
	 */
	static boolean isCached(Radio90498 radio, String uri) {
		return radio.cacheService != null && uri != null && uri.length() > 0
				&& new File(radio.cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Null is never new, and the same uri as lastHtml is not new, so onPrepareDialog skips the
	 * HTML fetch for it.
	 */
	private boolean isNewHtml(String html) {
		return (html != null && !html.equals(lastHtml));
	}

	static boolean callIsNewHtml(Radio90498 radio, String html) {
		return radio.isNewHtml(html);
	}
	
	/**
	 * Sets the current index before reading the item from the adapter, which must already exist.
	 * The service gets the playlist with auto-resume off and a play intent carrying TRACK_INDEX.
	 * trackTitleView is dropped so refreshPlaybackUi reloads the title from the service. Binds
	 * when no bind is pending; if already bound, the UI is refreshed at once.
	 */
	private void playTrack(int listIndex) {
		if (playlist != null) playlist.setCurrentIndex(listIndex);
		
		AudioItem item = (AudioItem) getListAdapter().getItem(listIndex);
		if (item != null && audioService != null) {
			
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Radio90498.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", listIndex);
			startService(intent);
			
			trackTitleView = null;
			
			if (!serviceBound && !bindRequested) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else if (serviceBound) {
				refreshPlaybackUi();
			}
		}
	}

	static void playFirstTrack(Radio90498 radio) {
		radio.playTrack(0);
	}

	// merges the state of the service's playlist into the given one and hands it to the service
	static void restoreServiceState(Radio90498 radio, Playlist newPlaylist) {
		if (radio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				
				// When the service already holds the activity's current playlist object, only the
				// playback state is copied.
				if (servicePlaylist != radio.playlist) {
					// A different playlist in the service means the new one is not handed over at
					// all.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only if its item matches the service's current
					// item; otherwise the item is looked up in the new playlist by identity, then
					// by uri. Example: the current item at position 3 of the new playlist gives
					// index 3. Not found gives -1, which setCurrentIndex receives only if
					// isValidIndex accepts it.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) index = newPlaylist.indexOfUri(item.getUri());
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) newPlaylist.setCurrentIndex(index);
				}
				
				newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			
			// Also reached when the service has no playlist, so the new one is handed over without
			// merging any state.
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.syncPlaylist();
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Any type other than alarm, notification or ringtone throws IllegalArgumentException.
	 */
	private String getSoundTypeName(int soundType) {
		String typeName = null;
		
		switch (soundType) {
			case RingtoneManager.TYPE_ALARM: 
				typeName = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: "+soundType);
		}
		
		return typeName;
	}
	
	/**
	 * The timer is started by the Paused broadcast and stopped by the other states and in
	 * onDestroy. progressUpdater is posted on the time view one second after refreshPlaybackUi
	 * sees playback.
	 */
	RepeatingTimer progressHelper = new RepeatingTimer(new ProgressTimerCallback90498(this));
	Runnable progressUpdater = new ProgressUpdater(this);
	/**
	 * Set when bindService is called and cleared with serviceBound in onStop, so onStart and
	 * playTrack never request a second bind while one is pending.
	 */
	private boolean bindRequested = false;
	
	/**
	 * The view is looked up on first use; without a time view the text is dropped.
	 */
	private void setTimeText(String s) {
		if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(s);
	}

	static void callSetTimeText(Radio90498 radio, String s) {
		radio.setTimeText(s);
	}

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * These helpers clear one field and return the cleared value, letting callers reset state
	 * inside an expression.
	 */
	static int resetTrackInfoScroll(Radio90498 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearPendingItem(Radio90498 radio) {
		radio.pendingItem = null;
		return null;
	}

	static Cancellable clearTrackInfoTask(Radio90498 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	static boolean clearInitialLoad(Radio90498 radio) {
		radio.initialLoad = false;
		return false;
	}

	static CacheStore clearTrackLoader(Radio90498 radio) {
		radio.trackLoader = null;
		return null;
	}

	/**
	 * Does nothing until the time view has been found; otherwise stops the timer and forces the
	 * time text visible.
	 */
	static void stopProgress(Radio90498 radio) {
		if (radio.progressHelper != null && radio.currentTimeView != null) {
			radio.progressHelper.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void startProgress(Radio90498 radio) {
		if (radio.progressHelper != null) {
			radio.progressHelper.start();
		}
	}

	/**
	 * Unlike the other helpers, this one looks up the seek bar itself before resetting it to 0.
	 */
	static void resetProgress(Radio90498 radio) {
		if (radio.seekBar == null) radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		if (radio.seekBar != null) radio.seekBar.setProgress(0);
		radio.setTimeText("0:00");
	}
	
	/**
	 * statusText is updated even when the view is missing, so the receivers and saved state see
	 * the latest title.
	 */
	final void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(s);
	}
	
	/**
	 * Builds an empty playlist template and publishes it as the manager's current playlist before
	 * starting the service with the resource array ids and the file name. The local playlist
	 * shadows the field, which stays unchanged until the EXPANDED broadcast. The spinner shown
	 * here is hidden by the playlist receiver on EXPANDED or ERROR_EXPANDING. A null build shows a
	 * toast and redraws the current list.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio90498_PlaylistManager.class);
		
		Playlist playlist = new PlaylistExpander(this).setName("Radio90498/radio_playlist_454834_497520_90498")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlayOrder())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
				.build();
		
		if (playlist != null) {
			Radio90498_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90498_track_files);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90498_track_titles);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90498_track_descriptions);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90498_track_types);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90498_playlist.json");
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}

	}
	
	/**
	 * mode starts null, so the branch always runs: the activity's playlist wins, then the service,
	 * then SEQUENTIAL. Saved preferences are not read here.
	 */
	final PlaylistMode getPlayOrder() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its top offset in the activity's own preferences, where
	 * refreshList reads them. For example, row 5 scrolled 20 px up gives listIndex 5 and listTop
	 * -20. Player state and current track are stored alongside when a playlist exists.
	 */
	private void savePlaybackState() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LAST_LIST_INDEX, listIndex);
				editor.putInt(LAST_LIST_TOP, listTop);
				
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * False whenever the service or playlist is missing; otherwise true only when both describe
	 * the same playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private ServiceConnection audioConnection = new PlaylistServiceConnection3(this);
	
	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports none.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Text comes from the first source that gives some: the service's now-playing text (unless it
	 * is no_track) plus the item uri when allowed, else the activity playlist's current item, else
	 * the app title. The service branch is chosen whenever it has a current track, even if its
	 * text ends up empty.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 &&
					!nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare()) {
				if (text.length() > 0) text += " ";
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (text.length() == 0) text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text);
		return share;
	}

	/**
	 * Without a menu item yet, the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * The playlist is published to the manager before the service starts, since the SAVE intent
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.action.SAVE",
				null, this, Radio90498_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90498_playlist.json");
		Radio90498_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Created with the activity, so it posts to the thread that constructed it, the UI thread.
	 */
	private final Handler handler = new Handler();
	
	private ServiceConnection cacheConnection = new CacheConnection90498(this);

	/**
	 * seekBar and currentTimeView may stay null when the layout lacks them, and every user checks
	 * first. onStop nulls the seek bar and title view so they are looked up again.
	 */
	SeekBar seekBar;

	TextView currentTimeView;

	private TextView trackTitleView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * PLAYLIST_MODE and REPEAT_MODE are keys in the shared AudioActivity preferences; the others,
	 * with the list position keys below, go into the activity's own preferences.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE",
			PLAYER_STATE = "playerState",
			CURRENT_TRACK = "currentTrack",
			REPEAT_MODE = "REPEAT_MODE";
	
	private static final String LAST_LIST_INDEX = "listIndex",
			LAST_LIST_TOP = "listTop";
	
	/**
	 * Dialog ids; id 0 is the about dialog built in onCreateDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2,
			DIALOG_WAIT = 3;
	
	/**
	 * Inflates the radio controls and wires the buttons and action bar. Restores the track info
	 * and progress flags from the bundle, then waits for, loads or builds the playlist. Ends by
	 * routing volume keys to music and recording the display rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		ViewStub vstub = (ViewStub) findViewById(R.id.music_controls);
		if (vstub != null) {
			vstub.setLayoutResource(R.layout.radio_controls);
			// -1 equals View.NO_ID, so the inflated controls keep the id from their own layout.
			vstub.setInflatedId(-1);
			View view = vstub.inflate();
			if (view == null) vstub.setVisibility(View.GONE);
			else {
				TextView v = (TextView) view.findViewById(R.id.track_title);
				if (v != null) {
					try {
						// parseColor throws IllegalArgumentException for a bad colour string; the
						// title then keeps its default colour.
						v.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);
		
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
		
		// Set up the action bar.
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setup(ab, false, sStyleHelper.lookup(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		
		ListView listView = getListView();
		
		registerForContextMenu(listView);
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: alpha 0x7f, about half opaque, over the gray 333333.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean gettingTrackInfo = false;

		if (savedInstanceState != null) {
			// Restores the track info fields saved by onSaveInstanceState; a saved pendingItem
			// means a fetch was running.
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(LAST_HTML);
			String msg = "got mLastBad7Html: "+lastHtml;
			
			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (pendingItem != null) {
				gettingTrackInfo = true;
			}
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL, 0);
			
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean(PROGRESS_PENDING);
			needRefreshAction = savedInstanceState.getBoolean(REFRESH_PENDING);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
		}

		initialLoad = (savedInstanceState == null);
		
		// A load already in progress is left to finish and report by broadcast. The flags are
		// recomputed only on a fresh start, and the spinner is shown if the manager is expanding.
		if (Radio90498_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio90498_track_types, R.array.Radio90498_track_files);
				needRefreshAction =  playlistExpandable;
			}
			if (Radio90498_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio90498_track_types, R.array.Radio90498_track_files);
			
			// maxAge is 0 while the track info dialog is shown or being fetched, and 86400000 ms
			// (one day) otherwise.
			if (playlistExpandable) {
				needRefreshAction =  true;
				loadPlaylist(!(showingTrackInfo || gettingTrackInfo) ? 86400000L : 0L);
			} else {
				// A non-expandable playlist is built straight from the resource arrays and shown
				// without the manager service.
				playlist = new PlaylistExpander(this).setName("Radio90498/radio_playlist_454834_497520_90498")
						.setResources(this, R.array.Radio90498_track_files, R.array.Radio90498_track_titles,
								R.array.Radio90498_track_descriptions, R.array.Radio90498_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();

				refreshList(listView);
			}
		}
		
		// Hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
        ViewHelper.setup(this);
        
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onBackPressed() {
        ActivityHelper.onBackPressed(this);
        
		super.onBackPressed();
	}	

	@Override
	public void onClick(View view) {
		
		if (view != null) {
			int id = view.getId();
			
			// Play hands the playlist to the service and starts its current index, or index 0
			// without a playlist; nothing happens without a service.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays another playlist or none, prev and next only move this
				// playlist's cursor and redraw the list.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) listAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) listAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlayOrder();
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlayOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Clicks cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
				// mode counts as OFF, so the first click selects ONE_TRACK.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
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
	 * Context items carry the adapter position as item id and the action as group id, and
	 * listOffset turns the position into a playlist index. Unknown groups and an item id of -1 go
	 * to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
		if (item.getItemId() != -1) {
			int listIndex = listOffset + item.getItemId();
			int groupId = item.getGroupId();
			
			switch (groupId) {
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						// Downloads with autoplay only for cacheable items that are not live
						// streams; without a bound cache service the same request goes out as an
						// intent.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						// Same as above, but the download does not autoplay.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache service; there is no intent fallback.
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(listIndex);
					break;
				case 15:
					playTrack(listIndex);
					break;
				case 16:
					if (audioService != null && playlist != null) {
						// Pause and stop act only when the chosen row is the current track of the
						// playlist the service is playing.
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(listIndex);
						if (isCurrentTrack) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							
							Intent intent = new Intent(audioService.getPauseAction(), null,
									Radio90498.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(listIndex);
						if (isCurrentTrack) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							
							Intent intent = new Intent(audioService.getStopAction(), null,
									Radio90498.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean updateList = false;
						
						// The count for the item key is reset to 0 either way, and the current
						// track is also stopped. The list is redrawn only when something changed.
						boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(listIndex);
						
						if (isCurrentTrack) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.stopPlayback();
							if (cacheService != null) {
								cacheService.putCount(playlist.getItemKey(listIndex), 0);
							}
							updateList = true; 
						} else {
							if (cacheService != null) {
								cacheService.putCount(playlist.getItemKey(listIndex), 0);
								updateList = true; 
							}
						}
						
						if (updateList) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) listAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 19:
					if (playlist != null) {
						// Deletion goes to the bound cache service or, without one, to an
						// AudioCacheService DELETE intent.
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				case 1:
					// The capability flag is checked again before acting.
					if (canSetRingtone) setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (canSetNotification) setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (canSetAlarm) setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
					if (canShare) {
						Intent share = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(listIndex);
							if (audioItem != null) {
								// An item with no title or uri gets the generic listening_to text
								// with the app title.
								String s = buildNowPlayingText(audioItem);
								if (s.length() == 0) {
									s = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								
								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, s);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (share != null) startActivity(share);
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							audioItem.getSource().isLiveStream();
							// The wait dialog shown next starts the fetch for pendingItem in
							// onPrepareDialog.
							pendingItem = audioItem;
							showDialog(DIALOG_WAIT);
						}
					} 
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Only valid playlist rows get a menu. The adapter position is the item id, and
	 * onContextItemSelected adds listOffset back. The ringtone item also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast relies on the menu having been registered for the list view in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int listIndex = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(listIndex)) {
			AudioItem item = playlist.getItem(listIndex);
			
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				
				menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
				
			if (canSetRingtone && hasTelephony()) {
				menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (canSetNotification) {
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarm) {
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Runs once per dialog id; onPrepareDialog runs on every showing and does the actual filling
	 * or fetching.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case 0:
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case DIALOG_WAIT:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new TrackInfoWaitCancelListener90498(this));
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
				// read its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				dialog = builder.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new TrackInfoOkListener90498(this))
						.setOnCancelListener(new TrackInfoCancelListener90498(this)).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// With a share action, the provider's a calls get the history file name and a share intent
		// built now, so it reflects the track current when the menu is created.
		if (hasShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.a(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// A spinner requested before the menu existed is shown as soon as the refresh item is
		// found.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info fetch, stops the progress timer and drops references to the
	 * service and the frosting image.
	 */
	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		
		super.onDestroy();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		progressHelper.stop();
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored; the superclass still gets every click.
		int listIndex = listOffset + position;
		if (listIndex >= 0) {
			playTrack(listIndex);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Acts only while the service plays this playlist. The title is fetched only when the title
	 * view has been dropped by playTrack or onStop, and a position of -1 shows 0:00. While
	 * playing, progressUpdater is reposted one second out after removing any earlier post, so only
	 * one is pending.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setTimeText(TimeFormatter.format(seekPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.removeCallbacks(progressUpdater);
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
    	switch (item.getItemId()) {
    		// The shuffle items leave handled false, so ActionBarHelper and the superclass still
    		// see them.
    		case R.id.shuffle_mode_on: 
				setPlayOrder(PlaylistMode.SHUFFLE, null);
				break;
    		case R.id.shuffle_mode_off: 
				setPlayOrder(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
    		case R.id.repeat_mode_off: 
				// Repeat items count as handled only when a playlist exists.
				if (playlist != null) {
					handled= true;
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
    		case R.id.repeat_mode_single: 
				if (playlist != null) {
					handled= true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;
    		case R.id.repeat_mode_all: 
				if (playlist != null) {
					handled= true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
    		case R.id.goto_current_track: 
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				if (item.getItemId() == R.id.refresh) {
					// Saving the list position first lets refreshList restore it when the expanded
					// playlist arrives.
					savePlaybackState();
					expandPlaylist();
					handled = true;
				} else if (item.getItemId() == R.id.share) {
					Intent share = createShareIntent();
					startActivity(share);
					handled = true;
				}
				break;
		}
    		
    	// Unhandled items go to ActionBarHelper and then the superclass, stopping at the first
    	// that handles them.
    	return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the list position on every pause so a later refreshList can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);
		
		super.onPause();
		
		savePlaybackState();
		
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			// Each section is shown with its heading and divider line only when its text is
			// non-empty; otherwise all three are hidden. A missing title shows track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					    if (scrollView != null) {
						    // Posted so the saved scroll offset is applied after the description
						    // has been laid out.
						    scrollView.post(new TrackInfoScrollRestorer(this, scrollView));
					    }
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_WAIT) {
			AudioItem item = pendingItem;
			
			if (item != null) {
				// Live streams fetch HTML only for a uri other than lastHtml; a repeated uri goes
				// straight to fetchTrackInfo with empty stream info.
				if (item.getSource().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						HtmlCallback htmlCallback = new HtmlCallback(this, item);
						HtmlTask t = new HtmlTask(htmlCallback);
						trackInfoTask = t;
						t.execute(item.getUri());
					} else {
						fetchTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;
					MetadataCallback metadataCallback = new MetadataCallback(this, item);
					
				    // Assets are opened from the playlist folder, e.g. folder "music" and uri
				    // "a.mp3" give "music/a.mp3"; other items are read by uri with FileInfoTask.
				    if (item.isAsset()) {
				    	MetadataTask t = new MetadataTask(metadataCallback);
				    	trackInfoTask = t;
				    	try {
					    	String uri = item.getUri();
						    String folder = (playlist != null) ? playlist.getFolder() : null;
						    
						    String assetPath = uri;
						    if (folder != null && !"".equals(folder)) {
						        assetPath = folder + "/" + uri;
						    }
						    
		    				t.execute(getAssets().openFd(assetPath));
			    		} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorNotice(this, item));
							}
						}
				    } else {
						FileInfoTask t = new FileInfoTask(metadataCallback);
						trackInfoTask = t;
				        t.execute(item.getUri());
				    }
				}
			} else {
				// Without a pending item a notice is posted rather than shown here.
				if (handler != null) {
					handler.post(new NoItemNotice(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, follows the manager's last status: EXPANDED expands again, SAVED
	 * reloads with a one-day maxAge, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityHelper.onRestart();
			
			PlaylistStatus status = Radio90498_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept until onResume, which applies it to the list and clears it.
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		
		// pendingItem is saved only while a fetch is running, so onCreate can tell a fetch was
		// under way.
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(LAST_HTML, lastHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read only while the dialog is showing; otherwise no value is
		// written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		outState.putBoolean(PROGRESS_PENDING, progressPending);
		outState.putBoolean(REFRESH_PENDING, needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
		
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHelper.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		
		// BIND_AUTO_CREATE creates the audio service if needed; bindRequested keeps a second bind
		// from being requested before the connection reports back.
		if (!serviceBound && !bindRequested) {
			
			bindRequested = true;
			
			Intent intent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered once per start; onStop unregisters it and nulls
		// the field.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio90498$AudioServiceReceiver(Radio90498.this);
			if (audioReceiver != null) registerReceiver(audioReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio90498$SetRingtoneReceiver(Radio90498.this);
			if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio90498$PlaylistManagerReceiver(Radio90498.this);
			if (playlistReceiver != null) registerReceiver(playlistReceiver, playlistFilter);
		}
		
		// Does nothing until a service is connected.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Expandable playlists are saved on every stop unless the manager is already saving.
		if (playlistExpandable && !Radio90498_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Unbinds a pending request as well as an established binding and resets both flags, so
		// onStart binds afresh.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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
		
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(progressUpdater);
		}
		// Views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		// Also clears any remembered spinner request.
		hideRefreshProgress();
	    
		ActivityHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Keys for the instance state bundle, written in onSaveInstanceState and read in onCreate and
	 * onRestoreInstanceState.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo",
		GETTING_TRACK_INFO = "GettingTrackInfo",
		TRACK_INFO_TITLE = "TrackInfoTitle",
		TRACK_INFO_ALBUM = "TrackInfoAlbum",
		TRACK_INFO_ARTIST = "TrackInfoArtist",
		TRACK_INFO_YEAR = "TrackInfoYear",
		TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast",
		TRACK_INFO_DESCRIPTION = "TrackInfoDescription",
		TRACK_INFO_SCROLL = "TrackInfoScrollY",
		PROGRESS_PENDING = "StartProgressWhenActionReady",
		REFRESH_PENDING = "NeedRefreshAction",
		PLAYLIST_EXPANDABLE = "PlaylistIsExpandable",
		LAST_HTML = "LastBad7Html",
		STATUS_TEXT = "StatusText",
		LIST_STATE = "listState";

}
