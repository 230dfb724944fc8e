/*
 * Shows a radio station playlist as a list screen and controls playback through a bound
 * AudioService. The playlist is either built at once from resource arrays or loaded, expanded and
 * saved by the Radio90503_PlaylistManager service, whose reply broadcasts arrive through
 * Radio90503$PlaylistManagerReceiver; playback broadcasts arrive through
 * Radio90503$AudioServiceReceiver. Both receivers write this activity's package-visible fields
 * directly. onStart binds the service and registers the receivers, and onStop may save the
 * playlist, then unbinds and unregisters them. Track info starts from the context menu: a progress
 * dialog (id 3) launches a background task, and setTrackInfo and onPrepareDialog fill the info
 * dialog (id 2).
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

public class Radio90503 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 until onCreate asks ActionBarHelper for the theme; the id then serves the action bar
	 * setup, onStart's theme update and the share text fallbacks.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * The activity's own playlist; null until onCreate builds it or the playlist manager receiver
	 * hands one over, and replaced again on each load or expand.
	 */
	Playlist playlist;
	/**
	 * bound and binding together keep onStart from binding twice while a connection is still
	 * pending; onStop clears both when either is true.
	 */
	boolean bound = false;
	private boolean binding = false;
	private static boolean enabled = true; 
	private boolean playlistExpandable;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
	/**
	 * Null until the service connection fills it in and again after onDestroy. Nearly every use
	 * checks it; the prev and next buttons reach it only after isPlayingThisList, which is false
	 * while it is null.
	 */
	AudioService audioService;
	boolean cacheBound;
	/**
	 * May be null; the download and delete menu actions then fall back to starting
	 * AudioCacheService with an intent.
	 */
	AudioCacheService cacheService;
	/**
	 * Context menu switches; only shareEnabled starts true, and each switch gates both adding its
	 * menu entry and acting on it.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareMenu = false;		// For checking if share should be in options menu
	boolean blinkVisible = false;


	/**
	 * Each receiver is non-null only while registered: onStart creates and registers it once, and
	 * onStop unregisters it and clears the field.
	 */
	private Radio90503$AudioServiceReceiver audioReceiver;
	private Radio90503$SetRingtoneReceiver ringtoneReceiver;
	private Radio90503$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask2 expandTask;

	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped so
	 * a later resume does not jump back.
	 */
	private Parcelable listState;
	/**
	 * True only when onCreate had no saved state; updateListAdapter uses it once to decide on
	 * auto-play.
	 */
	boolean initialLoad;
	CacheStore cacheStore;
	SeekBar seekBar;
	/**
	 * Content view of the track info dialog, made in onCreateDialog and read by onPrepareDialog
	 * and onSaveInstanceState.
	 */
	View trackInfoView;

	// Whether the track info dialog is showing
	boolean showingTrackInfo;
	// Last track info fetched
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	// Track sent to task to get info to be displayed in dialog
	AudioItem pendingItem;
	// Task to get track info
	CancellableTask cancellable;

	// Vertical position of the scrollview in the displayed track info 
	int trackInfoScrollY;

	// Compared against a stream URL before fetching its info again
	volatile String lastBadHtml;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private TextView trackTitleView;
	TextView currentTimeView;
	private ImageView frostingView;

	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection audioConnection = new AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);


	// Flag that our config is being retained for recreation
	private boolean retainingConfig;
	/**
	 * Added to a list position to get a playlist index in list clicks and context menus; for
	 * example, position 3 with offset 0 is playlist item 3.
	 */
	private int listOffset;

	/**
	 * Set when startProgress runs before the refresh menu item exists, so onCreateOptionsMenu can
	 * start the spinner later; saved across recreation.
	 */
	private boolean progressRunning;
	/**
	 * Whether the options menu keeps the refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * The refresh item whose action view becomes the spinner; null when the menu has no refresh
	 * item.
	 */
	private MenuItem refreshItem;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with no_track, and it is saved and restored with the instance state.
	 */
	String statusText;

	/**
	 * Started while paused; stopped in the other playback states and in onDestroy.
	 */
	RepeatingTimer blinkTimer =
			new RepeatingTimer(new BlinkRunnable2(this));
	/**
	 * Posted on the time view one second after refreshNowPlaying finds the service playing; onStop
	 * removes it.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable4(this);

	/**
	 * Builds the "listening to" text. Title "Song", album "A", no artist, year "1999" gives "Song
	 * (A, 1999)". An item with a subtitle also gets its URL after a space. An empty title falls
	 * back to the URL alone, and a null item to empty text; a non-empty result passes through
	 * the listening_to format.
	 */
	private String getNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				if (haveAlbum || haveArtist|| haveYear) {
					String title = text + " (";
					if (haveAlbum) {
						title += album;
						if (haveArtist) {
							title += ", ";
							title += artist;
						}
						if (haveYear) {
							title += ", ";
							title += year;
						}

					} else if (haveArtist) {
						title += artist;
						if (haveYear) {
							title += ", ";
							title += year;
						}
					} else if (haveYear) {
						title += year;
					}
					title += ")";
					text = title;
				}
				if (item.includeUriInShare()) {
					if (text.length() > 0) {
						text += " ";
					}
					text = text + item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}
		// Empty text skips the listening_to wrapper, so callers can test for length 0 and pick
		// their own fallback.
		if (text.length() == 0) {
			return "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks in order: external storage, a playlist, a valid index, a non-live source and, for
	 * ringtones only, a phone radio. Each failed check shows a long toast; when all pass,
	 * SetRingtoneService gets the item, the playlist folder and the type. A type outside the three
	 * RingtoneManager types makes the storage and live-stream toasts throw, because
	 * getRingtoneLabel rejects it.
	 */
	private void setAsSound(int index, int type) {
		boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		if (mounted) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneLabel(type)),
										Toast.LENGTH_LONG).show();
					} else {
						if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// No external storage
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, 
							getRingtoneLabel(type)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load Radio90503_playlist.json with maxAgeMillis as its
	 * max-age extra. The reply arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
	 * the receiver expand the playlist instead.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.action.LOAD",
				null,this,Radio90503_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
				"Radio90503_playlist.json");
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps in the playlist,
	 * then scrolls to the listIndex and listTop that savePosition stored. On the first load after
	 * a fresh create it may play item 0: always if the service says so, or when auto-play is on
	 * and the service holds some other list. initialLoad is cleared only once both the playlist
	 * and the service exist, so a call before the service connects leaves the choice to a later
	 * call. A null listView does nothing.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio90503));
			} else {
				PlaylistAdapter adapter =
						(PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences playerPrefs = getPreferences(0);
			if (playerPrefs != null) {
				// Both default to 0, which scrolls to the top when nothing was saved.
				int listIndex = playerPrefs.getInt("listIndex", 0);
				int listTop = playerPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (initialLoad && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean sameList = playlist.isSamePlaylist(servicePlaylist);
				if (audioService.shouldAlwaysAutoPlay() || (audioService.shouldAutoPlay() && !sameList)) {
					playTrack(0);
				}
				initialLoad = false;
			}

		}
	}

	/**
	 * End point of a track info task: clears the pending task and item, then posts a
	 * PlayTrackRunnable4 with the item and info to the main-thread handler.
	 */
	void fetchTrackInfo(AudioItem item, StreamInfo info) {
		cancellable = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable4(this, item, info));
		}
	}

	/**
	 * Fills the fields onPrepareDialog reads. With real info, the title becomes the station title,
	 * two line breaks and then the song, e.g. "Station", a blank line, "Song". A second block
	 * lists online or offline (any non-zero status is online), current and unique listeners, peak,
	 * maximum and bitrate, one per line. Null info, or the StreamInfo.empty() instance compared by
	 * reference, gives just the station title and no block. Artist, album and year are always
	 * cleared, which hides those rows. item must not be null.
	 */
	void setTrackInfo(AudioItem item, StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			trackShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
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
	 * Applies the mode to both the activity's and the service's playlist and stores its enum name
	 * under PLAYLIST_MODE in the AudioActivity preferences with a synchronous commit. msg shows
	 * only when non-empty. mode must not be null, since its name is written.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist =
				(audioService != null? audioService.getPlaylist() : null);
				if (servicePlaylist != null) {
					servicePlaylist.setPlaylistMode(mode);
				}
				SharedPreferences prefs =
						getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", 0);
				if (prefs != null) {
					SharedPreferences.Editor editor = prefs.edit();
					if (editor != null) {
						editor.putString("PLAYLIST_MODE", mode.name());
						editor.commit();
					}
				}
				if (msg != null && msg.length() > 0) {
					showToast(msg);
				}
	}

	/**
	 * Same pattern as setPlaylistMode, except that the service gets the repeat mode through its
	 * own setter rather than through its playlist; the name is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Shows pause and hides play only when started is true and the service is playing this list;
	 * every other case shows play and hides pause. Buttons missing from the layout are skipped.
	 */
	void updatePlayButtons(boolean started) {
		boolean visible = (started && isPlayingThisList());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (visible) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (visible) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a connected cache service, a non-empty url and an existing file at the cache
	 * path; the existence check touches the file system on the calling thread.
	 */
	boolean isCached(String url) {
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getPath(url)).exists();
	}

	/**
	 * False for a null url; otherwise true unless it equals lastBadHtml, so with lastBadHtml null
	 * any url counts as new. onPrepareDialog uses this to skip fetching stream info from a url
	 * already recorded as bad.
	 */
	boolean isNewTrack(String bad) {
		boolean good;
		if (bad == null) {
			good = false;
		} else {
			// Compare the passed-in url to the last bad url recorded
			good = !bad.equals(lastBadHtml);
		}
		return good;
	}

	/**
	 * Marks the index as current. If the adapter has an item there and the service is connected,
	 * it hands the playlist to the service with auto-resume off and sends the play action with the
	 * index. getListAdapter() must not be null here.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		// Only play if the index points to an actual item
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes refreshNowPlaying take the service's
			// now-playing text as the title again.
			trackTitleView = null;
			// Binds only if no connection exists or is pending; with a live connection the display
			// is refreshed at once.
			if (!bound && !binding) {
				binding = true;
				bindService(intent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else if (bound) {
				refreshNowPlaying();
			}
		}
	}

	/**
	 * Reconciles a playlist with the service's before handing it over. When the service holds a
	 * different object for the same list, its index is kept unless it is -1 or points at an item
	 * other than the service's current one. In that case the item is searched in the given list,
	 * first as an item and then by URI. Example: the service index is 2 and holds item A, but item
	 * B plays and sits at 5, so the list's index becomes 5. A different list returns early and
	 * leaves the service alone. Otherwise the playback state is copied, even when both are the
	 * same object.
	 */
	void syncPlaylist(Playlist playlist) {
		if (audioService != null &&  playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The parameter shadows the field; this compares the service's list with the
				// activity's field, and for that same object no index search is needed.
				if (servicePlaylist != this.playlist) {
					boolean sameList = servicePlaylist.isSamePlaylist(playlist);
					if (sameList) {
						int index = servicePlaylist.getCurrentIndex();
						// Trust the service position unless its item
						// doesn't match the currently playing item
						if (index == -1
								|| !AudioItem.isSame(servicePlaylist.getItem(index), 
										audioService.getCurrentItem())) {
							AudioItem item = audioService.getCurrentItem();
							if (item != null) {
								index = playlist.indexOf(item);
								if (index == -1) {
									index = playlist.indexOfUri(item.getUri());
								}
							} else {
								index = -1;
							}
						}
						if (playlist.isValidIndex(index)) {
							playlist.setCurrentIndex(index);
						}
					} else {
						// New playlist that does not match what's playing
						return;
					}
				}
				// Copy the state
				playlist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Null or empty messages are ignored; a single Toast is made lazily and reused for each
	 * message by setting its text.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
	 * any other value.
	 */
	private String getRingtoneLabel(int type) {
		String label = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}


	/**
	 * Looks the time view up lazily and skips the update when the layout lacks it.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText is recorded before the view lookup, so the text survives in saved state even if
	 * the view is missing.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds a playlist with this list's name, automatic source, the current mode, repeat OFF and
	 * this class as owner, and parks it as the manager's current playlist. It then asks the
	 * manager to fill it from the four resource arrays and save it to Radio90503_playlist.json.
	 * The spinner starts here and stops on PLAYLIST_EXPANDED or an ERROR_EXPANDING error. If the
	 * expander returns null, a toast shows and the list is redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.action.EXPAND",
				null,getApplicationContext(),Radio90503_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this)
				.setName("Radio90503/radio_playlist_454834_497520_90503")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName());
		Playlist playlist = expander.build();
		if (playlist != null) {
			Radio90503_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio90503_track_files);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio90503_track_titles);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio90503_track_descriptions);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio90503_track_types);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
					"Radio90503_playlist.json");
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			startProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Takes the mode from the activity's playlist, else from the service, else SEQUENTIAL; a
	 * playlist whose own mode is null yields null.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				// Default mode
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top offset for updateListAdapter: row 4 scrolled 12
	 * pixels above the top gives listIndex 4 and listTop -12. A list with no children stores
	 * listTop 0. With a playlist, it also stores the player state name and the current index.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listItem = getListView().getChildAt(0);
		int listTop = (listItem == null)? 0 : listItem.getTop();
		SharedPreferences playerPrefs = getPreferences(0);
		if (playerPrefs != null) {
			SharedPreferences.Editor editor = playerPrefs.edit();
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
	 * False whenever the service is not connected or the activity has no playlist; otherwise
	 * isSamePlaylist decides.
	 */
	final boolean isPlayingThisList() {
		boolean playing = false;
		if (audioService != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			playing = playlist != null && playlist.isSamePlaylist(servicePlaylist);
		}
		return playing;
	}

	/**
	 * Defaults to true when no TelephonyManager is available; otherwise any phone type other than
	 * PHONE_TYPE_NONE counts.
	 */
	private boolean hasPhoneService() {
		boolean hasPhoneService = true;
		TelephonyManager tm = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			hasPhoneService = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasPhoneService;
	}

	/**
	 * While the service has a current track, the text is listening_to around its now-playing text
	 * (unless that is no_track), plus the item URI when the item allows it. Otherwise the
	 * activity's current item goes through getNowPlayingText. If the text is still empty,
	 * listening_to wraps the action bar title. The result is a text/plain ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
		} else if (playlist != null) {
			// Not playing, use current track title if any
			int index = playlist.getCurrentIndex();
			if (index != -1) {
				message = getNowPlayingText(playlist.getCurrentItem());

			}
		}
		if (message.length() == 0) {
			// Fall back to the default list title
			message = getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this,
							themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
		return intent;
	}

	/**
	 * Shows the spinner at once when the refresh item exists; otherwise it only sets
	 * progressRunning, so onCreateOptionsMenu starts the spinner once the item is made.
	 */
	private void startProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		} else {
			progressRunning = true;
		}
	}

	/**
	 * Clears both the action view and the pending flag, so a spinner requested before the menu
	 * existed is cancelled too.
	 */
	final void stopProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressRunning = false;
	}

	/**
	 * Acts only while the service is connected and playing this list. The title is set only when
	 * the title view is not cached yet, which playTrack and onStop force by clearing it; a
	 * position of -1 shows 0:00. While playing, the position updater is removed and posted again
	 * one second out, so repeated calls do not stack up copies.
	 */
	final void refreshNowPlaying() {
		if (audioService != null && isPlayingThisList()) {
			if (audioService.hasCurrentTrack()) {
				// Display the track title if the title view is not cached yet
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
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
	 * Parks the playlist in the manager's static current slot before starting the SAVE request for
	 * Radio90503_playlist.json.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.action.SAVE",
				null,this,Radio90503_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
				"Radio90503_playlist.json");
		Radio90503_PlaylistManager.setCurrentPlaylist(playlist);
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
	 * Dispatches the control buttons and the shuffle and repeat indicators by view id; a null view
	 * is ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play first hands the activity's playlist to the service and starts from its
				// current index, or from 0 without a playlist; the player-type extra matches the
				// one onStart sends.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					int index = (playlist != null? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// While the service plays this list, the service moves the track; otherwise only
				// the activity's own index moves and the rows are redrawn.
				if (isPlayingThisList()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisList()) {
					startService(new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass()));
				} else if (playlist != null){
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				// Toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it starts
				// from OFF.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id is the list position; listOffset turns it into a playlist index
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			// Group ids: 1-3 set as sound, 4 share, 6 track info,
			// 11-13 and 18-19 cache actions, 14-17 playback
			int menuId = item.getGroupId();
			switch (menuId) {
			// The sound cases report handled even when their feature is off, so these groups never
			// reach the superclass.
			case 1:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							String message = getNowPlayingText(item1);
							if (message.length() == 0) {
								message = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this,
												themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			case 6:
				// Storing pendingItem before showDialog(3) lets onPrepareDialog start the info
				// task for this item.
				if (playlist != null) {
					AudioItem selectedItem =
							playlist.getItem(index);
					if (selectedItem != null) {
						if (selectedItem.getSource().isLiveStream()) {
						}
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				handled = true;
				break;
			// Cases 11 and 12 differ only in one choice: the third download argument and the
			// AUTOPLAY extra are true for 11 and false for 12. Live streams and non-cacheable
			// items are skipped.
			case 11:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						if (item1.isCacheable() &&
								!item1.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item1.getUri(),
										false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						if (item1.isCacheable() &&
								!item1.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(item1.getUri(),
									false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancelling needs a connected cache service; this case has no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						cacheService.cancelDownload(item1.getUri());
					}
				}
				handled = true;
				break;
			case 14:
				playTrack(index);
				handled = true;
				break;
			case 15:
				playTrack(index);
				handled = true;
				break;
			case 16:
				// Pause and stop act only on the row that is the current item of the list the
				// service is playing.
				if (audioService != null && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				handled = true;
				break;
			// Stops playback first when the row is the playing item, then sets the item's count to
			// 0 in the cache service; rows are redrawn only when one of these ran.
			case 18:
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.stopPlayback();
						if (cacheService != null) {
							cacheService.putCount(playlist.getItemKey(index), 0);
						}
						refresh = true;
					} else if (cacheService != null) {
						cacheService.putCount(playlist.getItemKey(index), 0);
						refresh = true;
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				// Deletes through the connected cache service, else through a DELETE intent to
				// AudioCacheService.
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						if (cacheService != null) {
							cacheService.deleteItem(item1.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", item1.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up the controls, action bar and context menu, restores the track info and progress
	 * state, then obtains the playlist. If the manager is not busy, an expandable playlist is
	 * loaded through it and any other is built from the resource arrays on the spot. If the
	 * manager is already loading, only the refresh flag and spinner are set, and the playlist
	 * arrives later by broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated root's own id rather than replacing it.
			stub.setInflatedId(ViewStub.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) controls.findViewById(R.id.track_title);
				if (title != null) {
					try {
						title.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore and take the theme's color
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
			ActionBarHelper.setup(actionBar, false, actionBarHelper.lookup(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		View underlay = findViewById(R.id.background_frosting);
		if (underlay != null) {
			underlay.setBackgroundColor(0x7F333333);
		}
		boolean gettingInfo = false;
		// These keys must match the ones onSaveInstanceState writes.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			pendingItem= savedInstanceState.getParcelable("GettingTrackInfo");
			// A non-null item means a track info fetch was in progress when the activity went
			// away.
			if (pendingItem != null) {
				gettingInfo = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRunning =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
					savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a create without saved state may auto-play in updateListAdapter.
		initialLoad = (savedInstanceState == null);
		if (!Radio90503_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio90503_track_types,
					R.array.Radio90503_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24*3600*1000 is 86,400,000 ms, that is 24 hours; 0 is passed instead when track
				// info was showing or being fetched.
				long maxAge = ((showingTrackInfo || gettingInfo) ? 0 : 24*3600*1000);
				loadPlaylist(maxAge);
			} else {
				// Non-expandable lists are built at once from the four resource arrays and shown,
				// with no round trip through the manager.
				playlist = new PlaylistExpander(this)
				.setName("Radio90503/radio_playlist_454834_497520_90503")
				.setResources(this,
						R.array.Radio90503_track_files,
						R.array.Radio90503_track_titles,
						R.array.Radio90503_track_descriptions,
						R.array.Radio90503_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();				
				updateListAdapter(listView);
			}
		} else {
			// On recreation these flags were already restored from the saved state.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio90503_track_types,
						R.array.Radio90503_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Resumes the spinner for an expansion still running in the manager.
			if (Radio90503_PlaylistManager.isExpanding(this)) {
				startProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ViewHelper.setup(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Menu item ids carry the list position and group ids carry the action; onContextItemSelected
	 * adds listOffset back to find the item. The track info entry needs a non-null item, and the
	 * ringtone entry also needs a phone radio. An invalid index adds nothing here.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu being registered for the ListView in onCreate.
		AdapterView.AdapterContextMenuInfo itemInfo =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = itemInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, itemInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, itemInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, itemInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, itemInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, itemInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 keeps its content view in trackInfoView, because onPrepareDialog fills it and
	 * onSaveInstanceState reads its scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// About dialog
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 3:
			// Cancelable progress while the track info loads
			ProgressDialog progressDialog =
					new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener(this));
			break;
		case 2:
			// Track info dialog
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
			.setOnCancelListener(new DialogCancelListener2(this))
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Inflates the radio menu, then the default menu. The share item gets a provider with the
	 * current share intent only when showShareMenu is set; otherwise it is removed. The refresh
	 * item is kept only when needRefreshAction is set, and a spinner requested earlier through
	 * progressRunning starts on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareMenu) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider =
						(ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction == true) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressRunning) {
				startProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a pending track info task, stops the blink timer, drops the service reference and
	 * clears the frosting view's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (cancellable != null) {
			cancellable.cancel(true);
			cancellable = null;
		}
		pendingItem = null;
		blinkTimer.stop();
		this.audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * A click plays the row through playTrack; negative indices are skipped.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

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
		case R.id.refresh:
			// The scroll position is saved before the list is rebuilt, so updateListAdapter can
			// restore it.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// The shuffle cases leave handled false, so the item also goes on to ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat changes count as handled only with a playlist.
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
		// Shows the no_current_track toast and reports handled, with or without a playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this,
					R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Saves the list position on every pause and clears retainingConfig, which
	 * onRetainNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, fills each info section from the track fields and hides its heading, divider
	 * and text when the field is null or empty; a missing title shows track_has_no_title instead.
	 * For dialog 3, starts the background task that fetches info for pendingItem and keeps it in
	 * cancellable, so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						titleText.setText(trackTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackArtist);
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackAlbum);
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
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackYear);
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackShoutcast);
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
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The saved scroll offset is applied by a runnable posted to the scroll
						// view, so it runs later on the UI thread rather than during this call.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable2(this, scrollView));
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
		} else if (id == 3) {
			final AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// Live streams: fetch the info from the stream URL
					if (isNewTrack(item.getUri())) {
						pendingItem = item;
						PlaybackErrorListener callback =
								new PlaybackErrorListener(this, item);
						HtmlTask task = new HtmlTask(callback);
						cancellable = task;
						task.execute(item.getUri());				
					} else {
						// Info could not be read from this URL before
						fetchTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
					// Assets are opened as a file descriptor under the playlist folder, e.g.
					// folder "music" and uri "a.mp3" give "music/a.mp3"; a null or empty folder
					// leaves the uri as it is.
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						cancellable = task;
						try {
							String path = item.getUri();
							String folder = (playlist != null ? playlist.getFolder() : null);
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							// On failure the pending state is cleared before TrackLoadRunnable is
							// posted, so no stale task or item remains.
							cancellable = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(
										new TrackLoadRunnable(this, item));
							}
						}
					} else {
						// Other local items are inspected by their URI with FileInfoTask.
						FileInfoTask task = new FileInfoTask(callback);
						cancellable = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, TrackInfoErrorRunnable is posted instead of starting a
				// task.
				if (handler != null) {
					handler.post(
							new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = super.onPrepareOptionsMenu(menu);
		return handled;
	}

	/**
	 * Only expandable playlists react: an EXPANDED status from the manager triggers a new
	 * expansion, and SAVED triggers a reload with the 24-hour max age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHelper.onRestart();
			PlaylistStatus status = 
					Radio90503_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24*3600*1000); // 24 hours max age
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int lastRotation = -1;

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
		// Flag that the configuration is being retained
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back, including the track info fields, progress flags,
	 * expandability and status text. The scroll offset is saved only while the info dialog shows;
	 * otherwise onCreate restores 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressRunning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// The START intent carries the same player-type extra value the play button sends.
		if (!bound && !binding) {
			binding = true;
			Intent intent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered at most once per start; the null fields left by onStop allow
		// registration again.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");			
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio90503$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");			
			filter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio90503$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.broadcast.PLAYLIST_LOADED");			
			filter.addAction("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90503.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio90503$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Updates the screen at once only if the service is already connected.
		refreshNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are written back unless the manager is already saving.
		if (playlistExpandable &&!Radio90503_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		// Unbinds when bound or still binding, then resets both flags so the next onStart binds
		// again.
		if (bound || binding) {
			unbindService(audioConnection);
			bound = false;
			binding = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Removes the pending position update so it does not run while stopped.
		if (currentTimeView != null) {
			currentTimeView.removeCallbacks(positionUpdater);
		}
		// Cached views are dropped so the next use looks them up again; refreshNowPlaying then
		// takes the title from the service.
		trackTitleView = null;
		seekBar = null;
		stopProgress();
		ActivityHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
