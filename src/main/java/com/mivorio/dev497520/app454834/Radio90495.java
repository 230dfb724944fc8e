/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives a bound
 * AudioService by starting it with action intents. Three receivers, registered in onStart and
 * removed in onStop, carry results back from the audio service, the playlist manager and the
 * ringtone service, and they read and write this activity's package-visible fields. An expandable
 * playlist is loaded or expanded by Radio90495_PlaylistManager, and the new playlist arrives
 * through a broadcast. Any other playlist is built here straight from resource arrays. The track
 * info flow runs in three steps: a context menu entry stores trackInfoItem, the progress dialog
 * starts a background task, and a callback fills the fields that the info dialog shows. Those
 * fields are saved in the instance state so they outlive recreation.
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
 * The list activity is itself the click listener for the play, pause and stop buttons and the
 * other transport controls routed to onClick.
 */
public class Radio90495 extends SherlockListActivity implements View.OnClickListener {

    /**
     * The same file name goes with every load, expand and save request, so all of them read and
     * write one stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio90495_playlist.json";
    /**
     * The name given to every playlist built here, both from resources and for expansion.
     */
    private static final String PLAYLIST_NAME = "Radio90495/radio_playlist_454834_497520_90495";
    /**
     * The shared preferences file where the shuffle and repeat choices are saved.
     */
    private static final String AUDIO_ACTIVITY_PREFS = "com.mivorio.dev497520.app454834.AudioActivity";
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev497520.app454834.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev497520.app454834.extra.PLAYER_TYPE";
    private static final String EXTRA_FROM_URI = "com.mivorio.dev497520.app454834.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev497520.app454834.extra.AUTOPLAY";
    private static final String PLAYLIST_EXTRA_FILENAME = "com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. This is the maximum age allowed for a stored playlist
     * on a normal start and on a restart.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * The group id tells onContextItemSelected which action an entry stands for. The entry's item
     * id carries the list row.
     */
    private static final int CONTEXT_MENU_RINGTONE_GROUP_ID = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND_GROUP_ID = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND_GROUP_ID = 3;
    private static final int CONTEXT_MENU_SHARE_GROUP_ID = 4;
    private static final int CONTEXT_MENU_TRACK_INFO_GROUP_ID = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID = 11;
    private static final int CONTEXT_MENU_DOWNLOAD_GROUP_ID = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID = 13;
    private static final int CONTEXT_MENU_PLAY_GROUP_ID = 14;
    private static final int CONTEXT_MENU_PLAY_STREAM_GROUP_ID = 15;
    private static final int CONTEXT_MENU_PAUSE_GROUP_ID = 16;
    private static final int CONTEXT_MENU_STOP_GROUP_ID = 17;
    private static final int CONTEXT_MENU_REMOVE_FROM_CACHE_GROUP_ID = 18;
    private static final int CONTEXT_MENU_DELETE_GROUP_ID = 19;

    /**
     * Ids passed to showDialog, and then to onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    private static boolean autoPlayEnabled = true;
    private static ActionBarHelper2 actionBarStyle = new ActionBarHelper2();

    /**
     * The playlist behind the list. PlaylistManagerReceiver replaces it when a load or expansion
     * finishes, and it is pushed to the service before each play.
     */
    Playlist playlist;
    private MetadataLoadTask90495 metadataTask;
    /**
     * The running track-info task, if any. showTrackInfo and a failed asset open clear it, and
     * onDestroy cancels it.
     */
    Cancellable pendingTask;

    /**
     * Text for the track info dialog. setTrackInfo fills it, onPrepareDialog shows it, and the
     * instance state saves it.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is saved as GettingTrackInfo so that onCreate can
     * tell a fetch was under way.
     */
    AudioItem trackInfoItem;
    int trackInfoScrollY;
    /**
     * Compared by isNewHtml with a live stream's URI; when the two match, the stream page is not
     * fetched again. The field is volatile, so a write from any thread is seen by readers.
     */
    volatile String lastMetadataHtml;

    /**
     * The theme we were using, or -1 if it has not yet been determined.
     */
    int themeId = -1;

