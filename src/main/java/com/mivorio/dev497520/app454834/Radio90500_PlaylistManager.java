/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * announces each outcome with a broadcast in the default category. Every step stores a
 * PlaylistStatus in the status field and in private SharedPreferences, so static queries such as
 * readStatus work from any Context. Successful loads and expansions publish their playlist in the
 * static currentPlaylist, which expand and save requests then read, so those depend on a prior
 * load or setCurrentPlaylist. A cancel intent is acted on in onStartCommand on the main thread,
 * which sets a flag and cancels the active store or expander while the worker keeps running.
 */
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
 * State is shared across two threads, onStartCommand and onDestroy on the main thread and
 * onHandleIntent on the worker, through the volatile instance fields; currentPlaylist is static
 * and survives the service.
 */
public class Radio90500_PlaylistManager
        extends IntentService {

    /**
     * Returns the last playlist published by a load, an expand or setCurrentPlaylist; null until
     * then.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the playlist the next expand or save request works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Answers from the persisted status, so it holds with no running instance; the stored
     * EXPANDING stays until a later request overwrites it.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Gives UNKNOWN when the key is absent; otherwise it maps the stored name back to its
     * constant, which matches because updateStatus writes only newStatus.name().
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(SHARED_PREF_PLAYLIST_STATUS)) {
                String statusStr = sharedPreferences.getString(SHARED_PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusStr);
            }
        }
        return status;
    }

    /**
     * The string passed to super names the IntentService worker thread.
     */
    public Radio90500_PlaylistManager() {
        super("Radio90500_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A store that is still pending or running is marked cancelled unless status is SAVING, so
        // a save under way is left to finish.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        // Any unfinished expander is cancelled regardless of status.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread before the intent is queued, so a cancel reaches the running
        // request right away instead of waiting in line behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Never cleared, so later load or expand requests handled by this instance are
                // reported as cancelled.
                cancelRequested = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf() without a start id stops the service, after which onDestroy runs.
                stopSelf();
            }
        }

        // All intents, cancel included, go on to super and are queued for onHandleIntent, where
        // ACTION_CANCEL has no effect.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Stored before the filename is validated, so isLoadingOrExpanding is true
                // throughout the request.
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86,400,000 ms is 24 hours; passing zero or a negative value disables the age
                // check in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel overrides any result: even a returned playlist is discarded and
                    // CANCELLED_LOADING is broadcast; the expander test also covers a cancel left
                    // from an earlier expand in this instance.
                    if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Published ahead of the broadcast so receivers that call
                            // getCurrentPlaylist get the new playlist; status remains FRESH from
                            // loadPlaylist.
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached with STALE, NOT_FOUND or ERROR_LOADING set by loadPlaylist,
                        // which EXTRA_STATUS passes on so receivers can tell the cases apart.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Null or empty filename: the request fails before any store exists.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // Captured up front because playlist may be replaced or nulled below, and
                    // error broadcasts still need the id.
                    String playlistId = playlist.getId();
                    // Each of the four ids must name a string-array resource; getStringArray
                    // throws Resources.NotFoundException for an unknown id, including the default
                    // 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // True also when the filename extra is missing, since "".equals(null) is
                    // false; savePlaylist then reports ERROR_SAVING.
                    boolean shouldPersist = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // An early cancel is broadcast right here with the id, and the
                    // CANCELLED_EXPANDING status makes the later check skip a second report.
                    if (cancelRequested) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so a cancel or onDestroy on the main thread can
                            // cancel it while build is running.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (playlistExpander != null) {
                                String[] arrFiles = resources.getStringArray(filesResId);
                                String[] arrTitles = resources.getStringArray(titlesResId);
                                String[] arrDescriptions = resources.getStringArray(descriptionsResId);
                                String[] arrTrackTypes = resources.getStringArray(trackTypeResId);
                                // The expander starts from the current tracks, description, image
                                // URL and source, takes the four resource arrays through
                                // addTracks, and build yields the playlist that replaces the local
                                // one.
                                playlist = playlistExpander.setTracks(playlist.getTracks()).setDescription(playlist.getDescription()).setImageUrl(playlist.getImageUrl())
                                        .setSource(playlist.getSource())
                                        .addTracks(arrFiles, arrTitles, arrDescriptions, arrTrackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported above
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is stored and broadcast before any save, so a later save
                        // failure does not hide a successful expansion.
                        updateStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Published before the broadcast so receivers read the expanded
                            // playlist.
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // The save moves status through SAVING to SAVED or ERROR_SAVING, each with
                        // its own broadcast.
                        if (shouldPersist) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand; the error broadcast has
                    // no filename or id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Stored before validation; savePlaylist repeats it, or switches to ERROR_SAVING
                // for a null playlist or a null or empty filename.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Yields a playlist only when the store loads without cancel or failure and its timestamp is
     * within the age limit; otherwise null, with status left at ERROR_LOADING, STALE or NOT_FOUND
     * for the caller to report.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Held in the field so cancel handling on the main thread can mark this load cancelled.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Age counts from this moment: with the default limit, a timestamp of 5,000 and a
                // read time of 86,406,000 give 86,401,000 ms, over 86,400,000, so the result is
                // STALE.
                long readTimeMillisecs = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    // cancelled or failed; a cancel is reported as CANCELLED_LOADING by the caller
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    long ageMillisecs = readTimeMillisecs - playlistStore.timestamp;
                    // A negative age, meaning the stored timestamp is later than the read time, is
                    // treated as stale too.
                    if (maxAgeMillisecs > 0
                            && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        // Only data that passed the age check is read into a playlist.
                        playlist = playlistStore.readPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename; otherwise ERROR_SAVING is stored and an
     * error broadcast carries whatever filename was given.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);
            // Replaces the field's previous store; onDestroy leaves this one alone while status is
            // SAVING.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    // Committed before broadcasting so a receiver calling readStatus already sees
                    // SAVED.
                    updateStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is assigned first because broadcastError reads it; commit() writes synchronously,
     * so readStatus elsewhere sees the new value once this returns.
     */
    private void updateStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES,
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(SHARED_PREF_PLAYLIST_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Takes EXTRA_STATUS from the status field, so callers update the status beforehand; filename
     * and id are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * The preference file name and key below must match between readStatus and updateStatus, or
     * reads fall back to UNKNOWN.
     */
    private static final String SHARED_PREFERENCES =
            "com.mivorio.dev497520.app454834.Radio90500.PlaylistManager";
    private static final String SHARED_PREF_PLAYLIST_STATUS = "STATUS";

    /**
     * Actions accepted on request intents; onHandleIntent ignores an intent carrying any other
     * action.
     */
    private static final String ACTION_LOAD =
            "com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions for receivers to filter on; all are sent with Intent.CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_ERROR =
            "com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.ERROR";

    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev497520.app454834.Radio90500.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * The public extras appear on outgoing broadcasts; the private ones are only read from
     * incoming requests.
     */
    public static final String EXTRA_FILENAME =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS";
    /**
     * These four extras carry string-array resource ids for an expand request.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Read with getLongExtra, so a request without it gets the 24-hour default.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Static: shared across instances and threads, and kept after the service stops.
     */
    private static Playlist currentPlaylist;

    /**
     * Most recent store from a load or save; volatile because the main thread reads it to cancel.
     */
    private volatile PlaylistStore playlistStore;

    /**
     * Mirror of the persisted status, read by broadcastError and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Written only by a cancel intent on the main thread and checked by the worker.
     */
    private volatile boolean cancelRequested;
}
