/*
 * A list screen for one bundled radio playlist. In onCreate it either builds the playlist straight
 * from string-array resources or asks the playlist manager to load a saved copy, then binds the
 * playlist to a PlaylistAdapter. Button, list and menu actions go to the bound AudioService as
 * start intents carrying its action strings and a track index. Before most of these, the
 * activity's playlist is handed to the service through setPlaylist and syncPlaylist. Caching goes
 * through AudioCacheService, and the track info dialog is filled by background tasks whose results
 * are posted back on mHandler. Scroll position, shuffle and repeat modes are written to
 * SharedPreferences so they outlast the activity.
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
import android.graphics.Color;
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

/**
 * List activity for the bundled radio playlist. Playback runs in AudioService, which is bound in
 * onStart and unbound in onStop. Loading, saving and expanding the playlist go to
 * Radio90502_PlaylistManager as intents, and the results come back as broadcasts. The receivers
 * for those broadcasts exist only between onStart and onStop.
 */
public class Radio90502 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sDebugEnabled = true;
	
	//used to manage the ActionBar
	private static ActionBarHelper2 sActionBarHelper = new ActionBarHelper2();
	
	/**
	 * Listens for the audio service's state, position, track, now-playing-text and error
	 * broadcasts. It is non-null only between onStart and onStop, and that null check is what
	 * keeps it from being registered twice.
	 */
	private Radio90502$AudioServiceReceiver mAudioServiceReceiver;
	private ServiceConnection mAudioServiceConnection = new Radio90502PlayerConnection(this);
	
	/**
	 * True once the audio service connection has reported a connection. onStop clears it after
	 * unbinding so that the next onStart binds again.
	 */
	boolean mServiceBound;
	/**
	 * Bound playback service, or null before the connection reports in and after onDestroy. Every
	 * use of it is guarded by a null check, because clicks and menus can arrive before the bind
	 * completes.
	 */
	AudioService mAudioService;
	private Radio90502$SetRingtoneReceiver mSetRingtoneReceiver;
	private Radio90502$PlaylistManagerReceiver mPlaylistManagerReceiver;
	private Toast mToast = null;
	boolean mServiceConnected = false;
	/**
	 * Set when bindService has been called but no connection has been reported yet. This stops
	 * onStart and playTrackAt from binding a second time, and it lets onStop unbind a bind that is
	 * still in flight.
	 */
	private boolean mBindPending = false;
	/**
	 * Item whose info the progress dialog (dialog 3) is waiting for. onSaveInstanceState saves it
	 * under "GettingTrackInfo" so that a recreated activity knows a lookup was in progress.
	 */
	AudioItem mPendingItem;
	/**
	 * Background task that is fetching track info. It is cancelled in onDestroy and cleared by
	 * loadTrackInfo when a result arrives.
	 */
	Cancellable mTrackInfoLoader;
	boolean mShowingTrackInfo;
	/**
	 * Compared by isNewStatus against a live stream's URI. When the two match, the network lookup
	 * is skipped. The field is volatile, so a write from another thread is seen by the main
	 * thread.
	 */
	volatile String mLastBad7Html;
	private boolean mRingtoneEnabled = false;
	private boolean mNotificationEnabled = false;
	private boolean mAlarmEnabled = false;
	private boolean mShareEnabled = true;
	private boolean mShareVisible = false;
	private View mTrackInfoView;
	int mTrackInfoScrollY;
	String mTrackInfoTitle;
	String mTrackInfoAlbum;
	String mTrackInfoArtist;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	
	boolean mBlinkVisible = false;
	
	//whether the playlist has tracks that need to be expanded
	private boolean mPlaylistExpandable;
	/**
	 * True only when onCreate ran without saved state. bindListView uses it to decide once whether
	 * to auto-play, then clears it.
	 */
	boolean mFirstLoad;
	
	/**
	 * Rotation reported by the default display at the end of onCreate. It stays -1 if no display
	 * is returned.
	 */
	private int mDisplayRotation = -1;

	// handles the progress UI displayed next to the refresh button
	private MenuItem mRefreshItem;
	/**
	 * Set when progress should be shown but the refresh menu item does not exist yet.
	 * onCreateOptionsMenu shows the progress once the item is created.
	 */
	private boolean mProgressPending;
	
	// theme used for the action bar
	int mThemeId = -1;

	//playlist management
	Playlist mPlaylist;
	/**
	 * Whether the refresh menu item is kept. It is true for expandable playlists and is preserved
	 * across recreation as "NeedRefreshAction".
	 */
	private boolean mNeedRefreshAction;
	CacheStore mMetadataLoader;
	private Radio90502CacheSyncTask mMetadataTask;
	
	//audio cache management
	AudioCacheService mAudioCacheService;
	private ServiceConnection mCacheServiceConnection = new Radio90502CacheConnection(this);
	
	SeekBar mSeekBar;
	TextView mCurrentTimeView;
	private TextView mTrackTitleView;

	private ImageView mFrostingImage;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	private ImageButton mStopButton;

	private PlayerType mPlayerType = PlayerType.STREAM;
	
	// used to update time view
	RepeatingTimer mProgressUpdater = new RepeatingTimer(new Radio90502BlinkRunnable(this));
	/**
	 * Posted on the time view one second after each updatePlaybackUi while audio plays. onStop
	 * removes it.
	 */
	Runnable mPositionUpdater = new Radio90502ProgressRunnable(this);
	
	/**
	 * Added to adapter positions to turn a row position into a playlist index. This applies to
	 * clicks and to context menus. onCreateContextMenu stores the unadjusted row position as the
	 * menu item id, and onContextItemSelected adds the offset back.
	 */
	private int mListOffset;
	private boolean mRetainingConfig;
	/**
	 * Holds the list's saved state between onRestoreInstanceState and onResume. onResume applies
	 * it once and then clears it.
	 */
	private Parcelable mListState;
	/**
	 * Last text shown as the track title. It is saved as "StatusText" so that onCreate can show it
	 * again before the service reconnects.
	 */
	String mStatusText;
	/**
	 * Created while the activity is being built, so it posts to the thread that constructed the
	 * activity. Background track info callbacks use it to reach the UI.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Builds the share text for one item. Title "Song" with artist "A" and album "B" gives "Song
	 * (A, B)", and with only a year it gives "Song (Y)". A shareable item also gets its URI after
	 * a space. Without a title, the URI alone is used and no parentheses are added. A null item
	 * gives an empty label, which is returned as it is.
	 */
	private String formatTrackLabel(AudioItem item) {
		//get the fields that make up the track description
		String trackLabel = "";
		
		// A non-empty result is wrapped in the listening_to string. An artist, album and year
		// together give "Song (A, B, Y)", and only a year gives "Song (Y)".
		if (item != null) {
			String name = item.getTitle();
			if (name != null && name.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				trackLabel = name;
				
				if (hasArtist || hasAlbum || hasYear) {
					trackLabel += " (";
					if (hasArtist) {
						trackLabel += artist;
						
						if (hasAlbum) {
							trackLabel += ", " + album;
						}
						
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else if (hasAlbum) {
						trackLabel += album;
						
						if (hasYear) {
							trackLabel += ", " + year;
						}
					} else if (hasYear) {
						trackLabel += year;
					}
					trackLabel += ")";
				}
				//append the item's address when it should be shared
				if (item.includeUriInShare()) {
					if (trackLabel.length() > 0) {
						trackLabel += " ";
					}
					trackLabel += item.getUri();
				}
			} else {
				//use the file name if the title is missing
				name = item.getUri();
				if (name != null && name.length() > 0) {
					trackLabel = item.getUri();
				}
			}
		}
		
		// An empty label is returned bare rather than wrapped, so callers can test its length and
		// choose their own fallback text.
		if (trackLabel.length() == 0) {
			return "";
		}
		return getString(R.string.listening_to, trackLabel);
	}
	
	/**
	 * Before the work goes to SetRingtoneService, several checks run in this order: external
	 * storage must be mounted, a playlist must exist, the index must be valid, the item must not
	 * be a live stream, and a ringtone needs a device with telephony. The first check that fails
	 * shows a long toast. The outcome is broadcast back to Radio90502$SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int type) {
		// Every failure message for storage or live streams names the sound type through
		// getRingtoneTypeName. That method throws for any type other than ringtone, notification
		// or alarm.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item;
			if (mPlaylist != null) {
				item = mPlaylist.isValidIndex(position) ? mPlaylist.getItem(position) : null;
				if (item != null) {
					//internet streams cannot be used
					if (item.getSource().isLiveStream()) {
						String ringtoneTypeName = getRingtoneTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", item);
						// The folder is passed along so the service can find the item's file
						// relative to the playlist folder.
						intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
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
			String ringtoneTypeName = getRingtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to read the saved playlist file. maxAgeMillisecs is passed
	 * unchanged as the MAX_AGE_MILLISECS extra. The result arrives later as one of the
	 * PlaylistManager broadcasts that mPlaylistManagerReceiver listens for.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		//loads playlist from file on background thread
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.action.LOAD", null, this,
				Radio90502_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90502_playlist.json");
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}
	
	/**
	 * Creates the adapter the first time this runs. Later calls only swap the playlist into the
	 * existing adapter, so the list keeps its adapter instance.
	 */
	void bindListView(ListView listView) {
		if (listView != null) {
			//bind the list adapter to the list view
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_radio90502));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(mPlaylist);
				}
			}
			// restore scroll position from last time list was visible
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Reads the keys that savePlaylistState writes. When nothing has been saved, both
				// default to 0, which puts the top of the first row at the top of the list.
				int listIndex = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, top);
			}
			//start playback
			if (mFirstLoad && mPlaylist != null && mAudioService != null) {
				// Auto-play on a fresh start has two modes. "Always" restarts from track 0 even if
				// the service is already playing this playlist. The plain auto-play setting starts
				// track 0 only when the service holds some other playlist.
				boolean isOurs = mPlaylist.isSamePlaylist(mAudioService.getPlaylist());
				
				if (mAudioService.shouldAlwaysAutoPlay() || (mAudioService.shouldAutoPlay() && !isOurs)) {
					//start from the first track
					playTrackAt(0);
				}
				
				//mark the initial load as complete to make sure we don't start
				//the playlist repeatedly
				mFirstLoad = false;
			}
		}		
	}
	
	/**
	 * Called with the result of a track info lookup. It clears the loader and the pending item at
	 * once, so a cancel or a save that happens before the posted runnable runs no longer sees a
	 * lookup in progress. The UI work itself is posted to mHandler.
	 */
	void loadTrackInfo(AudioItem trackItem, StreamInfo streamInfo) {
		mTrackInfoLoader = null;
		mPendingItem = null;
		if (mHandler != null) {
			mHandler.post(new Radio90502LoadedRunnable(this, trackItem, streamInfo));
		}
	}
	
	/**
	 * Fills the fields that onPrepareDialog shows in the track info dialog. item must be non-null,
	 * because every branch reads its title. StreamInfo.empty() is compared by reference, so only
	 * that shared instance counts as no stream data.
	 */
	final void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");
			// With a song title, the dialog title gets two line separators between the item title
			// and the song. Item "Radio" with song "X" gives "Radio", a blank line, then "X".
			if (streamInfo.getSongTitle().length() > 0) {
				mTrackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
			} else {
				mTrackInfoTitle = item.getTitle();
			}
			//summarize the stream status for the shoutcast section
			mTrackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()),
							Integer.valueOf(streamInfo.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.getBitrate()))).toString();
		} else {
			mTrackInfoTitle = item.getTitle();
			mTrackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so onPrepareDialog hides those three
		// rows for every track shown through this method.
		mTrackInfoArtist = "";
		mTrackInfoAlbum = "";
		mTrackInfoYear = "";
		mTrackInfoDescription = item.getDescription();
	}
	
	/**
	 * Hands a newly loaded or expanded playlist to the audio service. If the service is playing a
	 * different playlist, it returns early and the service keeps its own queue. If the service
	 * queue is the same playlist under a different object, the service's current track is carried
	 * into the new object before the swap.
	 */
	final void syncServicePlaylist(Playlist playlist) {
		if (mAudioService != null && playlist != null) {
			Playlist queue = mAudioService.getPlaylist();
			if (queue != null) {
				if (queue != mPlaylist) {
					if (!queue.isSamePlaylist(playlist)) {
						return;
					}
					//carry the service's current track over to the new playlist
					int index = queue.getCurrentIndex();
					// The queue's own index is trusted only while it still points at the item the
					// service reports as current. Otherwise the current item is looked up in the
					// new playlist, first with indexOf and then by URI. For example, if the queue
					// index is 2 but the current item sits at 4 in the new list, index becomes 4.
					// With no current item it becomes -1.
					if (index == -1 || !AudioItem.isSame(queue.getItem(index), mAudioService.getCurrentItem())) {
						AudioItem current = mAudioService.getCurrentItem();
						if (current != null) {
							index = playlist.indexOf(current);
							if (index == -1) {
								index = playlist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that is not found (-1) or out of range leaves the new playlist's
					// own current index as it was.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied so the adapter can mark the playing row
				// correctly once the new playlist is shown.
				playlist.setPlaybackState(mAudioService.getState());
			}
			mAudioService.setPlaylist(playlist);
			mAudioService.syncPlaylist();
		}
	}
	
	/**
	 * Applies the mode to both the activity's playlist and the service's queue, which may be
	 * different objects. The mode is then saved by enum name under "PLAYLIST_MODE". commit writes
	 * synchronously, so the value is on disk before the toast appears. A null or empty message
	 * shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (mPlaylist != null) {
			mPlaylist.setPlaylistMode(mode);
		}
		Playlist queue = mAudioService != null ? mAudioService.getPlaylist() : null;
		if (queue != null) {
			queue.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Same pattern as setPlaylistMode. Here the service receives the mode itself rather than
	 * through its queue, and the mode is saved under "REPEAT_MODE".
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (mAudioService != null) {
			mAudioService.setRepeatMode(mode);
		}
		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// A playing service counts as playing only if its queue is this playlist, so this screen
		// shows play while another playlist is running.
		isPlaying = isPlaying && isPlayingThisPlaylist();
		
		if (mPlayButton == null) {
			mPlayButton = (ImageButton)findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			// Exactly one of the play and pause buttons is visible at any time. Both views are
			// looked up lazily, because they come from the stub that onCreate inflates.
			if (isPlaying) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}

		if (mPauseButton == null) {
			mPauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			if (isPlaying) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A URI counts as cached only when the cache service is bound and a file exists at the path
	 * the service maps the URI to. An unbound service, a null URI or an empty URI all give false.
	 */
	final boolean isCached(String uri) {
		return mAudioCacheService != null && uri != null && uri.length() > 0
				&& new File(mAudioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * A null status always gives false. A status equal to mLastBad7Html also gives false.
	 * onPrepareDialog treats false as a reason not to fetch stream info again.
	 */
	boolean isNewStatus(String status) {
		return status != null && !status.equals(mLastBad7Html);
	}
	
	/**
	 * Starts playback at a playlist index. The current index is set before setPlaylist and
	 * syncPlaylist, so the service sees the new position. The item is read through the list
	 * adapter, so position must also be a valid adapter position.
	 */
	void playTrackAt(int position) {
		if (mPlaylist != null) {
			mPlaylist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && mAudioService != null) {
			// cancel any buffered media player action and remove from status bar
			mAudioService.setPlaylist(mPlaylist);
			mAudioService.syncPlaylist();
			// Turns auto-resume off so the service plays the track the user picked rather than
			// resuming its previous state.
			mAudioService.setAutoResume(false);

			//start streaming the selected track
			Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
			intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", position);
			startService(intent);
			
			//clear the read-only reference to the track title so it doesn't 
			//point to the wrong view after the configuration changes
			mTrackTitleView = null;
			
			// The play intent doubles as the bind intent when the service is not connected. If a
			// bind is already pending, nothing more happens here, and the UI is refreshed once the
			// connection reports in.
			if (!mServiceConnected && !mBindPending) {
				mBindPending = true;
				bindService(intent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
			} else if (mServiceConnected) {
				updatePlaybackUi();
			}
		}
	}
	
	/**
	 * Reuses a single Toast. A new message replaces the text of the one already showing, so rapid
	 * toggles do not queue up a chain of toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (mToast != null) {
				mToast.setText(message);
				mToast.show();
			}
		}
	}
	
	void setTimeText(String currentTime) {
		if (mCurrentTimeView == null) {
			mCurrentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (mCurrentTimeView != null) {
			mCurrentTimeView.setText(currentTime);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name. Any other value throws
	 * IllegalArgumentException, so callers must pass one of the three types.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	/**
	 * Also records the text in mStatusText, so it is saved even when the view cannot be found yet.
	 */
	final void setTrackTitle(String title) {
		mStatusText = title;
		if (mTrackTitleView == null) {
			mTrackTitleView = (TextView)findViewById(R.id.track_title);
			
		}
		if (mTrackTitleView != null) {
			mTrackTitleView.setText(title);
		}
	}
	
	/**
	 * Asks the playlist manager to expand the playlist. The builder gets no resources here, unlike
	 * in onCreate, so the playlist it produces is only a container. The manager receives it
	 * through the static setCurrentPlaylist handoff and fills it from the resource array ids put
	 * on the intent. After expanding, the manager saves to the same JSON file that loadPlaylist
	 * reads.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio90502_PlaylistManager.class);

		//create a temporary playlist of the expandable tracks
		PlaylistExpander builder = new PlaylistExpander(this);
		Playlist playlist = builder.setName("Radio90502/radio_playlist_454834_497520_90502")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();						

		if (playlist != null) {
			Radio90502_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio90502_track_files);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio90502_track_titles);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio90502_track_descriptions);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio90502_track_types);
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
					"Radio90502_playlist.json");
			intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The refresh progress stays visible until hideRefreshProgress runs. If the menu item
			// does not exist yet, it is deferred through mProgressPending.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// When the builder returns null, the current mPlaylist is bound again so the list
			// still shows whatever it already had.
			bindListView(getListView());
		}
	}
	
	/**
	 * Takes the playlist's mode, then the service's, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		
		if (mode == null) {
			if (mPlaylist != null) {
				mode = mPlaylist.getPlaylistMode();
			} else if (mAudioService != null) {
				mode = mAudioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return mode;
	}
	
	/**
	 * Saves the scroll state in a form that bindListView can restore: the first visible position
	 * and the pixel offset of its top edge. An empty list has no child 0, so the offset is stored
	 * as 0. The player state and current track are stored only when a playlist exists.
	 */
	private void savePlaylistState() {
		int pos = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);			
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", top);
				if (mPlaylist != null) {
					String state = mPlaylist.getPlayerState().name();
					editor.putString("playerState", state);
					int currentTrack = mPlaylist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}
	
	final boolean isPlayingThisPlaylist() {
		Playlist queue = mAudioService != null ? mAudioService.getPlaylist() : null;
		return mAudioService != null && mPlaylist != null && mPlaylist.isSamePlaylist(queue);
	}
	
	/**
	 * When no TelephonyManager is returned, the device is treated as having telephony. Only a
	 * reported PHONE_TYPE_NONE counts as a device without a phone radio.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds the share text from the first source that applies. A service with a current track
	 * supplies its now-playing text and item URI. Failing that, the playlist's current item is
	 * formatted with formatTrackLabel. When the chosen branch yields nothing, the share names the
	 * app title from ActionBarHelper. Once the service reports a track, the playlist is never
	 * consulted, even if the service text turns out empty.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (mAudioService != null && mAudioService.hasCurrentTrack()) {
			//get current track from streaming metadata
			String track = mAudioService.getNowPlayingText();

			// The no_track placeholder text is not shared as if it were a song name.
			if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, track);
			}
			
			AudioItem task = mAudioService.getCurrentItem();
			if (task != null && task.includeUriInShare()) {
				//append the item's address when it should be shared
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += task.getUri();
			}
		} else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
			//get current track from playlist
			shareText = formatTrackLabel(mPlaylist.getCurrentItem());
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, mThemeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		
		return intent;
	}
	
	/**
	 * The refresh menu item exists only after onCreateOptionsMenu. Until then, the request is
	 * remembered in mProgressPending and carried out when the menu is built.
	 */
	private void showRefreshProgress() {
		if (mRefreshItem != null) {
			// show the indeterminate progress indicator next to the refresh button
			mRefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			mProgressPending = false;
		} else {
			mProgressPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		// hide the indeterminate progress indicator
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(null);
		}
		mProgressPending = false;
	}
	
	final void updatePlaybackUi() {
		// Does nothing unless the service is playing this playlist. Calls made before the service
		// connects, such as the one at the end of onStart, are therefore harmless.
		if (mAudioService != null && isPlayingThisPlaylist()) {
			if (mAudioService.hasCurrentTrack()) {
				// The title is taken from the service only when the view reference is null.
				// playTrackAt and onStop set it to null precisely to force this refresh.
				if (mTrackTitleView == null) {
					setTrackTitle(mAudioService.getNowPlayingText());				
				}
			
				int seekPosition = mAudioService.getPosition();
				// A position of -1 from the service is shown as "0:00". Any other position is
				// formatted by TimeFormatter.
				if (seekPosition != -1) {
					String currentTime = TimeFormatter.format(seekPosition);
					setTimeText(currentTime);
				} else {
					setTimeText("0:00");
				}
					
				if (mAudioService.isPlaying() && mCurrentTimeView != null) {
					// The runnable is removed before it is posted, so repeated UI refreshes keep
					// one pending update instead of stacking several.
					mCurrentTimeView.removeCallbacks(mPositionUpdater);
					mCurrentTimeView.postDelayed(mPositionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(mAudioService.isPlaying());
		}
	}
	
	/**
	 * Hands mPlaylist to the manager through the same static slot that expandPlaylist uses, then
	 * starts the save. The outcome is reported by the PLAYLIST_SAVED or ERROR broadcast.
	 */
	final void savePlaylist() {
		//saves current playlist to file on background thread
		Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.action.SAVE", null, this,
				Radio90502_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90502_playlist.json");
		Radio90502_PlaylistManager.setCurrentPlaylist(mPlaylist);
		startService(intent);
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
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play resumes at the playlist's current index, or at 0 when there is no playlist. The
			// playlist is synced to the service first, so the index refers to this list.
			if (id == R.id.play) {
				if (mAudioService != null) {
					//cancel any buffered media player action and remove from status bar
					mAudioService.setPlaylist(mPlaylist);
					mAudioService.syncPlaylist();
					//start streaming the selected track
					Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
					intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX",
							mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (mAudioService != null) {
					startService(new Intent(mAudioService.getPauseAction(), null, this,
							mAudioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (mAudioService != null) {
					startService(new Intent(mAudioService.getStopAction(), null, this,
							mAudioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist. Otherwise
				// they just move the local current index, and the adapter is refreshed so the
				// highlighted row changes.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(mAudioService.getPreviousAction(), null, this,
							mAudioService.getClass()));				
				} else if (mPlaylist != null) {
					mPlaylist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(mAudioService.getNextAction(), null, this,
							mAudioService.getClass()));				
				} else if (mPlaylist != null) {
					mPlaylist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes. Any mode other than SEQUENTIAL counts as
				// on and switches to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. Without a
				// playlist the mode is taken as OFF, so the first tap turns on ONE_TRACK.
				RepeatMode mode = mPlaylist != null ? mPlaylist.getRepeatMode() : RepeatMode.OFF;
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
		//the item id holds the list position of the long-clicked row
		int position = item.getItemId();
		// An id of -1 comes from a menu item that was added without a row position, so it is left
		// to the superclass.
		if (position == -1) {
			handled = super.onContextItemSelected(item);
		} else {
			position += mListOffset;
	    	// The group id selects the action. Groups 1 to 4 and 6 match the ones
	    	// onCreateContextMenu adds. The enabled flags are checked again here, so an entry
	    	// cannot act while its feature is off.
	    	switch (item.getGroupId()){
			//set as ringtone
			case 1:
				if (mRingtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			//set as notification sound
			case 2:
				if (mNotificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			//set as alarm sound
			case 3:
				if (mAlarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			//share the track just selected
			case 4:
				if (mShareEnabled) {
					Intent intent = null;
					if (mPlaylist != null) {
						AudioItem selectedItem = mPlaylist.getItem(position);
						if (selectedItem != null) {
							
							String shareText = formatTrackLabel(selectedItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, mThemeId));
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
			//cancel pending audio cache download
			case 13:
				// Cancelling needs the bound cache service. Unlike delete and download below,
				// there is no intent fallback when it is unbound.
				if (mPlaylist != null && mAudioCacheService != null) {
					AudioItem selectedItem = mPlaylist.getItem(position);
					if (selectedItem != null) {
						mAudioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			//delete from audio cache
			case 19:
				if (mPlaylist != null) {
					AudioItem selectedItem = mPlaylist.getItem(position);
					if (selectedItem != null) {
						// When the cache service is not bound, the same request goes out as a
						// start intent, so it still runs.
						if (mAudioCacheService != null) {
							mAudioCacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			//cache for playback
			case 11:
				if (mPlaylist != null) {
					AudioItem selectedItem = mPlaylist.getItem(position);
					// Only cacheable items that are not live streams are downloaded. The last
					// argument of download, true here and false under group 12, matches the
					// AUTOPLAY extra of the fallback intent.
					if (selectedItem != null && selectedItem.isCacheable()) {
						if (!selectedItem.getSource().isLiveStream()) {
							if (mAudioCacheService != null) {
								mAudioCacheService.download(selectedItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			//cache for quick start
			case 12:
				if (mPlaylist != null) {
					AudioItem selectedItem = mPlaylist.getItem(position);
					if (selectedItem != null && selectedItem.isCacheable()) {
						if (!selectedItem.getSource().isLiveStream()) {
							if (mAudioCacheService != null) {
								mAudioCacheService.download(selectedItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			//reset the play count and date
			case 18:
				if (mAudioService != null && mPlaylist != null) {
					//reset the selected track
					boolean shouldUpdate = false;
					// When the selected row is the track playing from this playlist, playback
					// stops before its count is reset. In that case the list is refreshed even if
					// the cache service is unbound and no count was written.
					if (mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) && mPlaylist.isCurrentIndex(position)) {
						mAudioService.syncPlaylist();
						mAudioService.setAutoResume(false);
						mAudioService.stopPlayback();
						if (mAudioCacheService != null) {
							mAudioCacheService.putCount(mPlaylist.getItemKey(position), 0);
						}
						shouldUpdate = true;
					} else {
						if (mAudioCacheService != null) {
							mAudioCacheService.putCount(mPlaylist.getItemKey(position), 0);
							shouldUpdate = true;
						}
					}
				
					if (shouldUpdate) {
						//notify playlist of change to start count
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			//stop the track we're editing if it's currently playing
			case 17:
				// Stop and pause act only when the row is the current track of the playlist the
				// service is playing. Any other row is ignored.
				if (mAudioService != null && mPlaylist != null && mPlaylist.isSamePlaylist(mAudioService.getPlaylist())
						&& mPlaylist.isCurrentIndex(position)) {
					mAudioService.syncPlaylist();
					mAudioService.setAutoResume(false);
					startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
				}
				break;
			//play the track on long click
			case 14:
				playTrackAt(position);
				break;
			//play the track on long click
			case 15:
				playTrackAt(position);
				break;
			//pause the track we're editing if it's currently playing
			case 16:
				if (mAudioService != null && mPlaylist != null && mPlaylist.isSamePlaylist(mAudioService.getPlaylist())
						&& mPlaylist.isCurrentIndex(position)) {
					mAudioService.syncPlaylist();
					mAudioService.setAutoResume(false);
					startService(new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass()));
				}
				break;
				
			//show the track info
			case 6:
				// Records the item and shows the progress dialog. The lookup itself starts in
				// onPrepareDialog for dialog 3.
				if (mPlaylist != null) {
					AudioItem trackItem = mPlaylist.getItem(position);
					if (trackItem != null) {
						trackItem.getSource().isLiveStream();
						mPendingItem = trackItem;
						showDialog(3);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
			
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen, wires the controls, restores saved fields, then gets the playlist. An
		// expandable playlist is loaded in the background. Any other playlist is built from
		// resources and bound at once. If the playlist manager is already busy, nothing is
		// started, and its broadcast delivers the result later.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		//inflate the player controls
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout instead
			// of taking one from the stub.
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				//set track title text color
				TextView txtTrackTitle = (TextView)view.findViewById(R.id.track_title);
				if (txtTrackTitle != null) {
					// parseColor throws IllegalArgumentException on a malformed string. It is
					// caught so the title keeps its default color.
					try {
						txtTrackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}

			}
		}
		if (mPlayButton == null) {
			mPlayButton = (ImageButton)findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}
		if (mPauseButton == null) {
			mPauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}
		if (mStopButton == null) {
			mStopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (mStopButton != null) {
			mStopButton.setOnClickListener(this);
		}
		
		// mThemeId starts at -1, so the theme is read from ActionBarHelper the first time.
		if (mThemeId == -1) {
			mThemeId = ActionBarHelper.getThemeId(this);
		}
		
		// set up the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			//show no title and navigation list
			ActionBarHelper.setup(actionBar, false, sActionBarHelper.lookup(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, mThemeId);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);
		
		//set frosting color
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		//true while track info is shown or being fetched
		boolean showingTrackInfo;
		// The keys read here are the ones onSaveInstanceState writes. A track info dialog that was
		// open, or a lookup still in progress, survives recreation through these fields.
		if (savedInstanceState != null) {
			mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			mLastBad7Html = savedInstanceState.getString("LastBad7Html");
			String debugMessage = "got mLastBad7Html: " + mLastBad7Html;
			mPendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			showingTrackInfo = mPendingItem != null || mShowingTrackInfo;
			mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			//scroll position will be restored further down
			mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			mStatusText = savedInstanceState.getString("StatusText");
			if (mStatusText != null) {
				setTrackTitle(mStatusText);
			}
			mProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			showingTrackInfo = false;
		}
		// Auto-play in bindListView applies only to a fresh start, never to a recreation such as
		// rotation.
		mFirstLoad = savedInstanceState == null;
		
		// While the manager is loading or expanding, starting another request would compete with
		// it, so this only restores flags and progress.
		boolean isPending = Radio90502_PlaylistManager.isLoadingOrExpanding(this);
		if (!isPending) {
			mPlaylistExpandable = Playlist.isExpandable(this, R.array.Radio90502_track_types,
					R.array.Radio90502_track_files);
			if (mPlaylistExpandable) {
				
				mNeedRefreshAction = true;
				// A max age of 86400000 ms (one day) is passed on a normal start. When track info
				// was showing before recreation, 0 is passed instead.
				loadPlaylist(!mShowingTrackInfo && !showingTrackInfo ? 86400000L : 0L);
			} else {
				//build the playlist from the bundled track resources
				PlaylistExpander builder = new PlaylistExpander(this);
				mPlaylist = builder.setName("Radio90502/radio_playlist_454834_497520_90502")
						.setResources(this, R.array.Radio90502_track_files,
								R.array.Radio90502_track_titles,
								R.array.Radio90502_track_descriptions,
								R.array.Radio90502_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();

				bindListView(listView);
			}
		} else {
			// After recreation the expandable and refresh flags were already restored from the
			// bundle. They are recomputed only on a fresh start.
			if (savedInstanceState == null) {
				mPlaylistExpandable = Playlist.isExpandable(this, R.array.Radio90502_track_types, R.array.Radio90502_track_files);
				mNeedRefreshAction = mPlaylistExpandable;
			}
			if (Radio90502_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityHelper.onCreate(this, layout);
		
		ViewHelper.setup(this);
		
		//remember the display rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			mDisplayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		//calculate the row selected in the callback
		int position = info.position + mListOffset;
		if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
			AudioItem item = mPlaylist.getItem(position);
			
			if (item != null) {
				//use the title as the header of the context menu
				//and always give the user access to track info
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row resolves to an item. The other entries
				// depend on their enabled flags, and the ringtone entry also needs telephony.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (mRingtoneEnabled && hasTelephony()) { 
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			
			if (mNotificationEnabled) {
				menu.add(2, info.position, 0, 
						R.string.audio_context_menu_notification_sound);
			}
			
			if (mAlarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			
			if (mShareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 is the track info dialog. Its view is kept in mTrackInfoView so that
	 * onPrepareDialog can fill it. Dialog 3 is the indeterminate progress shown while track info
	 * loads, and cancelling it goes to Radio90502TaskCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			mTrackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(mTrackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio90502ClickListener(this))
				.setOnCancelListener(new Radio90502CancelListener(this))
				.create();
			break;
		case 3:
			ProgressDialog loadInfo = new ProgressDialog(this);
			dialog = loadInfo;
			loadInfo.setMessage(getString(R.string.getting_track_info));
			loadInfo.setIndeterminate(true);
			loadInfo.setOnCancelListener(new Radio90502TaskCancelListener(this));
			break;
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

		// The share item is removed unless mShareVisible is set. The provider is configured only
		// when the item exists and carries a provider.
		if (mShareVisible) {
			//initialize the share provider
			MenuItem shareItem = menu.findItem(R.id.share);
			ShareActionProvider actionProvider = shareItem != null ? (ShareActionProvider)shareItem.getActionProvider() : null;
			if (actionProvider != null) {
				actionProvider.a("share_history.xml");
				actionProvider.a(createShareIntent());
			}
		} else {
			//hide the share menu item
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// Keeping a reference to the refresh item lets showRefreshProgress attach its progress
		// view. A request that arrived before the menu existed is carried out here.
		if (mNeedRefreshAction) {
			//start showing the progress item
			mRefreshItem = menu.findItem(R.id.refresh);
			if (mProgressPending) {
				showRefreshProgress();
			}
		} else {
			mRefreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		boolean allow = super.onCreateOptionsMenu(menu);
		
		return allow;
	}
	
	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		
		// Cancels the pending lookup and stops the repeating timer so neither runs against a
		// destroyed activity. mAudioService is set to null, and the service itself was already
		// unbound in onStop.
		final AudioService audioService = mAudioService;

		//cancel any pending track info lookup
		if (mTrackInfoLoader != null) {
			mTrackInfoLoader.cancel(true);
			mTrackInfoLoader = null;
		}
		
		mPendingItem = null;
		mProgressUpdater.stop();
		mAudioService = null;

		if (mFrostingImage != null) {
			mFrostingImage.setImageDrawable(null);
			mFrostingImage.setBackgroundDrawable(null);
			mFrostingImage = null;
		}

	}

	/**
	 * A negative index after the offset is ignored. A non-negative one still has to be a valid
	 * adapter position for playTrackAt.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		//adjust for scrolling past original list length
		int actualIndex = mListOffset + position;
		if (actualIndex >= 0) {
			playTrackAt(actualIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (mAudioService != null) {
				startService(new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the expand starts, so bindListView can restore
			// it when the expanded playlist arrives.
			savePlaylistState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so they also pass through
			// ActionBarHelper.handleOptionsItem and the superclass.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items do nothing without a playlist, and they report as handled only when
			// they ran.
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (mPlaylist != null) {				
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (mPlaylist != null) {				
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:

			if (mPlaylist != null) {
				AudioService service = mAudioService;
			}
			// This item always shows the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);

		super.onPause();
		
		// The scroll state is saved on every pause, so bindListView finds a recent value even if
		// the process is killed before onStop.
		savePlaylistState();
		mRetainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// For dialog 2, each field fills a row made of a heading, a divider line and a text view.
		// A field that is null or empty hides all three views. Nothing changes unless
		// mShowingTrackInfo is set and the dialog view exists.
		if (id == 2) {
			//only alter the dialog state if it's visible
			if (mShowingTrackInfo && mTrackInfoView != null) {
				TextView text = (TextView)mTrackInfoView.findViewById(R.id.title_text);
				//assume table rows have the same ID's for header, line, content except for end 
				View heading, line;
				if (text != null) {
					// A missing title still shows a row, with the track_has_no_title text.
					if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
						text.setText(mTrackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
				//show or hide artist info
				heading = mTrackInfoView.findViewById(R.id.artist_heading);
				line = mTrackInfoView.findViewById(R.id.artist_line);
				text = (TextView)mTrackInfoView.findViewById(R.id.artist_text);
				
				if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(mTrackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				//show or hide album info
				heading = mTrackInfoView.findViewById(R.id.album_heading);
				line = mTrackInfoView.findViewById(R.id.album_line);
				text = (TextView)mTrackInfoView.findViewById(R.id.album_text);
				
				if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(mTrackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				//show or hide year info
				heading = mTrackInfoView.findViewById(R.id.year_heading);
				line = mTrackInfoView.findViewById(R.id.year_line);
				text = (TextView)mTrackInfoView.findViewById(R.id.year_text);
				
				if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(mTrackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				//show or hide shoutcast info
				heading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				line = mTrackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)mTrackInfoView.findViewById(R.id.shoutcast_text);
				
				if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(mTrackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				//show or hide description info
				heading = mTrackInfoView.findViewById(R.id.description_heading);
				line = mTrackInfoView.findViewById(R.id.description_line);
				text = (TextView)mTrackInfoView.findViewById(R.id.description_text);
				if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(mTrackInfoDescription);
						text.setVisibility(View.VISIBLE);
						
						// The scroll runnable is posted rather than run now, so it runs after the
						// dialog has laid out its text.
						ScrollView scrollView = (ScrollView)mTrackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio90502ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For dialog 3, the lookup kind depends on the item. A live stream is queried over the
			// network with HtmlTask. An asset is read by MetadataTask. Any other item is read by
			// FileInfoTask from its URI. The running task is stored in mTrackInfoLoader so that
			// onDestroy can cancel it.
			AudioItem item = mPendingItem;
			if (item != null) {
				//check for new info
				if (item.getSource().isLiveStream()) {
					// When the URI is not new, the fetch is skipped, and loadTrackInfo is given
					// empty info. The dialog then shows only the title and description.
					if (isNewStatus(item.getUri())) {
						mPendingItem = item;

						//load the track info in a background thread
						HtmlTask streamTask = new HtmlTask(new Radio90502TrackListener(this, item));
						mTrackInfoLoader = streamTask;
						streamTask.execute(item.getUri());
					} else {
						loadTrackInfo(item, StreamInfo.empty());
					}
				} else {
					mPendingItem = item;
					Radio90502InfoCallback callback = new Radio90502InfoCallback(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						mTrackInfoLoader = metadataTask;
						try {
							String resourceName = item.getUri();
							String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
							// The asset path is the folder joined to the item URI. Folder "radio"
							// and URI "a.mp3" give "radio/a.mp3". A null or empty folder gives the
							// URI alone.
							String fullPath = (folder == null || "".equals(folder)) ? resourceName : (folder + "/" + resourceName);
							AssetFileDescriptor assetFd = getAssets().openFd(fullPath);
							metadataTask.execute(assetFd);
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the lookup state is cleared and
							// Radio90502PlayRunnable is posted for the item.
							mTrackInfoLoader = null;
							mPendingItem = null;
							if (mHandler != null) {
								mHandler.post(new Radio90502PlayRunnable(this, item));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(callback);
						mTrackInfoLoader = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			} else if (mHandler != null) {
				// Dialog 3 prepared with no pending item posts Radio90502ErrorToast.
				mHandler.post(new Radio90502ErrorToast(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean shown = super.onPrepareOptionsMenu(menu);

		return shown;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Non-expandable playlists are built from resources and need no reload. Expandable ones
		// repeat the manager's last completed step: a playlist that was expanded is expanded
		// again, and a saved one is reloaded with the one-day max age.
		if (mPlaylistExpandable) {
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio90502_PlaylistManager.readStatus(this);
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
		
		// The list state is only stored here. onResume applies it once the list is in place.
		mListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (mListState != null) {
			getListView().onRestoreInstanceState(mListState);
			mListState = null;
		}

		ActivityHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		mRetainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		mListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", mListState);
		
		// The pending item is saved only while a lookup is running, so onCreate reading a null
		// Parcelable means no lookup was in progress.
		if (mPendingItem != null) {
			outState.putParcelable("GettingTrackInfo", mPendingItem);
		}
		outState.putString("LastBad7Html", mLastBad7Html);
		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		// The dialog's scroll offset is read only while the dialog is showing. Otherwise the last
		// stored mTrackInfoScrollY is kept in memory but not saved.
		if (mShowingTrackInfo && mTrackInfoView != null) {
			View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				mTrackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", mTrackInfoTitle);
		outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
		outState.putString("TrackInfoArtist", mTrackInfoArtist);
		outState.putString("TrackInfoYear", mTrackInfoYear);
		outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
		outState.putString("TrackInfoDescription", mTrackInfoDescription);
	    outState.putBoolean("StartProgressWhenActionReady", mProgressPending);
	    outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
	    outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
		outState.putString("StatusText", mStatusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHelper.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, mThemeId);
		
		// Each start reads the default play mode from PodcastPreferences again, so a change made
		// in settings takes effect on return.
		mPlayerType = PodcastPreferences.getDefaultPlayMode(this);

		//bind to the service that streams the playlist in the background
		if (!mServiceConnected && !mBindPending) {
			// Binding happens on every start that is not already connected or binding, and onStop
			// unbinds. The activity therefore holds the service only while visible. The
			// PLAYER_TYPE extra is 3, the same value the play button sends.
			mBindPending = true;
			Intent intent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
			bindService(intent, mAudioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// sets the field back to null. This keeps the pairs balanced across repeated start and
		// stop cycles.
		if (mAudioServiceReceiver == null) {
			//listen for service broadcasts
			IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mAudioServiceReceiver = new Radio90502$AudioServiceReceiver(this);
			if (mAudioServiceReceiver != null) {
				registerReceiver(mAudioServiceReceiver, filter);
			}
		}

		if (mSetRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mSetRingtoneReceiver = new Radio90502$SetRingtoneReceiver(this);
			if (mSetRingtoneReceiver != null) {
				registerReceiver(mSetRingtoneReceiver, filter);
			}
		}
		
		if (mPlaylistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev497520.app454834.Radio90502.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistManagerReceiver = new Radio90502$PlaylistManagerReceiver(this);
			if (mPlaylistManagerReceiver != null) {
				registerReceiver(mPlaylistManagerReceiver, filter);
			}
		}
		
		// Covers the case where the service is already connected from an earlier start. When it is
		// not, this call does nothing.
		updatePlaybackUi();
	}
			
	@Override
	protected void onStop() {
		super.onStop();
		
		//save the playlist unless the playlist manager is already working on it
		if (mPlaylistExpandable && !Radio90502_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
	
		if (mMetadataTask != null) {
			mMetadataTask.cancel(true);
			mMetadataTask = null;
		}

		//unbind the streaming service
		if (mServiceConnected || mBindPending) {
			unbindService(mAudioServiceConnection);
			mServiceConnected = false;			
			mBindPending = false;
		}

		if (mAudioServiceReceiver != null) {
			unregisterReceiver(mAudioServiceReceiver);
			mAudioServiceReceiver = null;
		}

		if (mSetRingtoneReceiver != null) {
			unregisterReceiver(mSetRingtoneReceiver);
			mSetRingtoneReceiver = null;
		}
		
		if (mPlaylistManagerReceiver != null) {
			unregisterReceiver(mPlaylistManagerReceiver);
			mPlaylistManagerReceiver = null;
		}

		// The position updater is removed before the view references are cleared. Once
		// mCurrentTimeView is replaced, the pending runnable could no longer be reached.
		if (mCurrentTimeView != null) {
			mCurrentTimeView.removeCallbacks(mPositionUpdater);
		}
		// Clearing these references makes the next updatePlaybackUi look up the views again and
		// refresh the title.
		mTrackTitleView = null;
		mSeekBar = null;

		// Clears any pending progress request too, so a restart does not show progress left over
		// from a stopped request.
		hideRefreshProgress();
		
		ActivityHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = mAudioService;
	}
}