    private ImageView albumArtView;
    private TextView trackTitleView;
    CacheStore trackInfoLoader;
    /**
     * True while the track info dialog is up. After a restore, it makes onCreate load the playlist
     * with a maximum age of zero.
     */
    boolean showingTrackInfo;
    /**
     * Whether the playlist comes from the playlist manager rather than straight from resource
     * arrays. It decides whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistIsExpandable;

    /**
     * The play mode used for streaming content.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-visible so the audio receiver can move it. It is set to null in onStop and looked up
     * again by resetProgress.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * The refresh action. It is null before the menu is built or when the refresh item was
     * removed, and spinner requests made while it is null are deferred through progressPending.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    /**
     * Set when a spinner is asked for before refreshMenuItem exists. onCreateOptionsMenu reads it
     * and shows the spinner then.
     */
    private boolean progressPending;
    private Toast toast = null;
    /**
     * Null until the service is available and again after onDestroy. The code here checks it, or
     * checks isPlayingThisPlaylist, before each use.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private boolean retainingInstance;
    private View trackInfoView;
    /**
     * serviceBinding marks a bindService call that has been made but not yet settled. Together
     * with serviceBound it stops onStart and playTrack from binding twice, and onStop unbinds when
     * either flag is set.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Switches for the optional context menu entries. Nothing here assigns them, so share is the
     * only one of the four that is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * The last text given to setTrackTitle. It is saved in the instance state and compared with
     * the no_track text by the audio receiver.
     */
    String statusText;
    private boolean shareActionEnabled = false;

    /**
     * True only when the activity is created without saved state. refreshList uses it for a single
     * auto-play decision and then clears it.
     */
    boolean firstStart;
    boolean restoringState = false;

    /**
     * Offset added to a list position to get the position in the playlist.
     */
    private int positionOffset;

    /**
     * Created on the thread that builds the activity, which is the main thread, so the runnables
     * posted to it run there.
     */
    private final Handler uiHandler = new Handler();
    private Radio90495$AudioServiceReceiver audioServiceReceiver;
    private Radio90495$SetRingtoneReceiver ringtoneReceiver;
    private Radio90495$PlaylistManagerReceiver playlistReceiver;

    // Keep track of this so we can tell when the screen has rotated
    private int lastRotation = -1;

    private ServiceConnection audioConnection = new AudioConnection90495(this);
    private ServiceConnection cacheConnection = new CacheConnection90495(this);

    /**
     * Started by startProgressUpdater, and stopped by stopProgressUpdater and by onDestroy.
     */
    RepeatingTimer progressUpdater = new RepeatingTimer(new ProgressTimerTask90495(this));
    /**
     * Posted on currentTimeView one second after updateNowPlaying finds the service playing.
     * onStop removes it.
     */
    Runnable progressRunnable = new ProgressRunnable90495(this);
    /**
     * The list's scroll state, saved in onSaveInstanceState and restored in
     * onRestoreInstanceState. onResume applies it once and then drops it.
     */
    private Parcelable listState;

