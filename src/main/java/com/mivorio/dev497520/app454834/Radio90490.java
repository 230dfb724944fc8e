/*
 * Runs a radio station's track list: it gets a playlist, shows it with transport controls and
 * drives AudioService through service intents. Loading, expansion from the station's resource
 * arrays and saving go through Radio90490_PlaylistManager, which answers by broadcasts handled in
 * Radio90490$PlaylistManagerReceiver; playback events arrive in Radio90490$AudioServiceReceiver.
 * The binding and the receivers live from onStart to onStop, while onCreate chooses between
 * loading a saved playlist and building one at once. A context menu offers per-track actions such
 * as share, track info, caching and setting a sound.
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
 * List activity for one radio playlist. It binds to AudioService for playback and asks
 * Radio90490_PlaylistManager to load, expand and save the playlist. It listens for their
 * broadcasts only between onStart and onStop.
 */
public class Radio90490 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared styler created in the static block; onCreate looks up its "list" setup for the action
     * bar.
     */
    private static ActionBarHelper2 actionBarStyler;
    /**
     * Bound playback service; null until the connection delivers it and again after onDestroy, so
     * callers check it first.
     */
    AudioService audioService;
    private TextView titleView;
    /**
     * -1 until onCreate reads the theme id from ActionBarHelper; also passed when building share
     * text from the station title.
     */
    int themeIndex;
    /**
     * Set by the receivers and progress updaters; resetProgress finds it in the layout and onStop
     * clears it so it is looked up again.
     */
    SeekBar seekBar;
    /**
     * Current-time view, found lazily by setTimeText; the progress updater is posted on it and the
     * blink timer toggles it.
     */
    TextView timeView;
    /**
     * Last text given to setTrackTitle; saved as StatusText and compared with no_track by the
     * service receiver.
     */
    String statusText;
    /**
     * True when the station's track types call for expansion; such playlists load through the
     * manager and are saved in onStop.
     */
    private boolean playlistExpandable;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView albumArtView;
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
     * can show it later.
     */
    private boolean progressActive;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * The list this screen shows. It may be the very object the service plays, and the playlist
     * receiver replaces it when a load or expansion finishes.
     */
    Playlist playlist;
    /**
     * Overwritten in onStart from PodcastPreferences.
     */
    private PlayerType sourceMode;
    /**
     * True only after a create without saved state, until bindListAdapter has run its autoplay
     * check once.
     */
    boolean needsInitialLoad;
    private boolean configChanging;
    /**
     * List scroll state saved in onSaveInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Added to a row position to get the playlist index in the click and context-menu handlers.
     */
    private int listOffset;
    /**
     * Each receiver is non-null only while registered, from onStart to onStop.
     */
    private Radio90490$AudioServiceReceiver audioServiceReceiver;
    private Radio90490$SetRingtoneReceiver ringtoneReceiver;
    private Radio90490$PlaylistManagerReceiver playlistReceiver;
    boolean waitingForService;
    private Toast toast;
    /**
     * serviceBound and bindingPending together guard bindService so only one binding is requested;
     * onStop unbinds when either is set.
     */
    boolean serviceBound;
    private boolean bindingPending;
    /**
     * These switches gate both the context menu entries and their handlers; of the four, only
     * sharing starts enabled.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    /**
     * When false, the share item is removed from the options menu.
     */
    private boolean shareProviderEnabled;
    /**
     * Track info dialog state; the texts and flags are saved and restored so a recreated dialog
     * shows the same content.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Scroll offset of the dialog's description, saved in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * Running track-info lookup, kept so onDestroy can cancel it; postTrackInfo clears it.
     */
    Cancellable infoTask;
    /**
     * Track whose info is being fetched; set before dialog 3 opens and saved as GettingTrackInfo.
     */
    AudioItem pendingTrack;
    boolean trackInfoRequested;
    /**
     * Status page URL that last failed; isNewHtml uses it to skip a second fetch. Volatile, so a
     * write from another thread is seen by the UI thread.
     */
    volatile String lastErrorUrl;
    /**
     * Cache service reached through cacheConnection; when it is null, the cache menu actions send
     * intents instead.
     */
    AudioCacheService cacheService;
    /**
     * Handler on the thread that built the activity; track-info results and error toasts are
     * posted through it.
     */
    private final Handler handler;
    private ServiceConnection cacheConnection;
    private ServiceConnection playbackConnection;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int displayRotation;
    CacheStore pendingLoader;
    /**
     * Started when this playlist pauses, to blink the time view; stopped on play, prepare, stop
     * and destroy.
     */
    RepeatingTimer blinkTimer;
    /**
     * One-second position updater posted on timeView; updateNowPlaying removes it before posting,
     * so one copy is queued.
     */
    Runnable progressUpdater;
    private CacheRefreshTask cacheTask;
    private static boolean sLoadOnStart;

    /**
     * Field defaults are set before onCreate runs. The connections are built once per instance, so
     * the same objects reach bindService and unbindService.
     */
    public Radio90490() {
        themeIndex = -1;
        sourceMode = PlayerType.STREAM;
        toast = null;
        serviceBound = false;
        bindingPending = false;
        ringtoneAllowed = false;
        notificationAllowed = false;
        alarmAllowed = false;
        shareAllowed = true;
        shareProviderEnabled = false;
        trackInfoRequested = false;
        handler = new Handler();
        displayRotation = -1;
        playbackConnection = new Radio90490AudioServiceConnection(this);
        cacheConnection = new Radio90490CacheServiceConnection(this);
        // The blink timer and the progress updater hold this activity, so they are built
        // once per instance.
        blinkTimer = new RepeatingTimer(new Radio90490BlinkRunnable(this));
        progressUpdater = new Radio90490ProgressRunnable(this);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist if it is at most maxage
     * milliseconds old; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Callers pass
     * 86400000 (one day) or 0.
     */
    private void load7Data(long maxage) {
        final Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.action.LOAD",
                null, this, Radio90490_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
                "Radio90490_playlist.json");
        intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", maxage);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and later points it at the current playlist, then
     * restores the saved scroll. After a fresh create, once both playlist and service exist, it
     * runs autoplay once: always when the service demands it, or when auto-play is on and this
     * list is not already the service's.
     */
    void bindListAdapter(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist,
                        R.layout.audio_list_row_radio90490));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // listIndex and listTop come from savePlayerState; with none saved, 0 and 0 scroll to
            // the top.
            final SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                final int idx = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(idx, top);
            }
            if (this.needsInitialLoad && this.playlist != null && this.audioService != null) {
                final boolean playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.shouldAlwaysAutoPlay() || (this.audioService.shouldAutoPlay() && !playing)) {
                    this.playTrackAt(0);
                }
                // Cleared only when the check could run, so a later call after the service
                // connects still gets its chance.
                this.needsInitialLoad = false;
            }
        }
    }

    /**
     * Builds the share text for a track. "Song" with composer "A" and orchestra "C" gives "Song
     * (A, C)". When the item shares its URI, a space and the URI follow. A track without a title
     * uses its URI alone, and a null item gives an empty label. A non-empty label is wrapped in
     * the listening_to string, and an empty label gives an empty string.
     */
    private String buildNowPlayingText(final AudioItem item) {
        String label = "";
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                final String composer = item.getAlbum();
                final String conductor = item.getArtist();
                final String orchestra = item.getYear();
                final boolean hasComposer = composer != null && composer.length() > 0;
                final boolean hasConductor = conductor != null && conductor.length() > 0;
                final boolean hasOrchestra = orchestra != null && orchestra.length() > 0;
                // Commas go only between present parts: album "A" and year "Y" with no artist give
                // " (A, Y)".
                if (hasComposer || hasConductor || hasOrchestra) {
                    String info = " (";
                    if (hasComposer) {
                        info = info + composer;
                        if (hasConductor) {
                            info = info + ", " + conductor;
                        }
                        if (hasOrchestra) {
                            info = info + ", " + orchestra;
                        }
                    } else if (hasConductor) {
                        info = info + conductor;
                        if (hasOrchestra) {
                            info = info + ", " + orchestra;
                        }
                    } else if (hasOrchestra) {
                        info = info + orchestra;
                    }
                    info += ")";
                    label += info;
                }
                // The label already holds the title here, so the URI follows after one space.
                if (item.includeUriInShare()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.getUri();
                }
            } else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        }
        if (label.length() == 0) {
            return "";
        }
        final String text = this.getString(R.string.listening_to, new Object[]{label});
        return text;
    }

    /**
     * Sends one playlist item to SetRingtoneService as a ringtone, notification or alarm sound
     * (type 1, 2 or 4, as getSoundTypeName names them). It needs mounted external storage, a
     * playlist, a valid index and an item that is not a live stream; a ringtone also needs phone
     * service. Each unmet condition shows a long toast instead.
     */
    private void setAsSound(final int index, final int type) {
        final String externalStorageState = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(externalStorageState)) {
            if (this.playlist != null) {
                AudioItem audioInfo = null;
                if (this.playlist.isValidIndex(index)) {
                    audioInfo = this.playlist.getItem(index);
                }
                if (audioInfo != null) {
                    if (!audioInfo.getSource().isLiveStream()) {
                        // Only the ringtone type needs phone service; notification and alarm
                        // sounds go ahead on a device without it.
                        if (!this.hasPhoneService() && type == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The outcome comes back as RINGTONE_SET or ERROR to the ringtone
                            // receiver.
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_ITEM",
                                    audioInfo);
                            intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.AUDIO_FOLDER",
                                    this.playlist.getFolder());
                            intent.putExtra("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            this.startService(intent);
                        }
                    } else {
                        Toast.makeText(this,
                                this.getString(R.string.unable_to_set_live_stream,
                                        new Object[]{this.getSoundTypeName(type)}), 1).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    this.getString(R.string.unable_to_set_no_external_storage,
                            new Object[]{this.getSoundTypeName(type)}), 1).show();
        }
    }

    /**
     * Maps the setAsSound type to its label; any value other than 1, 2 or 4 throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(final int type) {
        switch (type) {
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE; a missing manager counts as having phone
     * service.
     */
    private boolean hasPhoneService() {
        final TelephonyManager tm = (TelephonyManager) this.getSystemService("phone");
        if (tm != null && tm.getPhoneType() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Applies the mode to both the screen's list and the service's, which can be different
     * objects, stores it as PLAYLIST_MODE in the shared AudioActivity preferences and shows the
     * message when non-empty.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist bPlaylist = null;
        if (this.audioService != null) {
            bPlaylist = this.audioService.getPlaylist();
        }
        if (bPlaylist != null) {
            bPlaylist.setPlaylistMode(mode);
        }
        final SharedPreferences sharedPref = this.getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", 0);
        if (sharedPref != null) {
            final SharedPreferences.Editor edit = sharedPref.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Sets repeat on the service and on the screen's list, stores it as REPEAT_MODE next to
     * PLAYLIST_MODE, and toasts only a non-empty message.
     */
    private void setRepeatMode(final RepeatMode mode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        final SharedPreferences sharedPref = this.getSharedPreferences("com.mivorio.dev497520.app454834.AudioActivity", 0);
        if (sharedPref != null) {
            final SharedPreferences.Editor edit = sharedPref.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Prefers the screen's playlist, then the service's mode, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and its pixel offset so bindListAdapter can restore the
     * scroll, plus the playlist's player state and current index. With no child views the offset
     * stored is 0.
     */
    private void savePlayerState() {
        final int pos = this.getListView().getFirstVisiblePosition();
        final View view = this.getListView().getChildAt(0);
        final int details = (view == null) ? 0 : view.getTop();
        final SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", pos);
                ed.putInt("listTop", details);
                if (this.playlist != null) {
                    ed.putString("playerState", this.playlist.getPlayerState().name());
                    ed.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    /**
     * True only when the service is bound and holds a playlist matching this screen's; controls
     * and receivers use it to ignore other playlists.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * The pause button shows only when this playlist is the one playing; for any other playlist
     * the play button shows. Buttons are found lazily because the controls come from a view stub.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        if (isPlaying && this.isPlayingThisPlaylist()) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A URL equal to lastErrorUrl is treated as already failed, so onPrepareDialog skips fetching
     * it again. A null URL is never new.
     */
    boolean isNewHtml(final String currentHtml) {
        return currentHtml != null && !currentHtml.equals(this.lastErrorUrl);
    }

    /**
     * One Toast is reused, so a new message replaces the text of the one on screen.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Makes position current, hands this playlist to the service and starts the play action for
     * that index. The item is read from the adapter, so the adapter must already be set; nothing
     * is sent when the item or service is null. A missing binding is requested, otherwise the
     * now-playing display is refreshed.
     */
    void playTrackAt(final int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        final AudioItem audioInfo = (AudioItem) this.getListAdapter().getItem(position);
        if (audioInfo != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.syncPlaylist();
            this.audioService.setAutoResume(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
                    this.audioService.getClass());
            intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Clearing titleView makes updateNowPlaying look the view up and set the title again.
            this.titleView = null;
            if (!this.serviceBound && !this.bindingPending) {
                this.bindingPending = true;
                this.bindService(intent, this.playbackConnection, 1);
            } else if (this.serviceBound) {
                this.updateNowPlaying();
            }
        }
    }

    /**
     * The text is kept in statusText even without a view, so it can be saved and restored.
     */
    final void setTrackTitle(final String text) {
        statusText = text;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Writes are dropped while the layout has no time_current view.
     */
    void setTimeText(final String text) {
        if (this.timeView == null) {
            this.timeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.timeView != null) {
            this.timeView.setText(text);
        }
    }

    /**
     * Builds an empty named playlist, publishes it as the manager's current playlist and starts
     * the EXPAND action with the station's four resource arrays, asking for a save afterwards; the
     * result returns as PLAYLIST_EXPANDED. The spinner shows until the receiver hides it. A null
     * build shows a toast and rebinds the existing list.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio90490_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistExpander(this)
                .setName("Radio90490/radio_playlist_454834_497520_90490")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(this.getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio90490_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio90490_track_files);
            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio90490_track_titles);
            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio90490_track_descriptions);
            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio90490_track_types);
            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
                    "Radio90490_playlist.json");
            intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.bindListAdapter(this.getListView());
        }
    }

    /**
     * Without a menu item yet, progressActive remembers the request so onCreateOptionsMenu can
     * show the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressActive = false;
        } else {
            this.progressActive = true;
        }
    }

    /**
     * Also drops a spinner request that is still waiting for the menu.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        this.progressActive = false;
    }

    /**
     * Refreshes title, time and buttons, only for this screen's playlist. The title is set only
     * when titleView is null, which onStop and playTrackAt arrange. While playing, the progress
     * updater is removed and posted again, so one copy runs each second.
     */
    final void updateNowPlaying() {
        if (this.audioService != null) {
            if (this.isPlayingThisPlaylist()) {
                if (this.audioService.hasCurrentTrack()) {
                    if (this.titleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getPosition();
                    if (position != -1) {
                        this.setTimeText(TimeFormatter.format(position));
                    } else {
                        this.setTimeText("0:00");
                    }
                    if (this.audioService.isPlaying() && this.timeView != null) {
                        this.timeView.removeCallbacks(progressUpdater);
                        this.timeView.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    this.setTimeText("0:00");
                }
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist travels through setCurrentPlaylist, not the intent, so the SAVE intent carries
     * only the file name; the manager answers with PLAYLIST_SAVED or ERROR.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.action.SAVE",
                null, this, Radio90490_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME",
                "Radio90490_playlist.json");
        Radio90490_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands the screen's list to the service and starts its
     * current index, or 0 without a list; pause and stop go straight to the service. Previous and
     * next go through the service only when it plays this list; otherwise they move the list's own
     * index and redraw the rows. Shuffle toggles SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.syncPlaylist();
                final Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
                        this.audioService.getClass());
                intent.putExtra("com.mivorio.dev497520.app454834.extra.TRACK_INDEX",
                        (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
                this.startService(intent);
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(
                        new Intent(this.audioService.getPauseAction(), null, this, this.audioService
                                .getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(
                        new Intent(this.audioService.getStopAction(), null, this, this.audioService
                                .getClass()));
            }
        } else if (id == R.id.prev) {
            if (this.isPlayingThisPlaylist()) {
                final Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this,
                        this.audioService.getClass());
                this.startService(prevIntent);
            } else if (this.playlist != null) {
                this.playlist.previous();
                final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
                final Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this,
                        this.audioService.getClass());
                this.startService(nextIntent);
            } else if (this.playlist != null) {
                this.playlist.next(AdvanceMode.MANUAL);
                final BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Without a playlist the mode counts as OFF, so a tap turns on ONE_TRACK.
            switch (this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF) {
                case OFF: {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The item id is the row position and the group picks the action; listOffset turns the row
     * into a playlist index. Each group handled here counts as handled even when its conditions
     * fail, and other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean handled = false;
        final int menuIndex = item.getItemId();
        if (menuIndex != -1) {
            final int adjustedIndex = this.listOffset + menuIndex;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set a ringtone, notification or alarm sound; group 3 maps to sound
                // type 4.
                case 1: {
                    if (this.ringtoneAllowed) {
                        this.setAsSound(adjustedIndex, 1);
                    }
                    handled = true;
                    break;
                }
                case 2: {
                    if (this.notificationAllowed) {
                        this.setAsSound(adjustedIndex, 2);
                    }
                    handled = true;
                    break;
                }
                case 3: {
                    if (this.alarmAllowed) {
                        this.setAsSound(adjustedIndex, 4);
                    }
                    handled = true;
                    break;
                }
                case 4: {
                    if (this.shareAllowed) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            final AudioItem audioInfo = this.playlist.getItem(adjustedIndex);
                            if (audioInfo != null) {
                                String text = this.buildNowPlayingText(audioInfo);
                                // An item with no title or URI yields empty text, so the share
                                // names the station title instead.
                                if (text.length() == 0) {
                                    final String station = ActionBarHelper.getTitle(this, this.themeIndex);
                                    text = this.getString(R.string.listening_to, new Object[]{station});
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                }
                // Group 6 remembers the track and opens dialog 3, whose onPrepareDialog starts the
                // lookup.
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem audioInfo = this.playlist.getItem(adjustedIndex);
                        if (audioInfo != null) {
                            audioInfo.getSource().isLiveStream();
                            this.pendingTrack = audioInfo;
                            this.showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                }
                // Groups 11 and 12 cache a cacheable, non-live track, with and without autoplay;
                // without a bound cache service the same request goes out as a DOWNLOAD intent.
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem audioInfo = this.playlist.getItem(adjustedIndex);
                        if (audioInfo != null && audioInfo.isCacheable() && !audioInfo.getSource().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(audioInfo.getUri(), false, true);
                            } else {
                                final Intent intent2 = new Intent(
                                        "com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI",
                                        audioInfo.getUri());
                                intent2.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", true);
                                this.startService(intent2);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem audioInfo = this.playlist.getItem(adjustedIndex);
                        if (audioInfo != null && audioInfo.isCacheable() && !audioInfo.getSource().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.download(audioInfo.getUri(), false, false);
                            } else {
                                final Intent intent2 = new Intent(
                                        "com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI",
                                        audioInfo.getUri());
                                intent2.putExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
                                this.startService(intent2);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Group 13 cancels a download only through a bound cache service.
                case 13: {
                    if (this.playlist != null && this.cacheService != null) {
                        final AudioItem audioInfo = this.playlist.getItem(adjustedIndex);
                        if (audioInfo != null) {
                            this.cacheService.cancelDownload(audioInfo.getUri());
                        }
                    }
                    handled = true;
                    break;
                }
                // Groups 14 and 15 both start playback at the chosen row.
                case 14: {
                    this.playTrackAt(adjustedIndex);
                    handled = true;
                    break;
                }
                case 15: {
                    this.playTrackAt(adjustedIndex);
                    handled = true;
                    break;
                }
                // Groups 16 and 17 pause or stop only when the row is the current track of the
                // list the service plays.
                case 16: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(adjustedIndex)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setAutoResume(false);
                        this.startService(
                                new Intent(this.audioService.getPauseAction(), null, this,
                                        this.audioService.getClass()));
                    }
                    handled = true;
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(adjustedIndex)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setAutoResume(false);
                        this.startService(
                                new Intent(this.audioService.getStopAction(), null, this,
                                        this.audioService.getClass()));
                    }
                    handled = true;
                    break;
                }
                // Group 18 stops playback when the row is the playing list's current track, and
                // resets the row's cache count to 0 when the cache service is bound; rows redraw
                // only after one of these changes.
                case 18: {
                    boolean changed = false;
                    if (this.audioService != null && this.playlist != null) {
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(adjustedIndex)) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.stopPlayback();
                            if (this.cacheService != null) {
                                this.cacheService.putCount(this.playlist.getItemKey(adjustedIndex), 0);
                            }
                            changed = true;
                        } else if (this.cacheService != null) {
                            this.cacheService.putCount(this.playlist.getItemKey(adjustedIndex), 0);
                            changed = true;
                        }
                    }
                    if (changed) {
                        final BaseAdapter adapter2 = (BaseAdapter) this.getListAdapter();
                        if (adapter2 != null) {
                            adapter2.notifyDataSetChanged();
                        }
                    }
                    handled = true;
                    break;
                }
                // Group 19 deletes the track's cached file, directly or by a DELETE intent.
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem audioInfo = this.playlist.getItem(adjustedIndex);
                        if (audioInfo != null) {
                            if (this.cacheService != null) {
                                this.cacheService.deleteItem(audioInfo.getUri());
                            } else {
                                final Intent intent2 = new Intent(
                                        "com.mivorio.dev497520.app454834.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev497520.app454834.extra.FROM_URI",
                                        audioInfo.getUri());
                                this.startService(intent2);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the controls, wires the buttons, applies the theme and restores saved fields, then
     * picks how the playlist arrives. When the manager is idle, an expandable station starts
     * loading its saved JSON and a plain one builds its list from the resource arrays at once.
     * When the manager is busy, the screen waits for its broadcast and shows the spinner during an
     * expansion.
     */
    @Override
    public void onCreate(final Bundle b) {
        super.onCreate(b);
        this.setContentView(R.layout.audio_list);
        final ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep their own id.
            controlsStub.setInflatedId(-1);
            final View controlsInflated = controlsStub.inflate();
            if (controlsInflated == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                final TextView view = (TextView) controlsInflated.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        // parseColor throws IllegalArgumentException on bad input; catching it
                        // keeps the default color.
                        view.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, Radio90490.actionBarStyler.lookup(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        final View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(2134061875);
        }
        boolean resumed = false;
        // Saved state restores the track-info dialog, the status title and the refresh flags.
        if (b != null) {
            this.showingTrackInfo = b.getBoolean("ShowingTrackInfo");
            this.lastErrorUrl = b.getString("LastBad7Html");
            final String str = "got mLastBad7Html: " + this.lastErrorUrl;
            this.pendingTrack = (AudioItem) b.getParcelable("GettingTrackInfo");
            // resumed is true when a track-info lookup was pending or its dialog was showing.
            resumed = (this.pendingTrack != null) ? true : this.showingTrackInfo;
            this.trackInfoTitle = b.getString("TrackInfoTitle");
            this.trackInfoAlbum = b.getString("TrackInfoAlbum");
            this.trackInfoArtist = b.getString("TrackInfoArtist");
            this.trackInfoYear = b.getString("TrackInfoYear");
            this.trackInfoShoutcast = b.getString("TrackInfoShoutcast");
            this.trackInfoDescription = b.getString("TrackInfoDescription");
            this.trackInfoScrollY = b.getInt("TrackInfoScrollY", 0);
            this.statusText = b.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressActive = b.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = b.getBoolean("NeedRefreshAction");
            this.playlistExpandable = b.getBoolean("PlaylistIsExpandable");
        }
        // Only a create without saved state may autoplay; see bindListAdapter.
        this.needsInitialLoad = (b == null);
        if (!Radio90490_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio90490_track_types,
                    R.array.Radio90490_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // A normal start accepts a saved playlist up to 86,400,000 ms (one day) old; with
                // track info showing or pending the max age passed is 0.
                this.load7Data((!this.showingTrackInfo && !resumed) ? 86400000L : 0L);
            } else {
                this.playlist = new PlaylistExpander(this)
                        .setName("Radio90490/radio_playlist_454834_497520_90490")
                        .setResources(this, R.array.Radio90490_track_files,
                                R.array.Radio90490_track_titles, R.array.Radio90490_track_descriptions,
                                R.array.Radio90490_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                this.bindListAdapter(listView);
            }
        } else {
            // A busy manager means no load or build here; the PlaylistManagerReceiver registered
            // in onStart picks up its result.
            if (b == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio90490_track_types,
                        R.array.Radio90490_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio90490_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume.
        this.setVolumeControlStream(3);
        ActivityHelper.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        ViewHelper.setup(this);
        final WindowManager wm = (WindowManager) this.getSystemService("window");
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Builds a per-row menu, with the row position as item id, for rows that map to a valid
     * playlist index. Track info appears only for a readable item; sound entries follow their
     * switches, and the ringtone entry also needs phone service.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int adjustedIndex = this.listOffset + info.position;
        if (this.playlist != null && this.playlist.isValidIndex(adjustedIndex)) {
            final AudioItem audioInfo = this.playlist.getItem(adjustedIndex);
            if (audioInfo != null) {
                final String title = audioInfo.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneAllowed && this.hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track info and 3 is an indeterminate progress dialog
     * while info is fetched; their cancel and OK listeners reset or stop that work.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OnClickResetListener(this))
                        .setOnCancelListener(new OnCancelResetListener(this))
                        .create();
                break;
            }
            case 3: {
                final ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new OnCancelStopTaskListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Inflates the station menu, then the default one. The share item keeps its
     * ShareActionProvider only when enabled. The refresh item stays only when needRefreshAction is
     * set, and a spinner requested earlier is applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareProviderEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressActive) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending track-info lookup, stops blinking and drops the service and album-art
     * references; the binding was already released in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityHelper.onDestroy(this);
        super.onDestroy();
        final AudioService service = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingTrack = null;
        this.blinkTimer.stop();
        this.audioService = null;
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    /**
     * Negative indices are skipped; otherwise a tap plays the track at the adjusted index.
     */
    @Override
    protected void onListItemClick(final ListView list, final View view, final int item, final long id) {
        final int newIndex = this.listOffset + item;
        if (newIndex >= 0) {
            this.playTrackAt(newIndex);
        }
        super.onListItemClick(list, view, item, id);
    }

    /**
     * Refresh saves the scroll position and re-expands. The shuffle items leave handled false, so
     * they also pass on to ActionBarHelper and the superclass; repeat items count as handled only
     * with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(
                            new Intent(this.audioService.getStopAction(), null, this,
                                    this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                this.savePlayerState();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            }
            // In every case this shows the no_current_track toast.
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the scroll position and player state each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityHelper.onPause(this);
        super.onPause();
        this.savePlayerState();
        this.configChanging = false;
    }

    /**
     * Dialog 2 fills each field from the saved track info, hiding its heading, divider and text
     * when the value is empty, and restores the description scroll. Dialog 3 starts the lookup for
     * pendingTrack.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and the dialog view exists.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView titleField = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleField != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleField.setText(this.trackInfoTitle);
                    } else {
                        titleField.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeaderView = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView firstField = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeaderView != null) {
                        artistHeaderView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (firstField != null) {
                        firstField.setText(this.trackInfoArtist);
                        firstField.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeaderView != null) {
                        artistHeaderView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (firstField != null) {
                        firstField.setVisibility(View.GONE);
                    }
                }
                final View albumHeaderView = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView albumField = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeaderView != null) {
                        albumHeaderView.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumField != null) {
                        albumField.setText(this.trackInfoAlbum);
                        albumField.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeaderView != null) {
                        albumHeaderView.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumField != null) {
                        albumField.setVisibility(View.GONE);
                    }
                }
                final View yearHeaderView = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearField = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeaderView != null) {
                        yearHeaderView.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearField != null) {
                        yearField.setText(this.trackInfoYear);
                        yearField.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeaderView != null) {
                        yearHeaderView.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearField != null) {
                        yearField.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeaderView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastField = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeaderView != null) {
                        shoutcastHeaderView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastField != null) {
                        shoutcastField.setText(this.trackInfoShoutcast);
                        shoutcastField.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeaderView != null) {
                        shoutcastHeaderView.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastField != null) {
                        shoutcastField.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeaderView = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView lastField = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeaderView != null) {
                        descriptionHeaderView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (lastField != null) {
                        lastField.setText(this.trackInfoDescription);
                        lastField.setVisibility(View.VISIBLE);
                        final ScrollView view = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (view != null) {
                            // Posting defers the scroll until after this pass, once the new text
                            // is in place.
                            view.post(new ScrollToPositionRunnable(this, view));
                        }
                    }
                } else {
                    if (descriptionHeaderView != null) {
                        descriptionHeaderView.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (lastField != null) {
                        lastField.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams fetch the server status page. Assets are read through an
            // AssetFileDescriptor, and other tracks by file path. Every path keeps the task in
            // infoTask so onDestroy can cancel it.
            final AudioItem item = this.pendingTrack;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    final String url = item.getUri();
                    // A URL that failed before gets an empty StreamInfo instead of another fetch.
                    if (this.isNewHtml(url)) {
                        this.pendingTrack = item;
                        final HtmlTask htmlTask = new HtmlTask(new TrackErrorListener(this, item));
                        this.infoTask = htmlTask;
                        htmlTask.execute(new String[]{url});
                    } else {
                        this.postTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    this.pendingTrack = item;
                    final LookupResultCallback callback = new LookupResultCallback(this, item);
                    if (item.isAsset()) {
                        final MetadataTask metadataTask = new MetadataTask(callback);
                        this.infoTask = metadataTask;
                        try {
                            final String trackPath = item.getUri();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            String fullPath;
                            // Asset paths are relative to the playlist folder when one is set:
                            // folder "radio" and track "a.mp3" give "radio/a.mp3"; an empty folder
                            // means the asset root.
                            if (folder != null && !"".equals(folder)) {
                                fullPath = folder + "/" + trackPath;
                            } else {
                                fullPath = trackPath;
                            }
                            final AssetFileDescriptor afd = this.getAssets().openFd(fullPath);
                            metadataTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            // A missing asset clears the lookup state and posts a reset for this
                            // item.
                            ex.printStackTrace();
                            this.infoTask = null;
                            this.pendingTrack = null;
                            if (this.handler != null) {
                                this.handler.post(new TrackInfoResetTask(this, item));
                            }
                        }
                    } else {
                        final FileInfoTask fileInfoTask = new FileInfoTask(callback);
                        this.infoTask = fileInfoTask;
                        fileInfoTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.handler != null) {
                // Without a track to look up, an error toast is posted instead.
                this.handler.post(new UnableTrackInfoToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable stations, catches up on work the manager finished while the screen was
     * stopped: EXPANDED re-runs expansion and SAVED reloads the saved file up to one day old.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityHelper.onRestart();
            final PlaylistStatus status = Radio90490_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.load7Data(86400000L);
            }
        }
    }

    /**
     * Only the list scroll state is read here; everything else is restored in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle outState) {
        super.onRestoreInstanceState(outState);
        this.listState = outState.getParcelable("listState");
    }

    /**
     * Applies the saved scroll once; clearing listState keeps later resumes from jumping back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending lookup, the dialog texts and scroll, and the flags
     * onCreate reads back under the same keys.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrack);
        }
        outState.putString("LastBad7Html", this.lastErrorUrl);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                final int scroll = view.getScrollY();
                this.trackInfoScrollY = scroll;
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressActive);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService unless a binding exists or is pending, registers the three receivers,
     * then calls updateNowPlaying so the display catches up on broadcasts missed while stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.onStart(this);
        final ActionBar actionBar = this.getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, this.themeIndex);
        this.sourceMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceBound && !this.bindingPending) {
            this.bindingPending = true;
            final Intent intent = new Intent("com.mivorio.dev497520.app454834.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playbackConnection, 1);
        }
        // Receivers are built only when null, so no receiver is registered twice.
        if (this.audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev497520.app454834.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio90490$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio90490$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev497520.app454834.Radio90490.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio90490$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        this.updateNowPlaying();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is saving or expanding,
     * cancels the cache task, unbinds, unregisters the receivers and removes the progress updater.
     * Clearing titleView and seekBar makes the next update look them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio90490_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }
        // A binding that is still pending is released too, since bindService was already called.
        if (this.serviceBound || this.bindingPending) {
            this.unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.bindingPending = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        if (this.timeView != null) {
            this.timeView.removeCallbacks(progressUpdater);
        }
        this.titleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = this.audioService;
    }

    /**
     * Builds share text from the service's current track when there is one, otherwise from the
     * list's current item, and falls back to the station title. A title equal to no_track is not
     * shared; with includeUriInShare the URI follows after a space.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, new Object[]{title});
            }
            final AudioItem info = this.audioService.getCurrentItem();
            if (info != null && info.includeUriInShare()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += info.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            final String station = ActionBarHelper.getTitle(this, this.themeIndex);
            text = this.getString(R.string.listening_to, new Object[]{station});
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * Clears the lookup state and hands the result to the handler's thread.
     */
    void postTrackInfo(final AudioItem track, final StreamInfo info) {
        this.infoTask = null;
        this.pendingTrack = null;
        if (this.handler != null) {
            this.handler.post(new Radio90490StreamInfoRunnable(this, track, info));
        }
    }

    // Fills the track info dialog fields from the item and, for streams, the server status.
    void setTrackInfo(final AudioItem item, final StreamInfo info) {
        // With real status, a song title is added after a blank line, and the status block lists
        // online state, listeners, peak, maximum and bitrate on separate lines. A null or empty
        // StreamInfo keeps just the title and an empty status.
        if (info != null && info != StreamInfo.empty()) {
            final String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            this.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(this.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
                    .append(separator)
                    .append(this.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners())))
                    .append(separator)
                    .append(this.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners())))
                    .append(separator)
                    .append(this.getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate())))
                    .toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound and its file for the URI exists; a null or empty
     * URI gives false.
     */
    boolean isCached(final String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0
                && new File(this.cacheService.getPath(uri)).exists();
    }

    // Hands the given playlist to the service, keeping its current track and state when it is the same list.
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                // When the service already holds this screen's object, no index search is needed.
                if (current != this.playlist) {
                    // A service list that is a different playlist stays in the service untouched.
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int position = current.getCurrentIndex();
                    // If the service's index no longer points at its playing item, that item is
                    // searched in the new list by identity, then by URI; not found gives -1.
                    if (position == -1 || !AudioItem.isSame(current.getItem(position),
                            this.audioService.getCurrentItem())) {
                        final AudioItem currentTrack = this.audioService.getCurrentItem();
                        if (currentTrack != null) {
                            position = newPlaylist.indexOf(currentTrack);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // An index outside the new list leaves its current index as it was.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // The new list takes the service's playback state before it replaces the service's
                // list.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.syncPlaylist();
        }
    }

    /**
     * Ends blinking with the time left visible; nothing happens until the time view has been
     * found.
     */
    void stopBlinkTimer() {
        if (this.blinkTimer != null && this.timeView != null) {
            this.blinkTimer.stop();
            this.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the seek bar if needed and zeroes it and the time text.
     */
    void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setTimeText("0:00");
    }

    void startBlinkTimer() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    static {
        // Runs once when the class loads: sets sLoadOnStart and creates the shared styler onCreate
        // uses.
        Radio90490.sLoadOnStart = true;
        Radio90490.actionBarStyler = new ActionBarHelper2();
    }
}
