/*
 * Shows a radio playlist as a list with play, pause and stop controls, a title and elapsed time,
 * and drives AudioService with startService intents. The playlist is built from four resource
 * arrays or, when they describe an expandable playlist, loaded or expanded by
 * Radio90488_PlaylistManager, whose broadcasts return it through the playlist receiver and
 * bindServicePlaylist. Service broadcasts come back through another receiver into updateControls,
 * setTrackTitle and setTimeText. onStart binds the service and registers the three receivers, and
 * onStop undoes both. Track info is fetched by tasks started in onPrepareDialog and kept in the
 * trackInfo fields across recreation.
 */
package com.mivorio.dev497520.app454834;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio90488 extends SherlockListActivity implements View.OnClickListener {

   private static boolean verbose = true;
   /**
    * Shared across instances; onCreate looks up its "list" settings to set up the action bar.
    */
   private static ActionBarHelper2 actionBarSettings = new ActionBarHelper2();

   /**
    * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId once, and
    * onStart, the share text and the options handler reuse it.
    */
   int actionBarTheme = -1;

   /**
    * Playlist the screen shows; null until onCreate builds it or a playlist manager broadcast
    * supplies it, so nearly every method checks it first.
    */
   Playlist playlist;
   AudioCacheService audioCacheService;
   private TextView trackTitleView;
   TextView timeCurrentView;
   SeekBar seekBar;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   private ImageView albumArtView;
   /**
    * May be null, and onDestroy sets it to null; callers test it, directly or through
    * isPlayingThisPlaylist, before sending commands.
    */
   AudioService audioService;
   /**
    * Last text given to setTrackTitle, kept even when no title view exists. It is saved across
    * recreation and compared with the no_track string by the receivers.
    */
   String statusText;

   /**
    * Each receiver is created and registered in onStart and unregistered and set to null in
    * onStop, so null means not registered.
    */
   private Radio90488$AudioServiceReceiver audioServiceReceiver;
   private Radio90488$SetRingtoneReceiver setRingtoneReceiver;
   private Radio90488$PlaylistManagerReceiver playlistManagerReceiver;


   /**
    * Reuses one lazily created Toast, so repeated calls change the text of that same toast; null
    * or empty text shows nothing.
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

   /**
    * Maps a RingtoneManager type to its display label for the setRingtone messages. Any other type
    * throws IllegalArgumentException, so callers must pass ringtone, notification or alarm.
    */
   private String getRingtoneLabel(int ringtoneType) {
      String label;

      switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }

      return label;
   }

   /**
    * Decides whether the device can take a phone ringtone. A device reporting PHONE_TYPE_NONE gets
    * false, which hides the ringtone context entry and blocks the ringtone branch of setRingtone.
    */
   private boolean isPhone() {
      TelephonyManager tm;
      boolean isPhone = false;

      tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

      // Just return true if we don't have a TelephonyManager
      if (tm == null) {
         isPhone = true;
      } else {
         // Otherwise, return true if the phone type is not none
         isPhone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
      }

      return isPhone;
   }

   /**
    * Finds the time view on first use and caches it. onStop does not clear this field, and a
    * layout without the view makes the call a no-op.
    */
   void setTimeText(String time) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
         timeCurrentView.setText(time);
      }
   }

   /**
    * statusText is written before the view lookup, so saved state and the receivers see the text
    * even when the layout has no title view.
    */
   final void setTrackTitle(String text) {
      statusText = text;
      if (trackTitleView == null) {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(text);
      }
   }

   /**
    * Starts a background expansion. The built playlist is published as the manager's current
    * playlist, and then the EXPAND intent carries the four resource array ids, the JSON file name
    * and a save flag, and the refresh spinner starts. The PLAYLIST_EXPANDED broadcast later reads
    * that playlist back. If build returns null, a toast is shown and the list is refreshed with
    * the existing playlist.
    */
   final void expandPlaylist() {
      Intent expandIntent;
      Playlist newPlaylist;

      expandIntent = new Intent("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.action.EXPAND", null,
         getApplicationContext(), Radio90488_PlaylistManager.class);

      newPlaylist = new PlaylistExpander(this)
         .setName("Radio90488/radio_playlist_454834_497520_90488")
         .setSource(PlaylistSource.AUTOMATIC)
         .setPlaylistMode(getPlaylistMode())
         .setRepeatMode(RepeatMode.OFF)
         .setOwner(this.getClass().getName())
         .build();

      if (newPlaylist != null) {
         Radio90488_PlaylistManager.setCurrentPlaylist(newPlaylist);

         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID",
            R.array.Radio90488_track_files);
         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Radio90488_track_titles);
         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Radio90488_track_descriptions);

         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Radio90488_track_types);

         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
            "Radio90488_playlist.json");
         expandIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(expandIntent);
         startRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateList(getListView());
      }
   }

   /**
    * Picks the mode by precedence: the activity's playlist, then the service's mode, then
    * SEQUENTIAL when neither exists.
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
    * Builds "title (album, year, artist)", leaving out empty parts. Example: title "Song", album
    * "A", year "1999", no artist gives "Song (A, 1999)". A shareable URI is appended after a
    * space. With no title the URI alone is used, and with neither the text is empty. A non-empty
    * result is wrapped in the listening_to string; an empty one is returned as it is.
    */
   private String getNowPlayingText(AudioItem item) {
      String text = "";

      if (item != null) {
         String title = item.getTitle();

         if (title != null && title.length() > 0) {
            String album = item.getAlbum();
            String year = item.getYear();
            String artist = item.getArtist();

            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;

            if (hasAlbum || hasYear || hasArtist) {
               String temp = title + " (";

               if (hasAlbum) {
                  temp += album;
                  if (hasYear) {
                     temp += ", " + year;
                  }
                  if (hasArtist) {
                     temp += ", " + artist;
                  }
               } else if (hasYear) {
                  temp += year;
                  if (hasArtist) {
                     temp += ", " + artist;
                  }
               } else if (hasArtist) {
                  temp += artist;
               }

               temp += ")";

               title = temp;
            }

            if (item.includeUriInShare()) {
               if (title.length() > 0) {
                  title += " ";
               }
               title += item.getUri();
            }

            text = title;
         } else {
            title = item.getUri();

            if (title != null && title.length() > 0) {
               text = item.getUri();
            }
         }
      }

      // An empty result is returned without the listening_to wrapper so callers can test its
      // length and substitute the action bar title, as the context share handler does.
      if (text.length() == 0) {
         return "";
      }
      return getString(R.string.listening_to, text);
   }

   /**
    * Feature flags for the row context menu. With these values the menu offers track info and
    * share, while the ringtone, notification and alarm entries stay hidden.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   /**
    * When false, onCreateOptionsMenu removes the share action item.
    */
   private boolean shareMenuEnabled = false;
   /**
    * Whether the resource arrays describe an expandable playlist. It selects the load or expand
    * path in onCreate and onRestart, makes onStop save the playlist, and is saved across
    * recreation.
    */
   private boolean playlistExpandable;
   /**
    * Whether the options menu keeps the refresh item; set when the playlist is expandable.
    */
   private boolean needRefreshAction;
   /**
    * Refresh item whose action view becomes a spinner; null before the menu is created or when
    * refresh is removed.
    */
   private MenuItem refreshItem;
   /**
    * Remembers a spinner request made before the refresh item existed; onCreateOptionsMenu replays
    * it once the item is found.
    */
   private boolean startProgressWhenReady;

   /**
    * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
    * the item is not a live stream and, for a ringtone, that the device is a phone; each failure
    * shows its own toast. Otherwise SetRingtoneService receives the item, the playlist folder and
    * the type, and its result comes back as a broadcast.
    */
   private void setRingtone(int which, int type) {
      String state = Environment.getExternalStorageState();

      if (Environment.MEDIA_MOUNTED.equals(state)) {
         AudioItem item = null;

         if (playlist != null) {
            if (playlist.isValidIndex(which)) {
               item = playlist.getItem(which);
            }

            if (item != null) {
               if (item.getSource().isLiveStream()) {
                  Toast.makeText(this,
                     getString(R.string.unable_to_set_live_stream, getRingtoneLabel(type)),
                     Toast.LENGTH_LONG).show();
               } else {
                  if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  } else {
                     Intent intent = new Intent(this, SetRingtoneService.class);

                     intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", item);
                     intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                     intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", type);
                     startService(intent);
                  }
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this,
            getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(type)),
            Toast.LENGTH_LONG).show();
      }
   }

   /**
    * volatile, so a value written from another thread is seen here; compared by isNotLastBad7Html
    * and kept across recreation.
    */
   volatile String lastBad7Html;
   /**
    * Text shown by the track info dialog: setTrackInfo fills these fields, onPrepareDialog
    * displays them and onSaveInstanceState keeps them.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Scroll offset of the track info dialog, saved while the dialog is showing so it can be
    * restored after recreation.
    */
   int trackInfoScrollY;

   /**
    * Ids passed to showDialog; onCreateDialog builds the matching dialog and onPrepareDialog fills
    * it.
    */
   private static final int DLG_ABOUT = 0;
   private static final int DLG_TRACK_INFO = 2;
   private static final int DLG_TRACK_INFO_PROGRESS = 3;

   /**
    * True only for a creation without saved state; updateList uses it once to decide on auto-play
    * and then clears it.
    */
   boolean firstLoad;
   /**
    * Whether the track info dialog is up. It is read by onPrepareDialog and saved, and a restored
    * true can make onCreate request a load with max age 0.
    */
   boolean showingTrackInfo;

   /**
    * bindRequested stops a second bindService while one is pending; onStop unbinds when either
    * flag is set and clears both.
    */
   boolean isBound = false;
   private boolean bindRequested = false;

   private PlayerType playerType = PlayerType.STREAM;

   private Toast toast = null;
   /**
    * Added to list positions to turn them into playlist indexes in the click and context menu
    * handlers.
    */
   private int headerCount;
   boolean cacheServiceBound;
   boolean blinkHidden = false;

   /**
    * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
    * the scroll position that savePosition wrote. On the first load with both playlist and service
    * present, track 0 starts when the service always auto-plays, or auto-plays and is not already
    * on this playlist. For example, shouldAlwaysAutoPlay false, shouldAutoPlay true and another
    * playlist in the service plays track 0. firstLoad stays true until both exist, so a later call
    * can still auto-play.
    */
   void updateList(ListView list) {
      if (list != null) {
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90488));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         SharedPreferences prefs = getPreferences(MODE_PRIVATE);

         if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);

            // Defaults of index 0 and top 0 put the list at its start when nothing was saved.
            getListView().setSelectionFromTop(index, top);
         }

         if (firstLoad && playlist != null && audioService != null) {
            boolean isPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

            if (audioService.shouldAlwaysAutoPlay() || (audioService.shouldAutoPlay() && !isPlayingThisPlaylist)) {
               playTrack(0);
            }
            firstLoad = false;
         }
      }
   }

   /**
    * Clears the pending task and item so the lookup counts as finished, then posts PlayTrackTask
    * to the handler. The handler was created with the activity, so the task runs on that thread.
    */
   void showTrackInfo(AudioItem item, StreamInfo track) {
      currentTask = null;
      gettingTrackInfoItem = null;

      if (handler != null) {
         handler.post(new PlayTrackTask(this, item, track));
      }
   }

   /**
    * StreamInfo.empty() is a sentinel compared by reference. Example: item title "Station" and
    * song "Artist - Song" give "Station", a blank line, then "Artist - Song". A non-zero stream
    * status reads as online. Artist, album and year are always cleared.
    */
   void setTrackInfo(AudioItem item, StreamInfo track) {
      if (track != null && track != StreamInfo.empty()) {
         String separator = System.getProperty("line.separator");

         if (track.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + separator + separator + track.getSongTitle();
         } else {
            trackInfoTitle = item.getTitle();
         }

         trackInfoShoutcast = new StringBuilder()
            .append(track.getStatus() != 0
               ? getString(R.string.metadata_status_online)
               : getString(R.string.metadata_status_offline))
            .append(separator)
            .append(getString(R.string.metadata_current_listeners,
               Integer.valueOf(track.getCurrentListeners()), Integer.valueOf(track.getUniqueListeners())))
            .append(separator)
            .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(track.getPeakListeners())))
            .append(separator)
            .append(getString(R.string.metadata_max_listeners, Integer.valueOf(track.getMaxListeners())))
            .append(separator)
            .append(getString(R.string.metadata_bitrate, Integer.valueOf(track.getBitrate())))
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
    * True only when the cache service is bound, the URI is non-empty and the file at the cache
    * service's path for that URI exists.
    */
   boolean isCached(String uri) {
      return audioCacheService != null && uri != null && uri.length() > 0
         && new File(audioCacheService.getPath(uri)).exists();
   }

   // Skips stream info lookups for the URL that last failed.
   boolean isNotLastBad7Html(String url) {
      return url != null && !url.equals(lastBad7Html);
   }

   /**
    * Hands newPlaylist to the service while keeping the service's current track. If the service
    * holds a playlist object other than this.playlist, it must be the same playlist or the method
    * returns without changing the service. Its current index is reused when it still points at the
    * service's current item; otherwise that item is searched for in newPlaylist by item, then by
    * URI. The service's playback state is copied over before setPlaylist and syncPlaylist.
    */
   void bindServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();

         if (servicePlaylist != null) {
            // We have to see if the loaded playlist matches
            // what the audio service already has.
            if (servicePlaylist != playlist) {
               // A different playlist in the service stays there, and the activity's playlist is
               // not pushed.
               if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }

               int index = servicePlaylist.getCurrentIndex();

               // Example: the service playlist's index is 3 but the service's current item differs
               // from item 3. If newPlaylist holds that item at 5, then 5 becomes its current
               // index; if the item is not found, the index stays -1.
               if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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

               // An index of -1 or one out of range leaves newPlaylist's own current index
               // unchanged.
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
    * Applies the mode to the activity's playlist and to the service's playlist, which may be a
    * separate object. It then stores the mode name under PLAYLIST_MODE in the AudioActivity
    * preferences file. The shuffle box passes a toast message; the menu passes null for no toast.
    */
   private void setPlaylistMode(PlaylistMode mode, String toastText) {
      SharedPreferences prefs;

      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }

      AudioService service = audioService;
      Playlist innerPlaylist = null;

      if (service != null) {
         innerPlaylist = service.getPlaylist();
      }

      if (innerPlaylist != null) {
         innerPlaylist.setPlaylistMode(mode);
      }

      prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);

      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if (toastText != null && toastText.length() > 0) {
         showToast(toastText);
      }
   }

   /**
    * Same pattern as setPlaylistMode, except that the service is told through setRepeatMode rather
    * than through its playlist, and the name is stored under REPEAT_MODE.
    */
   private void setRepeatMode(RepeatMode mode, String toastText) {
      SharedPreferences prefs;

      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }

      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }

      prefs = getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", MODE_PRIVATE);

      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if (toastText != null && toastText.length() > 0) {
         showToast(toastText);
      }
   }

   /**
    * Shows pause while playing and play otherwise, counting playback only when the service is on
    * this playlist; for example, isPlaying true with another playlist in the service shows play.
    * Buttons are looked up on first use, and the stop button is not touched.
    */
   void updateControls(boolean isPlaying) {
      boolean playing = (isPlaying && isPlayingThisPlaylist());

      if (playButton == null) {
         playButton = (ImageButton)findViewById(R.id.play);
      }

      if (playButton != null) {
         if (playing) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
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
    * Compares playlists with isSamePlaylist and says nothing about whether audio is sounding; the
    * service receiver uses it to drop broadcasts meant for another playlist.
    */
   final boolean isPlayingThisPlaylist() {
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
   }

   /**
    * Builds the share text from the first available source. First comes the service's now-playing
    * text, unless it is empty or the no_track string, plus the item URI when includeUriInShare
    * allows. Next is the activity playlist's current item through getNowPlayingText, and last is
    * listening_to with the action bar title. Example: service text equal to no_track and an item
    * that includes its URI share just the URI.
    */
   private Intent createShareIntent() {
      Intent shareIntent;
      String shareText = "";

      if (audioService != null && audioService.hasCurrentTrack()) {
         String text = audioService.getNowPlayingText();

         if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
            shareText = getString(R.string.listening_to, text);
         }

         AudioItem item = audioService.getCurrentItem();

         if (item != null && item.includeUriInShare()) {
            if (shareText.length() > 0) {
               shareText += " ";
            }
            shareText += item.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         shareText = getNowPlayingText(playlist.getCurrentItem());
      }

      if (shareText.length() == 0) {
         shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarTheme));
      }

      shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

      return shareIntent;
   }

   /**
    * maxAge travels as MAX_AGE_MILLISECS. onCreate passes 0 while track info is showing or pending
    * and 86400000 (24 hours) otherwise. The outcome arrives as a PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED broadcast.
    */
   private void requestPlaylistLoad(final long maxAge) {
      Intent loadIntent = new Intent("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.action.LOAD", null,
         this, Radio90488_PlaylistManager.class);
      loadIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90488_playlist.json");
      loadIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(loadIntent);
   }

   /**
    * Shows the spinner in the refresh item. Before the menu has created that item, it instead
    * records the request for onCreateOptionsMenu.
    */
   private void startRefreshProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         startProgressWhenReady = false;
      } else {
         startProgressWhenReady = true;
      }
   }

   /**
    * Also drops any deferred request, so a later menu creation does not start the spinner again.
    */
   final void stopRefreshProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(null);
      }
      startProgressWhenReady = false;
   }

   /**
    * Display rotation read in onCreate; stays -1 when no display is returned.
    */
   private int rotation = -1;

   /**
    * Refreshes title, time and controls when the service is on this playlist. The title is set
    * only when trackTitleView is null, which is how playTrack and onStop force a fresh title. A
    * position of -1 shows 0:00. While playing, progressRunnable is removed before being reposted
    * after 1000 ms, so repeated calls do not stack ticks.
    */
   final void updateNowPlaying() {
      if (audioService != null && isPlayingThisPlaylist()) {
         if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null) {
               setTrackTitle(audioService.getNowPlayingText());
            }
            int position = audioService.getPosition();

            if (position != -1) {
               setTimeText(TimeFormatter.format(position));
            } else {
               setTimeText("0:00");
            }

            if (audioService.isPlaying() && timeCurrentView != null) {
               timeCurrentView.removeCallbacks(progressRunnable);
               timeCurrentView.postDelayed(progressRunnable, 1000);
            }
         } else {
            setTimeText("0:00");
         }

         updateControls(audioService.isPlaying());
      }
   }

   /**
    * Cancelled and cleared in onStop.
    */
   private TrackInfoTask trackInfoTask;
   CacheStore metadataThread;
   private final Handler handler = new Handler();
   /**
    * History file name given to the share action provider.
    */
   private final static String HISTORY_XML = "share_history.xml";

   /**
    * Runs BlinkIconTask. The service receiver starts it on Paused and stops it on Preparing,
    * Playing and Stopped, the playlist receiver restarts it for a paused service, and onDestroy
    * stops it.
    */
   RepeatingTimer progressTimer = new RepeatingTimer(new BlinkIconTask(this));
   /**
    * Posted on the time view by updateNowPlaying and removed in onStop.
    */
   Runnable progressRunnable = new ProgressRunnable(this);

   /**
    * Item whose track info is being fetched. It is saved in the instance state, where onCreate
    * treats it as track info still pending, and cleared when results are shown or the asset cannot
    * be opened.
    */
   AudioItem gettingTrackInfoItem;
   private View trackInfoView;
   /**
    * Running lookup task; onDestroy cancels it.
    */
   Cancellable currentTask;
   /**
    * audioConnection is bound in onStart and playTrack and unbound in onStop.
    */
   private ServiceConnection audioConnection = new AudioConnection(this);
   private ServiceConnection cacheConnection = new CacheConnection(this);

   /**
    * Makes index current in the activity playlist and reads the item from the list adapter, which
    * must already be set. When the service is present, it pushes the playlist, turns off
    * auto-resume and sends the play action with TRACK_INDEX. A null item or a missing service
    * leaves only the index change.
    */
   void playTrack(int index) {
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }
      AudioItem item = (AudioItem)getListAdapter().getItem(index);

      if (item != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.syncPlaylist();
         audioService.setAutoResume(false);
         Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
            audioService.getClass());
         playIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", index);

         startService(playIntent);

         // Clearing the cached title view makes updateNowPlaying set the title from the service
         // again.
         trackTitleView = null;
         // Binds with the play intent when no bind is active or pending; once bound, the screen is
         // refreshed at once.
         if (!isBound && !bindRequested) {
            bindRequested = true;
            bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
         } else if (isBound) {
            updateNowPlaying();
         }
      }
   }

   /**
    * Stores the first visible row and its top offset in the activity's preferences for updateList.
    * For example, row 12 scrolled up by 30 pixels stores 12 and -30, and setSelectionFromTop(12,
    * -30) puts it back. The playlist's player state and current index are stored too.
    */
   private void savePosition() {
      int index = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      int top = (v == null) ? 0 : v.getTop();

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);

      if (prefs != null) {
         SharedPreferences.Editor editor;

         editor = prefs.edit();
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

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Handles the control buttons. Play sends the playlist's current index, or 0 without a
    * playlist. Previous and next go to the service when it is on this playlist; otherwise they
    * move the local index and redraw the list.
    */
   @Override
   public void onClick(View v) {
      if (v != null) {
         int id = v.getId();

         if (id == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.syncPlaylist();
               Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               playIntent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX",
                  playlist != null ? playlist.getCurrentIndex() : 0);
               playIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
               startService(playIntent);
            }
         } else if (id == R.id.pause) {
            if (audioService != null) {
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         } else if (id == R.id.stop) {
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
               startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
               startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
               playlist.next(AdvanceMode.MANUAL);
               BaseAdapter adapter = (BaseAdapter)getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.indicator_shuffle_box) {
            // Toggles between the two modes, so any mode other than SEQUENTIAL turns shuffle off.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (id == R.id.indicator_repeat_box) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the mode
            // counts as OFF, so the first tap selects ONE_TRACK.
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

   /**
    * Builds the screen and chooses where the playlist comes from. Views and the action bar are set
    * up first and saved state is restored. Then either a load is requested, the playlist is built
    * directly, or a manager job already running is left to report by broadcast.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      boolean showTrackInfo = false;

      setContentView(R.layout.audio_list);

      ListView list;

      // The controls stub is inflated with the radio layout, and NO_ID keeps the inflated view's
      // own id. If inflation returns null, the stub is hidden.
      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

      if (stub != null) {
         stub.setLayoutResource(R.layout.radio_controls);
         stub.setInflatedId(View.NO_ID);

         View inflated = stub.inflate();

         if (inflated != null) {
            TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
            if (titleView != null) {
               // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
               // and the default text color then stays.
               try {
                  titleView.setTextColor(Color.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
               }
            }
         } else {
            stub.setVisibility(View.GONE);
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

      if (actionBarTheme == -1) {
         actionBarTheme = ActionBarHelper.getThemeId(this);
      }

      ActionBar bar;

      bar = getSupportActionBar();
      if (bar != null) {
         ActionBarHelper.setup(bar, false, actionBarSettings.lookup(this, "list"));
         ActionBarHelper.applyTheme(this, bar, actionBarTheme);
      }

      list = getListView();
      registerForContextMenu(list);

      final View articleFrosting = findViewById(R.id.background_frosting);

      if (articleFrosting != null) {
         articleFrosting.setBackgroundColor(0x7F333333);
      }

      // Restores the fields that onSaveInstanceState wrote; a pending track info item counts as
      // showing track info.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBad7Html = savedInstanceState.getString("LastBad7Html");
         String message = "got mLastBad7Html: " + lastBad7Html;
         gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         showTrackInfo = gettingTrackInfoItem != null ? true : showingTrackInfo;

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

         startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      firstLoad = savedInstanceState == null;

      // When the manager is idle, an expandable playlist is loaded, with max age 0 if track info
      // was showing or pending and 86400000 ms otherwise. A fixed playlist is instead built from
      // the four resource arrays and shown at once.
      if (!Radio90488_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(
            this, R.array.Radio90488_track_types, R.array.Radio90488_track_files);

         if (playlistExpandable) {
            needRefreshAction = true;
            requestPlaylistLoad((showingTrackInfo || showTrackInfo) ? 0L : 86400000L);
         } else {
            playlist = new PlaylistExpander(this)
               .setName("Radio90488/radio_playlist_454834_497520_90488")
               .setResources(
                  this,
                  R.array.Radio90488_track_files,
                  R.array.Radio90488_track_titles,
                  R.array.Radio90488_track_descriptions,
                  R.array.Radio90488_track_types)
               .setSource(PlaylistSource.AUTOMATIC)
               .setPlaylistMode(getPlaylistMode())
               .setRepeatMode(RepeatMode.OFF)
               .setOwner(this.getClass().getName())
               .build();
            updateList(list);
         }
      } else {
         // When the manager is still busy, no new request is sent. A fresh start recomputes the
         // expandable flag, and an expansion in progress shows the spinner.
         if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(
               this, R.array.Radio90488_track_types, R.array.Radio90488_track_files);
            needRefreshAction = playlistExpandable;
         }
         if (Radio90488_PlaylistManager.isExpanding(this)) {
            startRefreshProgress();
         }
      }

      // Volume keys then adjust the music stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      final LinearLayout l = (LinearLayout)findViewById(R.id.contentLayout);
      ActivityHelper.onCreate(this, l);

      ViewHelper.setup(this);

      android.view.Display display;
      WindowManager wm;

      wm = (WindowManager)getSystemService(WINDOW_SERVICE);
      display = wm.getDefaultDisplay();
      if (display != null) {
         rotation = display.getRotation();
      }
   }

   /**
    * For an expandable playlist, a manager status of EXPANDED triggers a new expansion and SAVED
    * triggers a load with the 24-hour max age; other states do nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if (playlistExpandable) {
         ActivityHelper.onRestart();
         PlaylistStatus status = Radio90488_PlaylistManager.getStatus(this);

         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            requestPlaylistLoad(86400000L);
         }
      }
   }

   /**
    * Publishes the activity's playlist as the manager's current one before starting SAVE, since
    * the intent carries only the file name.
    */
   final void savePlaylist() {
      Intent saveIntent = new Intent("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.action.SAVE", null,
         this, Radio90488_PlaylistManager.class);

      saveIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", "Radio90488_playlist.json");

      Radio90488_PlaylistManager.setCurrentPlaylist(playlist);
      startService(saveIntent);
   }

   /**
    * The track info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
    * reach its children. Ids not handled here go to the superclass.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dlg = null;

      switch (id) {
         case DLG_ABOUT:
            dlg = AboutDialogHelper.createAboutDialog(this);
            break;

         case DLG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);

            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dlg = new AlertDialog.Builder(this)
               .setTitle(R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new RadioProgressClickListener(this))
               .setOnCancelListener(new RadioProgressCancelListener(this))
               .create();
            break;

         case DLG_TRACK_INFO_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dlg = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new RadioCancelLoadListener(this));
            break;

         default:
            dlg = super.onCreateDialog(id);
            break;
      }

      return dlg;
   }

   /**
    * Each entry's item id is the row position, and its group id picks the action in
    * onContextItemSelected. Track info is added for any non-null item. The other entries follow
    * the feature flags, and the ringtone entry also needs a phone.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int position = info.position + headerCount;

      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem item = playlist.getItem(position);

         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (ringtoneEnabled && isPhone()) {
            menu.add(1, info.position, Menu.NONE,
               R.string.audio_context_menu_ringtone);
         }

         if (notificationEnabled) {
            menu.add(2, info.position, Menu.NONE,
               R.string.audio_context_menu_notification_sound);
         }

         if (alarmEnabled) {
            menu.add(3, info.position, Menu.NONE,
               R.string.audio_context_menu_alarm_sound);
         }

         if (shareEnabled) {
            menu.add(4, info.position, Menu.NONE,
               R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * ActivityHelper sees the back press before the superclass finishes the activity.
    */
   @Override
   public void onBackPressed() {
      ActivityHelper.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Maps the group id to an action on the playlist row whose index is headerCount plus the item
    * id. An item id of -1 or an unknown group goes to the superclass, and handled groups return
    * true.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean result;
      int which = item.getItemId();

      if (which != -1) {
         int childPosition = headerCount + which;

         switch (item.getGroupId()) {
            case 1:
               if (ringtoneEnabled) {
                  setRingtone(childPosition, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case 2:
               if (notificationEnabled) {
                  setRingtone(childPosition, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3:
               if (alarmEnabled) {
                  setRingtone(childPosition, RingtoneManager.TYPE_ALARM);
               }
               break;
            case 4:
               if (shareEnabled) {
                  // Shares the row's formatted text, or listening_to with the action bar title
                  // when that text is empty.
                  String text;
                  Intent sendIntent;

                  if (playlist != null) {
                     AudioItem sendItem = playlist.getItem(childPosition);

                     if (sendItem != null) {
                        text = getNowPlayingText(sendItem);
                        if (text.length() == 0) {
                           text = getString(R.string.listening_to,
                              ActionBarHelper.getTitle(this, actionBarTheme));
                        }
                        sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                     } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        sendIntent = null;
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                     sendIntent = null;
                  }

                  if (sendIntent != null) {
                     startActivity(sendIntent);
                  }
               }
               break;
            case 6:
               if (playlist != null) {
                  AudioItem showItem = playlist.getItem(childPosition);

                  if (showItem != null) {
                     showItem.getSource().isLiveStream();
                     // Stores the item and shows the progress dialog; onPrepareDialog then starts
                     // the lookup for gettingTrackInfoItem.
                     gettingTrackInfoItem = showItem;
                     showDialog(DLG_TRACK_INFO_PROGRESS);
                  }
               }
               break;

            case 11:
               if (playlist != null) {
                  AudioItem cacheItem = playlist.getItem(childPosition);

                  // Only cacheable items that are not live streams are downloaded. The bound cache
                  // service is called directly; otherwise a DOWNLOAD intent starts the service.
                  // Group 11 asks for auto-play and group 12 does not.
                  if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getSource().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.download(cacheItem.getUri(), false, true);
                     } else {
                        Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", cacheItem.getUri());
                        intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
               break;

            case 12:
               if (playlist != null) {
                  AudioItem cacheItem = playlist.getItem(childPosition);

                  if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getSource().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.download(cacheItem.getUri(), false, false);
                     } else {
                        Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
                           null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", cacheItem.getUri());
                        intent.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               break;
            case 13:
               // Cancelling needs the bound cache service; without it nothing happens.
               if (playlist != null && audioCacheService != null) {
                  AudioItem cacheItem = playlist.getItem(childPosition);

                  if (cacheItem != null) {
                     audioCacheService.cancelDownload(cacheItem.getUri());
                  }
               }
               break;

            case 14:
               playTrack(childPosition);
               break;
            case 15:
               playTrack(childPosition);
               break;
            case 16:
               // Pause is sent only when the row is the service's current track on this playlist,
               // and auto-resume is turned off first. Group 17 does the same with the stop action.
               if (audioService != null && playlist != null) {
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                     playlist.isCurrentIndex(childPosition)) {
                     audioService.syncPlaylist();
                     audioService.setAutoResume(false);
                     startService(new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass()));
                  }
               }
               break;
            case 17:
               if (audioService != null && playlist != null) {
                  if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                     playlist.isCurrentIndex(childPosition)) {
                     audioService.syncPlaylist();
                     audioService.setAutoResume(false);
                     startService(new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass()));
                  }
               }
               break;
            case 18:
               // Resets the row's stored count to 0; if the row is the playing track, playback is
               // stopped first and the list is redrawn. With no cache service, a row that is not
               // current is left as is.
               if (audioService != null && playlist != null) {
                  boolean updateList = false;

                  if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(childPosition)) {
                     audioService.syncPlaylist();
                     audioService.setAutoResume(false);
                     audioService.stopPlayback();
                     updateList = true;
                     if (audioCacheService != null) {
                        audioCacheService.putCount(playlist.getItemKey(childPosition), 0);
                     }
                  } else {
                     if (audioCacheService != null) {
                        audioCacheService.putCount(playlist.getItemKey(childPosition), 0);
                        updateList = true;
                     }
                  }
                  if (updateList) {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();

                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            case 19:
               AudioItem deleteItem;

               if (playlist != null) {
                  deleteItem = playlist.getItem(childPosition);
               } else {
                  deleteItem = null;
               }
               // Deletes the cached copy through the bound service, or through a DELETE intent
               // when the service is not bound.
               if (deleteItem != null) {
                  if (audioCacheService != null) {
                     audioCacheService.deleteItem(deleteItem.getUri());
                  } else {
                     Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI", deleteItem.getUri());
                     startService(intent);
                  }
               }
               break;
            default:
               return super.onContextItemSelected(item);
         }
         result = true;
      } else {
         result = super.onContextItemSelected(item);
      }
      return result;
   }

   /**
    * Cancels the lookup task, stops the blink timer, drops the service reference and releases the
    * album art drawables.
    */
   @Override
   protected void onDestroy() {
      ActivityHelper.onDestroy(this);
      super.onDestroy();

      if (currentTask != null) {
         currentTask.cancel(true);
         currentTask = null;
      }
      gettingTrackInfoItem = null;
      progressTimer.stop();
      audioService = null;

      if (albumArtView != null) {
         albumArtView.setImageDrawable(null);
         albumArtView.setBackgroundDrawable(null);
         albumArtView = null;
      }
   }

   /**
    * Converts the row position to a playlist index and plays it; a negative index is skipped.
    */
   @Override
   protected void onListItemClick(ListView parent, View v, int position, long id) {
      int index = position + headerCount;
      if (index >= 0) {
         playTrack(index);
      }

      super.onListItemClick(parent, v, position, id);
   }

   /**
    * True between onRetainNonConfigurationInstance and the next onPause.
    */
   private boolean retainingConfig;
   /**
    * List view state read in onRestoreInstanceState and applied, then cleared, in onResume.
    */
   private Parcelable listState;

   /**
    * Saves the scroll position and player state on every pause so updateList can restore the list
    * later.
    */
   @Override
   protected void onPause() {
      ActivityHelper.onPause(this);
      super.onPause();

      savePosition();
      retainingConfig = false;
   }

   /**
    * Runs each time a dialog is shown. The track info dialog is filled from the trackInfo fields,
    * and each section's heading, line and text are hidden when its value is empty. The progress
    * dialog starts the lookup that matches the item's kind.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);

      if (id == DLG_TRACK_INFO) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);

            if (titleText != null) {
               // An empty or missing title shows track_has_no_title instead of hiding the section.
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  titleText.setText(trackInfoTitle);
               } else {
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

                  ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                  if (scrollView != null) {
                     // Posted to the scroll view's queue, so the task runs after this method
                     // returns.
                     scrollView.post(new RadioScrollToPositionTask(this, scrollView));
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
      } else if (id == DLG_TRACK_INFO_PROGRESS) {
         AudioItem item = gettingTrackInfoItem;

         if (item != null) {
            // Live streams use HtmlTask unless the URI equals lastBad7Html, in which case the info
            // is shown at once with StreamInfo.empty().
            if (item.getSource().isLiveStream()) {
               if (isNotLastBad7Html(item.getUri())) {
                  gettingTrackInfoItem = item;
                  ShoutcastInfoCallback callback = new ShoutcastInfoCallback(this, item);
                  HtmlTask task = new HtmlTask(callback);
                  currentTask = task;
                  task.execute(new String[] { item.getUri() });
               } else {
                  showTrackInfo(item, StreamInfo.empty());
               }
            } else {
               gettingTrackInfoItem = item;
               RadioTrackInfoListener callback = new RadioTrackInfoListener(this, item);

               // Asset items open a descriptor at folder/uri. For example, folder "music" and uri
               // "a.mp3" give "music/a.mp3", and a null or empty folder leaves "a.mp3". A failed
               // open clears the task and item and posts RadioShowTrackInfoTask instead.
               if (item.isAsset()) {
                  MetadataTask task = new MetadataTask(callback);
                  currentTask = task;

                  try {
                     String uri = item.getUri();
                     String folder = playlist != null ? playlist.getFolder() : null;
                     String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;

                     task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                  } catch (IOException e) {
                     e.printStackTrace();
                     currentTask = null;
                     gettingTrackInfoItem = null;

                     if (handler != null) {
                        handler.post(new RadioShowTrackInfoTask(this, item));
                     }
                  }
               } else {
                  // Other items are read by FileInfoTask from their URI.
                  FileInfoTask task = new FileInfoTask(callback);
                  currentTask = task;
                  task.execute(new String[] { item.getUri() });
               }
            }
         } else if (handler != null) {
            // With no item to look up, RadioTrackInfoErrorTask is posted.
            handler.post(new RadioTrackInfoErrorTask(this));
         }
      }
   }

   /**
    * Inflates the radio menu and keeps the share provider only when shareMenuEnabled is set, then
    * appends the default menu. The refresh item is kept when needRefreshAction is set, and a
    * deferred spinner request is replayed on it. Otherwise the item is removed and refreshItem is
    * cleared.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);

      if (shareMenuEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);

         if (shareItem != null) {
            ShareActionProvider shareProvider;

            shareProvider = (ShareActionProvider)shareItem.getActionProvider();
            if (shareProvider != null) {
               shareProvider.setShareHistoryFileName(HISTORY_XML);
               shareProvider.setShareIntent(createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);

      if (needRefreshAction) {
         refreshItem = menu.findItem(R.id.refresh);
         if (startProgressWhenReady) {
            startRefreshProgress();
         }
      } else {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Items that return false here go on to ActionBarHelper.handleOptionsItem and then to the
    * superclass. The shuffle items are applied and still return false, and the repeat items return
    * false without a playlist.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = true;

      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
         // Refresh saves the scroll position, then expands the playlist again from resources.
         case R.id.refresh:
            savePosition();
            expandPlaylist();
            break;
         case R.id.share:
            Intent sendIntent = createShareIntent();
            startActivity(sendIntent);
            break;
         case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            result = false;
            break;
         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
            break;
         case R.id.repeat_mode_off:
            if (playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
            } else {
               result = false;
            }
            break;
         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
               result = false;
            }
            break;
         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
               result = false;
            }
            break;
         case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

         default:
            result = false;
            break;
      }

      if (!result) {
         result = ActionBarHelper.handleOptionsItem(this, item);

         if (!result) {
            result = super.onOptionsItemSelected(item);
         }
      }

      return result;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestoreInstanceState(Bundle b) {
      super.onRestoreInstanceState(b);

      listState = b.getParcelable("listState");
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

   /**
    * Writes the keys that onCreate reads back. The dialog scroll offset is written only while the
    * track info dialog is showing, and the list view state is also kept in listState.
    */
   @Override
   public void onSaveInstanceState(Bundle instStateBundle) {
      super.onSaveInstanceState(instStateBundle);

      listState = getListView().onSaveInstanceState();
      instStateBundle.putParcelable("listState", listState);

      if (gettingTrackInfoItem != null) {
         instStateBundle.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
      }
      instStateBundle.putString("LastBad7Html", lastBad7Html);
      instStateBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

      if (showingTrackInfo && trackInfoView != null) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);

         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            instStateBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      instStateBundle.putString("TrackInfoTitle", trackInfoTitle);
      instStateBundle.putString("TrackInfoAlbum", trackInfoAlbum);
      instStateBundle.putString("TrackInfoArtist", trackInfoArtist);
      instStateBundle.putString("TrackInfoYear", trackInfoYear);
      instStateBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
      instStateBundle.putString("TrackInfoDescription", trackInfoDescription);
      instStateBundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
      instStateBundle.putBoolean("NeedRefreshAction", needRefreshAction);
      instStateBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
      instStateBundle.putString("StatusText", statusText);
   }

   /**
    * Binds AudioService with the START action unless a bind is active or pending, and registers
    * each of the three receivers not yet registered. It then refreshes the now-playing display.
    * onStop reverses the binding and the registrations.
    */
   @Override
   protected void onStart() {
      super.onStart();
      ActivityHelper.onStart(this);

      // Apply the action bar theme.
      ActionBarHelper.updateTheme(getSupportActionBar(), actionBarTheme);

      playerType = PodcastPreferences.getDefaultPlayMode(this);
      if (!isBound && !bindRequested) {
         bindRequested = true;
         Intent playIntent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null, this,
            AudioService.class);
         playIntent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
         bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
      }

      if (audioServiceReceiver == null) {
         IntentFilter toAdd = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");

         toAdd.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
         toAdd.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
         toAdd.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
         toAdd.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
         toAdd.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new Radio90488$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, toAdd);
         }
      }

      if (setRingtoneReceiver == null) {
         IntentFilter toAdd = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");

         toAdd.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
         toAdd.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new Radio90488$SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, toAdd);
         }
      }

      if (playlistManagerReceiver == null) {
         IntentFilter toAdd = new IntentFilter(
            "com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.broadcast.PLAYLIST_LOADED");

         toAdd.addAction("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         toAdd.addAction("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.broadcast.PLAYLIST_SAVED");
         toAdd.addAction("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         toAdd.addAction("com.mivorio.dev497520.app454834.Radio90488.PlaylistManager.broadcast.ERROR");
         toAdd.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Radio90488$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, toAdd);
         }
      }

      updateNowPlaying();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
    * the track info task, unbinds, unregisters the receivers and removes the progress tick. The
    * cached title view and seek bar are dropped so they are looked up again after the next start,
    * and the spinner is stopped.
    */
   @Override
   protected void onStop() {
      super.onStop();

      if (playlistExpandable && !Radio90488_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }

      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }

      if (isBound || bindRequested) {
         unbindService(audioConnection);
         isBound = false;
         bindRequested = false;
      }

      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      if (setRingtoneReceiver != null) {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }

      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }

      if (timeCurrentView != null) {
         timeCurrentView.removeCallbacks(progressRunnable);
      }
      trackTitleView = null;
      seekBar = null;
      stopRefreshProgress();
      ActivityHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
   }

}