    /**
     * Builds the text used to share the given item.
     *
     * @param item The AudioItem that should be shared.
     * @return A String containing the text to send to other apps to share what is playing.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Example: title "Song", album "A", artist "B" and no year give "Song (A, B)". If the item
        // includes its URI in shares, " uri" is added to the end.
        String trackText = "";
        if (item != null) {
            String sTitle = item.getTitle();
            if (sTitle != null && sTitle.length() > 0) {
                trackText = sTitle;
                String sAlbum = item.getAlbum();
                String sArtist = item.getArtist();
                String sYear = item.getYear();
                boolean hasAlbum = sAlbum != null && sAlbum.length() > 0;
                boolean hasArtist = sArtist != null && sArtist.length() > 0;
                boolean hasYear = sYear != null && sYear.length() > 0;
                // The parentheses appear only when at least one of album, artist or year is
                // present. The values that are present are joined with ", " in that order.
                if (hasAlbum || hasArtist || hasYear) {
                    trackText += " (";
                    if (hasAlbum) {
                        trackText += sAlbum;
                        if (hasArtist) {
                            trackText += ", " + sArtist;
                        }
                        if (hasYear) {
                            trackText += ", " + sYear;
                        }
                    } else if (hasArtist) {
                        trackText += sArtist;
                        if (hasYear) {
                            trackText += ", " + sYear;
                        }
                    } else if (hasYear) {
                        trackText += sYear;
                    }
                    trackText += ")";
                }
                if (item.includeUriInShare()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += item.getUri();
                }
            } else {
                // An item without a title is shared as its bare URI, whether or not
                // includeUriInShare is set.
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    trackText = item.getUri();
                }
            }
        }
        // An empty track text is returned as it is, so the caller falls back to the station title.
        if (trackText.length() == 0) {
            return "";
        }
        // The text is wrapped in the listening_to format string with the track text as its
        // argument.
        return this.getString(R.string.listening_to, trackText);
    }

    /**
     * Asks SetRingtoneService to set the track at the given position as the given type of sound.
     *
     * @param position The position in the playlist.
     * @param type The type of ringtone to set.
     */
    private void setRingtone(int position, int type) {
        // Nothing is requested unless external storage is in the "mounted" state.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null, which ends in the could-not-get-item
                // toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getSource().isLiveStream()) {
                        // Live streams can't be set as ringtones.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone needs telephony; notification and alarm sounds are allowed on
                        // any device. hasTelephony counts a missing TelephonyManager as telephony
                        // present.
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getTypeLabel throws for any type other than ringtone, notification or alarm. The
            // callers here pass only those three.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper's back handling runs first, and then the default handling finishes the
        // activity.
        ActivityHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Views without an id match none of the branches, so only the null check is needed.
        if (v == null) return;

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // The activity's playlist is pushed to the service before play, so the service
                // plays from the list on screen.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                // Play starts from the playlist's current index, or from 0 when there is no
                // playlist.
                int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
                intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                startService(intent);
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
            // When the service is on this playlist, the service moves to the previous track.
            // Otherwise only the local index moves, and the list redraws to mark the new row.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            // Next follows the same split as previous. The local step uses AdvanceMode.MANUAL.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(AdvanceMode.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // The shuffle box toggles between SEQUENTIAL and SHUFFLE, and the change is saved to
            // preferences with a toast.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. With no playlist it counts as OFF,
            // so the next mode is ONE_TRACK.
            RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch (repeat) {
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        // The item id is the list row given in onCreateContextMenu. An id of -1 means the entry
        // has no row, and it goes to the superclass.
        int id = item.getItemId();
        if (id != -1) {
            // Example: with offset 0, list row 3 is playlist item 3.
            int position = positionOffset + id;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_TRACK_INFO_GROUP_ID:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getSource().isLiveStream();
                            // Stored so that onPrepareDialog knows which item to fetch for.
                            // Showing the progress dialog is what starts the fetch.
                            trackInfoItem = selectedItem;
                            this.showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_RINGTONE_GROUP_ID:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND_GROUP_ID:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_ALARM_SOUND_GROUP_ID:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_SHARE_GROUP_ID:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                String shareBody = buildNowPlayingText(selectedItem);
                                if (shareBody.length() == 0) {
                                    // A selected item with no title and no URI is shared as
                                    // "listening to" plus the action bar title.
                                    shareBody = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_PLAY_GROUP_ID:
                    playTrack(position);
                    handled = true;
                    break;
                case CONTEXT_MENU_PLAY_STREAM_GROUP_ID:
                    playTrack(position);
                    handled = true;
                    break;
                case CONTEXT_MENU_PAUSE_GROUP_ID:
                    // Pause only acts when the service holds this playlist and the selected row is
                    // its current track. Other rows are ignored.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_STOP_GROUP_ID:
                    // Stop is guarded the same way as pause.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                            // A bound cache service is called directly. Without one, the same
                            // request goes to the cache service as a DOWNLOAD intent carrying the
                            // URI and autoplay true.
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI, selectedItem.getUri());
                                intent.putExtra(EXTRA_AUTOPLAY, true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_DOWNLOAD_GROUP_ID:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                            // This is the same as download-and-play, except that autoplay is
                            // false.
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI, selectedItem.getUri());
                                intent.putExtra(EXTRA_AUTOPLAY, false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID:
                    // Cancel has no intent fallback, so it does nothing unless the cache service
                    // is bound.
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_DELETE_GROUP_ID:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            // Delete goes to the bound cache service if there is one, and
                            // otherwise to a DELETE intent with the item's URI.
                            if (cacheService != null) {
                                cacheService.deleteItem(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev497520.app454834.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(EXTRA_FROM_URI, selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case CONTEXT_MENU_REMOVE_FROM_CACHE_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // If the row is the service's current track, playback stops first. After
                        // that, the count stored under the item's key is set to 0.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoResume(false);
                            audioService.stopPlayback();
                            if (cacheService != null) {
                                cacheService.putCount(playlist.getItemKey(position), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.putCount(playlist.getItemKey(position), 0);
                            changed = true;
                        } else {
                            // With no cache service bound, nothing changed, so the list is not
                            // redrawn.
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                default:
                    // Unknown groups go to the superclass, which decides whether the item is
                    // handled.
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        {
            ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
            if (stub != null) {
                // The controls layout is placed in the stub before it is inflated. An inflated id
                // of -1 lets the inflated view keep its own layout id.
                stub.setLayoutResource(R.layout.radio_controls);
                stub.setInflatedId(-1);
                View v = stub.inflate();
                if (v == null) {
                    stub.setVisibility(View.GONE);
                } else {
                    TextView trackTitleView = (TextView) v.findViewById(R.id.track_title);
                    if (trackTitleView != null) {
                        // The title colour is set once here. setTrackTitle changes only the text.
                        try {
                            // If parseColor throws, the title keeps its default colour.
                            trackTitleView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
                        } catch (IllegalArgumentException e) {
                        }
                    }
                }
            }
        }
        {
            // The transport buttons are looked up once and routed to onClick. updatePlayButtons
            // reuses the same fields.
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setOnClickListener(this);
            }
            {
                if (pauseButton == null) {
                    pauseButton = (ImageButton) findViewById(R.id.pause);
                }
                if (pauseButton != null) {
                    pauseButton.setOnClickListener(this);
                }
            }
            if (stopButton == null) {
                stopButton = (ImageButton) findViewById(R.id.stop);
            }
            if (stopButton != null) {
                stopButton.setOnClickListener(this);
            }
        }
        // The theme is worked out once per instance. onStart applies it again to the action bar.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context) this);
        }

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setup(ab, false, actionBarStyle.lookup(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView listView = this.getListView();
        // Context menus are raised only from the list.
        this.registerForContextMenu(listView);

        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            v.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoRequested;
        // Saved state restores the track info fields, the spinner flags and the title, so the
        // dialogs and the action bar pick up where they were.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastMetadataHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved trackInfoItem means a fetch was under way. That counts as a track info
            // request even if the info dialog itself was not showing.
            trackInfoRequested = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoRequested = false;
        }

        firstStart = savedInstanceState == null;

        // When the manager is idle, the source is chosen here. An expandable playlist is loaded
        // from its file through the manager, and any other playlist is built from the resource
        // arrays and shown at once.
        if (!Radio90495_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio90495_track_types, R.array.Radio90495_track_files);
            // An expandable playlist always gets the refresh action, and the list is filled later,
            // when the load result arrives.
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Reload right away while track info is involved, otherwise accept a playlist up to a day old.
                long maxAge;
                if (showingTrackInfo || trackInfoRequested) {
                    maxAge = 0;
                } else {
                    maxAge = ONE_DAY_MILLIS;
                }
                loadPlaylistIfStale(maxAge);
            } else {
                // The playlist built from resources starts with the current playlist mode and
                // repeat OFF, and it is owned by this activity class.
                playlist = new PlaylistExpander(this)
                .setName(PLAYLIST_NAME)
                .setResources(this, R.array.Radio90495_track_files, R.array.Radio90495_track_titles, R.array.Radio90495_track_descriptions, R.array.Radio90495_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, a fresh start only computes the flags. The playlist is
            // left for the manager's result broadcast.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio90495_track_types, R.array.Radio90495_track_files);
                needRefreshAction = playlistIsExpandable;
            }

            // A running expansion shows the spinner. If the menu does not exist yet, the spinner
            // is deferred through progressPending.
            if (Radio90495_PlaylistManager.isExpanding(this)) {
                showProgressSpinner();
            }
        }

        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ViewHelper.setup(this);

        // The display rotation at creation is recorded.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem item;

        // Context menu rows map to playlist items through the same offset used in
        // onContextItemSelected.
        int itemPosition = info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            item = playlist.getItem(itemPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Each entry's item id is the list row, not the playlist index, and
                // onContextItemSelected adds the offset back.
                menu.add(CONTEXT_MENU_TRACK_INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, which matches the check in setRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_MENU_RINGTONE_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ALARM_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT: {
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so that onPrepareDialog can fill its fields and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener90495(this))
                    .setOnCancelListener(new TrackInfoCancelListener90495(this))
                    .create();
                break;
            }
            case DIALOG_GET_TRACK_INFO: {
                // An indeterminate spinner is shown while the info task runs. onPrepareDialog is
                // where the task is started.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new GetTrackInfoCancelListener90495(this));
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

        // The share action is off by default, and then the share item is removed from the menu.
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.a("share_history.xml");
                    shareProvider.a(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only when the playlist can be expanded. A spinner requested
        // before the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressSpinner();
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

        AudioService service = audioService;
        // A track-info task still running is cancelled, so that its callback does not reach a
        // destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        trackInfoItem = null;
        progressUpdater.stop();
        this.audioService = null;
        // The album art view lets go of its drawables before the reference is dropped.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Only rows that map to a playlist index of 0 or more start playback.
        int itemPosition = position + positionOffset;
        if (itemPosition >= 0) {
            playTrack(itemPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.refresh:
                // The scroll position is saved before expansion replaces the playlist, so
                // refreshList can scroll back to it.
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            // The shuffle items leave handled false, so after the mode changes they are also
            // passed to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists. Without one, they
                // fall through to the helpers.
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
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            // The superclass is asked only when ActionBarHelper does not handle the item.
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHelper.onPause(this);
        super.onPause();
        // The list position and the player state are saved each time the activity leaves the
        // foreground.
        savePlaylistState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each optional field (artist, album, year, stream status and description) shows its
        // heading, divider and value only when its text is non-empty. An empty field hides all
        // three.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        // A missing or empty title shows the track_has_no_title text instead.
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView valueTv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueTv != null) {
                        valueTv.setText(trackInfoArtist);
                        valueTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueTv != null) {
                        valueTv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                valueTv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueTv != null) {
                        valueTv.setText(trackInfoAlbum);
                        valueTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueTv != null) {
                        valueTv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                valueTv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueTv != null) {
                        valueTv.setText(trackInfoYear);
                        valueTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueTv != null) {
                        valueTv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                valueTv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueTv != null) {
                        valueTv.setText(trackInfoShoutcast);
                        valueTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueTv != null) {
                        valueTv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                valueTv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (valueTv != null) {
                        valueTv.setText(trackInfoDescription);
                        valueTv.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The scroll restore runs later from the view's message queue, not
                            // during this call.
                            sv.post(new ScrollRestoreRunnable90495(this, sv));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (valueTv != null) {
                        valueTv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // The progress dialog decides which task fetches the info: a stream page for a live
            // stream, asset metadata for an asset, and file info for any other item.
            AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // A live stream's page is fetched only when its URI differs from
                    // lastMetadataHtml. Otherwise the info is shown at once with empty stream
                    // info.
                    if (isNewHtml(item.getUri())) {
                        trackInfoItem = item;
                        StreamInfoCallback90495 cb = new StreamInfoCallback90495(this, item);
                        HtmlTask t = new HtmlTask(cb);
                        pendingTask = t;
                        t.execute(item.getUri());
                    } else {
                        // Same page as last time, so show the existing data.
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback90495 cb = new TrackInfoCallback90495(this, item);
                    if (item.isAsset()) {
                        MetadataTask t = new MetadataTask(cb);
                        pendingTask = t;
                        try {
                            String path = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // An asset is opened relative to the playlist folder when there is
                            // one. Example: folder "radio" and URI "a.mp3" give "radio/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            t.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending state is cleared and an
                            // error runnable is posted, so the progress dialog does not wait for a
                            // task that never ran.
                            e.printStackTrace();
                            pendingTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoErrorRunnable90495(this, item));
                            }
                        }
                    } else {
                        FileInfoTask t = new FileInfoTask(cb);
                        pendingTask = t;
                        t.execute(item.getUri());
                    }
                }
            } else {
                // Without an item there is nothing to fetch, so a runnable is posted to the UI
                // thread instead.
                if (uiHandler != null) {
                    uiHandler.post(new NoTrackInfoRunnable90495(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed on restart. EXPANDED runs the expansion again,
        // SAVED reloads if the file is older than a day, and any other status does nothing.
        if (playlistIsExpandable) {
            ActivityHelper.onRestart();
            PlaylistStatus status = Radio90495_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(ONE_DAY_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept here and applied in onResume.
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
        // The flag is set when the activity hands over state for a configuration change. onPause
        // clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Returns false for null and for the value seen last. For example, a null lastMetadataHtml and
     * any non-null URI give true.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(lastMetadataHtml);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The item is saved only while a fetch is under way. Otherwise the key is absent, and
        // onCreate reads null.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is captured only while the info dialog shows. Otherwise the key is
        // absent, and a restore reads 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // The default play mode is read again on each start, so a change made elsewhere takes
        // effect.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        {
            // The service is bound once per start. onStop clears both flags, so the next onStart
            // binds again.
            if (!this.serviceBound && !this.serviceBinding) {
                this.serviceBinding = true;
                //bind to the player service
                Intent intent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null, this, AudioService.class);
                // The same player type extra is sent by the play button.
                intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            }
            // Each receiver is registered once per start. onStop unregisters it and sets it to
            // null, so the next onStart registers it again.
            if (audioServiceReceiver == null) {
                IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
                filter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
                filter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
                filter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
                filter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                audioServiceReceiver = new Radio90495$AudioServiceReceiver(this);
                if (audioServiceReceiver != null) {
                    registerReceiver(audioServiceReceiver, filter);
                }
            }
            if (ringtoneReceiver == null) {
                IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
                filter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                ringtoneReceiver = new Radio90495$SetRingtoneReceiver(this);
                if (ringtoneReceiver != null) {
                    registerReceiver(ringtoneReceiver, filter);
                }
            }
            if (playlistReceiver == null) {
                IntentFilter filter = new IntentFilter("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.broadcast.PLAYLIST_LOADED");
                filter.addAction("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                filter.addAction("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.broadcast.PLAYLIST_SAVED");
                filter.addAction("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                filter.addAction("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.broadcast.ERROR");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                playlistReceiver = new Radio90495$PlaylistManagerReceiver(this);
                if (playlistReceiver != null) {
                    registerReceiver(playlistReceiver, filter);
                }
            }
        }
        // The title, the time and the buttons are refreshed in case playback changed while the
        // activity was stopped.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved, unless the manager is already saving or expanding it.
        if (playlistIsExpandable && !Radio90495_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // A pending metadata task is cancelled when the activity stops.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // A bound or pending connection is unbound before the receivers go.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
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
        // A pending one-second progress post is removed, so it does not run while the activity is
        // stopped.
        if (currentTimeView != null) {
            currentTimeView.removeCallbacks(progressRunnable);
        }
        // The views are dropped here. setTrackTitle and resetProgress look them up again when
        // needed.
        trackTitleView = null;
        seekBar = null;

        // The spinner is cleared, including any deferred request, so a restart begins without it.
        hideProgressSpinner();

        ActivityHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    void playTrack(int mTrackIndex) {
        if (playlist != null) {
            // The index is set first, so that the playlist handed to the service already points at
            // the chosen track.
            playlist.setCurrentIndex(mTrackIndex);
        }
        // A list adapter must be set before this call, since its result is used directly. The row
        // at the same index gives the item.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(mTrackIndex);
        if (item != null && this.audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            // Auto-resume is turned off before an explicit play is sent.
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            //send the track index along to the service so that action can be taken.
            intent.putExtra(EXTRA_TRACK_INDEX, mTrackIndex);
            startService(intent);
            // Clearing the view makes the next updateNowPlaying call write the title again,
            // because it writes the title only when this field is null.
            trackTitleView = null;
            // When the service is not yet bound or binding, it is bound with the same play intent.
            if (!serviceBound && !serviceBinding) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else if (serviceBound) {
                // When the service is already bound, the display is refreshed at once.
                updateNowPlaying();
            }
        }
    }

    private void showToast(String toastStr) {
        // One Toast is reused, so a new message replaces the one on screen and does not queue
        // behind it.
        if (toastStr != null && toastStr.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastStr);
                toast.show();
            }
        }
    }

    void setTimeText(String text) {
        // The view is looked up lazily, and nothing happens if the layout has no time view.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private String getTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                // Any type other than the three ringtone kinds is rejected with an exception.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when no title view exists, so the text still survives in
        // saved state.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    void showTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // The pending state is cleared here, and the result is handed to the UI thread through the
        // handler.
        pendingTask = null;
        trackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new ServiceTrackStartRunnable90495(this, item, streamInfo));
        }
    }

    /**
     * Fills the track info fields from the item and, when present, its stream metadata.
     */
    void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
        // Stream statistics are used only when present and different, by reference, from
        // StreamInfo.empty().
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Station" and song "Tune" give "Station", two line separators,
            // then "Tune".
            if (streamInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Status 0 shows as offline, and any other value as online. The listener counts and
            // the bitrate follow, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so onPrepareDialog hides those rows for every
        // item shown this way.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    boolean isCached(String uri) {
        // Cached means a cache service is bound and a file exists at the path it gives for the
        // URI. A null or empty URI is never cached.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio90495_PlaylistManager.class);
        // The new playlist has a name, modes and an owner but no tracks. It becomes the manager's
        // current playlist, and the resource ids for filling it travel in the intent.
        Playlist loadedPlaylist = new PlaylistExpander(this)
            .setName(PLAYLIST_NAME)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(this.getClass().getName())
            .build();
        if (loadedPlaylist != null) {
            Radio90495_PlaylistManager.setCurrentPlaylist(loadedPlaylist);

            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", R.array.Radio90495_track_files);
            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio90495_track_titles);
            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio90495_track_descriptions);
            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio90495_track_types);
            intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
            // The intent also asks for a save after expanding and names the file to save to.
            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);

            // PLAYLIST_EXPANDED, or an ERROR_EXPANDING status, hides the spinner in
            // PlaylistManagerReceiver.
            showProgressSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If no playlist could be built, the list is redrawn with the playlist it already had.
            refreshList(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            // The mode is taken from the activity's playlist first, then from the service, and is
            // SEQUENTIAL when neither is available.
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

    private void savePlaylistState() {
        // The first visible row and the top offset of its view are saved. For example, row 5
        // scrolled up by 20 px is saved as listIndex 5 and listTop -20.
        int i = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                //save index and top position
                editor.putInt("listIndex", i);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // The player state is saved by enum name, together with the current index.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                //commit the edit
                editor.commit();
            }
        }
    }

    private Intent buildShareIntent() {
        String trackText = "";
        // The service's now-playing text is preferred. The no_track placeholder counts as no text.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                trackText = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            // The current item's URI is appended when the item asks for it, even if there was no
            // title text.
            if (item != null && item.includeUriInShare()) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            trackText = buildNowPlayingText(item);
        }
        // If nothing produced text, the share says "listening to" with the action bar title.
        if (trackText.length() == 0) {
            trackText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, trackText);
        return sendIntent;
    }

    final boolean isPlayingThisPlaylist() {
        // False when either the service or the playlist is missing. Otherwise the answer comes
        // from isSamePlaylist.
        if (audioService != null && playlist != null) {
            return playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return false;
    }

    void stopProgressUpdater() {
        // Nothing happens while currentTimeView is null. When the timer stops, the time view is
        // made visible.
        if (progressUpdater != null && currentTimeView != null) {
            progressUpdater.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressUpdater() {
        if (progressUpdater != null) {
            progressUpdater.start();
        }
    }

    void resetProgress() {
        // The seek bar is looked up again if onStop dropped it. Then the seek bar and the time
        // both go back to zero.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Only a TelephonyManager that reports PHONE_TYPE_NONE gives false. A missing manager
        // counts as telephony present.
        if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    private void loadPlaylistIfStale(long maxAgeMilliseconds) {
        // The file name and the maximum age are sent. PlaylistManagerReceiver handles the outcome:
        // PLAYLIST_LOADED installs the playlist, and PLAYLIST_NOT_LOADED starts an expansion.
        Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.action.LOAD", null, this,
                Radio90495_PlaylistManager.class);
        intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        this.startService(intent);
    }

    void refreshList(ListView listView) {
        if (listView != null) {
            // The adapter is created the first time. After that, the same adapter is pointed at
            // the current playlist.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio90495);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Show the last track we had loaded.
            final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            // The scroll position is restored from the values savePlaylistState wrote. Without
            // them, the list goes to row 0 at offset 0.
            if (preferences != null) {
                int i = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, top);
            }

            // On a fresh launch, start the first track unless the service is busy with this playlist.
            if (firstStart && playlist != null && audioService != null) {
                boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                // Parsed as shouldAlwaysAutoPlay() || (shouldAutoPlay() && !playing): a service
                // still on this playlist is left alone.
                if (audioService.shouldAlwaysAutoPlay() || audioService.shouldAutoPlay() && !playing) {
                    playTrack(0);
                }
                // The flag is cleared only after the service and a playlist were both available.
                // An earlier call leaves the decision for a later refresh.
                firstStart = false;
            }
        }
    }

    /**
     * Hands the given playlist to the service, carrying over the service's current track when
     * both playlists hold the same tracks.
     */
    void syncPlaylistWithService(Playlist freshPlaylist) {
        if (audioService != null && freshPlaylist != null) {
            // With no service playlist, the fresh playlist is simply handed over.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds the activity's playlist object, the index work is
                // skipped and only the playback state is copied.
                if (servicePlaylist != playlist) {
                    // A service playlist with different tracks is left alone, and the fresh
                    // playlist is not handed over.
                    if (!servicePlaylist.isSamePlaylist(freshPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only when the item there is the service's
                    // current item. Otherwise that item is looked up in the fresh playlist, first
                    // by identity and then by URI.
                    int j = servicePlaylist.getCurrentIndex();
                    if (j == -1 || !AudioItem.isSame(servicePlaylist.getItem(j), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            j = freshPlaylist.indexOf(serviceItem);
                            if (j == -1) {
                                j = freshPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            j = -1;
                        }
                    }
                    // An index of -1, or any other out-of-range index, leaves the fresh playlist's
                    // current index unchanged.
                    if (freshPlaylist.isValidIndex(j)) {
                        freshPlaylist.setCurrentIndex(j);
                    }
                }
                freshPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(freshPlaylist);
            audioService.syncPlaylist();
        }
    }

    private void setPlaylistMode(PlaylistMode type, String message) {
        // The mode is applied to both the activity's and the service's playlists, and it is saved
        // as PLAYLIST_MODE.
        if (playlist != null) {
            playlist.setPlaylistMode(type);
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(type);
        }
        SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", type.name());
                editor.commit();
            }
        }
        // The menu items pass null, so they change the mode without a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setRepeatMode(RepeatMode type, String message) {
        // Repeat goes through the service as well as the local playlist, and it is saved as
        // REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(type);
        }
        if (playlist != null) {
            playlist.setRepeatMode(type);
        }
        SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", type.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    final void hideProgressSpinner() {
        // The deferred flag is cleared too, so a later menu build does not show the spinner again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.action.SAVE", null, this,
                Radio90495_PlaylistManager.class);
        intent.putExtra(PLAYLIST_EXTRA_FILENAME, PLAYLIST_FILENAME);
        // The playlist is handed over through the manager's static current playlist, and only the
        // file name travels in the intent. It must be set before the service is started.
        Radio90495_PlaylistManager.setCurrentPlaylist(playlist);

        this.startService(intent);
    }

    void updatePlayButtons(boolean showPause) {
        boolean showPauseIcon = false;
        // The pause icon shows only when pause is asked for and the service holds this playlist.
        // For example, when the service plays some other playlist, play stays visible.
        if (showPause && isPlayingThisPlaylist()) {
            showPauseIcon = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPauseIcon) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPauseIcon) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void showProgressSpinner() {
        // Without a refresh item, the request is remembered and shown when onCreateOptionsMenu
        // builds the item.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void updateNowPlaying() {
        // Nothing is refreshed unless the service holds this playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only after trackTitleView was dropped by playTrack or
                // onStop. The receivers set it at other times.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // A position of -1 shows as 0:00.
                int currentTime = audioService.getPosition();
                if (currentTime != -1) {
                    setTimeText(TimeFormatter.format(currentTime));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        // The pending post is removed before a new one is added, so at most one
                        // progress update waits at a time.
                        currentTimeView.removeCallbacks(progressRunnable);
                        currentTimeView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }
}
