/*
 * Shows an audio playlist as a list, plays its entries through a bound AudioService, and displays
 * the title, elapsed time and play or pause controls. onStart binds the service through
 * audioConnection and registers three receivers whose broadcasts update the shared fields
 * (audioService, playlist, statusText, seekBar) and the views; onStop undoes both. The playlist is
 * either built at once from array resources or, when expandable, loaded or expanded by
 * Radio90499_PlaylistManager, with results arriving through PlaylistManagerReceiver. List clicks
 * and context menu items map list positions to playlist indexes and send play, pause, stop,
 * download, share and sound-setting requests as service intents, while track info is fetched in
 * the background and shown in dialogs 2 and 3.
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

public class Radio90499 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Milliseconds between repostings of positionUpdater on the time view while the service is
	 * playing.
	 */
	private static final int POSITION_UPDATE_DELAY = 1000;
	private static boolean enabledFlag = true;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();

	/**
	 * Both onCreate and expandPlaylist prefix this with "Radio90499/", so the two build paths
	 * produce playlists of the same name.
	 */
	private static final String PLAYLIST_NAME = "radio_playlist_454834_497520_90499";
	/**
	 * Shared preferences file holding the playlist and repeat modes; list position and player
	 * state go to getPreferences instead.
	 */
	static final String PREFERENCES_NAME = "com.mivorio.dev497520.app454834.AudioActivity";
	private static final String PREFERENCES_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFERENCES_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * May be null; the download and delete menu actions then fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService cacheService;
	AudioService audioService;
	boolean serviceBound;
	/**
	 * True only when onCreate had no saved state; updateListAdapter clears it once it has checked
	 * for auto-play, so a recreated activity does not start playback again.
	 */
	boolean firstResume;
	Playlist playlist;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	SeekBar seekBar;
	/**
	 * Item whose track info is being fetched; saved as "GettingTrackInfo" so a recreated activity
	 * can resume the fetch, and cleared by postTrackMetadata.
	 */
	AudioItem pendingItem;
	/**
	 * Background info task currently running; onDestroy cancels it.
	 */
	Cancellable trackLoadTask;
	private RadioCacheSyncTask infoTask;
	CacheStore playlistTask;
	/**
	 * isStatusChanged compares a live stream URI against this value; it is saved and restored with
	 * the instance state under "LastBad7Html".
	 */
	volatile String lastHtml;
	/**
	 * Added to adapter positions to form playlist indexes in list clicks and context menus.
	 */
	private int listOffset;
	private boolean retainingConfig;
	private Parcelable listState;
	/**
	 * Records a progress request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean showProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the playlist comes from Radio90499_PlaylistManager rather than straight from
	 * resources; gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	TextView currentTimeView;
	boolean showingTrackInfo;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView titleView;
	/**
	 * Started when playback pauses; stopIndicatorAndShow stops it and makes the time view visible
	 * again.
	 */
	RepeatingTimer indicatorUpdater =
		new RepeatingTimer(new PositionListener(this));
	/**
	 * Posted on the time view by updateNowPlaying and removed in onStop.
	 */
	Runnable positionUpdater = new PositionUpdater(this);
	/**
	 * Color.WHITE means not yet resolved; onCreate then replaces it with
	 * ActionBarHelper.getThemeId.
	 */
	int accentColor = Color.WHITE;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with R.string.no_track, and it
	 * is saved as "StatusText".
	 */
	String statusText;
	
	private Toast toast = null;
	/**
	 * With bindingService this prevents a second bind while one is active or pending; onStop
	 * unbinds when either is set and clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindingService = false;
	/**
	 * These allow flags gate context menu entries both when the menu is built and when an item is
	 * handled, so clearing one hides and disables that action.
	 */
	private boolean allowRingtone = false;
	private boolean allowNotificationSound = false;
	private boolean allowAlarmSound = false;
	private boolean allowShare = true;
	private boolean showShareAction = false;
	private Radio90499$AudioServiceReceiver audioServiceReceiver;
	private Radio90499$SetRingtoneReceiver ringtoneReceiver;
	private Radio90499$PlaylistManagerReceiver playlistReceiver;
	private MenuItem refreshItem;
	private View trackInfoView;
	boolean blinkVisible = false;
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new AudioConnection90499(this);
	
	private ServiceConnection cacheConnection = new CacheConnection90499(this);

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the share text for one item, wrapped in R.string.listening_to. Example: title
	 * "Song", album "A", year "1999", no genre gives "Song (A, 1999)". URL items append their URI.
	 * An untitled item falls back to its URI; with none the result is "", not wrapped.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String album = item.getAlbum();
				String year = item.getYear();
				String genre = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				// The parenthesised part is added only when at least one field is non-empty; for
				// example title "Song" with album "A" and an empty year gives "Song (A)".
				if (hasAlbum || hasYear || hasGenre) {
					nowPlaying += " (";
					if (hasAlbum) {	
						nowPlaying += album;
						if (hasYear) nowPlaying += ", " + year;
						if (hasGenre) nowPlaying += ", " + genre;
					} else if (hasYear) { 
						nowPlaying += year;
						if (hasGenre) nowPlaying += ", " + genre;
					} else if (hasGenre) {
						nowPlaying += genre;
					}
					nowPlaying += ")";
				}
				// A URL item's URI follows after a single space, or stands alone if the title part
				// were empty.
				if (item.includeUriInShare()) {
					if (nowPlaying.length() > 0) nowPlaying += " ";
					nowPlaying += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlaying = item.getUri();
				} else {
					nowPlaying = "";
				}
			}
		}
		// Returned unwrapped when empty so that callers can detect it and substitute their own
		// fallback text.
		if (nowPlaying.length() == 0) {
			return "";
		}
		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and for ringtones that the device has a phone radio; the first
	 * failure shows a long toast and stops. Otherwise SetRingtoneService receives the item, the
	 * playlist folder and the sound type, and reports back through the RINGTONE_SET and ERROR
	 * broadcasts.
	 */
	private void setTrackAsSound(int listPosition, final int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
			if (playlist != null) {
				AudioItem firstTrack = null;
				if (playlist.isValidIndex(listPosition)) {
					firstTrack = playlist.getItem(listPosition);
				}
				if (firstTrack != null) {
					if (firstTrack.getSource().isLiveStream()) {
						Toast.makeText(Radio90499.this, 
							getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), 
							Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Radio90499.this, 
							R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent requestRingtoneIntent = new Intent(
							Radio90499.this, SetRingtoneService.class);
						requestRingtoneIntent.putExtra(
							"com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", firstTrack);
						requestRingtoneIntent.putExtra(
							"com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						requestRingtoneIntent.putExtra(
							"com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(requestRingtoneIntent);
					}
				} else {
					Toast.makeText(Radio90499.this, 
						R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio90499.this, 
					R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Radio90499.this, 
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), 
			Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist with the given MAX_AGE_MILLISECS; onCreate
	 * passes 0 when track info is pending or shown and one day otherwise. The result arrives as
	 * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.action.LOAD", null, 
			this, Radio90499_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90499_playlist.json");
		loadIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, then
	 * restores the scroll position that saveListPosition stored. Does nothing when listView is
	 * null.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90499);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Reads the same private preferences keys that saveListPosition writes; the defaults
			// of 0 scroll to the top.
			SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// on first start, play the first track if the service asks for it
			if (firstResume && playlist != null && audioService != null) {
				boolean isInList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.shouldAlwaysAutoPlay() || 
					(audioService.shouldAutoPlay() && !isInList)) {
					// playTrackAt reads the item through the list adapter, so the adapter must
					// already be set as above. Auto-play happens when the service always wants it,
					// or when it wants it and is not already playing this playlist.
					playTrackAt(0);
				}
				// Cleared only when both the playlist and the service exist, so the auto-play
				// check is retried on later calls until both are available.
				firstResume = false;
			}
		}
	}

	static boolean alwaysFalse() {
		return false;
	}

	static boolean alwaysTrue() {
		return true;
	}

	static boolean tracksNowPlayingText() {
		return true;
	}

	/**
	 * Always returns false; the receivers call it after playlist changes and ignore the result.
	 */
	static boolean needsListUpdate() {
		return false;
	}

	/**
	 * Clears the task and pending item before posting, so a state save after this point no longer
	 * stores "GettingTrackInfo".
	 */
	void postTrackMetadata(AudioItem item, final StreamInfo streamInfo) {
		trackLoadTask = null;
		pendingItem = null;
		// uiHandler is created with the activity, so MetadataUpdate runs on the main thread even
		// when this is called from another thread.
		if (uiHandler != null) uiHandler.post(new MetadataUpdate(this, item, streamInfo));
	}

	/**
	 * Fills the track info fields for a live stream item. An info object that is the
	 * StreamInfo.empty() instance, as onPrepareDialog passes when the stream status is unchanged,
	 * yields only the item title and no stream block; artist, album and year are always cleared so
	 * the dialog hides those sections.
	 */
	void setStreamTrackInfo(AudioItem item, StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With item title "Station" and song title "Tune" the title becomes "Station", two
			// line breaks, then "Tune".
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline depending on whether the status is non-zero, then
			// current and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					info.getCurrentListeners(), info.getUniqueListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, info.getBitrate()))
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
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * for that URI.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Selects the index in the activity playlist, hands the playlist to the service with
	 * auto-resume off, and starts the service's play action with TRACK_INDEX. If the service is
	 * not yet bound a bind is started; if it is connected the now-playing display is refreshed at
	 * once.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent playIntent = new Intent(audioService.getPlayAction(),
				null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", index);
			startService(playIntent);
			// Nulling titleView makes updateNowPlaying, which only sets the title while titleView
			// is null, refresh it for the new track.
			titleView = null;
			if (!serviceConnected && !bindingService) {
				bindingService = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else if (serviceConnected) {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException, and setTrackAsSound only passes these three.
	 */
	private String getSoundTypeName(int soundType) {
		String name = "";
		switch (soundType) {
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
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return name;
	}
	
	/**
	 * A missing TelephonyManager counts as having a radio, so only a device reporting
	 * PHONE_TYPE_NONE is refused the ringtone option.
	 */
	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager = 
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || 
			telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Looks the time view up lazily and caches it; if the layout has no such view the text is
	 * dropped.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Stores the first visible row and its top offset, the pair that setSelectionFromTop needs to
	 * restore the same scroll, plus the playlist's player state and current index.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// An empty list has no first child, so the offset defaults to 0.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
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
	 * Applies the mode to both the activity playlist and the service's playlist, which may be
	 * different objects, then persists it by name. The options menu passes null text, so only the
	 * shuffle indicator produces a toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		SharedPreferences settings = this.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREFERENCES_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The receivers apply this to every playlist the manager delivers, so repeat mode becomes OFF
	 * after each load or expansion.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Sets the mode on the service first and then on the activity playlist, persists it by name,
	 * and shows a toast only for non-empty text.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences settings = this.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREFERENCES_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * statusText is stored even when the view is missing, so the text still reaches
	 * onSaveInstanceState and the receivers' no_track checks.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(statusText);
		}
	}
	
	/**
	 * Runs only while the service plays this activity's playlist. With a current track it fills
	 * the title if it has not been set since titleView was last nulled, shows the position or 0:00
	 * when the position is -1, and while playing schedules one position update; it always ends by
	 * syncing the play and pause buttons.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingFromPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				// Removing the pending callback before posting keeps at most one position update
				// queued however often this runs.
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.removeCallbacks(positionUpdater);
					currentTimeView.postDelayed(positionUpdater, POSITION_UPDATE_DELAY);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	void startIndicator() {
		if (indicatorUpdater != null) {
			indicatorUpdater.start();
		}
	}
	
	/**
	 * Both steps are skipped while currentTimeView is still null, in which case the timer is not
	 * stopped.
	 */
	void stopIndicatorAndShow() {
		if (indicatorUpdater != null && currentTimeView != null) {
			indicatorUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The activity playlist's mode wins, then the service's, and SEQUENTIAL is used when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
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
	 * Most service interaction in this class is gated on this check, which needs the service, a
	 * playlist, and the service's playlist being the same playlist.
	 */
	final boolean isPlayingFromPlaylist() {
		return 
		audioService != null && 
		playlist != null && 
		playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * With a current service track the text is its now-playing title wrapped in listening_to,
	 * unless it is the no_track text, plus the item's URI when the item asks for it. Without one,
	 * the playlist's current item is formatted by buildNowPlayingText. If both give nothing, the
	 * app title wrapped in listening_to is shared.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			// When the title is the no_track text but the item includes its URI, the shared text
			// is the bare URI without the wrapper.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.includeUriInShare()) {
					if (nowPlaying.length() > 0) nowPlaying += " ";
					nowPlaying += currentItem.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColor));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * The playlist travels through the manager's static holder rather than the intent, so it is
	 * set before the service is started.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.action.SAVE", null,
			this, Radio90499_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90499_playlist.json");
		Radio90499_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	/**
	 * If the refresh item does not exist yet, showProgress records the request so
	 * onCreateOptionsMenu can replay it.
	 */
	private void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgress = false;
		} else {
			showProgress = true;
		}
	}

	final void updatePlayButtons(boolean isPlaying) {
		// Playing only counts when it is this playlist, so the play button stays visible while the
		// service plays another one; play and pause are always shown opposite each other.
		isPlaying = isPlaying && isPlayingFromPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Reuses one Toast, so rapid mode toggles replace its text instead of queueing separate
	 * toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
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
	 * Play, pause and stop are forwarded to the service and do nothing without it. Previous and
	 * next go to the service when it plays this playlist, otherwise they only move the local
	 * current index and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int vid = v.getId();
			if (vid == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
					// Without a playlist the service is asked to play index 0.
					playIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", playlist!=null?playlist.getCurrentIndex():0);
					playIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (vid == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (vid == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
					startService(stopIntent);
				}
            } else if (vid == R.id.prev) {
                if (isPlayingFromPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(),
                        null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio90499.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (vid ==  R.id.next) {
                if (isPlayingFromPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(),
                        null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio90499.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (vid == R.id.indicator_shuffle_box) {
				// The shuffle indicator toggles between SEQUENTIAL and SHUFFLE; the repeat
				// indicator below cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (vid == R.id.indicator_repeat_box) {
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : defaultRepeatMode();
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
	 * Each item's id is the list position stored by onCreateContextMenu and its group id selects
	 * the action; any handled group returns true, and unknown groups or id -1 go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int menuIndex = item.getItemId();
		if (menuIndex != -1) {
			// For example list position 3 with listOffset 0 gives playlist index 3.
			menuIndex = listOffset + menuIndex; 
			switch (item.getGroupId()) {
				case 1 : // ringtone
					if (allowRingtone) {
						setTrackAsSound(menuIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2 : // notification sound
					if (allowNotificationSound) {
						setTrackAsSound(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3 : // alarm sound
					if (allowAlarmSound) {
						setTrackAsSound(menuIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4 : // share
					if (allowShare) {
						String nowPlaying = "";
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(menuIndex);
							if (currentItem != null) {
								nowPlaying = buildNowPlayingText(currentItem);
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio90499.this, accentColor));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							} else {
								Toast.makeText(Radio90499.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(Radio90499.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6 : // track info
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(menuIndex);
						if (currentItem != null) {
							currentItem.getSource().isLiveStream();
							pendingItem = currentItem;
							// Dialog 3 is the progress dialog; its onPrepareDialog starts the info
							// fetch for pendingItem.
							showDialog(3);
						}
					}
					break;
				case 11 : // download & play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(menuIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							// With a bound cache service the download starts directly; otherwise
							// AudioCacheService gets a DOWNLOAD intent. Groups 11 and 12 differ
							// only in the auto-play flag.
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
								break;
							}
							Intent downloadIntent = new Intent(
								"com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
					break;
				case 12 : // download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(menuIndex);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
								break;
							}
							Intent downloadIntent = new Intent(
								"com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
					break;
				case 13 : // cancel download
					if (playlist != null && cacheService != null) {
						AudioItem currentItem = playlist.getItem(menuIndex);
						if (currentItem != null) {
							cacheService.cancelDownload(currentItem.getUri());
						}
					}
					break;
				case 14 :
					playTrackAt(menuIndex);
					break;
				case 15 :
					playTrackAt(menuIndex);
					break;
				case 16 :
					// Pause (16) and stop (17) act only when the row is the current track of the
					// playlist the service is playing.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(
						audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case 17 :
					if (audioService != null && playlist != null && playlist.isSamePlaylist(
						audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
						startService(stopIntent);
					}
					break;
				case 18 :
					// Resets the stored count for the row's item key to 0; if the row is the
					// service's current track, playback is stopped first. The list is redrawn only
					// when something changed.
					boolean playlistUpdated = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(
							audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.stopPlayback();
							if (cacheService != null) {
								cacheService.putCount(playlist.getItemKey(menuIndex), 0);
							}
							playlistUpdated = true;
						} else {
							if (cacheService != null) {
								cacheService.putCount(playlist.getItemKey(menuIndex), 0);
								playlistUpdated = true;
							}
						}
						if (playlistUpdated) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19 : // delete downloaded file
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(menuIndex);
						if (currentItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(currentItem.getUri());
								break;
							}
							Intent deleteIntent = new Intent(
								"com.mivorio.dev497520.app454834.AudioCache.action.DELETE", 
								null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", currentItem.getUri());
							startService(deleteIntent);
						}
					}
					break;
				default :
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			// An item id of -1 carries no list position, so the superclass handles it.
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the radio controls into the stub; if inflation yields no view the stub is
		// hidden instead.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls); 
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(-1);
			View controlsView = viewStub.inflate();
			if (controlsView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor may throw IllegalArgumentException; the title then keeps its
						// default color.
						trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// ignore
					}
				}
			}
		}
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

		// Resolved only once; a later onCreate on the same instance keeps the earlier value.
		if (accentColor == Color.WHITE) {
			accentColor = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, actionBarHelper.lookup(Radio90499.this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, accentColor);
		}
		final ListView listView = getListView();
		registerForContextMenu(listView);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}
		// Set when the restored state holds a pending info item; it then forces the playlist load
		// below to use a max age of 0.
		boolean haveInfoFromIntent = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String restoreMessage = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) haveInfoFromIntent = true;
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
			showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// True only on a fresh start, so updateListAdapter's auto-play cannot run again after
		// recreation.
		firstResume = savedInstanceState == null;
		// If the manager is idle, an expandable playlist is loaded in the background, with the
		// result coming through PlaylistManagerReceiver, and any other playlist is built at once
		// from the four arrays and shown. If the manager is busy, only the flags are set, and the
		// spinner is shown while it is expanding.
		if (!Radio90499_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
				R.array.Radio90499_track_types, R.array.Radio90499_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || haveInfoFromIntent ? 0 : 
					DateUtils.DAY_IN_MILLIS);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this).setName("Radio90499/" + PLAYLIST_NAME).setResources(this, 
					R.array.Radio90499_track_files,
					R.array.Radio90499_track_titles,
					R.array.Radio90499_track_descriptions, 
					R.array.Radio90499_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName());
				playlist = expander.build();
				updateListAdapter(listView);
			}
		} else {
			// After recreation these flags come from the saved state instead.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio90499_track_types, R.array.Radio90499_track_files);
			}
			if (Radio90499_PlaylistManager.isExpanding(this))
				showProgressIndicator();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
		ActivityHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ViewHelper.setup(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();			
		}
	}
	
	/**
	 * Each item stores the list position as its id, which onContextItemSelected offsets again by
	 * listOffset; the header shows the item title, and the track info entry is added only for an
	 * existing item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int menuIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(menuIndex)) {
			AudioItem item = playlist.getItem(menuIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// track info
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone also needs a phone radio, matching the check setTrackAsSound makes when the
			// item is handled.
			if (allowRingtone && hasPhoneRadio()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (allowNotificationSound) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (allowAlarmSound) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (allowShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Ids: 0 is the about dialog, 2 the track info dialog and 3 the progress dialog shown while
	 * info loads; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0 : // about
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2 : { // track info
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll position.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new RadioDialogClickListener(this))
					.setOnCancelListener(new RadioDismissFlagListener(this))
					.create();
				break;
			}
			case 3 : { // getting track info
				ProgressDialog infoDialog = new ProgressDialog(this);
				dialog = infoDialog;
				infoDialog.setMessage(getString(R.string.getting_track_info));
				infoDialog.setIndeterminate(true);
				infoDialog.setOnCancelListener(new RadioTaskCancelListener(this));
				break;
			}
            default:
            	dialog = super.onCreateDialog(id);
            	break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// showShareAction starts false, so by default the share item is removed from the menu.
		if (showShareAction) {
			MenuItem selectAction = menu.findItem(R.id.share);
			if (selectAction != null) {
				ShareActionProvider provider = 
					(ShareActionProvider)selectAction.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists, and a progress request made
		// before the menu existed is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (showProgress) {
				showProgressIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the running info task, stops the indicator timer, drops the service reference and
	 * releases the background drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (trackLoadTask != null) {
			trackLoadTask.cancel(true);
			trackLoadTask = null;
		}
		pendingItem = null;
		indicatorUpdater.stop();
		this.audioService = null;

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		// Negative indexes are ignored; any other goes to playTrackAt.
		if (index >= 0) playTrackAt(index);
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Items that leave result false are offered to ActionBarHelper.handleOptionsItem and then to
	 * the superclass; the shuffle items always do this, and the repeat items do so when there is
	 * no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.stop :
				if (this.audioService != null) {
					Intent stopIntent = new Intent(
						this.audioService.getStopAction(),
						null, this, this.audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.refresh :
				saveListPosition();
				expandPlaylist();
				break;
			case R.id.share :
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				break;
			case R.id.shuffle_mode_on :
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				result = false;
				break;
			case R.id.shuffle_mode_off :
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				result = false;
				break;
			case R.id.repeat_mode_off :
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					result = false;
				}
				break;
			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					result = false;
				}
				break;
			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					result = false;
				}
				break;
			case R.id.goto_current_track :
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}
				Toast.makeText(Radio90499.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default :
				result = false;
				break;
		}
		if (!result) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				result = true;
			}
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);
		super.onPause();
		saveListPosition();
		// Reset on every pause; onRetainNonConfigurationInstance sets it again during a
		// configuration change.
		retainingConfig = false;
	}
	
	/**
	 * Builds an empty playlist with the shared name and current modes, places it in the manager's
	 * static holder and asks the manager to fill it from the four array resources and save it. The
	 * result arrives as PLAYLIST_EXPANDED or ERROR, and the spinner shows until then. If the build
	 * returns null, a toast appears and the list keeps the existing playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
			"com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio90499_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setName("Radio90499/" + PLAYLIST_NAME).setSource(
			PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio90499_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90499_track_files);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90499_track_titles);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90499_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90499_track_types);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90499_playlist.json");
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Dialog 2 fills each section from the trackInfo fields and hides a section's heading,
	 * underline and text when its value is null or empty. Dialog 3 starts the info fetch for
	 * pendingItem, or posts a no-track notice when there is none.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					// An empty title shows track_has_no_title rather than hiding the section.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistHeadingUnderline = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistHeadingUnderline != null) {
						artistHeadingUnderline.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistHeadingUnderline != null) {
						artistHeadingUnderline.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumHeadingUnderline = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumHeadingUnderline != null) {
						albumHeadingUnderline.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumHeadingUnderline != null) {
						albumHeadingUnderline.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearHeadingUnderline = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearHeadingUnderline != null) {
						yearHeadingUnderline.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearHeadingUnderline != null) {
						yearHeadingUnderline.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				
				View shoutCastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutCastHeadingUnderline = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutCastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutCastHeading != null) {
						shoutCastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutCastHeadingUnderline != null) {
						shoutCastHeadingUnderline.setVisibility(View.VISIBLE);
					}
					if (shoutCastView != null) {
						shoutCastView.setText(trackInfoShoutcast);
						shoutCastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutCastHeading != null) {
						shoutCastHeading.setVisibility(View.GONE);
					}
					if (shoutCastHeadingUnderline != null) {
						shoutCastHeadingUnderline.setVisibility(View.GONE);
					}
					if (shoutCastView != null) {
						shoutCastView.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionHeadingUnderline = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionHeadingUnderline != null) {
						descriptionHeadingUnderline.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after the pending layout of the newly set
							// description.
							scrollView.post(new RadioScrollTargetRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionHeadingUnderline != null) {
						descriptionHeadingUnderline.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem currentItem = pendingItem;
			if (currentItem != null) {
				if (currentItem.getSource().isLiveStream()) {
					// A live stream is fetched only when its URI differs from lastHtml; otherwise
					// the metadata is posted at once with StreamInfo.empty().
					if (isStatusChanged(currentItem.getUri())) {
						pendingItem = currentItem;
						HtmlTask task =
							new HtmlTask(new RemoteInfoCallback(this, currentItem));
						trackLoadTask = task;
						task.execute(currentItem.getUri());
					} else {
						postTrackMetadata(currentItem, StreamInfo.empty());
					}
				} else {
					pendingItem = currentItem;
					InfoCallback callback = new InfoCallback(this, currentItem);
					// Assets are opened from the app's assets, and other items are read by URI
					// with FileInfoTask.
					if (currentItem.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackLoadTask = task;
						try {
							String uri = currentItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// With folder "music" and URI "a.mp3" the path is "music/a.mp3"; a
							// null or empty folder leaves the URI unchanged.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(getAssets().openFd(path));
						} catch (IOException ex) {
							// On failure the task and pending item are cleared before the error
							// notice is posted, matching what postTrackMetadata does on success.
							ex.printStackTrace();
							trackLoadTask = null;
							pendingItem = null;
							if (uiHandler != null) uiHandler.post(new ErrorNotifier(this, currentItem));
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						trackLoadTask = task;
						task.execute(currentItem.getUri());
					}
				}
			} else {
				// Posted rather than run directly, so the notice appears after this dialog
				// preparation finishes.
				if (uiHandler != null) uiHandler.post(new NoTrackNotifier(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {			
		return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * Only expandable playlists are refreshed: an EXPANDED status starts a new expansion, SAVED
     * reloads with a one-day max age, and any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
		if (playlistExpandable) {
	    	ActivityHelper.onRestart();
			PlaylistStatus status = Radio90499_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
    }

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume applies it once and clears it.
		listState = state.getParcelable("listState");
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
	
	/**
	 * Marks that a configuration change is retaining state; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

    	// The keys written here mirror the ones read back in onCreate and onRestoreInstanceState.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll position is saved only while track info is showing; otherwise the last
		// value is not written.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
				if (trackInfoScrollView != null) {
					trackInfoScrollY = trackInfoScrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", showProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
    
	/**
	 * Binds the service unless a bind is active or pending, registers each receiver once, then
	 * refreshes the now-playing display in case the service is already connected. onStop reverses
	 * each step.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), accentColor);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceConnected && !bindingService) {
			bindingService = true;
			Intent startIntent =
				new Intent("com.mivorio.dev497520.app454834.audio.action.START", null, Radio90499.this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioConnection,
				Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created only when its field is null; onStop nulls the fields, so every
		// start registers exactly one instance of each.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceIntent = new IntentFilter(
				"com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
			audioServiceIntent
				.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntent
				.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
			audioServiceIntent.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
			audioServiceIntent.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
			audioServiceIntent.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio90499$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceIntent);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneIntent = new IntentFilter(
				"com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
			ringtoneIntent.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
			ringtoneIntent.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio90499$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneIntent);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter plManagerIntent = new IntentFilter(
				"com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.broadcast.PLAYLIST_LOADED");
			plManagerIntent.addAction("com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			plManagerIntent.addAction("com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.broadcast.PLAYLIST_SAVED");
			plManagerIntent.addAction("com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			plManagerIntent.addAction("com.mivorio.dev497520.app454834.Radio90499.PlaylistManager.broadcast.ERROR");
			plManagerIntent.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio90499$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, plManagerIntent);
			}
		}
		
		updateNowPlaying();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * info task, unbinds, unregisters all three receivers and stops position updates. Broadcasts
	 * sent while stopped are missed, and onStart's updateNowPlaying catches up.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Radio90499_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// Unbinds when connected or when a bind is pending.
		if (serviceConnected || bindingService) {
			// unbindService also covers a bind still pending, because bindService registered the
			// connection as soon as it was called.
			unbindService(audioConnection);
			serviceConnected = false;
			bindingService = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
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
			currentTimeView.removeCallbacks(positionUpdater);
		}
		// Nulled so the title and seek bar are looked up again after restart; currentTimeView
		// stays cached.
		titleView = null;
		seekBar = null;
		// Also clears the pending progress flag, so a menu created later does not show the
		// spinner.
		hideProgressIndicator();
		
		ActivityHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
	
	final void hideProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		showProgress = false;
	}
	
    /**
     * True only for a non-null string that differs from lastHtml; null always gives false.
     */
    boolean isStatusChanged(String statusText) {
    	return statusText != null && !(statusText.equals(lastHtml));
    }

	/**
	 * Hands newPlaylist to the service while keeping the service's current track selected. If the
	 * service holds a different playlist object that is not the same playlist, nothing is handed
	 * over. A service with no playlist receives the new one with no index or state copied.
	 */
	final void syncPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's playlist object, no index mapping
				// is needed and only the playback state is copied.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// keep the track the service is on selected in the new playlist
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if its item matches the service's current
					// item; otherwise the item is looked up in the new playlist, first by equality
					// and then by URI. For example, with the item's URI at position 5 of the new
					// playlist, index 5 is selected.
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index not found stays at -1 and fails this check, leaving the new
					// playlist's own selection unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Looks the seek bar up again after onStop cleared it, then sets progress and time text to
	 * their zero values.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
}
