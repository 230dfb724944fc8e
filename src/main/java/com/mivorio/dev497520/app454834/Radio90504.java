/*
 * Runs the radio playlist screen, playing tracks through a bound AudioService. It lists a playlist
 * and lets the user play, pause, stop, skip, shuffle, repeat, share, set tones and view track
 * info. A fixed playlist is built in onCreate straight from resource arrays. An expandable one
 * goes through Radio90504_PlaylistManager load, expand and save requests, whose results come back
 * as broadcasts to receivers registered in onStart and unregistered in onStop. Those receivers
 * share package-visible fields such as playlist, audioService, seekBar and progressTimer with this
 * class. Track info comes from background tasks started in onPrepareDialog and returned through
 * postTrackInfo, while list scroll, title and dialog state survive restarts through preferences
 * and the saved-instance bundle.
 */
package com.mivorio.dev497520.app454834;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Radio90504
extends SherlockListActivity
implements View.OnClickListener
{
	private static boolean debugEnabled = true;
	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
	/**
	 * -1 means not chosen yet. onCreate replaces it with the theme id from ActionBarHelper, and
	 * the value is passed to the action bar theme and share-title helpers.
	 */
	int accentColor = -1;
	CacheStore cacheStore;
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * The last text given to setTitleText. It is saved across restarts and compared with the
	 * no-track string to decide whether a stopped player blanks the title.
	 */
	String statusText;
	/**
	 * Cached title view. Setting it to null marks the title as stale, which makes
	 * refreshPlaybackUi fetch the now-playing text again.
	 */
	private TextView titleView;
	private ImageView frostingImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * A single toast reused by showToast, so rapid mode changes replace its text instead of
	 * queuing new toasts.
	 */
	private Toast toast = null;
	Playlist playlist;
	AudioService audioService;
	/**
	 * bound and bindingInProgress stop onStart and startTrack from issuing a second bind while one
	 * is pending; onStop unbinds if either is set.
	 */
	boolean bound = false;
	private boolean bindingInProgress = false;
	boolean blinkVisible = false;
	boolean initialLoad;
	private boolean retainingInstance;
	/**
	 * Switches for context menu entries: onCreateContextMenu adds an entry and
	 * onContextItemSelected acts on it only when its flag is set.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Added to a list row position to get the playlist index, in onListItemClick and both context
	 * menu methods.
	 */
	private int listOffset;
	private boolean showShare = false;
	private MenuItem refreshItem;
	/**
	 * True when a spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
	 * then starts it. It is saved under StartProgressWhenActionReady.
	 */
	private boolean progressActive;
	/**
	 * Decides whether the options menu keeps the refresh item; it is set when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	private ServiceConnection audioServiceConnection = new AudioServiceSecondaryConnection(this);
	boolean showingTrackInfo;
	private boolean playlistExpandable;
	/**
	 * The URI that isNewHtml refuses. A live stream with this URI gets empty stream info without a
	 * fetch, and the value is saved across restarts.
	 */
	volatile String lastBadRadio90504Html;
	/**
	 * Bundle key whose value differs from the field name, so onCreate and onSaveInstanceState must
	 * both use this constant.
	 */
	private static final String LastBadRadio90504Html = "LastBad7Html";
	private static final String StatusText = "StatusText";
	private static final String StartProgressWhenActionReady = "StartProgressWhenActionReady";
	private static final String NeedRefreshAction = "NeedRefreshAction";
	private static final String PlaylistIsExpandable = "PlaylistIsExpandable";
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState and applied by
	 * onPrepareDialog after the description is set.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings hold what the track info dialog shows: setTrackInfo fills them,
	 * onPrepareDialog reads them and onSaveInstanceState keeps them.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is non-null while a request runs, so it is saved,
	 * and after a restart it makes onCreate load with a max age of 0.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running metadata task, kept so that dialog cancel and onDestroy can cancel it.
	 */
	Cancellable metadataTask;
	static final String GettingTrackInfo = "GettingTrackInfo";
	static final String ShowingTrackInfo = "ShowingTrackInfo";
	static final String TrackInfoTitle = "TrackInfoTitle";
	static final String TrackInfoAlbum = "TrackInfoAlbum";
	static final String TrackInfoArtist = "TrackInfoArtist";
	static final String TrackInfoYear = "TrackInfoYear";
	static final String TrackInfoShoutcast = "TrackInfoShoutcast";
	static final String TrackInfoDescription = "TrackInfoDescription";
	static final String TrackInfoScrollY = "TrackInfoScrollY";
	/**
	 * Keys into this activity's own preferences, written by savePreferences; listIndex and listTop
	 * are read back by updateList.
	 */
	private static final String listIndex = "listIndex";
	private static final String listTop = "listTop";
	private static final String playerState = "playerState";
	private static final String currentTrack = "currentTrack";
	private final Handler handler = new Handler();
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int rotation = -1;
	private ServiceConnection cacheServiceConnection = new CacheServiceSecondaryConnection(this);
	private Radio90504$AudioServiceReceiver audioServiceReceiver;
	boolean cacheBound;
	AudioCacheService cacheService;
	private CacheSyncTask3 cacheSyncTask;
	/**
	 * Started while the service is paused on this playlist, and stopped by the other playback
	 * states and by onDestroy.
	 */
	RepeatingTimer progressTimer = new RepeatingTimer(new BlinkSecondaryRunnable(this));
	/**
	 * Posted on timeCurrentView one second after refreshPlaybackUi runs while playing; onStop
	 * removes it.
	 */
	Runnable progressRunnable = new ProgressSecondaryRunnable(this);
	private View trackInfoView;
	/**
	 * Context menu group ids: the group tells onContextItemSelected which action to run, and the
	 * item id carries the list row.
	 */
	private static final int CONTEXT_PLAY = 14;
	private static final int CONTEXT_SHOW_TRACK_INFO = 6;
	private static final int CONTEXT_SET_AS_RINGTONE = 1;
	private static final int CONTEXT_SET_AS_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_SET_AS_ALARM_SOUND = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_DELETE_FROM_PLAYLIST = 18;
	private static final int CONTEXT_CACHE = 15;
	private static final int CONTEXT_CACHE_AND_PLAY = 11;
	private static final int CONTEXT_CACHE_AND_PLAY_LATER = 12;
	private static final int CONTEXT_UNCACHE = 13;
	private static final int CONTEXT_DELETE_FROM_CARD = 19;
	private Radio90504$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio90504$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * The checks run in order: external storage mounted, a playlist present, position a valid
	 * index, item not a live stream, and telephony for the ringtone type only. Only when all pass
	 * does it ask SetRingtoneService to set the item, passing the playlist folder and tone type.
	 * Each failed check shows its own toast.
	 */
	private void setRingtone(int position, int whichRingtone)
	{
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					if (item.getSource().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(whichRingtone)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && (whichRingtone == RingtoneManager.TYPE_RINGTONE))
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", whichRingtone);
						startService(setRingtoneIntent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(whichRingtone)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its label. Any other type throws, so callers pass only
	 * TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
	 */
	private String getRingtoneLabel(int whichRingtone)
	{
		String result;
		switch (whichRingtone)
		{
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
				throw new IllegalArgumentException("Invalid type: " + whichRingtone);
		}
		return result;
	}

	/**
	 * Asks the playlist manager to load Radio90504_playlist.json with the given max age. The
	 * outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second leads to
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.action.LOAD", null, this, Radio90504_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90504_playlist.json");
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on the first call and only swaps its playlist after that, then restores
	 * the scroll saved by savePreferences. On the first load after a fresh start it may auto-play
	 * track 0. It does so always when the service asks, or when auto-play is on and the service is
	 * not already on this playlist.
	 */
	void updateList(ListView list)
	{
		if (list != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90504);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt(listIndex, 0);
				int top = prefs.getInt(listTop, 0);
				// For example, a saved index 5 and top -12 put row 5 at 12 pixels above the list's
				// top edge.
				getListView().setSelectionFromTop(index, top);
			}
			if (initialLoad && (playlist != null) && (audioService != null))
			{
				boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.shouldAlwaysAutoPlay() || (audioService.shouldAutoPlay() && !playing))
				{
					startTrack(0);
				}
				// initialLoad is cleared only once both playlist and service exist, so a call
				// before binding still allows auto-play later.
				initialLoad = false;
			}
		}
	}
	
	/**
	 * Called when a metadata fetch ends. Clearing metadataTask and trackInfoItem first means a
	 * later save no longer records a fetch in progress, and the result reaches the main thread
	 * through handler.
	 */
	void postTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo)
	{
		metadataTask = null;
		trackInfoItem = null;
		if (handler != null)
		{
			handler.post(new PlayTrackSecondaryRunnable(this, audioItem, streamInfo));
		}
	}

	// Fills the track info dialog fields from the item and its stream metadata.
	void setTrackInfo(AudioItem item, StreamInfo streamInfo)
	{
		// StreamInfo.empty() is compared by reference. A non-empty song title goes below the item
		// title after a blank line, and the listener block lists status (nonzero reads as online),
		// listener counts and bitrate, one per line.
		if ((streamInfo != null) && (streamInfo != StreamInfo.empty()))
		{
			String newline = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append((streamInfo.getStatus() != 0) ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared so that onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * True shows pause and hides play, but only while the service is on this playlist; otherwise
	 * play is shown and pause hidden. Both buttons are looked up on first use.
	 */
	void updatePlayPauseButtons(boolean showPlay)
	{
		final boolean playingPlaylist = (showPlay && isPlayingPlaylist());
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playingPlaylist)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playingPlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, uri is non-empty and a file exists at the path
	 * the cache service gives for that URI.
	 */
	boolean isCachedFile(String uri)
	{
		return (cacheService != null) && (uri != null) && (uri.length() > 0) && new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * False for null or for the URI recorded in lastBadRadio90504Html; any other string counts as
	 * new.
	 */
	boolean isNewHtml(String gotHtml)
	{
		boolean result = true;
		if ((gotHtml == null) || (gotHtml.equals(lastBadRadio90504Html)))
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Marks position as current, hands the playlist to the service, turns auto-resume off and
	 * sends a play intent with that track index. The service is then bound if no bind exists or is
	 * pending; if it is already bound, the screen refreshes at once.
	 */
	void startTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		// Reads the item from the list adapter, so updateList must already have set one.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoResume(false);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", position);
				startService(playIntent);
				// Clearing titleView marks the title as stale, so refreshPlaybackUi reloads the
				// now-playing text.
				titleView = null;
				if (!bound && !bindingInProgress)
				{
					bindingInProgress = true;
					bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else if (bound)
				{
					refreshPlaybackUi();
				}
			}
		}
	}

	// Hands the new playlist to the audio service, keeping the service's current track selected in it.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// Index matching is needed only when the service holds a different object than
				// this screen's playlist. A playlist that is not the same one returns without
				// touching the service.
				if (servicePlaylist != playlist)
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// Keeps the service's current index when its item still matches the service's
					// current item; otherwise it searches newPlaylist by item, then by URI. For
					// example, service index 3 matching its current item sets index 3 in
					// newPlaylist if that index is valid there.
					int prevTrack = servicePlaylist.getCurrentIndex();
					if ((prevTrack == -1) || !AudioItem.isSame(servicePlaylist.getItem(prevTrack), audioService.getCurrentItem()))
					{
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							prevTrack = newPlaylist.indexOf(currentItem);
							if (prevTrack == -1)
							{
								prevTrack = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							prevTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(prevTrack))
					{
						newPlaylist.setCurrentIndex(prevTrack);
					}
				}
				// The service's playback state is copied whenever the service has a playlist, even
				// when that playlist is this screen's own object.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	private void showToast(String toastText)
	{
		// Null or empty text shows nothing.
		if ((toastText != null) && (toastText.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(toastText);
				toast.show();
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// ActivityHelper runs before the default back handling finishes the activity.
		ActivityHelper.onBackPressed(this);
		super.onBackPressed();
	}

	void setTimeText(String timeText)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * statusText is updated even when no title view exists, so the text can still be saved and
	 * compared.
	 */
	final void setTitleText(String titleText)
	{
		statusText = titleText;
		if (titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null)
		{
			titleView.setText(titleText);
		}
	}

	/**
	 * Publishes a freshly built playlist as the manager's shared current playlist, then sends the
	 * manager the resource array ids to expand into tracks. The request also asks for a save to
	 * Radio90504_playlist.json. The refresh spinner runs until PLAYLIST_EXPANDED or an expansion
	 * error arrives. If the builder gives null, a toast is shown and the current list stays.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio90504_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
			.setName("Radio90504/radio_playlist_454834_497520_90504")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null)
		{
			// Set before the intent is sent, so the request goes out with the playlist already in
			// place.
			Radio90504_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90504_track_files);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90504_track_titles);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90504_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90504_track_types);
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90504_playlist.json");
			expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			startProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}
	
	/**
	 * Takes the mode from this screen's playlist, then from the service, and falls back to
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else
			{
				if (audioService != null)
				{
					mode = audioService.getPlaylistMode();
				}
				else
				{
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}
	
	/**
	 * Shared preferences file where the playlist and repeat modes are stored by their enum names.
	 */
	private static final String AudioActivityPreferences = "com.mivorio.dev497520.app454834.AudioActivity";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The clicked row plus listOffset gives the playlist index; negative results start
		// nothing.
		int listPosition = position + listOffset;
		if (listPosition >= 0)
		{
			startTrack(listPosition);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Applies the mode to this screen's playlist and to any playlist the service holds. It stores
	 * mode.name() under PLAYLIST_MODE_KEY and shows message when non-empty. mode must not be null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
		Playlist pl;
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null)
		{
			pl = audioService.getPlaylist();
		}
		else
		{
			pl = null;
		}
		if (pl != null)
		{
			pl.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(AudioActivityPreferences, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString(PLAYLIST_MODE_KEY, mode.name());
				edit.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}
	
	/**
	 * Follows the same steps as setPlaylistMode, except that the service takes the mode directly
	 * rather than through its playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(AudioActivityPreferences, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString(REPEAT_MODE_KEY, mode.name());
				edit.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}
	
	/**
	 * Stores the first visible row and its top offset for updateList to restore, plus the
	 * playlist's player state and current index when a playlist exists. For example, row 5
	 * scrolled 12 pixels up saves index 5 and top -12, and an empty list saves top 0.
	 */
	private void savePreferences()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putInt(listIndex, index);
				edit.putInt(listTop, top);
				if (playlist != null)
				{
					edit.putString(playerState, playlist.getPlayerState().name());
					edit.putInt(currentTrack, playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result;
		// The item id is the list row set in onCreateContextMenu and the group id picks the
		// action. Ids of -1 and unknown groups go to the superclass, and every handled group
		// returns true even when a flag or missing playlist made it do nothing.
		int index = item.getItemId();
		if (index != -1)
		{
			int trackIndex = listOffset + index;
			switch (item.getGroupId())
			{
				case CONTEXT_SET_AS_RINGTONE:
					if (ringtoneAllowed)
					{
						setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case CONTEXT_SET_AS_NOTIFICATION_SOUND:
					if (notificationAllowed)
					{
						setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case CONTEXT_SET_AS_ALARM_SOUND:
					if (alarmAllowed)
					{
						setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				case CONTEXT_SHARE:
					if (shareAllowed)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(trackIndex);
							if (selectedItem != null)
							{
								String sharedText = describeItem(selectedItem);
								// describeItem returns an empty string for an item with neither
								// title nor URI; the share text then names the app title instead.
								if (sharedText.length() == 0)
								{
									sharedText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColor));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
								
				case CONTEXT_SHOW_TRACK_INFO:
					if (playlist != null)
					{
						AudioItem infoItem = playlist.getItem(trackIndex);
						if (infoItem != null)
						{
							trackInfoItem = infoItem;
							// showDialog leads to onPrepareDialog, which starts the fetch for
							// trackInfoItem.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;

				case CONTEXT_CACHE_AND_PLAY:
					if (playlist != null)
					{
						AudioItem toCache = playlist.getItem(trackIndex);
						if ((toCache != null) && (toCache.isCacheable()) && (!toCache.getSource().isLiveStream()))
						{
							// With a bound cache service the download is requested directly.
							// Otherwise the cache service is started with a DOWNLOAD intent
							// carrying the same autoplay choice.
							if (cacheService != null)
							{
								cacheService.download(toCache.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", toCache.getUri());
								intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
					
				// Same as the case above, but with autoplay off.
				case CONTEXT_CACHE_AND_PLAY_LATER:
					if (playlist != null)
					{
						AudioItem toCache = playlist.getItem(trackIndex);
						if ((toCache != null) && (toCache.isCacheable()) && (!toCache.getSource().isLiveStream()))
						{
							if (cacheService != null)
							{
								cacheService.download(toCache.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", toCache.getUri());
								intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;

				case CONTEXT_UNCACHE:
					// Cancels any download of the item; this needs a bound cache service.
					if (playlist != null && cacheService != null)
					{
						AudioItem toUncache = playlist.getItem(trackIndex);
						if (toUncache != null)
						{
							cacheService.cancelDownload(toUncache.getUri());
						}
					}
					break;
					
				case CONTEXT_PLAY:
					startTrack(trackIndex);
					break;

				case CONTEXT_CACHE:
					startTrack(trackIndex);
					break;
					
				case CONTEXT_PAUSE:
					if (audioService != null)
					{
						if (playlist != null)
						{
							// Pause acts only when the row is the current track of the playlist
							// the service holds.
							final boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(trackIndex)));
							if (isCurrent)
							{
								audioService.syncPlaylist();
								audioService.setAutoResume(false);
								Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(pauseIntent);
							}
						}
					}
					break;
					
				case CONTEXT_STOP:
					if (audioService != null)
					{
						if (playlist != null)
						{
							// Stop uses the same current-track rule as pause.
							final boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(trackIndex)));
							if (isCurrent)
							{
								audioService.syncPlaylist();
								audioService.setAutoResume(false);
								Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(stopIntent);
							}
						}
					}
					break;

				case CONTEXT_DELETE_FROM_PLAYLIST:
					if (audioService != null && playlist != null)
					{
						boolean updateList;
						// Removing the current track stops playback first. In both paths that
						// follow, the cache count for the item key becomes 0 and rows are redrawn.
						// Without a cache service, a track that is not current is left untouched.
						final boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(trackIndex)));
						if (isCurrent)
						{
							audioService.syncPlaylist();
							audioService.setAutoResume(false);
							audioService.stopPlayback();
							if (cacheService != null)
							{
								cacheService.putCount(playlist.getItemKey(trackIndex), 0);
							}
							updateList = true;
						}
						else if (cacheService != null)
						{
							cacheService.putCount(playlist.getItemKey(trackIndex), 0);
							updateList = true;
						}
						else
						{
							updateList = false;
						}
						if (updateList)
						{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
					
				case CONTEXT_DELETE_FROM_CARD:
					if (playlist != null)
					{
						AudioItem toDelete = playlist.getItem(trackIndex);
						if (toDelete != null)
						{
							// Deletes directly through a bound cache service, or else starts the
							// cache service with a DELETE intent for the URI.
							if (cacheService != null)
							{
								cacheService.deleteItem(toDelete.getUri());
							}
							else
							{
								Intent deleteIntent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", toDelete.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
				// Hands the playlist to the service, then sends the playlist's current index, or 0
				// when there is no playlist.
				case R.id.play:
					if (audioService != null)
					{
						audioService.setPlaylist(playlist);
						audioService.syncPlaylist();
						Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						int index = 0;
						if (playlist != null)
						{
							index = playlist.getCurrentIndex();
						}
						playIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", index);
						playIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
						startService(playIntent);
					}
					break;
				
				case R.id.pause:
					if (audioService != null)
					{
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
					
				case R.id.stop:
					if (audioService != null)
					{
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
					break;
	
				// While the service plays this playlist, previous and next go to the service.
				// Otherwise only the playlist's cursor moves and the rows are redrawn, with no
				// playback.
				case R.id.prev:
					if (isPlayingPlaylist())
					{
						Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
						startService(prevIntent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.previous();
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}						
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.next:
					if (isPlayingPlaylist())
					{
						Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
						startService(nextIntent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.next(AdvanceMode.MANUAL);
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
					
				case R.id.indicator_shuffle_box:
					// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
					if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					{
						setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else
					{
						setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
					
				case R.id.indicator_repeat_box:
					// Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. With no playlist the mode
					// reads as OFF, so the first tap selects ONE_TRACK.
					RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
					switch (mode)
					{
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
					break;
			}
		}
	}
	
	/**
	 * True only when the service is bound and holds the same playlist as this screen; the
	 * receivers and several handlers gate on this.
	 */
	final boolean isPlayingPlaylist()
	{
		return ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
	}
	
	private boolean hasTelephony()
    {
		final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means none.
		final boolean result = (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		return result;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls stub is inflated with the radio controls layout; if nothing inflates, the
		// stub is hidden.
		ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
		if (musicControls != null)
		{
			musicControls.setLayoutResource(R.layout.radio_controls);
			musicControls.setInflatedId(-1);
			View inflated = musicControls.inflate();
			if (inflated == null)
			{
				musicControls.setVisibility(View.GONE);
			}
			else
			{
				TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
				if (titleView != null)
				{
					// If Color.parseColor rejects the value, the title keeps its layout color.
					try
					{
						titleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException iae)
					{
					}
				}
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		// Only the first onCreate of this instance picks the accent color.
		if (accentColor == -1)
		{
			accentColor = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setup(actionBar, false, actionBarHelper.lookup(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, accentColor);
		}
		final ListView list = getListView();
		registerForContextMenu(list);
		View frostingView = (View)findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Restores dialog, title and progress state. A saved trackInfoItem means a track info
		// fetch was under way.
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(ShowingTrackInfo);
			lastBadRadio90504Html = savedInstanceState.getString(LastBadRadio90504Html);
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GettingTrackInfo);
			if (trackInfoItem != null)
			{
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(TrackInfoTitle);
			trackInfoAlbum = savedInstanceState.getString(TrackInfoAlbum);
			trackInfoArtist = savedInstanceState.getString(TrackInfoArtist);
			trackInfoYear = savedInstanceState.getString(TrackInfoYear);
			trackInfoShoutcast = savedInstanceState.getString(TrackInfoShoutcast);
			trackInfoDescription = savedInstanceState.getString(TrackInfoDescription);
			trackInfoScrollY = savedInstanceState.getInt(TrackInfoScrollY, 0);
			statusText = savedInstanceState.getString(StatusText);
			if (statusText != null)
			{
				setTitleText(statusText);
			}
			progressActive = savedInstanceState.getBoolean(StartProgressWhenActionReady);
			needRefreshAction = savedInstanceState.getBoolean(NeedRefreshAction);
			playlistExpandable = savedInstanceState.getBoolean(PlaylistIsExpandable);
		}
		// Auto-play in updateList is allowed only on a fresh start, not after a restart from saved
		// state.
		initialLoad = (savedInstanceState == null);
		// When the manager is idle, an expandable playlist is loaded through it and a fixed one is
		// built here. When it is busy, only the spinner is resumed, and only if it is expanding.
		final boolean loading = Radio90504_PlaylistManager.isLoading(this);
		if (!loading)
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio90504_track_types, R.array.Radio90504_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// 86,400,000 ms is 24 hours; 0 is passed instead while track info is shown or
				// being fetched.
				long maxAgeMillis = 86400000;
				if (showingTrackInfo || gettingTrackInfo)
				{
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			}
			else
			{
				// A fixed playlist is built straight from the four resource arrays, with repeat
				// OFF and the current playlist mode, and shown at once.
				playlist = new PlaylistExpander(this)
				.setName("Radio90504/radio_playlist_454834_497520_90504")
				.setResources(this, R.array.Radio90504_track_files, R.array.Radio90504_track_titles, R.array.Radio90504_track_descriptions, R.array.Radio90504_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
				updateList(list);
			}
		}
		else
		{
			// After a restart from saved state, the restored playlistExpandable and
			// needRefreshAction values are kept.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio90504_track_types, R.array.Radio90504_track_files);
				needRefreshAction = playlistExpandable;
			}
			final boolean expanding = Radio90504_PlaylistManager.isExpanding(this);
			if (expanding)
			{
				startProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final LinearLayout base = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityHelper.onCreate(this, base);
		ViewHelper.setup(this);
		final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int infoPosition = info.position;
		int trackIndex = infoPosition + listOffset;
		// Entries are added only for a valid index. The item id is the row position, so
		// onContextItemSelected adds listOffset again, and the ringtone entry also needs
		// telephony.
		if ((playlist != null) && (playlist.isValidIndex(trackIndex)))
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony())
			{
				menu.add(CONTEXT_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed)
			{
				menu.add(CONTEXT_SET_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed)
			{
				menu.add(CONTEXT_SET_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed)
			{
				menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Builds "title (artist, album, year)", leaving out empty parts, then appends the URI if the
	 * item asks for it. Example: title "Intro", artist "Band", album "Live" gives "Intro (Band,
	 * Live)"; with only an album it gives "Intro (Live)". With no title, the URI is used alone.
	 * A non-empty result is wrapped in R.string.listening_to; an empty one is returned as it is.
	 */
	private String describeItem(AudioItem item)
	{
		String displayName = "";
		if (item != null)
		{
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0))
			{
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean haveArtist = ((artist != null) && (artist.length() > 0));
				final boolean haveAlbum = ((album != null) && (album.length() > 0));
				final boolean haveYear = ((year != null) && (year.length() > 0));
				if (haveArtist || haveAlbum || haveYear)
				{
					displayName = title + " (";
					if (haveArtist)
					{
						displayName += artist;
						if (haveAlbum)
						{
							displayName += ", " + album;
						}
						if (haveYear)
						{
							displayName += ", " + year;
						}
					}
					else
					{
						if (haveAlbum)
						{
							displayName += album;
							if (haveYear)
							{
								displayName += ", " + year;
							}
						}
						else
						{
							if (haveYear)
							{
								displayName += year;
							}
						}
					}
					displayName += ")";
				}
				else
				{
					displayName = title;
				}
				if (item.includeUriInShare())
				{
					if (displayName.length() > 0)
					{
						displayName += " ";
					}
					displayName += item.getUri();
				}
			}
			else
			{
				title = item.getUri();
				if ((title != null) && (title.length() > 0))
				{
					displayName = item.getUri();
				}
			}
		}
		if (displayName.length() == 0)
		{
			return "";
		}
		String text = getString(R.string.listening_to, displayName);
		return text;
	}
	
	private final static int DIALOG_ABOUT = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result;
		switch (id)
		{
			case DIALOG_ABOUT:
				result = AboutDialogHelper.createAboutDialog(this);
				break;
				
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(this);
				// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
				// its text fields and scroll view.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				result = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					// The OK button dismisses and clears showingTrackInfo, as the cancel
					// listener below does.
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showingTrackInfo = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
					}
				})
				.create();
				break;

			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the progress dialog cancels the fetch and clears trackInfoItem, so a
				// saved state no longer records a fetch.
				progress.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (metadataTask != null)
						{
							metadataTask.cancel(true);
							metadataTask = null;
						}
						trackInfoItem = null;
					}
				});
				result = progress;
				break;

			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item stays only when showShare is set; its provider gets its intent from
		// createShareIntent.
		if (showShare)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only while needRefreshAction is set, and a spinner asked for
		// before the menu existed starts now.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressActive)
			{
				startProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy()
	{
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// After the superclass call, any metadata fetch and the paused-state timer are stopped and
		// the service reference is dropped.
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		progressTimer.stop();
		audioService = null;
		if (frostingImage != null)
		{
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), accentColor);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// Binds with a START intent unless a bind exists or is pending.
		if (!bound && !bindingInProgress)
		{
			bindingInProgress = true;
			Intent startIntent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when null. onStop unregisters it and sets
		// it to null, so registrations stay paired.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio90504$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio90504$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio90504$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the controls in line with the service if it is already bound.
		refreshPlaybackUi();
	}

	@Override
	protected void onPause()
	{
		ActivityHelper.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause, so updateList can restore it.
		savePreferences();
		retainingInstance = false;
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// For an expandable playlist, the manager's last status decides what happens. EXPANDED
		// runs expandPlaylist again, SAVED reloads with a 24-hour max age, and any other status
		// does nothing.
		if (playlistExpandable)
		{
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio90504_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else
			{
				if (status == PlaylistStatus.SAVED)
				{
					loadPlaylist(86400000L);
				}
			}
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Saves the playlist unless the manager is already saving.
		if (playlistExpandable && !Radio90504_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinds whether the bind finished or is still pending, then resets both flags.
		if (bound || bindingInProgress)
		{
			unbindService(audioServiceConnection);
			bound = false;
			bindingInProgress = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.removeCallbacks(progressRunnable);
		}
		// Cached views are dropped so they are looked up again after a restart.
		titleView = null;
		seekBar = null;
		stopProgress();
		ActivityHelper.onStop(this);
	}

	void savePlaylist()
	{
		// The playlist goes through Radio90504_PlaylistManager.setCurrentPlaylist rather than the
		// intent, and it is set before the SAVE request starts the service.
		Intent saveIntent = new Intent("com.mivorio.dev497520.app454834.Radio90504.PlaylistManager.action.SAVE", null, this, Radio90504_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90504_playlist.json");
		Radio90504_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// update marks an item as handled here. Items that leave it false, including the shuffle
		// items, also go to ActionBarHelper and then the superclass.
		boolean update = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				update = true;
				break;
				
			case R.id.refresh:
				// Refresh saves the scroll position, then rebuilds the playlist by expansion.
				savePreferences();
				expandPlaylist();
				update = true;
				break;
				
			case R.id.share:
				startActivity(createShareIntent());
				update = true;
				break;
				
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				// The repeat items count as handled only when a playlist exists.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					update = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					update = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					update = true;
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				update = true;
				break;
		}
		if (update)
		{
			return true;
		}
		if (ActionBarHelper.handleOptionsItem(this, item))
		{
			return true;
		}
		if (super.onOptionsItemSelected(item))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			case DIALOG_TRACK_INFO:
				// Artist, album, year, listener info and description each show their heading, line
				// and text when non-empty, and hide all three otherwise. The title falls back to a
				// no-title string.
				if (showingTrackInfo && (trackInfoView != null))
				{
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null)
					{
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						{
							titleView.setText(trackInfoTitle);
						}
						else
						{
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = null;
					View line = null;
					TextView artistView = null;
					heading = trackInfoView.findViewById(R.id.artist_heading);
					line = trackInfoView.findViewById(R.id.artist_line);
					artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						if (artistView != null)
						{
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (artistView != null)
						{
							artistView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						if (albumView != null)
						{
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (albumView != null)
						{
							albumView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						if (yearView != null)
						{
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (yearView != null)
						{
							yearView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null)
						{
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (shoutcastView != null)
						{
							shoutcastView.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if (heading != null)
						{
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null)
						{
							line.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null)
						{
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// The scroll is posted so that it runs after the description is
								// laid out, restoring trackInfoScrollY.
								scrollView.post(new Runnable()
								{
									@Override
									public void run()
									{
										scrollView.smoothScrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if (heading != null)
						{
							heading.setVisibility(View.GONE);
						}
						if (line != null)
						{
							line.setVisibility(View.GONE);
						}
						if (descriptionView != null)
						{
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
				break;
				
			case DIALOG_GETTING_TRACK_INFO:
				// The fetch depends on the source. A live stream fetches its URI with HtmlTask
				// unless the URI is the recorded one, an asset is read by MetadataTask from an
				// asset descriptor, and other items go to FileInfoTask by URI. Each task is stored
				// in metadataTask so it can be cancelled.
				final AudioItem item = trackInfoItem;
				if (item != null)
				{
					if (item.getSource().isLiveStream())
					{
						String gotHtml = item.getUri();
						if (isNewHtml(gotHtml))
						{
							trackInfoItem = item;
							final PlaybackErrorSecondaryListener receiver = new PlaybackErrorSecondaryListener(this, item);
							final HtmlTask task = new HtmlTask(receiver);
							metadataTask = task;
							task.execute(gotHtml);
						}
						else
						{
							postTrackInfo(item, StreamInfo.empty());
						}
					}
					else
					{
						trackInfoItem = item;
						final TrackInfoSecondaryCallback receiver = new TrackInfoSecondaryCallback(this, item);
						if (item.isAsset())
						{
							final MetadataTask task = new MetadataTask(receiver);
							metadataTask = task;
							try
							{
								String fullPath = item.getUri();
								// Asset paths are relative to the playlist folder: folder "audio"
								// and URI "a.mp3" open "audio/a.mp3". A null or empty folder
								// leaves the URI as is.
								final String folder = playlist != null ? playlist.getFolder() : null;
								if ((folder != null) && (!"".equals(folder)))
								{
									fullPath = folder + "/" + fullPath;
								}
								AssetFileDescriptor afd = getAssets().openFd(fullPath);
								task.execute(afd);
							}
							catch (IOException e)
							{
								// An asset that cannot be opened clears the request state and
								// posts TrackLoadSecondaryRunnable for the item, so the dialog is
								// not left waiting.
								e.printStackTrace();
								metadataTask = null;
								trackInfoItem = null;
								if (handler != null)
								{
									handler.post(new TrackLoadSecondaryRunnable(this, item));
								}
							}
						}
						else
						{
							final FileInfoTask task = new FileInfoTask(receiver);
							metadataTask = task;
							task.execute(item.getUri());
						}
					}
				}
				else
				{
					// With no item to fetch for, for example after the fetch was cancelled, the
					// error runnable is posted.
					if (handler != null)
					{
						handler.post(new TrackInfoSecondaryErrorRunnable(this));
					}
				}
				break;
		}
	}
	
	private void startProgress()
	{
		// Shows the spinner on the refresh item if that item exists; otherwise it sets
		// progressActive so that onCreateOptionsMenu starts the spinner later.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		}
		else
		{
			progressActive = true;
		}
	}

	final void stopProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		// Also clears a pending request, so a spinner asked for before the menu existed does not
		// appear.
		progressActive = false;
	}

	final void refreshPlaybackUi()
	{
		if ((audioService != null) && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// The now-playing text is reloaded only when titleView was cleared, as startTrack
				// and onStop do.
				if (titleView == null)
				{
					setTitleText(audioService.getNowPlayingText());
				}
				final int position = audioService.getPosition();
				// A position of -1 shows 0:00.
				if (position != -1)
				{
					setTimeText(TimeFormatter.format(position));
				}
				else
				{
					setTimeText("0:00");
				}
				if (audioService.isPlaying())
				{
					if (timeCurrentView != null)
					{
						// Removing the runnable before posting keeps at most one progressRunnable
						// pending.
						timeCurrentView.removeCallbacks(progressRunnable);
						timeCurrentView.postDelayed(progressRunnable, 1000);
					}
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	private Intent createShareIntent()
	{
		String actorName = "";
		// Prefers the service's now-playing text, skipping it when it is the no-track string, and
		// adds the item's URI when the item asks for it. Without a current service track it
		// describes the playlist's current item. An empty result falls back to a listening-to line
		// with the action bar title.
		if ((audioService != null) && (audioService.hasCurrentTrack()))
		{
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
			{
				actorName = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare())
			{
				if (actorName.length() > 0)
				{
					actorName += " ";
				}
				actorName += item.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
			{
				actorName = describeItem(playlist.getCurrentItem());
			}
		}
		if (actorName.length() == 0)
		{
			actorName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, accentColor));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, actorName);
		return shareIntent;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume, which applies it and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	private Parcelable listState;
	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHelper.onResume(this);
	}
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// retainingInstance is set here and cleared in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// trackInfoItem is saved only while a fetch is in flight, and onCreate reads its presence
		// as gettingTrackInfo.
		if (trackInfoItem != null)
		{
			outState.putParcelable(GettingTrackInfo, trackInfoItem);
		}
		outState.putString(LastBadRadio90504Html, lastBadRadio90504Html);
		outState.putBoolean(ShowingTrackInfo, showingTrackInfo);
		// The dialog's scroll offset is captured only while the dialog is showing; otherwise the
		// key is absent and onCreate reads 0.
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				final View vo = trackInfoView.findViewById(R.id.scrollview);
				if (vo != null)
				{
					trackInfoScrollY = vo.getScrollY();
					outState.putInt(TrackInfoScrollY, trackInfoScrollY);
				}
			}
		}
		outState.putString(TrackInfoTitle, trackInfoTitle);
		outState.putString(TrackInfoAlbum, trackInfoAlbum);
		outState.putString(TrackInfoArtist, trackInfoArtist);
		outState.putString(TrackInfoYear, trackInfoYear);
		outState.putString(TrackInfoShoutcast, trackInfoShoutcast);
		outState.putString(TrackInfoDescription, trackInfoDescription);
		outState.putBoolean(StartProgressWhenActionReady, progressActive);
		outState.putBoolean(NeedRefreshAction, needRefreshAction);
		outState.putBoolean(PlaylistIsExpandable, playlistExpandable);
		outState.putString(StatusText, statusText);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}
