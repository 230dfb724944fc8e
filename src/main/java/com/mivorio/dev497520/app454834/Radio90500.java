/*
 * Shows a bundled radio playlist in a list and drives a bound AudioService by sending it
 * start-service intents, then mirrors its state in the play and pause buttons, the title line, the
 * time line and the seek bar. On a fresh or recreated screen the playlist is either loaded or
 * expanded through Radio90500_PlaylistManager, or it is built directly from resource arrays. The
 * manager's broadcasts return to PlaylistManagerReceiver, which installs the playlist and calls
 * back into applyListAdapter, transferPlaybackState and savePlaylist. onStart binds the service
 * and registers the receivers, and onStop undoes both, so the receivers only act while the screen
 * is visible. The receivers read and write package-private fields such as playlist, audioService,
 * seekBar, blinkTimer and statusText.
 */
package com.mivorio.dev497520.app454834;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Radio90500 extends SherlockListActivity implements View.OnClickListener {
    /**
     * A single static helper shared by all instances; onCreate uses its lookup(this, "list")
     * result to set up the action bar.
     */
    private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();

	// Context menu groups
	private static final int RINGTONE_GROUP = 1;
	private static final int NOTIFICATION_GROUP = 2;
	private static final int ALARM_GROUP = 3;
	private static final int SHARE_GROUP = 4;
	private static final int AUDIO_ITEM_INFO_GROUP = 6;
	private static final int DOWNLOAD_NOW_GROUP = 11;
	private static final int DOWNLOAD_LATER_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_GROUP = 13;
	private static final int PLAY_NOW_GROUP = 14;
	private static final int PLAY_EARLY_GROUP = 15;
	private static final int PAUSE_NOW_GROUP = 16;
	private static final int STOP_NOW_GROUP = 17;
	private static final int FORGET_ERROR_GROUP = 18;
	private static final int DELETE_FILE_GROUP = 19;

	// UI objects
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	/**
	 * Package-private so the receivers can reach it; setTimeText looks it up lazily, and it also
	 * serves as the view that progressRunnable is posted to.
	 */
	TextView timeCurrentView;
	private ImageView albumArtView;
    private MenuItem refreshMenuItem;
	/**
	 * The Stopped handler in the audio receiver looks this up when it is null, and onStop clears
	 * it; while it is null, position broadcasts update only the time text.
	 */
	SeekBar seekBar;

	// Audio
    private Radio90500$PlaylistManagerReceiver playlistManagerReceiver;
	private RadioAltCacheSyncTask playlistLoadTask;
	/**
	 * The playlist shown in the list. It is replaced when a load or expansion finishes, and
	 * isSamePlaylist against the service's playlist decides whether playback events belong to this
	 * screen.
	 */
	Playlist playlist;
	private PlayerType streamMode = PlayerType.STREAM;
	/**
	 * Null until the service is bound; most callers check it before use, and onDestroy sets it
	 * back to null.
	 */
	AudioService audioService;
	private Radio90500$AudioServiceReceiver audioServiceReceiver;
    private Radio90500$SetRingtoneReceiver ringtoneReceiver;
	boolean boundFlag;
	AudioCacheService audioCacheService;
	CacheStore pendingTask;
	/**
	 * True only when onCreate ran without saved state; applyListAdapter may then start track 0
	 * once and clears the flag only after the service is available.
	 */
	boolean initialLoad;
	/**
	 * Saved as ShowingTrackInfo; onPrepareDialog fills the track info dialog only while this is
	 * true.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	private Toast toast = null;
	/**
	 * Together with bindRequested this stops onStart and playTrackAt from binding twice:
	 * bindRequested covers a bind in progress and serviceConnected an established one.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * True when the resource arrays make the playlist expandable; it decides between loading
	 * through the manager and building in place, and it gates saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * These flags gate both the context menu entries and their handlers, so a stale menu item
	 * cannot act once its flag is false.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
    /**
     * While false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean shareMenuEnabled = false;
    private boolean needRefreshAction;
    /**
     * Records a spinner request that arrived before the refresh menu item existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean progressWhenReady;
    boolean metadataShown = false;
	/**
	 * Compared with a live stream's URI by hasNewHtml and kept in the saved instance state.
	 */
	volatile String lastHtml;
    /**
     * -1 means the theme has not been read yet; onCreate fills it once.
     */
    int themeId = -1;

	// Track info
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info dialog 3 is fetching; it is saved as GettingTrackInfo, so a fetch can
	 * start again after recreation.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running info fetch; showTrackInfo clears it when a result arrives and onDestroy cancels
	 * it.
	 */
	Cancellable trackInfoTask;
    /**
     * The last text given to setTrackTitle, whether or not the view existed; the receivers compare
     * it with no_track and it is saved as StatusText.
     */
    String statusText;

	private boolean retainingConfig;
	private Parcelable listState;
    private int listOffset;		// Added to list positions to get playlist indexes.
	/**
	 * Set when dialog 2 is created, so onPrepareDialog and onSaveInstanceState can reach its child
	 * views.
	 */
	private View trackInfoView;
	private static boolean enabledFlag = true;
	/**
	 * Created together with the activity on the main thread, so runnables posted to it run on the
	 * UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Stays -1 unless onCreate can read the default display.
	 */
	private int rotation = -1;

	private ServiceConnection audioConnection = new RadioServiceConnection(this);

	private ServiceConnection cacheConnection = new RadioCacheServiceConnection(this);
	/**
	 * Started when playback pauses and stopped on play, stop, prepare and in onDestroy.
	 */
	RepeatingTimer blinkTimer = new RepeatingTimer(new RadioBlinkRunnable(this));
	/**
	 * Posted one second ahead from updateNowPlaying via timeCurrentView, and removed in onStop.
	 */
	Runnable progressRunnable = new RadioProgressRunnable(this);

	/**
	 * Builds the playlist from the bundled track resources and has it expanded in the background.
	 */
	final void expandPlaylist() {
		// The EXPAND request for the manager service; the track data reaches it as resource ids in
		// the extras, not as items.
		Intent explodePlaylist = new Intent("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio90500_PlaylistManager.class);

		// Unlike the builder in onCreate, no resources are set here, so the playlist is built with
		// only its name, source, modes and owner.
		PlaylistExpander playlistExpander = new PlaylistExpander(this);
		Playlist playlist = playlistExpander
			.setName("Radio90500/radio_playlist_454834_497520_90500")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
		if (playlist != null) {
            // Published before startService; the PLAYLIST_EXPANDED handler later reads the current
            // playlist back from the manager.
            Radio90500_PlaylistManager.setCurrentPlaylist(playlist);
			explodePlaylist.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio90500_track_files);
            explodePlaylist.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio90500_track_titles);
            explodePlaylist.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio90500_track_descriptions);
            explodePlaylist.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio90500_track_types);
			explodePlaylist.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90500_playlist.json");
			// Asks the manager to save the result, which is why the expanded path in the receiver
			// does not call savePlaylist.
			explodePlaylist.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(explodePlaylist);
            // The spinner stays until a PLAYLIST_EXPANDED broadcast or an ERROR broadcast with
            // ERROR_EXPANDING hides it.
            showRefreshProgress();
		} else {
			// If the build fails, the list is still bound to whatever playlist the field already
			// holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            applyListAdapter(getListView());
		}
	}

	/**
	 * Binds the playlist to the list, restores the saved scroll position, and on the first load
	 * may start playback. Autoplay happens when the service says to always autoplay, or to
	 * autoplay while it is not already on this list. For example, with autoplay on but not always,
	 * and the service already playing this playlist, nothing restarts. If the service is not bound
	 * yet, initialLoad stays true so a later call can still autoplay.
	 */
	void applyListAdapter(ListView list) {
		if (list != null) {
            // The first call creates the adapter; later calls only swap its playlist, so the list
            // keeps the same adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90500));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
			// Restore the list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (initialLoad && playlist != null && audioService != null) {
				boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.shouldAlwaysAutoPlay()
						|| (audioService.shouldAutoPlay() && !playingThisList)
				   ) {
					playTrackAt(0);
				}
				initialLoad = false;
			}
		}
	}

	void updatePlayButtons(boolean playing) {
		// A playing service only counts when it plays this playlist; in every other case the play
		// button shows and the pause button hides, so exactly one of them is visible when both
		// exist.
		boolean playingThisList = playing && isPlayingThisPlaylist();
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (playingThisList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playingThisList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file already exists at
	 * the path the service gives for it.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * A null value never counts as new; otherwise the value is new whenever it differs from
	 * lastHtml.
	 */
	private boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * The offset is a playlist index. The playlist's current index is set first, the whole
	 * playlist goes to the service, and the play action carries the index as TRACK_INDEX.
	 */
	private void playTrackAt(int offset) {
		if (playlist != null) playlist.setCurrentIndex(offset);
		AudioItem item = (AudioItem)getListAdapter().getItem(offset);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			// Turns off auto-resume before an explicit play request.
			audioService.setAutoResume(false);
			Intent startService = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startService.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", offset);
			startService(startService);
			// Clearing the cached view makes updateNowPlaying write the title again, because it
			// only sets the title while trackTitleView is null.
			trackTitleView = null;
			// Binds with the same intent when no bind exists or is pending; flag 1 is
			// Context.BIND_AUTO_CREATE. Once connected, the UI refreshes at once.
			if (!serviceConnected && !bindRequested) {
				bindRequested = true;
				bindService(startService, audioConnection, 1);
			} else if (serviceConnected) {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Carries the service's current track and state over to a freshly loaded playlist.
	 */
	void transferPlaybackState(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service already holds this screen's playlist object, its index is kept
				// and only the playback state is copied.
				if (currentPlaylist != playlist) {
					// The service is on an unrelated playlist, so it keeps that playlist and
					// nothing is handed over.
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted while it still points at the service's
					// current item. Otherwise the item is searched for in the new playlist, first
					// as an item and then by URI, and -1 means not found. For example, a stale
					// index 3 with the current item at position 5 of the new playlist gives 5.
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) index = newPlaylist.indexOfUri(item.getUri());
						} else {
							index = -1;
						}
					}
					// An index that is not valid leaves the new playlist's own current index
					// untouched.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Only the state is copied when the service had a playlist; with none, the new
				// playlist keeps its own state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached whenever the early return did not happen, so the service ends up holding the
			// new playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Checks in order that external storage is mounted, that there is a playlist and a valid item,
	 * that the item is not a live stream, and that a ringtone is only set on a device with a phone
	 * radio. Only then does SetRingtoneService get the item, the playlist folder and the type; its
	 * result comes back to SetRingtoneReceiver. Each failed check shows its own message.
	 */
	private void setAsRingtone(int offset, final int ringtoneType) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(offset)) {
					audioItem = playlist.getItem(offset);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						String typeName = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, typeName),
							Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtone = new Intent(this, SetRingtoneService.class);
						setRingtone.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", audioItem);
						setRingtone.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtone.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtone);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, typeName),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Applies the mode to both the screen's playlist and the service's playlist, which may be the
	 * same object, then stores its name under PLAYLIST_MODE with commit, which writes
	 * synchronously. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        // Shuffle/Sequential
		if (playlist != null) playlist.setPlaylistMode(playlistMode);
        Playlist servicePlaylist = null;
        if (audioService != null) servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) servicePlaylist.setPlaylistMode(playlistMode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
	}

	/**
	 * Like setPlaylistMode, but the service is told through setRepeatMode and the name is stored
	 * under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // Repeat Off, Repeat All, Repeat One
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.setRepeatMode(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
	}

    /**
     * Reuses one Toast, created on first use, and only changes its text for each message; empty
     * messages are ignored.
     */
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
	 * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". The URI is
	 * appended after a space when the item allows it, and the text is wrapped in listening_to. An
	 * item without a title falls back to its URI with no details. A null item gives an empty text,
	 * which is not wrapped.
	 */
	private String formatTrackText(AudioItem track) {
		String trackText;
		String artist = null;
        String album = null;
        String year = null;
		if (track != null) {
			trackText = track.getTitle();
			// Without a title the URI stands in, and no details or share URI are added to it.
			if (trackText == null || trackText.length() == 0) {
				String stationName = track.getUri();
				if (stationName != null && stationName.length() > 0) {
					trackText = track.getUri();
				} else {
					trackText = "";
				}
			} else {
                artist = track.getArtist();
                album = track.getAlbum();
                year = track.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Example without an artist: album "B" and year "2001" give "Song (B, 2001)"; with
                // no details at all, no parentheses are added.
                if (hasArtist || hasAlbum || hasYear) {
                    trackText = trackText + " (";
                    if (hasArtist) {
                        trackText = trackText + artist;
                        if (hasAlbum) {
                            trackText = trackText + ", " + album;
                        }
                        if (hasYear) {
                            trackText = trackText + ", " + year;
                        }
                    } else if (hasAlbum) {
                        trackText = trackText + album;
                        if (hasYear) {
                            trackText = trackText + ", " + year;
                        }
                    } else if (hasYear) {
                        trackText = trackText + year;
                    }
                    trackText = trackText + ")";
                }
                // Appended even when the title text is empty, in which case no leading space is
                // added.
                if (track.includeUriInShare()) {
                    if (trackText.length() > 0) trackText = trackText + " ";
                    trackText = trackText + track.getUri();
                }
			}
		} else {
			trackText = "";
		}

		// An empty result is returned unwrapped, so callers can test for the empty string and
		// choose their own fallback.
		if (trackText.length() == 0) {
			return "";
		}
		return getString(R.string.listening_to, trackText);
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Asks the manager to load Radio90500_playlist.json, passing the given maximum age in
	 * milliseconds; the outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadPlaylist = new Intent("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.action.LOAD", null,
                this, Radio90500_PlaylistManager.class);
		loadPlaylist.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90500_playlist.json");
		loadPlaylist.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadPlaylist);
	}

	/**
	 * Marks the fetch as finished by clearing the task and the pending item, then hands the result
	 * to RadioTrackStartRunnable through the handler.
	 */
	void showTrackInfo(AudioItem trackItem, StreamInfo streamInfo) {
		trackInfoTask = null;
        pendingTrackItem = null;
		if (handler != null) {
			// Post it to the UI thread
			handler.post(new RadioTrackStartRunnable(this, trackItem, streamInfo));
		}
	}

	void fillTrackInfo(AudioItem trackItem, StreamInfo streamInfo) {
		// StreamInfo.empty() is compared by reference, so only that shared instance and null count
		// as having no stream data.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title "Station" and song "Tune" give "Station", two line separators,
			// then "Tune"; an empty song title leaves only the item title.
			if (streamInfo.getSongTitle().length() > 0) {
				trackInfoTitle = trackItem.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				trackInfoTitle = trackItem.getTitle();
			}
			// A non-zero status reads as online; the listener counts, peak, maximum and bitrate
			// follow on separate lines.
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
			trackInfoTitle = trackItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so dialog 2 hides those sections for this
		// screen.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = trackItem.getDescription();
	}

    /**
     * Counts as having a radio whenever the phone type is anything but NONE, and also when no
     * TelephonyManager is returned.
     */
    private boolean hasPhoneRadio() {
        boolean hasRadio = false;
        TelephonyManager telMan = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telMan == null || telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            hasRadio = true;
        }
        return hasRadio;
    }

    /**
     * Builds the text in order of preference: the service's now-playing text (unless it is
     * no_track) plus the URI if the item allows it, otherwise the playlist's current item via
     * formatTrackText, and finally listening_to with the screen title. For example, a service
     * track whose text is no_track and whose item does not share its URI yields an empty text,
     * which falls back to the title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackText = audioService.getNowPlayingText();
            if (trackText != null && trackText.length() > 0
                    && !trackText.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.includeUriInShare()) {
                if (shareText.length() > 0) shareText = shareText + " ";
                shareText = shareText + item.getUri();
            }
        } else {
            // Only reached when the service is missing or has no current track; -1 means the
            // playlist has no current item.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = formatTrackText(playlist.getCurrentItem());
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * If the menu has not been created yet, the request is remembered and onCreateOptionsMenu
     * shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also drops any remembered request, so a spinner cannot reappear after the work is done.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Publishes this screen's playlist to the manager before starting the SAVE action for the same
     * file that loadPlaylist reads.
     */
    final void savePlaylist() {
		Intent savePlaylist = new Intent("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.action.SAVE", null,
                this, Radio90500_PlaylistManager.class);
		savePlaylist.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90500_playlist.json");
        Radio90500_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylist);
	}

    /**
     * statusText is updated even when the view is missing, so saved state and the receivers still
     * see the latest title.
     */
    final void setTrackTitle(String trackText) {
        statusText = trackText;
        if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(trackText);
        }
    }

	void setTimeText(String timeString) {
		if (timeCurrentView == null) timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null)
            timeCurrentView.setText(timeString);
	}

    /**
     * Prefers the screen's playlist, then the service, and falls back to SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    playlistMode = audioService.getPlaylistMode();
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return playlistMode;
    }

	/**
	 * Does nothing unless the service plays this playlist. The title is only written while
	 * trackTitleView is null, which is after onStop or playTrackAt has cleared it.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
                int milliSecs = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (milliSecs != -1) {
                    setTimeText(TimeFormatter.format(milliSecs));
                } else {
                    setTimeText("0:00");
                }
                // Removing any pending runnable before posting keeps a single progress update
                // queued, one second ahead.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressRunnable);
                    timeCurrentView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
			updatePlayButtons(audioService.isPlaying());

		}
	}

	/**
	 * Needs a bound service and a playlist, and the two playlists must match by isSamePlaylist.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stores the first visible row and its pixel offset, so applyListAdapter can restore the exact
	 * scroll. For example, row 12 scrolled 30 pixels above the top is stored as 12 and -30. The
	 * playlist's player state and current track are saved as well.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no child view the offset is taken as 0.
		int top = (v == null) ? 0 : v.getTop();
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
	 * Inflates the controls, wires the buttons and the action bar, restores the saved fields, and
	 * then starts getting a playlist unless the manager is already busy. Expandable playlists are
	 * loaded asynchronously; others are built in place and bound at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

        // The stub is swapped for the radio controls layout; if inflation yields nothing, the stub
        // is hidden.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated view keeps the id from its own layout, so the later
            // findViewById calls still match.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // parseColor throws IllegalArgumentException for text it cannot parse; the
                    // catch keeps the layout's color.
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color
                    }
                }
            }
        }
        // The buttons are looked up once here and then reused by updatePlayButtons.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
        if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

        // Read only while unset, so a value that is already held is kept.
        if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, actionBarHelper.lookup(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

		ListView list = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(list);
        View background = findViewById(R.id.background_frosting);
        if (background != null) background.setBackgroundColor(0x7F333333);
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
			// Re-created after a configuration change or after the process was killed
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
            String info = "got mLastBad7Html: " + lastHtml;
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was pending or the dialog was open, which affects the maximum age
			// chosen for the playlist load below.
			restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Puts the previous title back on screen before any broadcast arrives.
            if (statusText != null) setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Remember initial load, we may start playing immediately
		initialLoad = savedInstanceState == null;

        // If not loading already, either load the saved playlist or build it from the resources
		if (!Radio90500_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio90500_track_types,
                    R.array.Radio90500_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Use a one-day maximum age unless track info is being shown or fetched.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
            } else {
                // Without expansion the playlist is built synchronously from the resource arrays
                // and bound immediately, with no round trip through the manager.
                PlaylistExpander playlistExpander = new PlaylistExpander(this);
                playlist = playlistExpander
                        .setName("Radio90500/radio_playlist_454834_497520_90500")
                        .setResources(this,
                                R.array.Radio90500_track_files,
                                R.array.Radio90500_track_titles,
                                R.array.Radio90500_track_descriptions,
                                R.array.Radio90500_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                applyListAdapter(list);
            }
        } else {
            // On a fresh start the flags are recomputed; after recreation the bundle has already
            // restored them.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio90500_track_types,
                    R.array.Radio90500_track_files);
            // The spinner is shown only for an expansion, not for a plain load.
            if (Radio90500_PlaylistManager.isExpanding(this)) showRefreshProgress();

        }
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ViewHelper.setup(this);

        // Remember the display rotation
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation is read from the default display; a null display leaves -1.
        if (display != null) rotation = display.getRotation();
	}

    /**
     * This method is called after onStart when the activity is being re-initialized from
     * a previously saved state.
     */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is held until onResume, where it is applied once.
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Inflates the radio menu and then the default menu. The share action is kept only while
	 * shareMenuEnabled is set, and refresh is kept only while needRefreshAction is set. Keeping
	 * refreshMenuItem lets the spinner methods reach it, and any remembered spinner request is
	 * replayed here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;
        MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, so it reflects the track
                    // at that moment.
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Items handled here return true. The rest, including the shuffle items after they change the
	 * mode, go to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
            handled = true;
			break;
        // Saves the scroll position first, because rebuilding the playlist rebinds the list and
        // restores the position from preferences.
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            handled = true;
            break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // The repeat items count as handled only when a playlist exists; without one they fall
            // through.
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
		// Shows the no_current_track message in every case and reports the item as handled.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		return handled ? true : (ActionBarHelper.handleOptionsItem(this, item) ? true : super.onOptionsItemSelected(item));
	}

	/**
	 * Dialog 0 is the about box, 2 shows track info and 3 is the progress dialog shown while info
	 * is fetched; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			View view = factory.inflate(R.layout.audio_track_info, null);
			// Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's views.
			trackInfoView = view;
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new RadioAltDialogClickListener(this))
				.setOnCancelListener(new RadioDialogCancelListener(this))
				.create();
			break;
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog is passed to RadioAltTaskCancelListener.
			progress.setOnCancelListener(new RadioAltTaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	/**
	 * For dialog 2, each field shows its heading, divider line and text when non-empty and hides
	 * all three when empty. For dialog 3, a fetch is started that matches the item's kind. A
	 * missing title shows track_has_no_title instead.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		switch (dialogId) {
		case 2:		// Track info
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						// Posted so the saved scroll offset is applied after the text has been
						// laid out.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new RadioScrollPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
			}
			break;
		case 3:		// Getting track info
			if (pendingTrackItem != null) {
				AudioItem trackItem = pendingTrackItem;
				if (trackItem.getSource().isLiveStream()) {
					// A live stream is fetched only when its URI differs from lastHtml; otherwise
					// the dialog is shown with empty stream info.
					if (hasNewHtml(trackItem.getUri())) {
						pendingTrackItem = trackItem;
						RadioPlaybackCallback callback =
						 	new RadioPlaybackCallback(this, trackItem);
						HtmlTask task = new HtmlTask(callback);
						trackInfoTask = task;
						task.execute(trackItem.getUri());
					} else {
						showTrackInfo(trackItem, StreamInfo.empty());
					}
				} else {
					pendingTrackItem = trackItem;
					RadioTrackInfoCallback callback =
						new RadioTrackInfoCallback(this, trackItem);
					// Assets are opened from the APK as file descriptors; other items are read by
					// URI with FileInfoTask.
					if (trackItem.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						try {
							String source = trackItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
                            String file = source;
							// Example: folder "radio" and URI "a.mp3" open "radio/a.mp3"; a null
							// or empty folder opens "a.mp3".
							if (folder != null && !"".equals(folder)) file = folder + "/" + file;
                            task.execute(getAssets().openFd(file));
						} catch (IOException e) {
							// File is missing
							e.printStackTrace();
							// Clears the fetch state just as showTrackInfo does, then posts a
							// fallback that uses only the item's own data.
							trackInfoTask = null;
                            pendingTrackItem = null;
							if (handler != null) {
								final AudioItem fallbackTrack = trackItem;
								handler.post(new RadioTrackInfoFallbackRunnable(this, fallbackTrack));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = task;
						task.execute(trackItem.getUri());
					}
				}
			} else {
				// With no pending item there is nothing to fetch, so an error runnable is posted.
				if (handler != null) {
					handler.post(new RadioTrackInfoErrorRunnable(this));
				}
			}
			break;
		}
	}

	/**
	 * Adds listOffset to turn a list position into a playlist index; negative indexes are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) playTrackAt(trackIndex);
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public void onBackPressed() {
		ActivityHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Each item's id is the raw list position, and onContextItemSelected adds listOffset again. An
	 * invalid position leaves the menu with only what the superclass added.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists; without one the header falls
				// back to a generic title.
				menu.add(AUDIO_ITEM_INFO_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, which setAsRingtone checks again.
			if (ringtoneAllowed && hasPhoneRadio()) {
				menu.add(RINGTONE_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed)
			menu.add(NOTIFICATION_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
			menu.add(ALARM_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
			menu.add(SHARE_GROUP, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * An id of -1 is passed to the superclass. Each group's handler checks its own flag or object
	 * again, since the menu may be older than the current state.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int offset = item.getItemId();
		boolean handled = true;
		if (offset != -1) {
            offset = offset + listOffset;
			Intent intent;
			switch (item.getGroupId()) {
			case RINGTONE_GROUP:
				if (ringtoneAllowed)
					setAsRingtone(offset, RingtoneManager.TYPE_RINGTONE);
				break;
			case NOTIFICATION_GROUP:
				if (notificationAllowed)
					setAsRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case ALARM_GROUP:
				if (alarmAllowed)
					setAsRingtone(offset, RingtoneManager.TYPE_ALARM);
				break;
			// An empty text from formatTrackText falls back to listening_to with the screen title,
			// just as in createShareIntent.
			case SHARE_GROUP:
				if (shareAllowed) {
					intent = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(offset);
						if (trackItem != null) {
							String trackText = formatTrackText(trackItem);
                            if (trackText.length() == 0)
                                trackText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, trackText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Only records the item and opens dialog 3; onPrepareDialog then starts the fetch.
			case AUDIO_ITEM_INFO_GROUP:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(offset);
					if (trackItem != null) {
						trackItem.getSource().isLiveStream();
						pendingTrackItem = trackItem;
						showDialog(3);
					}
				}
				break;
            case PLAY_NOW_GROUP:
                playTrackAt(offset);
                break;
            // Behaves the same as PLAY_NOW_GROUP.
            case PLAY_EARLY_GROUP:
                playTrackAt(offset);
                break;
            // Acts only when this row is the current item of the playlist the service is playing;
            // other rows are ignored.
            case PAUSE_NOW_GROUP:
                if (audioService != null && playlist != null) {
                    boolean playingThisItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset);
                    if (playingThisItem) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            case STOP_NOW_GROUP:
                if (audioService != null && playlist != null) {
                    boolean playingThisItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset);
                    if (playingThisItem) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;
            // Resets the item's stored count to 0, stopping playback first if this row is playing.
            // The list redraws only when something changed, and nothing happens without a cache
            // service unless the row is playing.
            case FORGET_ERROR_GROUP: {
                if (audioService != null && playlist != null) {
                    boolean refreshList;
                    boolean playingThisItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset);
                    if (playingThisItem) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.putCount(playlist.getItemKey(offset), 0);
                        }
                        refreshList = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.putCount(playlist.getItemKey(offset), 0);
                        refreshList = true;
                    } else {
                        refreshList = false;
                    }
                    if (refreshList) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
			// Live streams and items that cannot be cached are skipped. Without a bound cache
			// service the request goes to AudioCacheService as an intent with AUTOPLAY true; the
			// bound call passes true as its last argument.
			case DOWNLOAD_NOW_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Same as downloading now, but false is passed as the last argument and in the
			// AUTOPLAY extra.
			case DOWNLOAD_LATER_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; there is no intent fallback as there is for
			// downloads and deletes.
			case CANCEL_DOWNLOAD_GROUP:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(offset);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Uses the bound service when available, otherwise sends a DELETE intent with the
			// item's URI.
			case DELETE_FILE_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(offset);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				handled = false;
				break;
			}
		} else {
			handled = false;
		}
		return handled ? true : super.onContextItemSelected(item);
	}

	/**
	 * The keys written here must match those read in onCreate and onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Written only while a fetch is pending, so a missing key restores as null and no fetch
		// resumes.
		if (pendingTrackItem != null) outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		outState.putString("LastBad7Html", lastHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it shows; otherwise the key is
		// left out and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
	}

	/**
	 * Called when the activity has previously been stopped and it is now being started again.
	 * onCreate() is not called this time.
	 * This is called before onStart().
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists the manager's stored status decides: EXPANDED rebuilds from
		// resources, SAVED reloads the file with a one-day maximum age (24*60*60*1000 = 86,400,000
		// ms), and any other status does nothing.
		if (playlistExpandable) {
            ActivityHelper.onRestart();
            PlaylistStatus status = Radio90500_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
		}
	}

    /**
     * Called when the activity becomes visible. Binds the audio service and registers
     * the broadcast receivers.
     */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// Reread on every start, so a changed preference applies when the screen returns.
		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		// Binds only when there is neither a connection nor a pending bind; onStop resets both
		// flags, so each start binds again.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent bindService = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null,
                    this, AudioService.class);
			bindService.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(bindService, audioConnection, 1);
		}

		// Each receiver is created and registered once per start; onStop unregisters it and nulls
		// the field, so registering it again here does not duplicate it.
		if (audioServiceReceiver == null) {
			IntentFilter ui = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
			ui.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
			ui.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
            ui.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
            ui.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
			ui.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio90500$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, ui);
			}
		}

        if (ringtoneReceiver == null) {
            IntentFilter ui = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
            ui.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
            ui.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio90500$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ui);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter ui = new IntentFilter("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_LOADED");
            ui.addAction("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            ui.addAction("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_SAVED");
            ui.addAction("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            ui.addAction("com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.ERROR");
            ui.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio90500$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, ui);
            }
        }

		// Refreshes the controls when the service connection is already up; otherwise
		// updateNowPlaying does nothing.
		updateNowPlaying();
	}
    /**
     * Called when the activity is no longer visible.
     */
	@Override
    protected void onStop() {
        super.onStop();
        // Skips saving while the manager is busy saving or expanding.
        if (playlistExpandable && !Radio90500_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;

        }
        // Unbinds a connection or a pending bind, and resets both flags so onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Stops the once-a-second progress updates while the screen is hidden.
        if (timeCurrentView != null) {
            timeCurrentView.removeCallbacks(progressRunnable);
        }
        // Clearing the cached views makes updateNowPlaying rewrite the title and lets the Stopped
        // handler find the seek bar again after restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHelper.onStop(this);
    }
    /**
     * Called when activity is ready to be destroyed. May be called by the system to free up memory.
     */
	@Override
    protected void onDestroy() {
        // Cancels any info fetch, stops the blink timer, drops the service reference and releases
        // the album art drawables.
        ActivityHelper.onDestroy(this);
        super.onDestroy();

        AudioService temp = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        blinkTimer.stop();
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Called when the user is about to leave the activity.
     */
	@Override
    protected void onUserLeaveHint() {

        AudioService temp = audioService;
    }

    /**
     * Called when the activity will start interacting with the user. At this point the activity is
     * at the top of the activity stack, with user input going to it. Always followed by onPause().
     */
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes do not jump back to this state.
		if (listState != null) {
            getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHelper.onResume(this);
	}

    /**
     * Called when the system is about to start resuming another activity.
     */
	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);
		super.onPause();

        // Saved on every pause, so applyListAdapter can restore the scroll position after a reload
        // or restart.
        saveListPosition();
		retainingConfig = false;
	}

    /**
     * An activity can use this instead of saving state in a Bundle.
     */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands the whole playlist to the service and starts at the playlist's current
			// index; pause and stop only send their actions.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent startService = new Intent(audioService.getPlayAction(),
							null, Radio90500.this, audioService
							.getClass());
					// Without a playlist index 0 is sent; otherwise the playlist's current index
					// is sent unchanged.
					int trackIndex = playlist != null ? playlist
							.getCurrentIndex() : 0;
					startService.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX",
							trackIndex);
					startService.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE",
							3);
					startService(startService);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Radio90500.this, audioService
							.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Radio90500.this, audioService
							.getClass()));
				}
			} else if (id == R.id.prev) {
				// While the service plays this playlist it moves the track itself; otherwise only
				// the local playlist's current index moves and the list redraws, with no playback.
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null,
							Radio90500.this, audioService
							.getClass());
					startService(serviceIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null,
							Radio90500.this, audioService
							.getClass());
					startService(serviceIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
                // Toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
			} else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it counts
                // as OFF, so the next mode is ONE_TRACK.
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
                }
			}
		}
    }

}
