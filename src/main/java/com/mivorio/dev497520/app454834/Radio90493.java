/*
 * Shows an audio playlist in a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService. onCreate either asks the playlist
 * manager service to load a saved expandable playlist or builds one directly from resource arrays;
 * the manager's answers come back through the playlist receiver, which installs the list through
 * refreshList. onStart binds the service and registers three receivers, and onStop saves, unbinds
 * and unregisters them, so service updates reach the UI only between those calls. Playback
 * commands are sent as service intents whose actions come from the bound service. The context menu
 * also reaches the cache and ringtone services, sharing and a track info dialog filled by
 * background tasks.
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

public class Radio90493 extends SherlockListActivity implements View.OnClickListener {
   private static boolean loggingEnabled = true;

   /**
    * Shared by all instances; onCreate looks up its "list" entry when setting up the action bar.
    */
   private static ActionBarHelper2 actionBarStyler = new ActionBarHelper2();

   /**
    * Context menu group ids. onCreateContextMenu adds items with one of these as the group and the
    * row's visible position as the item id; onContextItemSelected dispatches on the group and adds
    * listOffset to the id.
    */
   private static final int ALL_RINGTONE_MENU_ITEM = 1;
   private static final int NOTIFICATION_MENU_ITEM = 2;
   private static final int ALARM_MENU_ITEM = 3;
   private static final int SHARE_MENU_ITEM = 4;
   
   /**
    * Dialog ids passed to showDialog and handled by onCreateDialog and onPrepareDialog; id 0 there
    * builds the about dialog.
    */
   private static final int TRACK_INFO_DIALOG_ID = 2;
   private static final int PROGRESS_INFO_DIALOG_ID = 3;

   private static final int TRACK_INFO_MENU_ITEM = 6;

    /**
     * More context menu group ids handled by onContextItemSelected, for cache download, cancel,
     * play and delete and for per-track play, pause, stop and skip override.
     */
    private static final int CACHE_ITEM_CONTEXT_MENU = 11;
    private static final int CACHE_DOWNLOAD_ITEM_CONTEXT_MENU = 12;
    private static final int CACHE_CANCEL_ITEM_CONTEXT_MENU = 13;
    private static final int CACHE_PLAY_ITEM_CONTEXT_MENU = 14;
    private static final int PLAY_ITEM_CONTEXT_MENU = 15;
   private static final int PAUSE_ITEM_CONTEXT_MENU = 16;
   private static final int STOP_ITEM_CONTEXT_MENU = 17;
   private static final int SKIP_OVERRIDE_ITEM_CONTEXT_MENU = 18;
    private static final int CACHE_DELETE_ITEM_CONTEXT_MENU = 19;

   /**
    * Track info dialog contents, saved in instance state so the dialog can be filled again after
    * recreation; onPrepareDialog hides each section whose text is null or empty.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose info is being fetched. It is saved as GettingTrackInfo while set and cleared by
    * fetchTrackInfo, a failed asset open and onDestroy.
    */
   AudioItem trackInfoItem;
   /**
    * Theme id, -1 until onCreate reads it from ActionBarHelper; the share code also uses it to
    * fetch the screen title.
    */
   int lastOptionsState = -1;
   private PlayerType playbackType = PlayerType.STREAM;

   /**
    * Background task of the current info lookup; onDestroy cancels it.
    */
   Cancellable pendingTask;
   private Toast toast = null;

   /**
    * Together with serviceBinding this prevents a second bindService call: a bind starts only when
    * both are false, and onStop unbinds when either is true.
    */
   boolean serviceConnected = false;
   private boolean serviceBinding = false;

   /**
    * True when the playlist must come from the playlist manager service rather than straight from
    * resources; it decides the load in onCreate, the reload in onRestart and the save in onStop.
    */
   private boolean playlistExpandable;
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   private boolean shareProviderEnabled = false;
   
   /**
    * Uri that onPrepareDialog compares against: a live stream whose uri equals it skips the page
    * fetch. volatile, so a value written on any thread is visible when read on the main thread.
    */
   volatile String lastBadHtml;
   boolean hasUnsavedState = false;
   boolean cacheServiceBound;
   AudioService audioService;
   AudioCacheService audioCacheService;
   Playlist playlist;
   private final Handler uiHandler = new Handler();
   /**
    * List scroll state read in onRestoreInstanceState and applied once in onResume.
    */
   private Parcelable listState;
   private boolean retainingConfig;
   /**
    * True only for an instance created without saved state; refreshList uses it once for the
    * auto-play decision and then clears it.
    */
   boolean initialSync;
   CacheStore currentPlaylistTask;
   private int displayRotation = -1;
   /**
    * Last text passed to setTrackTitle, kept even when the title view is missing; saved in
    * instance state and compared with the no-track string by the audio receiver.
    */
   String statusText;
   boolean showingTrackInfo;
   
   /**
    * Looked up lazily with findViewById and cached; onStop nulls trackTitleView and seekBar so
    * they are found again after a restart.
    */
   private ImageButton playButton, pauseButton, stopButton;
   private ImageView frostingView;
   SeekBar seekBar;
   private View trackInfoView;
   private MenuItem refreshMenuItem;
   /**
    * Set when a spinner is requested before the refresh menu item exists; onCreateOptionsMenu
    * shows the spinner once the item is built. Saved as StartProgressWhenActionReady.
    */
   private boolean refreshInProgressFlag;
   /**
    * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
    */
   private boolean needRefreshAction;
   /**
    * Added to list positions to form playlist indexes in the click and context menu handlers.
    */
   private int listOffset;
   private TextView trackTitleView;
   TextView timeCurrentView;
   
   private Radio90493$AudioServiceReceiver audioServiceReceiver;
   private Radio90493$SetRingtoneReceiver ringtoneReceiver;
   private Radio90493$PlaylistManagerReceiver playlistReceiver;

   private CacheRefreshTask90493 trackInfoTask;

   /**
    * The same connection object must be passed to bindService and unbindService for the unbind to
    * match.
    */
   private ServiceConnection audioConnection = new Radio90493ServiceConnection(this);

   private ServiceConnection cacheConnection = new Radio90493CacheServiceConnection(this);
   
   /**
    * blinkTimer is started when playback pauses and stopped on Preparing, Playing and Stopped.
    * positionUpdater is posted 1000 ms after updatePlaybackUi sees playback running.
    */
   RepeatingTimer blinkTimer = new RepeatingTimer(new Radio90493BlinkRunnable(this));
   Runnable positionUpdater = new Radio90493ProgressRunnable(this);
   
   /**
    * Builds the "listening to" text. Example: title "Song", album "A", no artist, year "1999"
    * gives "Song (A, 1999)". A shareable uri is appended after a space. With no title only the uri
    * is used, and the shareable check is skipped. A null item, or one with neither title nor uri,
    * gives an empty string.
    */
   private String describeItem(AudioItem item) {
      String trackTitle = "";
      if (item != null) {
         String title = item.getTitle();
         if ((title != null) && (title.length() > 0)) {
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getYear();
            boolean hasAlbum = ((album != null) && (album.length() > 0));
            boolean hasArtist = ((artist != null) && (artist.length() > 0));
            boolean hasYear = ((year != null) && (year.length() > 0));
            // hasAny decides whether the parenthesised part is added at all; inside it the first
            // present field is written bare and each later one gets a leading comma.
            boolean hasAny = hasAlbum || hasArtist || hasYear;
            trackTitle = title;
            if (hasAny) {
               trackTitle += " (";
               if (hasAlbum) {
                  trackTitle += album;
                  if (hasArtist) {
                     trackTitle += ", " + artist;
                  }
                  if (hasYear) {
                     trackTitle += ", " + year;
                  }
               } else if (hasArtist) {
                  trackTitle += artist;
                  if (hasYear) {
                     trackTitle += ", " + year;
                  }
               } else if (hasYear) {
                  trackTitle += year;
               }
               trackTitle += ")";
            }
            if (item.includeUriInShare()) {
               if (trackTitle.length() > 0) {
                  trackTitle += " ";
               }
               trackTitle += item.getUri();
            }
         } else {
            String s = item.getUri();
            if ((s != null) && (s.length() > 0)) {
               trackTitle = item.getUri();
            }
         }

      }
      if (trackTitle.length() == 0) {
         return "";
      }
      // listening_to is a format string that takes the built text as its argument.
      return getString(R.string.listening_to, trackTitle);
   }

   /**
    * Checks, in order, that external storage is mounted, a playlist exists, the position holds an
    * item, the item is not a live stream and, for TYPE_RINGTONE, that the device has telephony;
    * each failed check shows a long toast instead. When all pass, SetRingtoneService is started
    * and its result comes back as a broadcast to SetRingtoneReceiver.
    */
   private void setAsRingtone(int position, int type) {
      String state = Environment.getExternalStorageState();

      if (Environment.MEDIA_MOUNTED.equals(state)) {
         if (playlist != null) {
            // Get the currently selected audio item
            AudioItem audioItem = null;
            if (playlist.isValidIndex(position)) {
               audioItem = playlist.getItem(position);
            }

            if (audioItem != null) {
               if (audioItem.getSource().isLiveStream()) {
                  // ringtoneTypeName throws for any type other than alarm, notification or
                  // ringtone, so only RingtoneManager types may be passed.
                  String msg = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
                  Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
               } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  // The item goes in as a Parcelable extra, together with the playlist folder and
                  // the ringtone type.
                  Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                  ringtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", audioItem);
                  ringtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  ringtoneIntent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", type);
                  startService(ringtoneIntent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         String msg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
         Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager service to load the saved JSON playlist, passing maxPlaylistAge in
    * milliseconds; the receiver handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reply. onCreate
    * passes 0 while track info is shown or pending and 86400000 (one day) otherwise.
    */
   private void loadPlaylist(long maxPlaylistAge) {
      Intent loadIt = new Intent("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.action.LOAD", null, this, Radio90493_PlaylistManager.class);
      loadIt.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90493_playlist.json");
      loadIt.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAge);
      startService(loadIt);
   }
   
   /**
    * Installs an adapter for the current playlist, or points the existing one at it, then restores
    * the scroll position saved by savePlaybackState. On the first fill of a new instance it may
    * start track 0. A null list view makes the whole call a no-op.
    */
   void refreshList (ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90493));
         } else {
            PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
            if (listAdapter != null) {
               listAdapter.setPlaylist(playlist);  
            }
         }
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int visibleItem = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            // Restores the first visible row and its pixel offset from the top; both are 0 when
            // never saved.
            getListView().setSelectionFromTop(visibleItem, top);
         }
         // Auto-plays when the service always wants it, or wants it and is not already on this
         // list. initialSync is cleared once the playlist and the service are both present, even
         // when nothing plays, so the check runs once per new instance.
         if (initialSync && (playlist != null) && (audioService != null)) {
            boolean serviceInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if ((audioService.shouldAlwaysAutoPlay()) || (audioService.shouldAutoPlay() && !serviceInPlaylist)) {
               playTrack(0);
            }
            initialSync = false;
         }
      }
   }

   /**
    * For an expandable playlist, the manager's stored status picks the refresh: EXPANDED rebuilds
    * the list, SAVED reloads it with a one-day max age, and any other status changes nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if (playlistExpandable) {
         ActivityHelper.onRestart();
         PlaylistStatus status = Radio90493_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000);
         }
      }
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle inState) {
      super.onRestoreInstanceState(inState);
      listState = inState.getParcelable("listState");
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      // Applied once and then cleared, so later resumes keep the current scroll instead of jumping
      // back.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ActivityHelper.onResume(this);
   }
   
   @Override
   public Object onRetainNonConfigurationInstance() {
      // onPause sets the flag back to false.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }
   
   /**
    * Ends the pending lookup and posts Radio90493StartPlayback with the item and its stream info
    * to the main thread. Clearing trackInfoItem first means onSaveInstanceState no longer records
    * a lookup in progress.
    */
   void fetchTrackInfo(AudioItem initialItem, StreamInfo info) {
      pendingTask = null;
      trackInfoItem = null;
      if (uiHandler != null) {
         uiHandler.post(new Radio90493StartPlayback(this, initialItem, info));  
      }
   }

   // Fills the track info fields from the stream's metadata.
   final void applyStreamInfo(AudioItem item, StreamInfo info) {
      // StreamInfo.empty() means no metadata; with it or null, only the item title is used and the
      // stream text is empty, so onPrepareDialog hides that section.
      if (info != null && info != StreamInfo.empty()) {
         String newline = System.getProperty("line.separator");
         if (info.getSongTitle().length() > 0) {
            // Example: item title "Station" and song "Tune" give "Station", two line separators,
            // then "Tune".
            trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }
         // A status of 0 reads as offline and any other value as online, followed by current and
         // unique listeners, peak, max and bitrate, one per line.
         trackInfoShoutcast = new StringBuilder()
               .append(info.getStatus() != 0
                     ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline))
               .append(newline)
               .append(getString(R.string.metadata_current_listeners,
                     info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
               .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(newline)
               .append(getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(newline)
               .append(getString(R.string.metadata_bitrate, info.getBitrate()))
               .toString();
      } else {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }
      // Artist, album and year are blanked so values from an earlier item are not shown.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }
   
   /**
    * Sets the mode on the activity's playlist and on the service's playlist, which may be
    * different objects, then stores it under PLAYLIST_MODE in the shared AudioActivity preferences
    * file. commit writes synchronously. A non-empty text is shown as a toast; the options menu
    * passes null to stay silent.
    */
   private void setPlaylistMode (PlaylistMode mode, String modeChangedText) {
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }
      // The service's list is updated separately because it may not be the activity's playlist
      // object.
      Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
      if (servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);
      }
      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if (modeChangedText != null && modeChangedText.length() > 0) {
         showToast(modeChangedText);
      }
   }

   /**
    * Same pattern as setPlaylistMode, except that the service gets the mode through its own
    * setRepeatMode; the value is stored under REPEAT_MODE.
    */
   private void setRepeatMode (RepeatMode mode, String modeChangedText) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }

      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      if (modeChangedText != null && modeChangedText.length() > 0) {
         showToast(modeChangedText);
      }
   }
   
   /**
    * Play and pause share one spot, so exactly one of them is made visible. The flag is ANDed with
    * isServicePlayingPlaylist, so the play button shows whenever no service is bound or the
    * service is on another list.
    */
   void updatePlayButtons(boolean playing) {
      playing = playing && isServicePlayingPlaylist();
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (playing) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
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

   // True when the item is already stored in the audio cache.
   final boolean isCached(String uri) {
      // Checks for the file at the path the cache service maps the uri to; false without a bound
      // cache service or for a null or empty uri.
      return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getPath(uri)).exists();
   }

   /**
    * True for a non-null uri that differs from lastBadHtml; a null uri gives false.
    */
   private boolean isNewBadHtml(String html) {
      return (html != null) && !html.equals(lastBadHtml);
   }
   
   /**
    * Makes index current, hands the playlist to the service and sends its play action with
    * TRACK_INDEX. The item comes from the adapter, so refreshList must have set one first; without
    * a bound service nothing is sent.
    */
   private void playTrack(int index) {
      if (playlist != null)
         playlist.setCurrentIndex(index);

      AudioItem item = (AudioItem) getListAdapter().getItem(index);

      if (item != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Nulling the cached title view makes updatePlaybackUi set the title from the
            // service's now-playing text.
            trackTitleView = null;
            // make sure we start watching the service so we can get the playback
            // ui updates
            if (!serviceConnected && !serviceBinding) {
               // serviceBinding is set before bindService so another call before the connection
               // arrives does not bind again.
               serviceBinding = true;
               bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else if (serviceConnected) {
               updatePlaybackUi();
            }
         }
      }
   }

   // Hands the new playlist to the audio service, keeping its current track when it plays the same list.
   final void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         // With no service playlist, the new list is handed over without copying an index or
         // state.
         if (servicePlaylist != null) {
            // When the service already holds the activity's own playlist object, its index is left
            // as it is and only the playback state is copied.
            if (servicePlaylist != playlist) {
               // A service playing some unrelated list keeps it and nothing changes.
               if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }
               // The service list's index is trusted only while it points at the service's current
               // item; otherwise that item is searched in the new list by item, then by uri.
               // Example: service index 4 no longer matches its current item, which sits at 7 in
               // the new list, so 7 becomes current.
               int index = servicePlaylist.getCurrentIndex();
               if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                  AudioItem trackItem = audioService.getCurrentItem();
                  if (trackItem != null) {
                     index = newPlaylist.indexOf(trackItem);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(trackItem.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }
               // An index of -1 or out of range leaves the new list's current index unchanged.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // The new list takes over the service's playback state before the service switches to
            // it.
            newPlaylist.setPlaybackState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.syncPlaylist();
      }
   }
   
   /**
    * Reuses one Toast, created with empty text on first use, and updates its text each time; null
    * or empty text shows nothing.
    */
   private void showToast(String text) {
      if (text != null && text.length() > 0) {
         if (toast == null) {
            toast = Toast.makeText(this,  "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(text);
            toast.show();
         }
      }
   }

   private String ringtoneTypeName(int ringtoneType) {
      String name;
      switch (ringtoneType) {
         case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return name;
   }
   
   /**
    * Looks up the time view on first use; a layout without it makes this a no-op.
    */
   void setTimeText(String text) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) { 
         timeCurrentView.setText(text);
      }
   }

   /**
    * statusText is updated even when the view is missing, so the text still reaches instance
    * state.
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
    * Builds a playlist with the current mode and repeat OFF and publishes it as the manager's
    * current playlist. It then starts the EXPAND request with the four resource array ids, the
    * JSON file name and a save-after-expanding flag, and shows the refresh spinner until the
    * receiver hides it. If the build fails, a toast is shown and the list is refreshed with the
    * playlist already held.
    */
   final void expandPlaylist() {
      Intent expandIntent = new Intent("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio90493_PlaylistManager.class);
      Playlist newPlaylist = new PlaylistExpander(this).setName("Radio90493/radio_playlist_454834_497520_90493").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
      if (newPlaylist != null) {
         // The manager takes the playlist from this static slot, since the intent carries only
         // resource ids and the file name.
         Radio90493_PlaylistManager.setCurrentPlaylist(newPlaylist);
         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90493_track_files);
         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90493_track_titles);
         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90493_track_descriptions);
         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90493_track_types);
         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90493_playlist.json");
         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(expandIntent);
         showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }

   /**
    * Priority: the activity's playlist, then the bound service, then SEQUENTIAL.
    */
   final PlaylistMode currentPlaylistMode() {
      PlaylistMode result = null;
      if (result == null) {
         if (playlist != null) {
            result = playlist.getPlaylistMode();
         } else if (audioService != null) {
            result = audioService.getPlaylistMode();
         } else {
            result = PlaylistMode.SEQUENTIAL;
         }
      }
      return result;
   }

   /**
    * Stores the first visible row and its top offset (0 when no row is laid out) for refreshList,
    * plus the player state name and current index, in this activity's private preferences.
    */
   private void savePlaybackState() {
      int listIndex = getListView().getFirstVisiblePosition();
      View topView = getListView().getChildAt(0);
      int listTop = (topView == null ? 0 : topView.getTop());
      
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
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
    * Compares with isSamePlaylist rather than identity, so a reloaded copy of the same list still
    * counts as the service's list.
    */
   final boolean isServicePlayingPlaylist() {
      return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());  
   }
   
   /**
    * Defaults to true when no TelephonyManager is available; false only for PHONE_TYPE_NONE.
    */
   private boolean hasTelephony() {
      boolean result = true;
      
      TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
      if (tm != null) {
         result = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
      }
      
      return result;
   }
   
   /**
    * Text priority: the service's now-playing text, unless it is the no-track string, with the
    * item uri appended when the item allows it; then describeItem of the playlist's current item;
    * then listening_to with the screen title.
    */
   private Intent createShareIntent() {
      String body = "";
      if ((audioService != null) && audioService.hasCurrentTrack()) {
         String title_artist = audioService.getNowPlayingText();
         // If the now-playing text is unusable but the item allows its uri, the body becomes just
         // the uri, with no leading space.
         if ((title_artist != null) && (title_artist.length() > 0) && !title_artist.equals(getString(R.string.no_track))) {
            body = getString(R.string.listening_to, title_artist);
         }
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.includeUriInShare()) {
            if (body.length() > 0) {
               body += " ";
            }
            body += item.getUri();
         }
      } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
         body = describeItem(playlist.getCurrentItem());
      } 

      // Reached with no service track and no current index, or when every source gave empty text.
      if (body.length() == 0) {
         body = getString(R.string.listening_to, ActionBarHelper.getTitle(this, lastOptionsState));
      }
      
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, body);  
      return shareIntent;
   }
   
   /**
    * Shows the spinner in the refresh action when the menu item exists; otherwise it records the
    * request so onCreateOptionsMenu shows it once the menu is built.
    */
   private void showRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgressFlag = false;
      } else {
         refreshInProgressFlag = true;
      }
   }

   /**
    * Also clears a recorded request, so a spinner asked for before the menu existed is not shown
    * later.
    */
   final void hideRefreshProgress() {
      if ((refreshMenuItem != null)) {
         refreshMenuItem.setActionView(null);
      }
      refreshInProgressFlag = false;
   }
   
   /**
    * Does nothing unless the service plays this playlist. A position of -1, or no current track,
    * shows 0:00, and the play or pause button follows the service's isPlaying.
    */
   final void updatePlaybackUi() {
      if (audioService != null && isServicePlayingPlaylist()) {
         if (audioService.hasCurrentTrack()) {
            // The title is set only when the cached view is null: before the first lookup, or
            // after playTrack or onStop cleared it.
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }
            int time = audioService.getPosition();
            if (time != -1) {
               setTimeText(TimeFormatter.format(time));
            } else {
               setTimeText("0:00");
            }
            if (audioService.isPlaying()) {
               // kick off the playback ui updater
               if (timeCurrentView != null) {
                  // Removing the pending callback first keeps at most one positionUpdater queued,
                  // however often this runs.
                  timeCurrentView.removeCallbacks(positionUpdater);
                  timeCurrentView.postDelayed(positionUpdater, 1000);
               }
            }
         } else {
            setTimeText("0:00");
         }
         updatePlayButtons(audioService.isPlaying());
      }
   }
   
   /**
    * Asks the playlist manager service to save the current playlist to the JSON file.
    */
   final void savePlaylist() {
      Intent playlistIntent = new Intent("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.action.SAVE", null, this, Radio90493_PlaylistManager.class);
      playlistIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90493_playlist.json");
      // Publishes the playlist as the manager's current one before starting the request, since the
      // intent carries only the file name.
      Radio90493_PlaylistManager.setCurrentPlaylist(playlist);
      startService(playlistIntent);
   }
   
   @Override
   protected void onActivityResult (int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

   }

   @Override
   public void onBackPressed() {
      // ActivityHelper sees the back press before the default handling finishes the activity.
      ActivityHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick (View v) {
      if (v != null) {
         switch (v.getId()) {
            // Pushes the playlist to the service and plays its current index, or 0 without a
            // playlist.
            case R.id.play:
               if (audioService != null) {
                  audioService.setPlaylist(playlist);
                  audioService.syncPlaylist();
                  Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                  playIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
                  playIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
                  startService(playIntent);
               }
               break;
            case R.id.pause:
               if (audioService != null) {
                  Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(pauseIntent);
               }
               break;
            case R.id.stop:
               if (audioService != null) {
                  Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(stopIntent);
               }
               break;
            // Through the service only while it plays this list; otherwise the local current index
            // moves and the rows redraw.
            case R.id.prev:
               if (isServicePlayingPlaylist()) {
                  Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                  startService(prevIntent);
               } else {
                  if (playlist != null) {
                     playlist.previous();
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();  
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
               }
               break;
            case R.id.next:
               if (isServicePlayingPlaylist()) {
                  Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                  startService(nextIntent);
               } else {
                  if (playlist != null) {
                     // Passes MANUAL as the advance mode for a button press.
                     playlist.next(AdvanceMode.MANUAL);
                     BaseAdapter adapter = (BaseAdapter) getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();  
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
               }
               break;
            // Any mode other than SEQUENTIAL counts as shuffled, so the toggle switches it back to
            // SEQUENTIAL.
            case R.id.indicator_shuffle_box:
               // Toggle shuffle mode
               if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                  setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
               } else {
                  setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
               }
               break;
            case R.id.indicator_repeat_box:
               // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the cycle
               // starts from OFF.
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
               break;
         }
      }
   }

   /**
    * Item id -1 goes to the superclass. Otherwise the id is a row position, offset by listOffset
    * into a playlist index, and the group id picks the action. Ringtone, notification and alarm
    * actions do nothing unless their enabled flag is set.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean result = true;
      int index;
      AudioItem audioItem;

      if (item.getItemId() == -1) {
         result = super.onContextItemSelected(item);
      } else {
         // Example: row 3 with listOffset 0 gives playlist index 3.
         index = listOffset + item.getItemId();
         switch (item.getGroupId()) {
            case ALL_RINGTONE_MENU_ITEM:
               if (ringtoneEnabled) {
                  setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case NOTIFICATION_MENU_ITEM:
               if (notificationEnabled) {
                  setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case ALARM_MENU_ITEM:
               if (alarmEnabled) {
                  setAsRingtone(index, RingtoneManager.TYPE_ALARM);
               }
               break;
            case SHARE_MENU_ITEM:
               Intent intent = null;
               if (shareEnabled) {
                  if (playlist != null) {
                     audioItem = playlist.getItem(index);
                     if (audioItem != null) {
                        String message = describeItem(audioItem);
                        if (message.length() == 0) {
                           message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, lastOptionsState));
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);

                     } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist,Toast.LENGTH_LONG).show();
                  }
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;
            case TRACK_INFO_MENU_ITEM:
                 if (playlist != null) {
                  audioItem = playlist.getItem(index);
                  if (audioItem != null) {
                     // Live streams and files take the same path here; onPrepareDialog for the
                     // progress dialog decides between a page fetch and a metadata read.
                     if (audioItem.getSource().isLiveStream()) {
                        trackInfoItem = audioItem;
                        showDialog(PROGRESS_INFO_DIALOG_ID);
                     } else {
                        trackInfoItem = audioItem;
                        showDialog(PROGRESS_INFO_DIALOG_ID);
                     }
                  }
               }
               break;
            // Downloads through the bound cache service when there is one, otherwise by starting
            // the cache service with a DOWNLOAD intent; autoplay is true here and false in the
            // plain download case below. Live streams and items that cannot be cached are skipped.
            case CACHE_ITEM_CONTEXT_MENU:
                 if (playlist != null) {
                    AudioItem item1 = playlist.getItem(index);
                    if (item1 != null) {
                       if ((item1.isCacheable()) && !item1.getSource().isLiveStream()) {
                          if (audioCacheService != null) {
                             audioCacheService.download(item1.getUri(), false, true);
                          } else {
                             Intent dlIt = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                             dlIt.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", item1.getUri());
                             dlIt.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
                             startService(dlIt);
                          }
                       }
                    }
                 }
                 break;
            case CACHE_DOWNLOAD_ITEM_CONTEXT_MENU:
               if (playlist != null) {
                  AudioItem item1 = playlist.getItem(index);
                  if (item1 != null) {
                     if ((item1.isCacheable()) && !item1.getSource().isLiveStream()) {
                        if (audioCacheService != null) {
                           audioCacheService.download(item1.getUri(), false, false);
                        } else {
                           Intent dlIt = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           dlIt.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", item1.getUri());
                           dlIt.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
                           startService(dlIt);
                        }
                     }
                  }
               }
               break;
            // Cancelling needs a bound cache service; without one nothing happens.
            case CACHE_CANCEL_ITEM_CONTEXT_MENU:
               if (playlist != null && audioCacheService != null) {
                  AudioItem item1 = playlist.getItem(index);
                  if (item1 != null) {
                    audioCacheService.cancelDownload(item1.getUri());  
                  }
               }
               break;
            case CACHE_PLAY_ITEM_CONTEXT_MENU:
               playTrack(index);
               break;
            // Without a bound cache service, deletion is requested through a DELETE intent.
            case CACHE_DELETE_ITEM_CONTEXT_MENU:
               if (playlist != null) {
                  AudioItem item1 = playlist.getItem(index);
                  if (item1 != null) {
                     if (audioCacheService != null) {
                        audioCacheService.deleteItem(item1.getUri());
                     } else {
                        Intent dlIt = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        dlIt.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", item1.getUri());
                        startService(dlIt);
                     }
                  }
               }
               break;
            case PLAY_ITEM_CONTEXT_MENU:
               playTrack(index);
               break;
            case PAUSE_ITEM_CONTEXT_MENU:
               if (audioService != null && playlist != null) {
                  // Pause and stop act only on the row that is current in the playlist the service
                  // is playing; any other row is ignored.
                  boolean canSkipOverride = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                  if (canSkipOverride) {
                     audioService.syncPlaylist();
                     audioService.setAutoResume(false);
                     Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                     startService(pauseIntent);
                  }
               }
               break;
            case STOP_ITEM_CONTEXT_MENU:
               if (audioService != null && playlist != null) {
                  boolean canSkipOverride = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                  if (canSkipOverride) {
                     audioService.syncPlaylist();
                     audioService.setAutoResume(false);
                     Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                     startService(stopIntent);
                  }
               }
               break;
            case SKIP_OVERRIDE_ITEM_CONTEXT_MENU:
               if (audioService != null && playlist != null) {
                  boolean setStopTime = false;
                  // On the current row of the service's list, playback stops and the item's count
                  // is reset to 0; on another row only the count is reset. The rows redraw after
                  // either change, and an other row with no cache service changes nothing.
                  boolean canSkipOverride = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                  if (canSkipOverride) {
                     audioService.syncPlaylist();
                     audioService.setAutoResume(false);
                     setStopTime = true;
                     audioService.stopPlayback();
                     if (audioCacheService != null) {
                        audioCacheService.putCount(playlist.getItemKey(index), 0);  
                     }
                  } else if (audioCacheService != null) {
                     audioCacheService.putCount(playlist.getItemKey(index), 0);
                     setStopTime = true;
                  }
                  if (setStopTime) {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            default:
               result = super.onContextItemSelected(item);
         }
      }
      return result;
   }

   @Override
   public void onCreate (Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);

      // Inject the radio playback controls into the list layout
      ViewStub playbackControlViewStub = (ViewStub) findViewById(R.id.music_controls);
      if (playbackControlViewStub != null) {
         playbackControlViewStub.setLayoutResource(R.layout.radio_controls);
         // View.NO_ID makes the inflated controls keep the id given in their own layout.
         playbackControlViewStub.setInflatedId(View.NO_ID);
         View view = playbackControlViewStub.inflate();
         if (view == null) {
            playbackControlViewStub.setVisibility(View.GONE);
         } else {
            TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
            if (trackTitle != null) {
               try {
                  trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
                  // use XML default
               }
            }
         }
      }
      // Each button is found once here, cached for updatePlayButtons and given this activity as
      // click listener, and onClick dispatches on the view id.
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

      if (lastOptionsState == -1) {
         lastOptionsState = ActionBarHelper.getThemeId(this);
      }
 
      final ActionBar ab = getSupportActionBar();
      if (ab != null) {
         ActionBarHelper.setup(ab, false, actionBarStyler.lookup(this, "list"));
         ActionBarHelper.applyTheme(this, ab, lastOptionsState);  
      }

      ListView listView = getListView();
      // Registering the list makes long presses call onCreateContextMenu.
      registerForContextMenu(listView);

      View view = findViewById(R.id.background_frosting);
      if (view != null) {
         view.setBackgroundColor(0x7F333333); 
      }

      boolean restoreUiNow = false;
      
      // restore UI state (track info and such)
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         String restoredMessage = "got mLastBad7Html: " + lastBadHtml;
         trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // A lookup in progress at save time sets restoreUiNow, which later makes the playlist
         // load use a max age of 0.
         if (trackInfoItem != null) {
            restoreUiNow = true;
         }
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
         
         refreshInProgressFlag = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      
      // Only a brand new instance syncs with the audio service when the list is first filled.
      initialSync = (savedInstanceState == null);
      
      // Either load the saved (expandable) playlist or build it straight from the resources.
      if (!Radio90493_PlaylistManager.isLoadingOrExpanding(this)) {
         // isExpandable checks the track type and file arrays. An expandable list comes from the
         // manager service, which answers through the playlist receiver; a plain one is built here
         // and shown at once.
         playlistExpandable = Playlist.isExpandable(this, R.array.Radio90493_track_types, R.array.Radio90493_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            long maxPlaylistAge = 0;
            // Max age 0 while track info is shown or pending, 86400000 ms (one day) otherwise.
            if (!showingTrackInfo && !restoreUiNow) {
               maxPlaylistAge = 86400000;
            }
            loadPlaylist(maxPlaylistAge);
         } else {
            playlist = new PlaylistExpander(this).setName("Radio90493/radio_playlist_454834_497520_90493").setResources(this, R.array.Radio90493_track_files, R.array.Radio90493_track_titles, R.array.Radio90493_track_descriptions, R.array.Radio90493_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(currentPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
            refreshList(listView);
         }
      } else {
         // While the manager is already working, only a new instance recomputes the flags, as a
         // recreated one got them from the bundle; the result arrives through the playlist
         // receiver, and a running expansion gets its spinner back.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio90493_track_types, R.array.Radio90493_track_files);
            needRefreshAction = playlistExpandable;
         }
         if (Radio90493_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }
      // Hardware volume keys adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
      
      ViewHelper.setup(this);
      Display myDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (myDisplay != null)   {
         displayRotation = myDisplay.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu (ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(contextMenu, view, menuInfo);

      // Builds the long-press menu for valid rows only; an invalid row gets an empty menu.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int position = info.position + listOffset;
      if ((playlist != null) && playlist.isValidIndex(position)) {
         AudioItem audioItem = playlist.getItem(position);
         if (audioItem != null) {
            String title = audioItem.getTitle();
            contextMenu.setHeaderTitle(title);
            contextMenu.add(TRACK_INFO_MENU_ITEM, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry also needs telephony, matching the check in setAsRingtone.
         if (ringtoneEnabled && hasTelephony()) {
            contextMenu.add(ALL_RINGTONE_MENU_ITEM, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            contextMenu.add(NOTIFICATION_MENU_ITEM, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            contextMenu.add(ALARM_MENU_ITEM, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            contextMenu.add(SHARE_MENU_ITEM, info.position, 0, R.string.audio_context_menu_share);  
         }
      }
   }

   @Override
   protected Dialog onCreateDialog (int id) {
      Dialog dialog;

      // The framework creates each dialog once per id and calls onPrepareDialog on every
      // showDialog. The progress dialog reports cancellation to LoadCancelListener90493, and the
      // track info dialog keeps its inflated view in trackInfoView for onPrepareDialog.
      switch (id) {
      case 0:
         dialog = AboutDialogHelper.createAboutDialog(this);
         break;
            case PROGRESS_INFO_DIALOG_ID:
               ProgressDialog infoDialog = new ProgressDialog(this);
               dialog = infoDialog;
               infoDialog.setMessage(getString(R.string.getting_track_info));
               infoDialog.setIndeterminate(true);
               infoDialog.setOnCancelListener(new LoadCancelListener90493(this));
               break;
      case TRACK_INFO_DIALOG_ID:
         // Inflate the layout for this dialog
         trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener90493(this)).setOnCancelListener(new DialogCancelListener90493(this)).create();
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   /**
    * The share item is removed unless the share provider is enabled, in which case it is primed
    * with the current share intent. The refresh item is kept only when needRefreshAction is set,
    * and a spinner requested earlier is shown now that the item exists.
    */
   @Override
   public boolean onCreateOptionsMenu (Menu menu) {
       // inflate the menu
      MenuInflater mi = getSupportMenuInflater();

      mi.inflate(R.menu.radio_list_options_menu, menu);

      if (shareProviderEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
            if (shareProvider != null) {
               shareProvider.setShareHistoryFileName("share_history.xml");
               shareProvider.setShareIntent(createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      mi.inflate(R.menu.default_options_menu, menu);     
      
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshInProgressFlag) {
            showRefreshProgress();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      ActivityHelper.onDestroy(this);

      super.onDestroy();
      AudioService audioService = this.audioService;
      
      // Cancels a lookup still running so its result does not reach a destroyed activity.
      if (pendingTask != null) {
         pendingTask.cancel(true);
         pendingTask = null;
      }
      trackInfoItem = null;
      
      // Stops blinking and drops the service and image references; unbinding and receiver removal
      // already happen in onStop.
      blinkTimer.stop();
      this.audioService = null;
      
      if (frostingView != null) {
         frostingView.setImageDrawable(null);
         frostingView.setBackgroundDrawable(null);
         frostingView = null;
      }
      
   }

   @Override
   protected void onListItemClick (ListView listView, View v, int position, long id) {
      // A tap plays the tapped row; a negative index is ignored.
      int index = position + listOffset;
      if (index >= 0) {
        playTrack(index);  
      }
      super.onListItemClick(listView, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected (MenuItem item) {
      // handled starts true. The shuffle items set it to false after changing the mode, and the
      // repeat items do so when there is no playlist, so ActionBarHelper and then the superclass
      // also see the item.
      boolean handled = true;

      switch (item.getItemId()) {
      case R.id.stop:
         if (audioService != null) {
            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass(  ));
            startService(stopIntent);
         }
         break;
      case R.id.refresh:
         // Saves the scroll position before re-expanding so refreshList can restore it on the new
         // list.
         savePlaybackState();
         expandPlaylist();
         break;
      case R.id.share:
         Intent shareIntent = createShareIntent();
         startActivity(shareIntent);
         break;
      case R.id.shuffle_mode_on:
         setPlaylistMode(PlaylistMode.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_off:
         if (playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
         } else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
         } else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
         } else {
            handled = false;
         }
         break;
      case R.id.goto_current_track:
         if (playlist != null && audioService != null) {
         }
         {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         }
         break;
      default:
         handled = false;
      }
      // Short-circuit: ActionBarHelper and the superclass are asked only when the switch left
      // handled false.
      return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      ActivityHelper.onPause(this);

      super.onPause();
      // Scroll position and player state are saved on every pause so refreshList can restore them
      // later.
      savePlaybackState();
      
      retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(int dialogId, Dialog dialog) {
      super.onPrepareDialog(dialogId, dialog);
      if (dialogId == TRACK_INFO_DIALOG_ID) {
         // The track info dialog is filled only while showingTrackInfo; each empty section has its
         // heading, rule and text hidden, and an empty title falls back to the no-title string.
         if (showingTrackInfo && (trackInfoView != null)) {
            TextView textView;
            View heading, rule;
            textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (textView != null) {
               if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                  textView.setText(trackInfoTitle);
               } else {
                  textView.setText(getString(R.string.track_has_no_title));
               }
            }
            heading = trackInfoView.findViewById(R.id.artist_heading);
            rule = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (rule != null) {
                  rule.setVisibility(View.VISIBLE);
               }
               
               if (textView != null) {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               if (rule != null) {
                  rule.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            
            heading = trackInfoView.findViewById(R.id.album_heading);
            rule = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (rule != null) {
                  rule.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               if (rule != null) {
                  rule.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            
            heading = trackInfoView.findViewById(R.id.year_heading);
            rule = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (rule != null) {
                  rule.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               if (rule != null) {
                  rule.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            
            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            rule = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (rule != null) {
                  rule.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               if (rule != null) {
                  rule.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
            
            heading = trackInfoView.findViewById(R.id.description_heading);
            rule = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (rule != null) {
                  rule.setVisibility(View.VISIBLE);
               }
               if (textView != null) {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);
                  ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scroller != null) {
                     // Posted to the scroll view's queue, so it runs after the new description has
                     // been laid out.
                     scroller.post(new ScrollToBottomRunnable90493(this, scroller));
                  }
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               if (rule != null) {
                  rule.setVisibility(View.GONE);
               }
               if (textView != null) {
                  textView.setVisibility(View.GONE);
               }
            }
         }
      } else if (dialogId == PROGRESS_INFO_DIALOG_ID) {
         AudioItem item = trackInfoItem;
         if (item != null) {
            if (item.getSource().isLiveStream()) {
               String url = item.getUri();
               // A live stream whose uri equals lastBadHtml skips the page fetch and goes straight
               // to fetchTrackInfo with empty info.
               if (isNewBadHtml(url)) {
                  trackInfoItem = item;
                  TrackResolveListener90493 listener = new TrackResolveListener90493(this, item);
                  HtmlTask htmlTask = new HtmlTask(listener);
                  pendingTask = htmlTask; 
                  htmlTask.execute(item.getUri());  
               } else {
                  fetchTrackInfo(item, StreamInfo.empty());
               }
            } else {
               trackInfoItem = item;
               TrackInfoHandler90493 handler = new TrackInfoHandler90493(this, item);
               if (item.isAsset()) {
                  MetadataTask task = new MetadataTask(handler);
                  pendingTask = task;
                  try {
                  String filename = item.getUri();
                  String folder = playlist != null ? playlist.getFolder() : null;
                  // Example: folder "music" and uri "a.mp3" open asset "music/a.mp3"; a null or
                  // empty folder uses the uri alone.
                  if (folder != null && !"".equals(folder)) {
                     filename = folder + "/" + filename;
                  }
                  task.execute(getAssets().openFd(filename));
                  } catch (IOException e) {
                     e.printStackTrace();
                     pendingTask = null;
                     trackInfoItem = null;
                     if (uiHandler != null) {
                        uiHandler.post(new TrackStartTask90493(this, item));  
                     } 
                  }
               } else {
                  FileInfoTask task = new FileInfoTask(handler);
                  pendingTask = task;
                  task.execute(item.getUri());
               } 
            }
         } else {
            // With no item to look up, an error toast runnable is posted instead.
            if (uiHandler != null) {
              uiHandler.post(new TrackInfoErrorToast90493(this));  
            }
         }
      }

   }

   @Override
   public boolean onPrepareOptionsMenu (Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public void onSaveInstanceState (Bundle outState) {
      super.onSaveInstanceState(outState);

      // save the list state so we can restore the list pos when we return
      listState = getListView().onSaveInstanceState();
      // Every key written here is read back in onCreate or onRestoreInstanceState under the same
      // name, so a rename must be made in both places.
      outState.putParcelable("listState", listState);
      
      // GettingTrackInfo is written only while a lookup is pending; its presence on restore sets
      // restoreUiNow.
      if (trackInfoItem != null) {
         outState.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      
      outState.putString("LastBad7Html", lastBadHtml);

      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The scroll offset is saved only while the track info dialog is showing; otherwise the key
      // is absent and onCreate reads 0.
      if (showingTrackInfo && (trackInfoView != null)) {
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
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgressFlag);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();

      ActivityHelper.onStart(this);
      ActionBarHelper.updateTheme(getSupportActionBar(), lastOptionsState);

      playbackType = PodcastPreferences.getDefaultPlayMode(this);
      
      // Binds unless a bind is already done or pending, so repeated starts do not stack
      // connections.
      if (!serviceConnected && !serviceBinding) {
         serviceBinding = true;
         Intent i = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null, this, AudioService.class);
         i.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
         bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
      }

      IntentFilter filter;
      // Each receiver is created and registered only while its field is null; onStop unregisters
      // it and nulls the field, so each start registers it again.
      if (audioServiceReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio90493$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }

      if (ringtoneReceiver == null) {
         filter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Radio90493$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }

      if (playlistReceiver == null) {
      filter = new IntentFilter("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev497520.app454834.Radio90493.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Radio90493$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
         registerReceiver(playlistReceiver, filter);
      }
      }

      // Brings the controls up to date if the service is already connected from an earlier start.
      updatePlaybackUi();
   }
   
   @Override
   protected void onStop() {
      super.onStop();
      
      // Saving is skipped while the manager is saving or expanding.
      if (playlistExpandable && !Radio90493_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      
      // Undoes onStart in reverse: the info task is cancelled, the service is unbound even when a
      // bind is still pending, and each receiver is unregistered and nulled.
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      
      // Unbinding happens when connected or when a bind is still pending.
      if (serviceConnected || serviceBinding) {
         unbindService(audioConnection);
         serviceConnected = false;
         serviceBinding = false;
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

      // Removes a queued positionUpdater so no position update runs while the screen is hidden.
      if (timeCurrentView != null) {
         timeCurrentView.removeCallbacks(positionUpdater);
      }
      // Cached views are forgotten and looked up again on the next start.
      trackTitleView = null;
      seekBar = null;

      // Clears both the spinner and any recorded spinner request.
      hideRefreshProgress();

      ActivityHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService audioService = this.audioService;
   }
}
