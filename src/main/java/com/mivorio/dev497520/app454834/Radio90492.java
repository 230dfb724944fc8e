/*
 * An activity that lists a radio playlist, drives a bound AudioService through start-service
 * intents, and mirrors its state in the play/pause buttons, the track title and the time text. The
 * playlist is either built straight from resource arrays or, when expandable, loaded or expanded
 * by Radio90492_PlaylistManager, whose broadcasts land in Radio90492$PlaylistManagerReceiver,
 * while audio service broadcasts land in Radio90492$AudioServiceReceiver. onStart binds the
 * service and registers three receivers, and onStop undoes all of that. The playlist,
 * audioService, blinkTimer, seekBar, currentTimeView and statusText fields are shared with those
 * receivers. Context and list clicks map a list position to a playlist index by adding
 * playlistOffset.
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

public class Radio90492 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sFirstRun = true;
	/**
	 * -1 means the theme is not resolved yet; onCreate replaces it with
	 * ActionBarHelper.getThemeId, and the value is then passed to the theme and title helpers.
	 */
	int themeStyle = -1;

	private static ActionBarHelper2 sActionBarHelper = new ActionBarHelper2();

	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;
	/**
	 * bound and binding together keep bindService from being requested twice; onStop unbinds when
	 * either is set and then clears both.
	 */
	boolean bound = false;
	private boolean binding = false;

	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = false;

	boolean extraFlag = false;
	boolean cacheBound;

	/**
	 * Bound to the looper of the thread that constructs the activity; playback start, track-info
	 * and error runnables are posted through it.
	 */
	private final Handler handler = new Handler();
	private Radio90492$PlaylistManagerReceiver playlistReceiver;
	private int lastRotation = -1;

	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Radio90492$AudioServiceReceiver audioServiceReceiver;
	private Radio90492$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Cancelled and dropped in onStop.
	 */
	private Radio90492CacheSyncTask infoLoadTask;

	private ServiceConnection serviceConnection = new Radio90492ServiceConnection(this);
	private ServiceConnection cacheConnection = new Radio90492CacheServiceConnection(this);

	/**
	 * True only when onCreate ran without saved state; refreshList uses it once to decide whether
	 * to auto-start playback and then clears it.
	 */
	boolean initialSetup;
	private boolean retainingConfig;

	private Parcelable listState;

	/**
	 * Added to every list position to get a playlist index; this class only reads it.
	 */
	private int playlistOffset;

	/**
	 * Last title passed to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with the no_track string and onSaveInstanceState saves it.
	 */
	String statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	TextView currentTimeView;
	SeekBar seekBar;

	/**
	 * progressActive records that the refresh spinner is wanted while the refresh menu item does
	 * not exist yet; needRefreshAction decides whether that item stays in the menu at all.
	 */
	private boolean progressActive;
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private MenuItem refreshMenuItem;
	private ImageView backgroundView;
	/**
	 * Filled by setTrackInfo, saved and restored through the instance state, and displayed by
	 * onPrepareDialog for dialog 2.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	/**
	 * The item whose info dialog 3 is fetching; applyMetadata clears it.
	 */
	AudioItem pendingTrackItem;
	private View trackInfoView;
	CacheStore trackInfoLoader;
	Cancellable infoTask;
	/**
	 * A URI that isNewTrack compares against: a matching URI skips the HTML fetch for a live
	 * stream.
	 */
	volatile String lastBadHtml;
	/**
	 * Scroll offset of the track-info text, saved only while that dialog is showing.
	 */
	int trackInfoScrollY;

	/**
	 * Started on a Paused broadcast and stopped on Playing, Stopped and Preparing broadcasts and
	 * in onDestroy.
	 */
	RepeatingTimer blinkTimer = new RepeatingTimer(
		new Radio90492BlinkRunnable(this));

	/**
	 * Posted one second ahead on currentTimeView by updateNowPlaying while the service plays, and
	 * removed from it in onStop.
	 */
	Runnable positionUpdater  = new Radio90492ProgressRunnable(this);

	/**
	 * Builds share text as the title followed by whichever of album, artist and year are present,
	 * in brackets. For example, title "Song", album "A" and year "1999" give "Song (A, 1999)". A
	 * link URI is appended after a space. A track with no title falls back to its URI, and a null
	 * track yields an empty name, returned as it is. A non-empty name is wrapped in listening_to.
	 */
	private String describeTrack(AudioItem track) {
		String trackName = "";
		if (track != null) {
			trackName = track.getTitle();
			if (trackName != null && trackName.length() > 0) {

				// Append Album, Artist and/or Year?
				final String album = track.getAlbum();
				final String artist = track.getArtist();
				final String year = track.getYear();
				final boolean haveAlbum = album != null && album.length() > 0;
				final boolean haveArtist = artist != null && artist.length() > 0;
				final boolean haveYear = year != null && year.length() > 0;
				if (haveAlbum || haveArtist || haveYear) {
					trackName = trackName + " (";
					if (haveAlbum) {
						trackName = trackName + album;
						if (haveArtist) {
							trackName = trackName + ", " + artist;
						}
						if (haveYear) {
							trackName = trackName + ", " + year;
						}
					} else if (haveArtist) {
						trackName = trackName + artist;
						if (haveYear) {
							trackName = trackName + ", " + year;
						}
					} else if (haveYear) {
						trackName = trackName + year;
					}
					trackName = trackName + ")";
				}

				// The URI is appended only when the item allows it in shares, after a single space
				// separator.
				if (track.includeUriInShare()) {
					if (trackName.length() > 0) {
						trackName = trackName + " ";
					}
					trackName = trackName + track.getUri();
				}
			} else {
				// With no title the URI alone is used and is still wrapped in listening_to; a null
				// URI becomes empty so the length check below never dereferences null.
				trackName = track.getUri();
				if (null == trackName || trackName.length() <= 0) {
					trackName = "";
				} else {
					trackName = track.getUri();
				}
			}
		}

		// Returning empty, not a wrapped empty string, lets callers substitute the action bar
		// title.
		if (trackName.length() == 0) {
			return "";
		}
		return getString(R.string.listening_to, trackName);
	}

	/**
	 * Starts SetRingtoneService with the item at index, its playlist folder and the ringtone type.
	 * It refuses with a long toast when external storage is not mounted, when there is no playlist
	 * or item, for live streams, and for ringtones on a device with no phone radio. getTypeLabel
	 * is called only in the storage and live-stream refusals and throws for any type other than
	 * the three RingtoneManager types.
	 */
	private void setAsSound(int index, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null and leads to the
				// could-not-get-selected-item toast.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						String msg = getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType));
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!isPhoneSupported() && RingtoneManager.TYPE_RINGTONE == ringtoneType) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setServiceIntent = new Intent(this, SetRingtoneService.class);
						setServiceIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", item);
						setServiceIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setServiceIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setServiceIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMs through
	 * as the allowed age; onCreate passes 0 when track info is showing or pending, and onRestart
	 * passes one day. Radio90492$PlaylistManagerReceiver handles the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED actions.
	 */
	private void loadPlaylist(long maxAgeMs) {
		final Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.action.LOAD",
			null, this, Radio90492_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90492_playlist.json");
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		startService(intent);
	}

	/**
	 * Attaches a PlaylistAdapter on the first call and otherwise swaps the current playlist into
	 * the existing adapter, then restores the scroll position that savePreferences stored. A null
	 * list does nothing at all.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_radio90492));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// listIndex and listTop default to 0, so with nothing saved the list opens at its top.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// If this is the initial startup, auto-start playlist, but
			// only if it was not already playing.
			if (initialSetup && playlist != null && audioService != null) {

				// wasPlaying is true when the service already holds this playlist; with
				// shouldAutoPlay alone that suppresses the auto start, while shouldAlwaysAutoPlay
				// starts track 0 regardless.
				boolean wasPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean startPlaying = audioService.shouldAlwaysAutoPlay() ||
					(audioService.shouldAutoPlay() && !wasPlaying);

				if (startPlaying) {
					playTrack(0);
				}

				// Cleared only once the service is available, so a refresh that runs before
				// binding finishes leaves auto-play pending for a later call.
				initialSetup = false;
			}
		}
	}

	/**
	 * Drops the pending item and the task reference first, so the finished fetch is no longer
	 * tracked, then posts Radio90492StartPlayback with the item and stream info to the handler's
	 * thread.
	 */
	void applyMetadata(final AudioItem item, final StreamInfo streamInfo) {

		pendingTrackItem = null;
		infoTask = null;

		if (handler != null) {
			handler.post(new Radio90492StartPlayback(this, item, streamInfo));
		}
	}

	/**
	 * Fills the track-info fields for dialog 2; item must not be null. StreamInfo.empty() is
	 * compared by identity, so only that exact instance counts as no metadata. With a song title
	 * "X", the title becomes the item title, two line separators, then "X". A nonzero status reads
	 * as online, followed by listener counts and bitrate. Artist, album and year are always reset
	 * to empty, so the dialog hides those rows.
	 */
	void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(streamInfo.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, streamInfo.getBitrate()))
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
	 * Applies mode to both the activity's playlist and the service's playlist, which can be
	 * different objects, then stores its name under PLAYLIST_MODE in the AudioActivity preferences
	 * with a synchronous commit. mode must not be null, since its name is stored; a null or empty
	 * toastMsg shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMsg) {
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

		SharedPreferences preferences = getSharedPreferences(
			"com.mivorio.dev497520.app454834.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				String modeName = mode.name();
				editor.putString("PLAYLIST_MODE", modeName);
				editor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Like setPlaylistMode, but the service takes the repeat mode through its own setter rather
	 * than through its playlist, and the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences preferences = getSharedPreferences(
			"com.mivorio.dev497520.app454834.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				String modeName = mode.name();
				editor.putString("REPEAT_MODE", modeName);
				editor.commit();
			}
		}

		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Shows pause and hides play only when isPlaying is true and the service is playing this
	 * activity's playlist; in every other case play is shown and pause hidden. Both buttons are
	 * looked up on first use and then cached.
	 */
	void updatePlayButtons(boolean isPlaying) {

		boolean playing = isPlaying && this.isServicePlayingPlaylist();

		if (null == playButton) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, uri is non-empty, and a file exists at the path
	 * the cache service gives for that uri.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * True for a non-null URI that differs from lastBadHtml; a null or matching URI gives false,
	 * and onPrepareDialog then applies empty stream info instead of fetching.
	 */
	private boolean isNewTrack(String htmlFile) {
		if (htmlFile != null) {
			if (!htmlFile.equals(lastBadHtml)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Marks position as current, hands the playlist to the service, and starts the service's play
	 * action with that track index; autoResume is turned off first. If the service is neither
	 * bound nor binding, the same intent is used to bind it; if it is bound, now-playing is
	 * refreshed at once. Nothing happens without a service or when the adapter has no item at that
	 * position.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The item comes from the adapter, which must be set, since getListAdapter is dereferenced
		// without a check.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", position);
				startService(intent);

				// With trackTitleView null, the next updateNowPlaying calls setTrackTitle, which
				// looks the view up again and shows the service's now-playing text.
				trackTitleView = null;
				if (!bound && !binding) {
					binding = true;
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				} else if (bound) {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Hands newPlaylist to the service while carrying over which item is playing and the playback
	 * state. If the service holds an unrelated playlist, it returns without replacing it. If the
	 * service has no playlist, newPlaylist is installed with no index or state change.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist current = audioService.getPlaylist();
			if (current != null) {
				// When the service's playlist is this activity's own object, the index lookup is
				// skipped and only the playback state is copied.
				if (current != playlist) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Find currently playing item
					int index = current.getCurrentIndex();
					// The old index is kept when its item matches the service's current item;
					// otherwise the current item is searched in newPlaylist by item, then by URI,
					// e.g. a reordered list where the playing item moved from 2 to 5 gives index
					// 5.
					if (index == -1
						|| !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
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

					// An index still at -1 after both searches leaves newPlaylist's own current
					// index untouched.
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
	 * One Toast is created and reused, so a new message replaces the one showing instead of
	 * queueing behind it; null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (null == toast) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Maps each of the three RingtoneManager types to its label and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getTypeLabel(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	void setTimeText(String timeAsText) {
		if (null == currentTimeView) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeAsText);
		}
	}

	/**
	 * statusText is updated even when the view cannot be found, so the receivers and
	 * onSaveInstanceState still see the latest title.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Builds a named playlist with no resources set, publishes it as the manager's current
	 * playlist, and asks the manager to expand it from the four resource arrays and save it to the
	 * same JSON file. The refresh spinner is shown until the receiver's PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING path hides it. If build returns null, a toast is shown and the list is
	 * refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.action.EXPAND",
			null, getApplicationContext(), Radio90492_PlaylistManager.class);

		Playlist playlist = (new PlaylistExpander(this))
			.setName("Radio90492/radio_playlist_454834_497520_90492")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		if (playlist != null) {
			Radio90492_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90492_track_files);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90492_track_titles);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90492_track_descriptions);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90492_track_types);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90492_playlist.json");
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
				.show();

			refreshList(getListView());
		}
	}

	/**
	 * Prefers the activity playlist's mode, then the service's, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playListMode = null;

		if (null == playListMode) {
			if (playlist != null) {
				playListMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playListMode = audioService.getPlaylistMode();
			} else {
				playListMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playListMode;
	}

	/**
	 * Stores the first visible position and the top offset of the first child for refreshList to
	 * restore; the offset is 0 when the list has no children. With a playlist it also stores the
	 * player state name and the current index.
	 */
	private void savePreferences() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				// Save player state and current track
				if (playlist != null) {
					// getPlayerState must not return null here, since name() is called on its
					// result.
					PlaybackState state = playlist.getPlayerState();
					String stateText = state.name();
					editor.putString("playerState", stateText);

					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}

				editor.commit();
			}
		}
	}

	/**
	 * True when the service holds a playlist that isSamePlaylist considers equal to this one; the
	 * service receiver, updatePlayButtons and updateNowPlaying all gate on it.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as supported; only PHONE_TYPE_NONE blocks the ringtone
	 * option.
	 */
	private boolean isPhoneSupported() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType()
			!= TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds plain-text share text. With a current service track, it wraps the now-playing text in
	 * listening_to, unless that text is empty or the no_track string, and adds the URI if the item
	 * allows it. Otherwise it describes the playlist's current item, and as a last resort it uses
	 * listening_to with the action bar title.
	 */
	private Intent createShareIntent() {

		String trackName = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String s = audioService.getNowPlayingText();
			if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, s);
			}

			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.includeUriInShare()) {
				if (trackName.length() > 0) {
					trackName = trackName + " ";
				}
				trackName = trackName + track.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			final AudioItem t = playlist.getCurrentItem();
			trackName = describeTrack(t);
		}

		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to,
				ActionBarHelper.getTitle(this, themeStyle)
			);
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, trackName);

		return intent;
	}

	/**
	 * If the refresh item exists, it swaps in the progress action view and clears the pending
	 * flag; otherwise it sets progressActive so onCreateOptionsMenu can show the spinner once the
	 * item exists.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	/**
	 * Clears progressActive even when there is no refresh item, so a later options menu does not
	 * show a stale spinner.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressActive = false;
	}

	/**
	 * Acts only when the service is playing this playlist. The title is set only when
	 * trackTitleView is null, as after playTrack, onStop or before the first lookup. A position of
	 * -1 is shown as 0:00. While the service plays, positionUpdater is removed and then posted one
	 * second ahead, so repeated calls leave exactly one pending update.
	 */
	final void updateNowPlaying() {

		if (audioService != null && this.isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int currentPosition = audioService.getPosition();
				if (-1 != currentPosition) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						currentTimeView.removeCallbacks(positionUpdater);
						currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * Sets the manager's current playlist before starting the SAVE action for the same JSON file
	 * that loadPlaylist and expandPlaylist use.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.action.SAVE",
			null, this, Radio90492_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90492_playlist.json");
		Radio90492_PlaylistManager.setCurrentPlaylist(playlist);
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

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play resumes from the playlist's current index, or 0 without a playlist, and always
			// sends player type 3.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", trackIndex);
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
				// When the service is playing this playlist, previous goes through the service;
				// otherwise only the playlist's own cursor moves and the list is redrawn.
				if (isServicePlayingPlaylist()) {

					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);

				} else if (playlist != null) {

					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Same split as previous: through the service when it plays this playlist,
				// otherwise a manual advance of the playlist's cursor.
				if (isServicePlayingPlaylist()) {

					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);

				} else if (playlist != null) {

					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle on, so the button toggles
				// between the two.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat mode cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no
				// playlist the mode reads as OFF, so a press always sets ONE_TRACK.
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
				}
			}
		}
	}

	/**
	 * The item id is the list position and the group id selects the action; index adds
	 * playlistOffset to that position. An id of -1 or an unknown group falls through to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retval = false;
		int i = item.getItemId();
		if (i != -1) {
			retval = true;

			int index = (playlistOffset + i);
			switch (item.getGroupId()) {
				// Groups 1 to 4 match the entries added in onCreateContextMenu; each action also
				// rechecks its allowed flag.
				case 1:
					if (ringtoneAllowed) {
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Sharing a chosen row uses describeTrack on that row's item, with the action bar
				// title as fallback, and starts the chooser-less send intent only when one was
				// built.
				case 4: {
					Intent intent = null;
					if (shareAllowed) {
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(index);
							if (selectedItem != null) {
								String trackName = describeTrack(selectedItem);
								if (trackName.length() == 0) {
									trackName = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeStyle));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, trackName);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					if (intent != null) {
						startActivity(intent);
					}

					break;
				}
				// Both branches do the same thing: remember the item and show dialog 3, whose
				// onPrepareDialog starts the fetch that fits the item.
				case 6:
					if (playlist != null) {
						final AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							if (trackItem.getSource().isLiveStream()) {
								// show track info and metadata if available
								pendingTrackItem = trackItem;
								showDialog(3);
							} else {
								pendingTrackItem = trackItem;
								showDialog(3);
							}
						}
					}
					break;
				case 11:
					// Download and play
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							// Only cacheable, non-live items are downloaded; with the cache
							// service bound it is called directly, otherwise a DOWNLOAD intent
							// starts it, here with AUTOPLAY true.
							if (trackItem.isCacheable() && !trackItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(
										trackItem.getUri(), false, true);
								} else {
									final Intent intent6 = new Intent(
										"com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
									intent6.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", trackItem.getUri());
									intent6.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
									startService(intent6);
								}
							}
						}
					}
					break;
				case 12:
					// Download
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							// Same as download-and-play, but with AUTOPLAY false, so the file is
							// only fetched.
							if (trackItem.isCacheable() && !trackItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(
										trackItem.getUri(), false, false);
								} else {
									final Intent intent = new Intent(
										"com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
									intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", trackItem.getUri());
									intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13:
					// Cancel download
					if (playlist != null && audioCacheService != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							audioCacheService.cancelDownload(trackItem.getUri());
						}
					}
					break;
				case 14:
					// Play
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 16:
					// Pause
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(index)) {
								audioService.syncPlaylist();
								audioService.setAutoResume(false);
								final Intent intent5 = new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass());
								startService(intent5);
							}
						}
					}
					break;
				case 17:
					// Stop
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(index)) {
								audioService.syncPlaylist();
								audioService.setAutoResume(false);
								final Intent intent5 = new Intent(
									audioService.getStopAction(),
									null, this, audioService.getClass());
								startService(intent5);
							}
						}
					}
					break;
				case 18:
					// Stop & Delete
					boolean handled = false;
					// Playback is stopped only for the current item of the service's playlist, but
					// the item's cache count is reset to 0 whenever the cache service is bound.
					// The list is redrawn only if one of these happened.
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.stopPlayback();
							if (audioCacheService != null) {
								audioCacheService.putCount(playlist.getItemKey(index), 0);
							}
							handled = true;
						} else if (audioCacheService != null) {
							audioCacheService.putCount(playlist.getItemKey(index), 0);
							handled = true;
						}
					}
					if (handled) {
						final BaseAdapter adapter5 = (BaseAdapter) this.getListAdapter();
						if (adapter5 != null) {
							adapter5.notifyDataSetChanged();
						}
					}
					break;
				case 19:
					// Delete
					if (playlist != null) {
						final AudioItem trackItem = playlist.getItem(index);
						// With the cache service bound the item is deleted directly; otherwise a
						// DELETE intent starts the service with the item's URI.
						if (trackItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(trackItem.getUri());
							} else {
								final Intent intent6 = new Intent(
									"com.mivorio.dev497520.app454834.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
								intent6.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI",
									trackItem.getUri());
								startService(intent6);
							}
						}
					}
					break;
				default:
					retval = false;
					break;
			}
		}

		// Unhandled items go to the superclass so other context menus keep working.
		return retval ? true : super.onContextItemSelected(item);
	}

	/**
	 * Inflates the controls, wires the buttons, applies the action bar theme, restores saved
	 * fields, then gets a playlist: loaded or built when the manager is idle, or just the spinner
	 * state when it is busy. Finally it routes the volume keys to the music stream and records the
	 * display rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle savedState = savedInstanceState;

		this.setContentView(R.layout.audio_list);

		ViewStub radioControls = (ViewStub) findViewById(R.id.music_controls);
		if (radioControls != null) {
			radioControls.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			radioControls.setInflatedId(-1);
			View controlsLayout = radioControls.inflate();
			if (null == controlsLayout) {
				radioControls.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) controlsLayout.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// parseColor throws IllegalArgumentException on a malformed string, which
						// is caught so the default color stays.
						int controlsTextColor = android.graphics.Color.parseColor("#bebebe");
						trackTitleView.setTextColor(controlsTextColor);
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
		if (null == pauseButton) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (null == stopButton) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, sActionBarHelper.lookup(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView list = getListView();
		registerForContextMenu(list);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// Saved state restores the track-info fields, the title and the spinner flags that
		// onSaveInstanceState wrote under the same keys.
		if (savedState != null) {
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedState.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);

			statusText = savedState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressActive = savedState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start, with no saved state, allows the one-time auto-play in refreshList.
		initialSetup = savedState == null;

		// When the manager is idle, an expandable playlist is loaded from the saved JSON, and the
		// refresh action is enabled; a non-expandable one is built straight from the resource
		// arrays and shown at once.
		if (!Radio90492_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Radio90492_track_types,
				R.array.Radio90492_track_files);
			if (playlistExpandable) {
				// Get playlist from the PlaylistManager service
				needRefreshAction = true;

				long maxAgeMs = 86400000L;	// 24 hours (1 day)
				if (showingTrackInfo || pendingTrackItem != null) {
					maxAgeMs = 0;
				}
				loadPlaylist(maxAgeMs);
			} else {
				playlist = (new PlaylistExpander(this))
					.setName("Radio90492/radio_playlist_454834_497520_90492")
					.setResources(this,
						R.array.Radio90492_track_files,
						R.array.Radio90492_track_titles,
						R.array.Radio90492_track_descriptions,
						R.array.Radio90492_track_types
					)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();

				refreshList(list);
			}
		} else {
			// While the manager is busy, expandability is recomputed only on a fresh start, since
			// saved state already restored it otherwise; the spinner is shown again if an
			// expansion is running.
			if (savedState == null) {
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio90492_track_types,
					R.array.Radio90492_track_files
				);

				needRefreshAction = playlistExpandable;
			}

			if (Radio90492_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ViewHelper.setup(this);

		// The default display's rotation is stored in lastRotation.
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Each entry's item id is the adapter position, which onContextItemSelected turns back into an
	 * index with playlistOffset. An invalid index leaves the menu empty; the track-info entry
	 * needs a non-null item, and the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterListInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = playlistOffset + adapterListInfo.position;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterListInfo.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && isPhoneSupported()) {
				menu.add(1, adapterListInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed) {
				menu.add(2, adapterListInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(3, adapterListInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(4, adapterListInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is about, dialog 2 shows track info from a view kept in trackInfoView for
	 * onPrepareDialog, and dialog 3 is an indeterminate progress dialog while that info loads,
	 * whose cancel goes to Radio90492CancelLoadListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final AlertDialog.Builder builder;
		Dialog retval = null;
		switch (id) {
			case 0:
				retval = AboutDialogHelper.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio90492DismissListener(this))
					.setOnCancelListener(new Radio90492CancelListener(this));
				retval = builder.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				retval = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio90492CancelLoadListener(this));
				break;
			default:
				retval = super.onCreateDialog(id);
				break;
		}
		return retval;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		MenuItem item;

		// The share item is removed unless shareProviderEnabled is set, so sharing from the menu
		// then goes only through onOptionsItemSelected's share branch when the item exists.
		if (shareProviderEnabled) {
			item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		boolean retval = super.onCreateOptionsMenu(menu);
		return retval;
	}

	/**
	 * Cancels any running track-info fetch, stops the blink timer, drops the service reference and
	 * releases the background images.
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
		pendingTrackItem = null;
		blinkTimer.stop();
		audioService = null;

		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * A negative index is ignored; any other index is played, and super still runs.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int index = playlistOffset + position;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, Radio90492.this, audioService.getClass());
				startService(intent);
			}
			retval = true;
		} else if (id == R.id.refresh) {
			// Reload the playlist
			savePreferences();
			expandPlaylist();
			retval = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			retval = true;
		} else if (id == R.id.shuffle_mode_on) {
			// Shuffle items return false, so they still reach ActionBarHelper and the superclass
			// afterwards.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			retval = false;
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			retval = false;
		} else if (id == R.id.repeat_mode_off) {
			// Repeat items are consumed only when a playlist exists; otherwise they fall through
			// to the helpers.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				retval = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				retval = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retval = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			// This item always shows the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
				.show();
			retval = true;
		}

		if (!retval) {
			retval = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		return retval;
	}

	/**
	 * Saves the list position on every pause, and clears retainingConfig, which
	 * onRetainNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);
		super.onPause();
		savePreferences();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each of the artist, album, year, shoutcast and description sections, with its heading
		// and line, is shown only when its text is non-empty; an empty title shows
		// track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
					&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
							.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs on a later pass of the UI thread, after
							// the new description text is in place.
							scrollView.post(new Radio90492ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// A live stream fetches HTML for its URI unless isNewTrack says no, in which case
			// empty stream info is applied; an asset is read through MetadataTask; any other item
			// goes through FileInfoTask.
			if (pendingTrackItem != null) {
				if (pendingTrackItem.getSource().isLiveStream()) {
					final AudioItem item = pendingTrackItem;
					final String html = item.getUri();
					if (isNewTrack(html)) {
						pendingTrackItem = item;
						final Radio90492ErrorListener errorListener = new Radio90492ErrorListener(this, item);
						final HtmlTask htmlTask = new HtmlTask(errorListener);
						infoTask = htmlTask;

						final String[] params = { item.getUri() };
						htmlTask.execute(params);
					} else {
						applyMetadata(item, StreamInfo.empty());
					}
				} else {
					final AudioItem item = pendingTrackItem;
					pendingTrackItem = item;

					final Radio90492LoadListener loadListener = new Radio90492LoadListener(this, item);

					final boolean isLocal = item.isAsset();
					if (isLocal) {
						final MetadataTask metadataTask = new MetadataTask(loadListener);
						infoTask = metadataTask;

						AssetFileDescriptor afd = null;
						try {
							String filename = item.getUri();
							String path = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder is prefixed, e.g. folder "radio" and URI
							// "a.mp3" open "radio/a.mp3" from the assets.
							if (path != null && !"".equals(path)) {
								filename = path + "/" + filename;
							}
							afd = getAssets().openFd(filename);
							final AssetFileDescriptor params[] = {afd};
							metadataTask.execute(params);
						} catch (final IOException e) {
							// On a failed asset open, the task and pending item are cleared and
							// Radio90492ShowTrackRunnable is posted with the item instead.
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;

							if (handler != null) {
								handler.post(new Radio90492ShowTrackRunnable(this, item));
							}
						}
					} else {
						final FileInfoTask fileInfoTask = new FileInfoTask(loadListener);
						infoTask = fileInfoTask;

						final String params[] = {item.getUri()};
						fileInfoTask.execute(params);
					}
				}
			} else if (handler != null) {
				// With no pending item, Radio90492TrackInfoErrorRunnable is posted instead of a
				// fetch.
				handler.post(new Radio90492TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, an EXPANDED status re-runs expansion and a SAVED status reloads
	 * the JSON with a one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio90492_PlaylistManager
				.getStatus(this);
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
		// The list state is applied in onResume and then dropped, so it is restored only once.
		listState = savedInstanceState.getParcelable("listState");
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
		// Set here and cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys mirror those read in onCreate; the scroll offset is captured only while the track-info
	 * dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with the START action and player type 3 unless already bound or
	 * binding, registers the three receivers only if they are not registered yet, then refreshes
	 * now-playing, which does nothing until the service is available.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHelper.onStart(this);

		final ActionBar bar = getSupportActionBar();
		ActionBarHelper.updateTheme(bar, themeStyle);

		playerType = PodcastPreferences.getDefaultPlayMode(this);

		if (!bound && !binding) {
			binding = true;

			Intent intent = new Intent("com.mivorio.dev497520.app454834.audio.action.START",
				null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio90492$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio90492$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
				"com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio90492$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		updateNowPlaying();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache sync task, unbinds, and unregisters every receiver. The cached title view and seek bar
	 * are nulled so that they are looked up again after a restart, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Radio90492_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		if (bound || binding) {
			unbindService(serviceConnection);
			bound = false;
			binding = false;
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
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
}
