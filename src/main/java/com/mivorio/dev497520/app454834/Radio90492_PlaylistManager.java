package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs one action at a time on the IntentService worker thread. Only ACTION_CANCEL is acted on
 * earlier, in onStartCommand() on the main thread. The status is mirrored into shared preferences
 * so other components can poll it through the static helpers.
 */
public class Radio90492_PlaylistManager extends IntentService {
    public static final String PREF_FILE = "com.mivorio.dev497520.app454834.Radio90492.PlaylistManager";
    public static final String PREF_PLAYLIST_STATUS = "STATUS";

    // Actions which can be passed to service with an intent. The intent is passed to IntentService by calling
    // Context.startService().
    public static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.action.SAVE";

    // Cancels the current operation. Handled in onStartCommand() before the intent gets queued.
    public static final String ACTION_CANCEL = "com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.action.CANCEL";

    // Broadcasted when the playlist has been loaded.
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_LOADED";

    // Broadcasted when the playlist was attempted but not loaded.
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    // Broadcasted when the playlist has been expanded.
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    // Broadcasted when the playlist has been saved.
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // Broadcasted when there was a problem with a playlist operation.
    public static final String BROADCAST_ERROR = "com.mivorio.dev497520.app454834.Radio90492.PlaylistManager.broadcast.ERROR";

    // The extra key containing the current status of the manager sent in the BROADCAST_* intent. The value can be converted back into a PlaylistStatus value (as a string.)
    public static final String PLAYLIST_MANAGER_STATUS = "com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS";

    // The extra key containing the filename for the file being loaded from or saved to.
    public static final String FILENAME = "com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME";

    // The extra key containing the max age of the playlist file being loaded in milliseconds.
    public static final String MAX_AGE_MILLISECS = "com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // The extra keys containing the resource IDs for expanding as data for a playlist.
    public static final String RES_FILES = "com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID";
    public static final String RES_TITLES = "com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID";
    public static final String RES_DESCRIPTIONS = "com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String RES_TRACK_TYPES = "com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // The extra key containing the playlist ID of the playlist that was expanded.
    public static final String PLAYLIST_ID = "com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID";

    // The extra key containing whether to save a playlist after expanding it.
    public static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // The current playlist.
    private static Playlist currentPlaylist = null;

    // The current status of the playlist manager.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // The current playlist store which will either be loading or saving.
    private volatile PlaylistStore playlistStore;

    // The current playlist expander.
    private volatile PlaylistExpander playlistExpander;

    // Flag for whether operation has been cancelled.
    private volatile boolean cancelled;

