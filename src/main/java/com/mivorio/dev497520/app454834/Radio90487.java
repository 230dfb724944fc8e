/*
 * A list screen for one fixed radio playlist: it binds to AudioService, shows the playlist in a
 * ListView and drives playback from buttons, list clicks, the options menu and a context menu.
 * onStart binds the service and registers three receivers that call back into package-visible
 * methods such as updatePlayButtons, setTrackTitle and updatePlaybackUi; onStop unbinds and
 * unregisters them. The playlist is either built at once from resource arrays or, when expandable,
 * loaded or expanded by Radio90487_PlaylistManager, whose broadcasts pass it back through a static
 * current-playlist slot. Track info is fetched by background tasks started in onPrepareDialog and
 * handed back to the UI thread through postTrackInfo.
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

public class Radio90487 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * These are keys for the instance-state bundle. LIST_INDEX_KEY, LIST_TOP_KEY, PLAYER_STATE_KEY
	 * and CURRENT_TRACK_KEY name entries in the activity's private preferences, written by
	 * saveListState.
	 */
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String CURRENT_TRACK_KEY = "currentTrack";
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
	private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

	/**
	 * The same file name goes with the load, expand and save requests, so all three work on one
	 * stored playlist.
	 */
	private static final String PLAYLIST_FILE_NAME = "Radio90487_playlist.json";

	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

	private static boolean enabledByDefault = true;

	/**
	 * A value of -1 means the theme is not resolved yet; onCreate fills it from
	 * ActionBarHelper.getThemeId only in that case.
	 */
	int themeId = -1;

	private static final String TITLE_TEXT_COLOR = "#bebebe";
	private static final int FROSTING_COLOR = 0x7F333333;

	private static final String THIS_ACTIVITY_COVER_KEY = "list";

	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * This holds the last text passed to setTrackTitle, even when no title view exists. The
	 * receivers compare it with the no_track string to decide whether to blank the title, and it
	 * is saved and restored across recreation.
	 */
	String statusText;
	private Toast toast = null;

	/**
	 * This is set to null in onDestroy, and most playback paths test it for null before use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	private Radio90487$AudioServiceReceiver audioReceiver;
	private Radio90487$SetRingtoneReceiver ringtoneReceiver;
	private Radio90487$PlaylistManagerReceiver playlistReceiver;
	/**
	 * serviceConnected and serviceBinding guard against binding twice. onStart and playTrack bind
	 * only when both are false, and onStop unbinds when either is true and then clears both.
	 */
	boolean connected;
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = false;

	boolean listReady = false;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	private ImageView background;
	private TextView titleText;
	SeekBar seekBar;
	TextView timeText;
	private final Handler handler = new Handler();
	private SyncCacheTask syncTask;
	/**
	 * This is true only when the activity starts without saved state. updateList uses it to decide
	 * autoplay once and then clears it.
	 */
	boolean firstLoad;
	private Parcelable listState;
	/**
	 * This is added to adapter positions to get playlist indexes in the list click and
	 * context-menu handlers. For example, list row 3 with an offset of 0 is playlist index 3.
	 */
	private int listOffset;

	CacheStore pendingRequest;

	/**
	 * Set in onCreate from Playlist.isExpandable and kept in the bundle. It decides whether the
	 * playlist comes from the manager, is saved in onStop and is reloaded in onRestart.
	 */
	private boolean playlistExpandable;

	private int displayRotation = -1;

	// Context menu groups
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION = 2;
	private static final int GROUP_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;

	/**
	 * onContextItemSelected handles groups 11 to 19, but onCreateContextMenu adds items only for
	 * track info, ringtone, notification, alarm and share.
	 */
	private static final int GROUP_PLAY_AFTER_CACHING = 11;
	private static final int GROUP_CACHE = 12;
	private static final int GROUP_DELETE = 13;

	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_NEXT = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_RESET = 18;
	private static final int GROUP_REMOVE = 19;

	private ServiceConnection audioConnection = new Radio90487AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio90487CacheServiceConnection(this);

	/**
	 * updatePlaybackUi posts progressRunnable on timeText one second ahead; onStop removes it and
	 * onDestroy stops the timer.
	 */
	RepeatingTimer progressTimer = new RepeatingTimer(new ProgressTickListener(this));
	Runnable progressRunnable = new Radio90487ProgressRunnable(this);

	Playlist playlist;
	/**
	 * When true, onCreateOptionsMenu keeps the refresh item and stores it in refreshItem so the
	 * spinner can be shown on it; otherwise the item is removed.
	 */
	private boolean needRefreshAction;

	/**
	 * Creates the adapter on the first call and afterwards only swaps the playlist into it, so
	 * scroll state and the adapter object survive reloads. It then restores the scroll position
	 * stored by saveListState, and on a first load with the service bound it may autoplay track 0.
	 */
	void updateList(ListView listView)
	{
		if (listView != null) {
			if (getListAdapter() == null) {
				final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90487);
				setListAdapter(adapter);
			}
			else {
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// The defaults of 0 and 0 scroll to the top when nothing has been saved yet.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt(LIST_INDEX_KEY, 0);
				final int top = prefs.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(index, top);
			}

			// firstLoad is cleared only when both playlist and service exist, so a call made
			// before binding leaves the autoplay check for a later call. Autoplay happens when the
			// service always autoplays, or when it autoplays and holds a different playlist.
			if (firstLoad && playlist != null && audioService != null) {
				final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.shouldAlwaysAutoPlay() || (audioService.shouldAutoPlay() && !samePlaylist)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();

	private View trackInfoView;
	/**
	 * These fields hold the track info dialog's text. They are saved in the bundle so a recreated
	 * activity can show the dialog again, and onPrepareDialog fills the views only while
	 * showingTrackInfo is set.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoTitle;
	String trackInfoYear;
	/**
	 * This is the running track-info task. onDestroy cancels it and postTrackInfo clears it.
	 */
	Cancellable currentTask;
	/**
	 * This is the item whose info is being fetched. onSaveInstanceState stores it, and onCreate
	 * then forces a playlist reload with a zero max age.
	 */
	AudioItem pendingItem;
	/**
	 * Declared volatile, so a write made on another thread is visible when isNewHtml reads it on
	 * the UI thread.
	 */
	volatile String lastHtml;

	/**
	 * Clears the task and the pending item before posting, so a save that happens before the
	 * runnable runs does not store an already finished request. TrackInfoReadyRunnable then runs
	 * on the handler's thread.
	 */
	void postTrackInfo(AudioItem item, StreamInfo streamInfo)
	{
		currentTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackInfoReadyRunnable(this, item, streamInfo));
		}
	}

	// Fills the track info dialog fields from an item and the stream metadata fetched for it.
	void setTrackInfo(AudioItem item, StreamInfo streamInfo)
	{
		// The check uses ==, so only the instance returned by StreamInfo.empty() counts as missing
		// metadata.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			// For example, item "Jazz FM" with song "Tune" gives "Jazz FM", two line separators,
			// then "Tune".
			if (streamInfo.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online. Each listener and bitrate figure is placed into
			// its string resource, one line each.
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(),
							streamInfo.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, streamInfo.getBitrate()))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so onPrepareDialog hides those three
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, which may be the same
	 * object, then stores it under PLAYLIST_MODE in the AudioActivity preferences. The menu paths
	 * pass null for the message, so only the shuffle indicator shows a toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String userMessage)
	{
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		final Playlist p = audioService != null ? audioService.getPlaylist() : null;
		if (p != null) {
			p.setPlaylistMode(playlistMode);
		}
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (userMessage != null && userMessage.length() > 0) {
			showToast(userMessage);
		}
	}

	/**
	 * Sets the repeat mode through the service and on the local playlist, then stores it under
	 * REPEAT_MODE in the same preferences file; a null or empty message shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String userMessage)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (userMessage != null && userMessage.length() > 0) {
			showToast(userMessage);
		}
	}

	/**
	 * Pause is shown only when heard is true and this screen's playlist is the one the service
	 * holds. For example, updatePlayButtons(true) while the service plays another playlist still
	 * shows play. The stop button is not touched.
	 */
	void updatePlayButtons(boolean heard)
	{
		boolean isPlaying = heard && isPlayingPlaylist();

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
	 * This is true only when the cache service is bound, the uri is non-empty and a file exists at
	 * the path the cache service maps it to. A cached file reads as false while the service is
	 * unbound.
	 */
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * A null html never counts as new; while lastHtml is null, any non-null value does.
	 */
	boolean isNewHtml(String html)
	{
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Sets the index before reading the item. The item comes from the list adapter, so the adapter
	 * must already be set. Nothing starts while audioService is null. Otherwise the playlist goes
	 * to the service, auto-resume is turned off and a play intent carries TRACK_INDEX.
	 */
	void playTrack(int index)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final AudioItem playlistItem = (AudioItem)getListAdapter().getItem(index);
		if (playlistItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoResume(false);
				final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", index);
				startService(intent);
				// Dropping the title view makes the next updatePlaybackUi look it up again and
				// reload the title from the service.
				titleText = null;
				// Binds only when neither bound nor binding; when already connected, the UI is
				// refreshed at once instead.
				if (!serviceConnected && !serviceBinding) {
					serviceBinding = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				}
				else if (serviceConnected) {
					updatePlaybackUi();
				}
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the service's current track selected if it is still there.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this very object, no index transfer is needed. A
				// different object for a different playlist makes the method return without
				// touching the service.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it still points at the service's
					// current item. Otherwise the item is looked up in the new playlist, first as
					// an item and then by uri. For example, if the current track moved from 2 to
					// 5, indexOf gives 5.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						final AudioItem servicePlaylistItem = audioService.getCurrentItem();
						if (servicePlaylistItem != null) {
							trackIndex = newPlaylist.indexOf(servicePlaylistItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(servicePlaylistItem.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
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
	 * Reuses a single Toast, so a new message replaces the text of the shown one instead of
	 * queueing another toast.
	 */
	private void showToast(String text)
	{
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

	/**
	 * Only the three RingtoneManager types have names; any other value throws, and every caller
	 * here passes one of the three.
	 */
	private String ringtoneTypeName(int type)
	{
		String name = null;
		switch (type) {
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
	 * Checks in order: external storage mounted, a playlist present, a valid item, not a live
	 * stream, and a phone present for the ringtone type. Each failure shows a long toast. When all
	 * pass, SetRingtoneService gets the item, the playlist folder and the type.
	 */
	private void setRingtone(int position, int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							final Intent service = new Intent(this, SetRingtoneService.class);
							service.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", audioItem);
							service.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
							service.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", type);
							startService(service);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * onCreate passes 0 when restoring track info, and 86400000 ms (24 hours) otherwise, as
	 * onRestart does.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		final Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.action.LOAD", null, this,
				Radio90487_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Builds a playlist shell, stores it as the manager's current playlist, then asks the manager
	 * to fill it from the four resource arrays and save the result. The spinner it shows is
	 * cleared by the EXPANDED or ERROR_EXPANDING broadcast. If build returns null, a toast is
	 * shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist()
	{
		final Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Radio90487_PlaylistManager.class);
		final Playlist p = new PlaylistExpander(this)
				.setName("Radio90487/radio_playlist_454834_497520_90487")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (p != null) {
			Radio90487_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90487_track_files);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90487_track_titles);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90487_track_descriptions);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90487_track_types);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText is stored even when no title view is found, so the text is still saved and
	 * restored.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (titleText == null) {
			titleText = (TextView)findViewById(R.id.track_title);
		}
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/**
	 * The local playlist's mode comes first, then the service's, and SEQUENTIAL when neither
	 * exists. For example, with no playlist loaded and the service bound, the service's mode is
	 * used.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				}
				else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset; an empty list gives a top of 0. For
	 * example, row 4 scrolled 12 px up is stored as index 4 and top -12, and updateList restores
	 * it.
	 */
	private void saveListState()
	{
		final int firstVisiblePosition = getListView().getFirstVisiblePosition();
		final View firstListItem = getListView().getChildAt(0);
		final int top = firstListItem == null ? 0 : firstListItem.getTop();

		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_KEY, firstVisiblePosition);
				editor.putInt(LIST_TOP_KEY, top);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * This is false when either the service or the playlist is missing.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The timer is stopped only when the time view is already known; if timeText is null, the
	 * timer keeps running.
	 */
	void stopProgressTimer()
	{
		if (progressTimer != null && timeText != null) {
			progressTimer.stop();
			timeText.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTimer()
	{
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	void resetProgress()
	{
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasPhone()
	{
		final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Example: title "Song", album "A", artist "B", date "D" gives "Song (A, B, D)". Only present
	 * parts appear, e.g. "Song (B)". The uri follows after a space when includeUriInShare. An
	 * untitled item uses its uri alone, or an empty string. A non-empty result is wrapped in
	 * listening_to; an empty one is returned as it is.
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		String nowPlaying = "";
		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				final String metaAlbum = audioItem.getAlbum();
				final boolean hasAlbum = metaAlbum != null && metaAlbum.length() > 0;
				final String metaArtist = audioItem.getArtist();
				final boolean hasArtist = metaArtist != null && metaArtist.length() > 0;
				final String metaDate = audioItem.getYear();
				final boolean hasDate = metaDate != null && metaDate.length() > 0;
				if (hasAlbum || hasArtist || hasDate) {
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += metaAlbum;
						if (hasArtist) {
							nowPlaying += ", " + metaArtist;
						}
						if (hasDate) {
							nowPlaying += ", " + metaDate;
						}
					}
					else if (hasArtist) {
						nowPlaying += metaArtist;
						if (hasDate) {
							nowPlaying += ", " + metaDate;
						}
					}
					else if (hasDate) {
						nowPlaying += metaDate;
					}
					nowPlaying += ")";
				}
				if (audioItem.includeUriInShare()) {
					nowPlaying += (nowPlaying.length() > 0 ? " " : "") + audioItem.getUri();
				}
			}
			else {
				nowPlaying = audioItem.getUri() != null && audioItem.getUri().length() > 0 ? audioItem.getUri() : "";
			}
		}
		if (nowPlaying.length() == 0) {
			return "";
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * The text comes from the service's current track first: a no_track title counts as empty, and
	 * the uri is appended when includeUriInShare. Otherwise it comes from the local playlist's
	 * current item through buildNowPlayingText. If still empty, listening_to is filled with the
	 * action bar title.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title == null || title.length() == 0 || title.equals(getString(R.string.no_track))) {
				title = "";
			}
			text = title != null && title.length() > 0 ? getString(R.string.listening_to, title) : "";
			final AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.includeUriInShare()) {
				text += (text.length() > 0 ? " " : "") + audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		final Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, text);

		return result;
	}

	private MenuItem refreshItem;
	private boolean progressPending;

	/**
	 * When the refresh item does not exist yet, only progressPending is set; onCreateOptionsMenu
	 * then shows the spinner once the item is created.
	 */
	private void showProgress()
	{
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideProgress()
	{
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityHelper.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// Play hands the playlist to the service and starts at its current index, or at 0 when
		// there is no playlist. Prev and next go to the service only when it plays this playlist;
		// otherwise they move the local index and redraw the rows. Repeat cycles OFF, ONE_TRACK,
		// ALL_TRACKS, then OFF again.
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);

					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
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
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem)
	{
		boolean handled;
		// The item id carries the list position set in onCreateContextMenu, and listOffset turns
		// it into a playlist index. An id of -1 goes straight to super, and unknown groups return
		// super's result.
		int menuPosition = menuItem.getItemId();
		if (menuPosition != -1) {
			menuPosition += listOffset;
			final int groupId = menuItem.getGroupId();
			switch (groupId) {
				case GROUP_DELETE:
					// When the cache service is bound, calls go to it directly; otherwise the
					// remove and cache paths start AudioCacheService with an intent carrying the
					// uri.
					if (playlist != null && cacheService != null) {
						final AudioItem playlistItem = playlist.getItem(menuPosition);
						if (playlistItem != null) {
							cacheService.cancelDownload(playlistItem.getUri());
						}
					}
					break;
				case GROUP_REMOVE:
					if (playlist != null) {
						final AudioItem playlistItem = playlist.getItem(menuPosition);
						if (playlistItem != null) {
							if (cacheService != null) {
								cacheService.deleteItem(playlistItem.getUri());
							}
							else {
								final Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", playlistItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				case GROUP_CACHE:
					if (playlist != null) {
						final AudioItem playlistItem = playlist.getItem(menuPosition);
						// Only cacheable items that are not live streams are downloaded; the two
						// cache groups differ only in the autoplay flag.
						if (playlistItem != null && playlistItem.isCacheable() && !playlistItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(playlistItem.getUri(), false, /* autoplay */false);
							}
							else {
								final Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", playlistItem.getUri());
								intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case GROUP_PLAY_AFTER_CACHING:
					if (playlist != null) {
						final AudioItem playlistItem = playlist.getItem(menuPosition);
						if (playlistItem != null && playlistItem.isCacheable() && !playlistItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(playlistItem.getUri(), false, /* autoplay */true);
							}
							else {
								final Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", playlistItem.getUri());
								intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case GROUP_RINGTONE:
					if (ringtoneEnabled) {
						setRingtone(menuPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case GROUP_NOTIFICATION:
					if (notificationEnabled) {
						setRingtone(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case GROUP_ALARM:
					if (alarmEnabled) {
						setRingtone(menuPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case GROUP_SHARE:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							final AudioItem playlistItem = playlist.getItem(menuPosition);
							if (playlistItem != null) {
								String text = buildNowPlayingText(playlistItem);
								if (text.length() == 0) {
									text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case GROUP_TRACK_INFO:
					if (playlist != null) {
						final AudioItem playlistItem = playlist.getItem(menuPosition);
						if (playlistItem != null) {
							playlistItem.getSource().isLiveStream();
							// Setting pendingItem before showDialog is needed: onPrepareDialog
							// reads it to start the fetch, and a null value there shows an error
							// instead.
							pendingItem = playlistItem;
							showDialog(DIALOG_GETTING_TRACK_INFO_ID);
						}
					}
					break;
				case GROUP_PLAY:
					playTrack(menuPosition);
					break;
				case GROUP_PLAY_NEXT:
					playTrack(menuPosition);
					break;
				case GROUP_PAUSE:
					if (audioService != null && playlist != null) {
						// Pause and stop act only when the chosen row is the current track of the
						// playlist the service holds.
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition);
						if (isCurrent) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case GROUP_STOP:
					if (audioService != null && playlist != null) {
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition);
						if (isCurrent) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case GROUP_RESET:
					if (audioService != null && playlist != null) {
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition);
						boolean refresh = false;
						// The play count of the item is reset to 0 through the cache service; the
						// current track is stopped first. The rows are redrawn only when something
						// changed.
						if (isCurrent) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.stopPlayback();
							if (cacheService != null) {
								cacheService.putCount(playlist.getItemKey(menuPosition), 0);
							}
							refresh = true;
						}
						else if (cacheService != null) {
							cacheService.putCount(playlist.getItemKey(menuPosition), 0);
							refresh = true;
						}
						if (refresh) {
							final BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(menuItem);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls stub is inflated with the radio layout; if inflating yields nothing, the
		// stub is hidden.
		final ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(View.NO_ID);
			final View controlsLayout = musicControls.inflate();
			if (controlsLayout == null) {
				musicControls.setVisibility(View.GONE);
			}
			else {
				final TextView titleText = (TextView)controlsLayout.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						titleText.setTextColor(Color.parseColor(TITLE_TEXT_COLOR));
					}
					catch (IllegalArgumentException e) {
						// Leave the default color when the value cannot be parsed.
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

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, /* displayHomeAsUpEnabled */false, actionBarHelper.lookup(this, THIS_ACTIVITY_COVER_KEY));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Playlist
		final ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(FROSTING_COLOR);
		}

		boolean updateDialogNeeded = false;

		// Restores the track info fields and flags. A restored pendingItem marks the loading
		// dialog as needing another fetch.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
			final String msg = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			if (pendingItem != null) {
				updateDialogNeeded = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}
		firstLoad = savedInstanceState == null;
		// When the manager is already loading or expanding, no new request is sent; the flags are
		// restored and its broadcast will deliver the playlist. A spinner is shown only while
		// expanding.
		if (!Radio90487_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio90487_track_types, R.array.Radio90487_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A max age of 0 is passed when restoring track info or a pending fetch, and 24
				// hours otherwise.
				loadPlaylist(showingTrackInfo || updateDialogNeeded ? 0L : 86400000L);
			}
			else {
				// A non-expandable playlist is built at once from the resource arrays and shown
				// without the manager.
				playlist = new PlaylistExpander(this)
						.setName("Radio90487/radio_playlist_454834_497520_90487")
						.setResources(this, R.array.Radio90487_track_files, R.array.Radio90487_track_titles, R.array.Radio90487_track_descriptions,
								R.array.Radio90487_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateList(listView);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio90487_track_types, R.array.Radio90487_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio90487_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ViewHelper.setup(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		// Items are added with the raw list position as their id; onContextItemSelected adds
		// listOffset again, so both sides must use the same offset. The menu stays empty for an
		// invalid index.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		final int menuPosition = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(menuPosition)) {
			final AudioItem audioItem = playlist.getItem(menuPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The ringtone item is added only on devices that hasPhone reports as having a
				// phone.
				menu.add(GROUP_TRACK_INFO, info.position, /* order */0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhone()) {
				menu.add(GROUP_RINGTONE, info.position, /* order */0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(GROUP_NOTIFICATION, info.position, /* order */0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(GROUP_ALARM, info.position, /* order */0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(GROUP_SHARE, info.position, /* order */0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The track info view is kept in a field because onPrepareDialog and onSaveInstanceState look
	 * up its child views later.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
		switch (id) {
			case DIALOG_ABOUT_ID: {
				result = AboutDialogHelper.createAboutDialog(this);
			}
				break;
			case DIALOG_TRACK_INFO_ID: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ProgressClickListener(this))
						.setOnCancelListener(new ProgressCancelListener(this))
						.create();
			}
				break;
			case DIALOG_GETTING_TRACK_INFO_ID: {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadListener(this));
			}
				break;
			default:
				result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets its history file and intent only when shareVisible; otherwise
		// the share item is removed.
		if (shareVisible) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// With a refresh action, a spinner requested earlier through showProgress is applied now
		// that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Cancels any track-info task and stops the timer, so neither keeps working after the
		// activity is gone.
		ActivityHelper.onDestroy(this);

		super.onDestroy();

		AudioService audioService = this.audioService;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		progressTimer.stop();
		this.audioService = null;
		if (background != null) {
			background.setImageDrawable(null);
			background.setBackgroundDrawable(null);
			background = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id)
	{
		// A negative index after applying the offset starts nothing.
		final int finalPosition = position + listOffset;
		if (finalPosition >= 0) {
			playTrack(finalPosition);
		}
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			// Saving the scroll position first lets updateList restore it when the expanded
			// playlist arrives.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// The shuffle items leave handled false, so the item is still passed on to
			// ActionBarHelper and super.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// Repeat items count as handled only when a playlist exists.
			case R.id.repeat_mode_off:
				if (playlist != null) {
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
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		ActivityHelper.onPause(this);

		super.onPause();
		// The scroll position and the current track are written on every pause, so updateList can
		// restore the scroll position later.
		saveListState();
		retaining = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO_ID) {

			// Each section is shown with its heading and line when its text is non-empty and
			// hidden otherwise. An empty title shows track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
				}
				else {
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

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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
				}
				else {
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
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
				}
				else {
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

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
				}
				else {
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

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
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
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the dialog has laid out its
							// text.
							scrollView.post(new ScrollToPositionTask(this, scrollView));
						}
					}
				}
				else {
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
		}
		else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			// A null pending item posts TrackInfoErrorTask instead of starting a fetch.
			final AudioItem pending = pendingItem;
			if (pending == null) {
				if (handler != null) {
					handler.post(new TrackInfoErrorTask(this));
				}
				return;
			}

			final boolean isLiveStream = pending.getSource().isLiveStream();
			if (isLiveStream) {
				// Live streams are fetched as html unless the uri equals lastHtml, in which case
				// empty stream info is posted at once.
				if (isNewHtml(pending.getUri())) {
					pendingItem = pending;
					final HtmlTask task = new HtmlTask(new RadioTrackCallback(this, pending));
					currentTask = task;
					task.execute(pending.getUri());
				}
				else {
					postTrackInfo(pending, StreamInfo.empty());
				}
			}
			else {
				pendingItem = pending;
				final FileInfoCallback infoCallback = new FileInfoCallback(this, pending);
				if (pending.isAsset()) {
					final MetadataTask task = new MetadataTask(infoCallback);
					currentTask = task;
					try {
						// Asset paths get the playlist folder in front. For example, folder
						// "audio" and uri "a.mp3" open "audio/a.mp3". An IOException posts
						// ShowTrackInfoTask for the item instead.
						String fileName = pending.getUri();
						final String audioFolder = playlist != null ? playlist.getFolder() : null;
						if (audioFolder != null && !"".equals(audioFolder)) {
							fileName = audioFolder + "/" + fileName;
						}
						final AssetFileDescriptor afd = getAssets().openFd(fileName);
						task.execute(afd);
					}
					catch (IOException e) {
						e.printStackTrace();
						currentTask = null;
						pendingItem = null;
						if (handler != null) {
							handler.post(new ShowTrackInfoTask(this, pending));
						}
					}
				}
				else {
					final FileInfoTask task = new FileInfoTask(infoCallback);
					currentTask = task;
					task.execute(pending.getUri());
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// For an expandable playlist, the manager's status decides the step: EXPANDED expands
		// again, SAVED loads with a 24 hour max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio90487_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// The restored state is kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHelper.onResume(this);
	}

	private boolean retaining;

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The flag is set here and cleared in onPause.
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
		}
		outState.putString(LAST_BAD7_HTML_KEY, lastHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);

		// The dialog's scroll offset is read only while it is showing. Otherwise the key is left
		// out and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Bind to audio service
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and sets the field back to null.
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio90487$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				this.registerReceiver(audioReceiver, audioFilter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio90487$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio90487$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}

		updatePlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saves only when the manager is not already saving or expanding, so a running request is
		// not followed by a second one.
		if (playlistExpandable && !Radio90487_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}

		// Unbinding when only a bind is in progress still clears both flags, so the next onStart
		// binds again.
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
			timeText.removeCallbacks(progressRunnable);
		}
		// The cached views are dropped here, so updatePlaybackUi and the setters look them up
		// again after a restart.
		this.titleText = null;
		seekBar = null;
		hideProgress();

		ActivityHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}

	/**
	 * The view is looked up on first use; if it is missing, the text is dropped.
	 */
	void setTimeText(String text)
	{
		if (timeText == null) {
			timeText = (TextView)findViewById(R.id.time_current);
		}
		if (timeText != null) {
			timeText.setText(text);
		}
	}

	/**
	 * Acts only when the service plays this playlist. The title is reloaded only when titleText
	 * was cleared, a position of -1 shows 0:00, and while playing the runnable is removed before
	 * it is posted again so only one is queued.
	 */
	final void updatePlaybackUi()
	{
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (titleText == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				final int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					setTimeText(TimeFormatter.format(seekPosition));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeText != null) {
					timeText.removeCallbacks(progressRunnable);
					timeText.postDelayed(progressRunnable, 1000L);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is placed in the manager's static slot before the service starts, because the
	 * intent carries only the file name.
	 */
	final void savePlaylist()
	{
		final Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90487.PlaylistManager.action.SAVE", null, this,
				Radio90487_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		Radio90487_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

}
