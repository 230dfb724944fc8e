/*
 * A bound and started Service whose commands end in startItem, notifyReady, pausePlayback or
 * stopPlayback. startItem tears down the previous player and lookups, builds a fresh AudioPlayer,
 * picks an asset, a cached file or the network URL as its source and prepares it asynchronously.
 * onPrepared then starts playback through notifyReady, which obtains audio focus, shows the
 * notification and begins the once-a-second position loop, and it launches one title or tag
 * lookup. playbackState, player, focusState and autoResume are shared by the commands, the focus
 * callbacks and the MediaPlayer callbacks. A playlist must be set before PLAY, SKIP or REWIND do
 * anything.
 */
package com.mivorio.dev497520.app454834;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist the screens hand over with setPlaylist. The screens bind it with
 * "…audio.action.START" and send every command as an Intent with one of the get…Action() actions
 * (play takes the extra TRACK_INDEX). It reports through broadcasts: STATE_CHANGED (STATE,
 * PLAYER_TYPE), POSITION_CHANGED (SEEK_POSITION, milliseconds), NOW_PLAYING_TEXT_CHANGED
 * (NOW_PLAYING_TEXT), TRACK_CHANGED and ERROR (ERROR_MESSAGE). For a live stream the song title
 * comes from the server's status page (HtmlTask), else from the stream's own metadata; for other
 * items from the file's tags. A track the cache holds plays from its cached file.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnTimedTextListener,
        FocusCallback {
    static final String ACTION_PLAY = "com.mivorio.dev497520.app454834.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.mivorio.dev497520.app454834.audio.action.PAUSE";
    static final String ACTION_STOP = "com.mivorio.dev497520.app454834.audio.action.STOP";
    static final String ACTION_SKIP = "com.mivorio.dev497520.app454834.audio.action.SKIP";
    static final String ACTION_REWIND = "com.mivorio.dev497520.app454834.audio.action.REWIND";
    static final String EXTRA_TRACK_INDEX = "com.mivorio.dev497520.app454834.extra.TRACK_INDEX";
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev497520.app454834.broadcast.STATE_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev497520.app454834.broadcast.POSITION_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev497520.app454834.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev497520.app454834.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev497520.app454834.broadcast.ERROR";

    static final long PAGE_LOAD_DELAY_CONNECTED_MS = 15000;
    static final long PAGE_LOAD_DELAY_DISCONNECTED_MS = 60000;
    static final long RETRY_DELAY_CONNECTED_MS = 15000;
    static final long RETRY_DELAY_DISCONNECTED_MS = 60000;
    static final long FAILURE_RETRY_DELAY_CONNECTED_MS = 30000;
    static final long FAILURE_RETRY_DELAY_DISCONNECTED_MS = 120000;
    static final int MAX_RETRIES_CONNECTED = 3;
    static final int MAX_RETRIES_DISCONNECTED = 3;

    private static final String NOTIFICATION_CHANNEL = "playback";
    private static final float DUCK_VOLUME = 0.1f;

    PlaybackState playbackState = PlaybackState.Stopped;
    AudioPlayer player;
    AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
    AudioFocusHelper focusHelper;
    AudioItem currentItem;
    /** The live stream being played, whose own metadata is asked when the status page has no title. */
    AudioItem fallback;
    String lastBadHtml;
    int retryCount;
    AudioCacheService cacheService;
    boolean cacheServiceBound;

    private Playlist playlist;
    private String nowPlayingText = "";
    private boolean autoResume;
    private boolean streaming;
    private Handler handler;
    private ProgressTask progressTask;
    private ServiceBinding cacheConnection;
    private boolean cacheBindRequested;
    private HtmlTask htmlTask;
    private StreamTitleTask titleTask;
    private CancellableTask tagTask;
    private LoadPageTask pendingPageLoad;
    private ClearPageTask pendingRetry;

    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new Handler();
        this.progressTask = new ProgressTask(this);
        this.focusHelper = new AudioFocusHelper(getApplicationContext(), this);
        this.cacheConnection = new ServiceBinding(this);
        // The cache service is bound at creation so startItem can check for cached files. The
        // bindService result is kept so that onDestroy unbinds only a binding that was actually
        // made.
        this.cacheBindRequested = bindService(new Intent(this, AudioCacheService.class), this.cacheConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // stopPlayback releases the player, the lookups and the notification before the cache
        // binding goes.
        stopPlayback();
        if (this.cacheBindRequested) {
            unbindService(this.cacheConnection);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder around this service; the screens reach the service
        // through its getService.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and any unknown action do nothing. START_NOT_STICKY means the system does
        // not recreate the service after killing it until a new start arrives.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                playFromIntent(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                pausePlayback(true);
            } else if (ACTION_STOP.equals(action)) {
                stopPlayback();
            } else if (ACTION_SKIP.equals(action)) {
                skipTrack();
            } else if (ACTION_REWIND.equals(action)) {
                rewind();
            }
        }
        return START_NOT_STICKY;
    }

    public String getPlayAction() { return ACTION_PLAY; }

    public String getPauseAction() { return ACTION_PAUSE; }

    public String getStopAction() { return ACTION_STOP; }

    public String getNextAction() { return ACTION_SKIP; }

    public String getPreviousAction() { return ACTION_REWIND; }

    /** The value sent as PLAYER_TYPE with every state change. */
    int getPlayerType() { return 3; }

    /** Tells this player's notification apart from other players'. */
    int getPlayerVariant() { return 1; }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Applies the queue just handed over: a player left on an item the queue lacks (another
     * station's) is stopped and leaves the status bar.
     */
    public void syncPlaylist() {
        // Example: the service is playing station A's item when station B's playlist is set and
        // synced. indexOf then returns below zero, so playback stops. A Stopped service is left
        // alone whatever the playlist.
        if (this.playbackState != PlaybackState.Stopped
                && (this.playlist == null || this.playlist.indexOf(this.currentItem) < 0)) {
            stopPlayback();
        }
    }

    /** Whether playback paused by a focus loss starts again when focus comes back. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setRepeatMode(RepeatMode mode) {
        // Without a playlist the mode is dropped, not stored for later.
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        // Callers see SEQUENTIAL until a playlist is set.
        return this.playlist != null ? this.playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public PlaybackState getState() {
        return this.playbackState;
    }

    public boolean isPlaying() {
        return this.playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return this.playbackState == PlaybackState.Paused;
    }

    /** Playing from the network rather than from an asset or the cache. */
    public boolean isStreaming() {
        return this.streaming;
    }

    public boolean hasCurrentTrack() {
        return this.playbackState != PlaybackState.Stopped;
    }

    /** A screen always starts its first track when this is set; nothing sets it. */
    public boolean shouldAlwaysAutoPlay() {
        return false;
    }

    /** A screen opened while nothing plays starts its first track. */
    public boolean shouldAutoPlay() {
        return this.playbackState == PlaybackState.Stopped;
    }

    public AudioItem getCurrentItem() {
        return this.currentItem;
    }

    public String getNowPlayingText() {
        return this.nowPlayingText;
    }

    String getCurrentTitle() {
        return this.currentItem != null ? this.currentItem.getTitle() : "";
    }

    /** Position in the track in milliseconds, -1 when no track is loaded. */
    public int getPosition() {
        // Preparing and Stopped both give -1: the player is not prepared yet or has already been
        // released.
        if (this.player != null && (this.playbackState == PlaybackState.Playing || this.playbackState == PlaybackState.Paused)) {
            return this.player.getCurrentPosition();
        }
        return -1;
    }

    void setPlaybackState(PlaybackState state) {
        this.playbackState = state;
        // Receivers get the state as its enum name string, together with the fixed player type.
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra("com.mivorio.dev497520.app454834.extra.STATE", state.name());
        intent.putExtra("com.mivorio.dev497520.app454834.extra.PLAYER_TYPE", getPlayerType());
        sendBroadcast(intent);
    }

    void setTrackTitle(String text) {
        this.nowPlayingText = text;
        Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra("com.mivorio.dev497520.app454834.extra.NOW_PLAYING_TEXT", text);
        sendBroadcast(intent);
    }

    /** The current item changed (a new song title): its title is shown again. */
    void broadcastItemChanged() {
        // A live stream's reported song title wins over the item's own title. A null or empty one
        // falls back to getCurrentTitle.
        String streamTitle = this.currentItem != null ? this.currentItem.getStreamTitle() : null;
        setTrackTitle(streamTitle != null && streamTitle.length() > 0 ? streamTitle : getCurrentTitle());
    }

    private void broadcastError(String message) {
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra("com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    /**
     * PLAY: the track TRACK_INDEX names (the playlist's current one without it). The paused
     * current track goes on where it stopped.
     */
    void playFromIntent(Intent intent) {
        if (this.playlist == null) {
            return;
        }
        // Without the extra, the playlist's current index is used. An invalid one, such as the
        // negative index left after the playlist ran past its end, becomes 0, the first track.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, this.playlist.getCurrentIndex());
        if (!this.playlist.isValidIndex(index)) {
            index = 0;
        }
        // The track resumes instead of restarting only if the paused player holds this very index
        // and the item matches by url and title. Otherwise it is reloaded from the start.
        if (this.playbackState == PlaybackState.Paused && this.player != null && this.playlist.isCurrentIndex(index)
                && this.playlist.getItem(index).matches(this.currentItem)) {
            setPlaybackState(PlaybackState.Playing);
            notifyReady();
            return;
        }
        this.playlist.setCurrentIndex(index);
        startItem(this.playlist.getCurrentItem());
    }

    /** Plays the URL in the intent's data, outside the playlist. */
    void playUrl(Intent intent) {
        String url = intent.getDataString();
        if (url != null) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.url = url;
            // The URL also serves as the title. The item is not added to the playlist, so at its
            // end onCompletion moves on within the playlist.
            builder.title = url;
            builder.sourceType = SourceType.URI;
            startItem(builder.build());
        }
    }

    void pauseIfPlaying() {
        if (this.playbackState == PlaybackState.Playing) {
            pausePlayback(true);
        }
    }

    void playIfPaused(Intent intent) {
        if (this.playbackState == PlaybackState.Paused) {
            playFromIntent(intent);
        }
    }

    void skipTrack() {
        if (this.playlist != null) {
            // MANUAL, so a single-track repeat does not replay the same track when the user skips.
            this.playlist.next(AdvanceMode.MANUAL);
            startItem(this.playlist.getCurrentItem());
        }
    }

    void rewind() {
        if (this.playlist != null) {
            // previous only moves the index; startItem then loads the chosen track afresh from its
            // beginning.
            this.playlist.previous();
            startItem(this.playlist.getCurrentItem());
        }
    }

    /** byUser: paused on request, so a focus gain does not resume it. */
    void pausePlayback(boolean byUser) {
        if (this.playbackState == PlaybackState.Playing && this.player != null) {
            this.player.pause();
            this.handler.removeCallbacks(this.progressTask);
            // A focus-loss pause (byUser false) sets autoResume, which onFocusGained reads to
            // restart playback. A user pause clears it.
            this.autoResume = !byUser;
            setPlaybackState(PlaybackState.Paused);
            // The notification is rebuilt as not ongoing, because setOngoing holds only while
            // Playing. The user can then dismiss it while playback is paused.
            updateNotification(buildNotification());
            onPauseHook();
        }
    }

    /** Releases the player and the lookups; the current item is kept. */
    void stopPlayback() {
        stopTrackLookup();
        cancelTagTask();
        this.handler.removeCallbacks(this.progressTask);
        releasePlayer();
        // Focus is marked as given up only when abandonFocus reports success; otherwise focusState
        // stays Focused.
        if (this.focusState == AudioFocusState.Focused && this.focusHelper.abandonFocus()) {
            this.focusState = AudioFocusState.NoFocusNoDuck;
        }
        this.autoResume = false;
        this.streaming = false;
        setPlaybackState(PlaybackState.Stopped);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getPlayerVariant());
        onStopHook();
    }

    private void startItem(AudioItem item) {
        // Everything from the previous item is torn down first: lookups are cancelled, the pending
        // progress tick is removed and the player is released before the new item starts.
        stopTrackLookup();
        cancelTagTask();
        this.handler.removeCallbacks(this.progressTask);
        releasePlayer();
        // A null item ends in a full stop with STATE_CHANGED, not in an error broadcast.
        if (item == null) {
            stopPlayback();
            return;
        }
        onResetState();
        this.currentItem = item;
        boolean live = item.getSource().isLiveStream();
        // fallback is set only for live streams. onPrepared uses it to choose a title lookup over
        // reading tags.
        this.fallback = live ? item : null;
        this.retryCount = 0;
        this.nowPlayingText = item.getTitle();
        // Receivers see TRACK_CHANGED first, then Preparing, then the new title.
        sendBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
        setPlaybackState(PlaybackState.Preparing);
        setTrackTitle(item.getTitle());
        try {
            this.player = new AudioPlayer(this, live);
            // Source order: an asset from the APK first; otherwise the cached file, if the cache
            // service is bound and reports the URL ready; otherwise the network URL. streaming
            // records which one was chosen, and onPrepared reads it to pick where the tags come
            // from.
            if (item.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(getAssetPath(item));
                this.player.setDataSource(fd);
                // The descriptor can be closed once setDataSource returns; the player keeps its
                // own reference to the file.
                fd.close();
                this.streaming = false;
            } else if (this.cacheService != null && item.isCacheable() && this.cacheService.isReady(item.getUri())) {
                this.player.setDataSource(this.cacheService.getPath(item.getUri()));
                this.streaming = false;
            } else {
                this.player.setDataSource(item.getUri());
                this.streaming = true;
            }
            // From here on, failures arrive through onError, not as exceptions.
            this.player.prepareAsync();
        } catch (IOException e) {
            // A missing asset (openFd throws FileNotFoundException) or a player in the wrong state
            // both end in failPlayback.
            failPlayback();
        } catch (RuntimeException e) {
            failPlayback();
        }
    }

    private String getAssetPath(AudioItem item) {
        String folder = this.playlist != null ? this.playlist.getFolder() : null;
        // Example: folder "music" and uri "a.mp3" give "music/a.mp3". A null or empty folder gives
        // the bare uri.
        return folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
    }

    private void failPlayback() {
        String title = getCurrentTitle();
        // stopPlayback keeps currentItem, so the message names the failed track. Receivers get
        // STATE_CHANGED with Stopped before the ERROR broadcast.
        stopPlayback();
        String message = getString(R.string.unable_to_play, title);
        onPlayerMessage(message);
        broadcastError(message);
    }

    private void releasePlayer() {
        if (this.player != null) {
            this.player.stop();
            this.player = null;
            // The hook runs only when a player actually existed.
            onReleaseResources();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mplayer) {
        // Playing is set before notifyReady, which turns it into Paused when focus is refused.
        setPlaybackState(PlaybackState.Playing);
        broadcastItemChanged();
        notifyReady();
        AudioItem item = this.currentItem;
        if (this.fallback != null) {
            // For a live stream the status page is tried, unless this URL is recorded as
            // lastBadHtml. In that case the stream's own metadata is asked directly.
            if (shouldLoadPage(this, item.getUri())) {
                loadPage(item.getUri());
            } else {
                clearPage(item.getUri());
            }
        } else if (item.isAsset()) {
            try {
                MetadataTask task = new MetadataTask(new SelectionListener(this));
                this.tagTask = task;
                // A fresh descriptor is opened for the tag reader. If that fails, no tags are read
                // and the item's title stays.
                task.execute(getAssets().openFd(getAssetPath(item)));
            } catch (IOException e) {
                this.tagTask = null;
            }
        } else {
            FileInfoTask task = new FileInfoTask(new SelectionListener(this));
            this.tagTask = task;
            // Tags come from the network URL while streaming, and from the cached file's path
            // otherwise.
            task.execute(this.streaming ? item.getUri() : this.cacheService.getPath(item.getUri()));
        }
    }

    /** Starts the prepared (or paused) player once focus allows, with notification and progress. */
    void notifyReady() {
        updateFocus();
        if (this.player == null) {
            return;
        }
        // The state is still NoFocusNoDuck only when the request was refused and no duckable loss
        // is in force. The player then waits, paused, with autoResume set.
        if (this.focusState == AudioFocusState.NoFocusNoDuck) {
            // Waits for onFocusGained.
            this.autoResume = true;
            setPlaybackState(PlaybackState.Paused);
            return;
        }
        // Under a duckable loss it starts at 0.1 volume; onFocusGained raises it to full.
        this.player.setVolume(this.focusState == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f);
        this.player.start();
        updateNotification(buildNotification());
        // Any pending tick is removed before updateProgress posts a new one, so only one progress
        // loop runs.
        this.handler.removeCallbacks(this.progressTask);
        updateProgress();
    }

    void updateFocus() {
        // Focus is requested only when it is not already held. A refused request leaves focusState
        // unchanged.
        if (this.focusState != AudioFocusState.Focused && this.focusHelper != null
                && this.focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            this.focusState = AudioFocusState.Focused;
        }
    }

    @Override
    public void onFocusGained() {
        this.focusState = AudioFocusState.Focused;
        if (this.player == null) {
            return;
        }
        // Playing after a duck goes back to full volume. Paused resumes only when autoResume is
        // set, that is after a focus loss or a start that waited for focus; a user pause stays
        // paused.
        if (this.playbackState == PlaybackState.Playing) {
            this.player.setVolume(1.0f);
        } else if (this.playbackState == PlaybackState.Paused && this.autoResume) {
            this.autoResume = false;
            setPlaybackState(PlaybackState.Playing);
            notifyReady();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        // A loss that allows ducking lowers the volume. Any other loss pauses with byUser false,
        // so playback resumes on regain.
        this.focusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (this.playbackState == PlaybackState.Playing && this.player != null) {
            if (canDuck) {
                this.player.setVolume(DUCK_VOLUME);
            } else {
                pausePlayback(false);
            }
        }
    }

    /** At a track's end the playlist's repeat and shuffle modes choose the next; past the end it stops. */
    @Override
    public void onCompletion(MediaPlayer mplayer) {
        if (this.playlist == null) {
            stopPlayback();
            return;
        }
        // AUTOMATIC lets a single-track repeat replay the same track. A negative index afterwards
        // means the playlist has ended.
        this.playlist.next(AdvanceMode.AUTOMATIC);
        if (this.playlist.getCurrentIndex() < 0) {
            stopPlayback();
        } else {
            startItem(this.playlist.getCurrentItem());
        }
    }

    @Override
    public boolean onError(MediaPlayer mplayer, int what, int extra) {
        failPlayback();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onTimedText(MediaPlayer mplayer, TimedText text) {
        if (text != null) {
            // Timed text goes only to the hook, with the player's position in milliseconds as the
            // offset.
            onPlayerTimedMessage(text.getText(), mplayer.getCurrentPosition());
        }
    }

    /** Broadcasts the position, every second while playing. */
    void updateProgress() {
        Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
        // Example: 65 s into a track sends 65000. A paused track sends its frozen position once,
        // and a stopped one sends -1.
        intent.putExtra("com.mivorio.dev497520.app454834.extra.SEEK_POSITION", getPosition());
        sendBroadcast(intent);
        // Rescheduling only while Playing lets the loop end by itself once the state changes.
        if (this.playbackState == PlaybackState.Playing) {
            this.handler.postDelayed(this.progressTask, 1000);
        }
    }

    Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists does not duplicate it, so this may run on
            // every build.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(this.nowPlayingText)
                .setOngoing(this.playbackState == PlaybackState.Playing);
        // Tapping it opens the screen whose playlist plays.
        if (this.playlist != null && this.playlist.getOwner() != null) {
            Intent open = new Intent().setClassName(this, this.playlist.getOwner());
            // FLAG_IMMUTABLE is added from API 23, where it exists; newer platforms require a
            // mutability flag on a PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
        }
        return builder.build();
    }

    void updateNotification(Notification notification) {
        // A Stopped service never posts a notification; stopPlayback cancels it by the same id
        // instead.
        if (this.playbackState != PlaybackState.Stopped) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(getPlayerVariant(), notification);
        }
    }

    /** Reads the stream server's status page for url. */
    void loadPage(String url) {
        // Each call replaces htmlTask, and stopTrackLookup cancels whichever task is current.
        this.htmlTask = new HtmlTask(new PlayerListener(this));
        this.htmlTask.execute(url);
    }

    /** Asks the stream at url for its own title (the fallback lookup). */
    void clearPage(String url) {
        this.titleTask = new StreamTitleTask(new StreamFailureListener(this));
        this.titleTask.execute(url);
    }

    void scheduleLoadPage(String url, long delayMs) {
        // Only one page reload can be pending: a new schedule replaces the old one.
        if (this.pendingPageLoad != null) {
            this.handler.removeCallbacks(this.pendingPageLoad);
        }
        this.pendingPageLoad = new LoadPageTask(this, url);
        this.handler.postDelayed(this.pendingPageLoad, delayMs);
    }

    void scheduleClearPage(String url, long delayMs) {
        // The retry is kept in pendingRetry so that cancelScheduledRetry and stopTrackLookup can
        // remove it.
        this.pendingRetry = new ClearPageTask(this, url);
        this.handler.postDelayed(this.pendingRetry, delayMs);
    }

    void cancelScheduledRetry() {
        if (this.pendingRetry != null) {
            this.handler.removeCallbacks(this.pendingRetry);
            this.pendingRetry = null;
        }
    }

    /** Stops the title lookups, running and scheduled. */
    void stopTrackLookup() {
        if (this.htmlTask != null) {
            // cancel(true) may interrupt a running fetch. The field is nulled so later stops skip
            // it.
            this.htmlTask.cancel(true);
            this.htmlTask = null;
        }
        if (this.titleTask != null) {
            this.titleTask.cancel(true);
            this.titleTask = null;
        }
        if (this.pendingPageLoad != null) {
            this.handler.removeCallbacks(this.pendingPageLoad);
            this.pendingPageLoad = null;
        }
        cancelScheduledRetry();
    }

    private void cancelTagTask() {
        if (this.tagTask != null) {
            this.tagTask.cancel(true);
            this.tagTask = null;
        }
    }

    static boolean shouldLoadPage(AudioService service, String url) {
        // A null URL never loads. The URL recorded as lastBadHtml is skipped, so onPrepared falls
        // back to the stream's own metadata.
        return url != null && !url.equals(service.lastBadHtml);
    }

    /**
     * These static entry points clear the service's task fields and counters when a lookup ends.
     */
    static void onTrackInfoResolved(AudioService service) {
        service.htmlTask = null;
    }

    static void onStreamTitleFound(AudioService service) {
        // Resets retryCount to 0, as startItem does for each new item.
        service.retryCount = 0;
    }

    static void onStreamInfoRequestDone(AudioService service) {
        service.titleTask = null;
    }

    static void onMetadataRequestDone(AudioService service) {
        service.tagTask = null;
    }

    /**
     * Each hook is empty here and can be overridden. stopPlayback, pausePlayback, releasePlayer,
     * startItem, failPlayback and onTimedText call them.
     */
    protected void onStopHook() {
    }

    protected void onPauseHook() {
    }

    protected void onReleaseResources() {
    }

    protected void onResetState() {
    }

    protected void onPlayerMessage(String message) {
    }

    protected void onPlayerTimedMessage(String message, long offset) {
    }
}