    /**
     * Returns the parsed playlist only when the file loaded and is not stale. Otherwise it returns
     * null and leaves the reason in status: STALE, NOT_FOUND or ERROR_LOADING. If the store
     * reports failure without throwing, status is ERROR_LOADING; on cancellation it is left as it was.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {

        Playlist playlist = null;

        // Load the playlist file.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before the read, so the age is measured from the time of the request
                // rather than from the end of loading.
                final long start = System.currentTimeMillis();

                playlistStore.load(this, filename);
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    // Cancelled or failed, nothing to parse.
                    if (playlistStore.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Example: with the default max age of 86400000 ms, a file stamped 25 hours
                    // earlier has an age of 90000000 ms and counts as stale.
                    final long age = start - playlistStore.timestamp;
                    // A maxAge of zero or less turns the age check off. A negative age means the
                    // stored timestamp is later than the start time, and that is treated as stale
                    // too.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // Stale.
                        setStatus(PlaylistStatus.STALE);
                    } else {

                        // Parse the loaded file and return the playlist.
                        playlist = playlistStore.readPlaylist(this);

                        // Done.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because it is a subclass of it, so a missing file gets
                // its own status instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Static, so the playlist outlives this service instance and other classes in the same process
     * can read it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the value written by setStatus(), so it reflects the last operation even after the
     * service has stopped. The stored string must be a PlaylistStatus constant name, because
     * valueOf() throws for anything else.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN; // default if there were problems trying to retrieve it

        final SharedPreferences storedPlaylistManagerPreferences = contextWrapper
                .getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (storedPlaylistManagerPreferences != null) {
            if (storedPlaylistManagerPreferences.contains(PREF_PLAYLIST_STATUS)) {
                status = PlaylistStatus
                        .valueOf(storedPlaylistManagerPreferences.getString(PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Radio90492_PlaylistManager() {
        super("Radio90492_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish. Only loads and expansions are cancelled when the
        // service is destroyed.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            // Stop a load that is still in progress.
            playlistStore.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            // Stop an expansion that is still in progress.
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Check for a non-null intent.
        if (intent != null) {

            // Retrieve the action from the intent.
            final String action = intent.getAction();

            // Load playlist action.
            if (ACTION_LOAD_PLAYLIST.equals(action)) {

                // Set before the filename is checked, so every load request shows LOADING to
                // callers polling the status.
                setStatus(PlaylistStatus.LOADING);

                // Retrieve the filename and max age (one day by default) from the action's extras.
                final String filename = intent.getStringExtra(FILENAME);
                final long maxFileAge = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);

                // Check for a valid filename.
                if (filename != null && !"".equals(filename)) {

                    // See if the playlist needs to be loaded.
                    final Playlist playlist = loadPlaylist(filename, maxFileAge);
                    // The expander check also picks up a cancellation left over from an earlier
                    // expand in this service instance.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        // If the load was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // The playlist becomes current before this broadcast is sent, so
                            // receivers already see it through getCurrentPlaylist(). The status
                            // stays FRESH, as set inside loadPlaylist().
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Store the loaded playlist as the current one.
                            setCurrentPlaylist(playlist);

                            broadcastIntent.putExtra(FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason the load failed: STALE, NOT_FOUND or ERROR_LOADING.
                        // A failure reported by the store without throwing also gives ERROR_LOADING.
                        broadcastIntent.putExtra(PLAYLIST_MANAGER_STATUS, status.name());
                        broadcastIntent.putExtra(FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            // Expand playlist action.
            else if (ACTION_EXPAND_PLAYLIST.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local, so a setCurrentPlaylist() call during expansion cannot
                // swap the playlist being expanded.
                final Playlist expandingPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;

                // Check for a valid current playlist.
                if (expandingPlaylist != null) {

                    // Captured before expansion, so error broadcasts name the playlist that was
                    // being expanded.
                    final String expandingPlaylistID = expandingPlaylist.getId();

                    // Retrieve the resource IDs for the expander.
                    final int filesResID = intent.getIntExtra(RES_FILES, 0);
                    // All four IDs must be supplied. 0 is never a valid resource ID, and
                    // getStringArray() throws Resources.NotFoundException for it.
                    final int titlesResID = intent.getIntExtra(RES_TITLES, 0);
                    final int descriptionsResID = intent.getIntExtra(RES_DESCRIPTIONS, 0);
                    final int trackTypesResID = intent.getIntExtra(RES_TRACK_TYPES, 0);

                    // Retrieve the filename and the save after expanding flag from the action's extras.
                    final String filename = intent.getStringExtra(FILENAME);
                    // Saving also needs a filename. savePlaylist() turns a null or empty filename
                    // into ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

                    // See if the playlist needs to be expanded.
                    if (cancelled) {
                        // If the expander was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // The cancelled flag is set only by ACTION_CANCEL and is not cleared
                        // within this service instance.
                        broadcastError(null, expandingPlaylist.getId());
                        return;
                    } else if (expandingPlaylist != null) {

                        final Resources res = getResources();
                        if (res != null) {
                            playlistExpander = new PlaylistExpander(expandingPlaylist.getId(), expandingPlaylist.getName());
                            if (playlistExpander != null) {
                                final String[] files = res.getStringArray(filesResID);
                                final String[] titles = res.getStringArray(titlesResID);
                                final String[] descriptions = res.getStringArray(descriptionsResID);
                                final String[] trackTypes = res.getStringArray(trackTypesResID);
                                expandedPlaylist = playlistExpander
                                        .setDescription(expandingPlaylist.getDescription())
                                        .setImageUrl(expandingPlaylist.getImageUrl())
                                        .setTracks(expandingPlaylist.getTracks())
                                        .setSource(expandingPlaylist.getSource())
                                        // Expand the station file/title/description/track type lists into station data.
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked before the result, so a cancellation during build() is reported
                    // even if a playlist came back.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // If the expander was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandingPlaylistID);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Save the current playlist.
                            setCurrentPlaylist(expandedPlaylist);

                            // By now the expanded playlist is current, so receivers can read it
                            // through getCurrentPlaylist().
                            broadcastIntent.putExtra(PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Runs after the EXPANDED broadcast. Receivers get PLAYLIST_EXPANDED
                        // first, then PLAYLIST_SAVED or ERROR. The status moves from EXPANDED to
                        // SAVING, then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandingPlaylistID);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            // Save playlist action.
            else if (ACTION_SAVE_PLAYLIST.equals(action)) {

                // With no current playlist or no filename, savePlaylist() turns this into
                // ERROR_SAVING and an error broadcast.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME));
            }
            // Cancel action.
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for the worker. This
     * lets a cancel reach the operation currently running in onHandleIntent(), which is why the
     * fields it touches are volatile.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping leads to onDestroy(), which repeats the in-progress checks on the store
                // and the expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Filename and playlist ID extras are added only when non-null, so receivers must allow either
     * to be absent. The status extra is always present.
     */
    private void broadcastError(final String filename, final String playlistID) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(PLAYLIST_MANAGER_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(PLAYLIST_ID, playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sets the current status of the class.
     *
     * @param status The status of the class' current operation.
     */
    private void setStatus(final PlaylistStatus status) {
        // Store the status in memory.
        this.status = status;
        // Store the status in the shared preferences.
        final SharedPreferences storedPlaylistManagerPreferences = getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        // commit() writes before returning, so the stored status is in place before any broadcast
        // that follows this call.
        if (storedPlaylistManagerPreferences != null) {
            final SharedPreferences.Editor storedPlaylistEditor = storedPlaylistManagerPreferences.edit();
            if (storedPlaylistEditor != null) {
                storedPlaylistEditor.putString(PREF_PLAYLIST_STATUS, status.name());
                storedPlaylistEditor.commit();
            }
        }
    }

    /**
     * Save the playlist to a file and broadcast when done.
     *
     * @param playlist The playlist to save.
     * @param filename The name of the file to save the playlist.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {

        // SAVING is set here as well, so a save started after expanding also shows SAVING and is
        // not cancelled by onDestroy().
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replaces any store left from a load. onDestroy() tells the two apart only by the
            // status.
            playlistStore = new PlaylistStore(playlist);

            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra(FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    // Returns so that a successful save skips the error path below.
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Nothing to save or saving failed.
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The filename may be null here, in which case broadcastError() leaves that extra out.
        broadcastError(filename, null);
    }

}
