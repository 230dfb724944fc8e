/*
 * Serves playlist load, expand and save requests in order on the IntentService worker thread and
 * announces each result by broadcast. LOAD reads a stored playlist and publishes it through the
 * static currentPlaylist only when it is fresh. EXPAND grows that current playlist with tracks
 * from string-array resources, optionally saving the result. SAVE writes the current playlist to a
 * file. Each step records a PlaylistStatus in a field and in private shared preferences, which the
 * static is...() helpers read. A CANCEL intent is handled on the main thread in onStartCommand: it
 * marks the store and expander cancelled and stops the service.
 */
package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio90494_PlaylistManager extends IntentService {

    // Broadcasts
    private static final String PLAYLIST_EXPANDED =
            "com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * PLAYLIST_LOADED holds just the file name; the playlist itself is available from
     * getCurrentPlaylist, which is set before the broadcast goes out.
     */
    private static final String PLAYLIST_LOADED =
            "com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * PLAYLIST_NOT_LOADED holds the status behind the miss, such as STALE or NOT_FOUND, along with
     * the file name.
     */
    private static final String PLAYLIST_NOT_LOADED =
            "com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_SAVED =
            "com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * ERROR holds the status name current when it is sent, plus the file name or playlist id where
     * the failing step has one.
     */
    public static final String ERROR =
            "com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.broadcast.ERROR";

    // Actions
    private static final String ACTION_EXPAND =
            "com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD =
            "com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.action.SAVE";
    /**
     * onStartCommand acts on this action alone; in onHandleIntent it reaches the empty final
     * branch.
     */
    public static final String ACTION_CANCEL =
            "com.mivorio.dev497520.app454834.Radio90494.PlaylistManager.action.CANCEL";

    // Extras
    private static final String EXTRA_EXPANDED =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Extra keys, unlike the action and broadcast names above, have no per-radio segment.
     */
    private static final String EXTRA_TITLES =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILENAME =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID";

    // Shared prefs
    private static final String PREF_MY_PREFS =
            "com.mivorio.dev497520.app454834.Radio90494.PlaylistManager";
    /**
     * Key of the one preference entry holding the status name; setStatus writes it and readStatus
     * reads it.
     */
    public static final String PREF_STATUS = "STATUS";

    /**
     * Assigned on the worker thread by loadPlaylist and savePlaylist, and read on the main thread
     * by onStartCommand and onDestroy to cancel it, hence volatile.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Only a CANCEL intent sets this. As an instance field, it is false again in a newly created
     * service.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it survives across service instances: LOAD and EXPAND replace it, and EXPAND and
     * SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the last status set; broadcasts and onDestroy use this field, not the preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio90494_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Radio90494_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it is fresh, and null otherwise. A cancelled store load
     * returns before any status is set, which leaves the caller's LOADING in place. A failed store
     * load ends in ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        long now;
        long expirationTimeStamp;
        Playlist thePlaylist = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Reading the clock before load keeps the time spent loading out of the age check.
                now = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                    // A load that is both cancelled and failed also skips ERROR_LOADING here.
                    if (!playlistStore.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // Age of the stored copy. A timestamp two hours before now gives 7200000, under
                // the default 86400000 limit, so the playlist is FRESH. A timestamp later than now
                // gives a negative age, which is STALE unless the limit is non-positive.
                expirationTimeStamp = now - playlistStore.timestamp;
                // A non-positive maximum age means the stored playlist never goes stale
                if (maxAgeMillis <= 0
                        || (0L <= expirationTimeStamp && expirationTimeStamp <= maxAgeMillis)) {
                    thePlaylist = playlistStore.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    // A stale copy is not read, so null goes back and the caller broadcasts
                    // PLAYLIST_NOT_LOADED with STALE.
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException subclasses IOException, so this catch must come first. A
                // missing file counts as NOT_FOUND, not as an error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return thePlaylist;

    }

    /**
     * Lets any ContextWrapper query the state without a service instance. It returns UNKNOWN when
     * nothing is stored; valueOf throws IllegalArgumentException if the stored name matches no
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextCarrier) {
        PlaylistStatus rst = PlaylistStatus.UNKNOWN;
        String rstName;

        SharedPreferences prefs = contextCarrier.getSharedPreferences(PREF_MY_PREFS, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            rstName = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            rst = PlaylistStatus.valueOf(rstName);
        }

        return rst;
    }

    /**
     * LOAD and EXPAND publish through here before their success broadcast.
     */
    static void setCurrentPlaylist(Playlist value) {
        currentPlaylist = value;
    }

    /**
     * Saves aPlaylist under fileName and broadcasts PLAYLIST_SAVED. A null playlist, a null or
     * empty name, or an IOException from save leads to ERROR_SAVING and an ERROR broadcast. SAVING
     * is set first, which is what onDestroy checks to leave the store alone.
     */
    private void savePlaylist(Playlist aPlaylist, String fileName) {
        if (aPlaylist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(aPlaylist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast a message that we're done
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Radio90494_PlaylistManager.PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcastIntent);
                    // This return bypasses the shared error tail below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // We can't save it, so fall down to the next block
                }
            } else {
                return;
            }
        }
        // Shared by rejected arguments and by a failed save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Keeps the field and the preference in step. commit is synchronous, so readStatus sees the
     * new value once this returns.
     */
    private void setStatus(PlaylistStatus aStatus) {
        status = aStatus;
        String p_status = PREF_STATUS;
        String p_value = aStatus.name();

        SharedPreferences prefs = getSharedPreferences(PREF_MY_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(p_status, p_value);
                prefsEditor.commit();
            }
        }
    }

    /**
     * Reads the status field, so callers must set the failing status before calling. Null
     * arguments are left out of the intent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Radio90494_PlaylistManager.ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers check the persisted preference rather than the status field.
     */
    static boolean isExpanding(ContextWrapper appContext) {
        return readStatus(appContext) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper appContext) {
        PlaylistStatus aStatus = readStatus(appContext);
        return aStatus == PlaylistStatus.LOADING || aStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper appContext) {
        PlaylistStatus aStatus = readStatus(appContext);
        return aStatus == PlaylistStatus.SAVING || aStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel the loading task
        if (status != PlaylistStatus.SAVING) {
            // During a save the store is not touched, so destroying the service never flags a save
            // as cancelled. Otherwise a pending or running load is flagged.
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }
        // Cancel the expanding task
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcastIntent;
        String action;
        String fileName;
        long maxAgeMillis;

        if (intent != null) {
            action = intent.getAction();
            if (Radio90494_PlaylistManager.ACTION_LOAD.equals(action)) {
                // LOADING is stored before the extras are validated, so isLoadingOrExpanding is
                // true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra(Radio90494_PlaylistManager.EXTRA_FILENAME);
                // When the extra is absent, the maximum age is 86400000 ms, one day.
                maxAgeMillis = intent.getLongExtra(Radio90494_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                // A null or empty name ends the request at once with ERROR_LOADING.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist extractedPlaylist = loadPlaylist(fileName, maxAgeMillis);
                // Cancellation wins over the load result. The CANCEL flag, a cancelled store, or a
                // cancelled expander still held from an earlier EXPAND in this instance each lead
                // to CANCELLED_LOADING. For a cancelled store, this replaces the LOADING that
                // loadPlaylist left.
                if (cancelled
                        || (playlistStore != null && playlistStore.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (extractedPlaylist != null) {
                    if (extractedPlaylist != null) {
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(Radio90494_PlaylistManager.PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Setting the static first means a receiver calling getCurrentPlaylist
                        // sees the loaded playlist.
                        setCurrentPlaylist(extractedPlaylist);
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    broadcastIntent = new Intent();
                    broadcastIntent
                            .setAction(Radio90494_PlaylistManager.PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status loadPlaylist left, for example STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcastIntent);
                }
            } else if (Radio90494_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // This local hides the static field of the same name and holds the playlist to
                // expand.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.getId();
                    // Any resource-id extra that is missing reads as 0.
                    int expanded_resId = intent.getIntExtra(
                            Radio90494_PlaylistManager.EXTRA_EXPANDED, 0);
                    int titles_resId = intent.getIntExtra(
                            Radio90494_PlaylistManager.EXTRA_TITLES, 0);
                    int descriptions_resId = intent.getIntExtra(
                            Radio90494_PlaylistManager.EXTRA_DESCRIPTIONS, 0);
                    int trackTypes_resId = intent.getIntExtra(
                            Radio90494_PlaylistManager.EXTRA_TRACK_TYPES, 0);
                    fileName = intent.getStringExtra(Radio90494_PlaylistManager.EXTRA_FILENAME);
                    // Saving requires the flag and a non-empty name. A null name passes this test
                    // too; savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName) && intent
                            .getBooleanExtra(
                                    Radio90494_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;
                    // A cancel received before expansion begins is handled here, before any
                    // expander exists.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(currentPlaylist.getId(),
                                    currentPlaylist.getName());
                            if (expander != null) {
                                String[] expanded = resources.getStringArray(expanded_resId);
                                String[] titles = resources.getStringArray(titles_resId);
                                String[] descriptions = resources
                                        .getStringArray(descriptions_resId);
                                String[] trackTypes = resources.getStringArray(trackTypes_resId);
                                // The expander copies the current playlist's tracks, description,
                                // source and image URL, then appends tracks built from the four
                                // resource arrays.
                                expandedPlaylist = expander
                                        .setTracks(currentPlaylist.getTracks())
                                        .setDescription(currentPlaylist.getDescription())
                                        .setSource(currentPlaylist.getSource())
                                        .setImageUrl(currentPlaylist.getImageUrl())
                                        .addTracks(expanded, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // When the expander was cancelled, the result is CANCELLED_EXPANDING whatever
                    // build produced. Otherwise a null playlist becomes ERROR_EXPANDING.
                    if (expander == null || !expander.isCancelled()) {
                        if (expandedPlaylist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                            return;
                        }
                        // EXPANDED is stored and broadcast before any save. An optional save then
                        // moves the status on to SAVING, and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction(Radio90494_PlaylistManager.PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist means nothing to expand, so the error has neither a file
                    // name nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if (Radio90494_PlaylistManager.ACTION_SAVE.equals(action)) {
                // savePlaylist stores SAVING again and writes whatever the static playlist holds;
                // when it is null, the result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(Radio90494_PlaylistManager.EXTRA_FILENAME));
            } else {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread even while onHandleIntent is busy on the worker thread, so
        // a cancel takes effect at once rather than waiting in the queue.
        if (intent != null
                && Radio90494_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                // Setting the state directly lets the load, or the check after it in
                // onHandleIntent, observe isCancelled.
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf asks the system to stop the service, after which onDestroy cancels anything
            // still pending or running. The intent is still passed on to super.onStartCommand.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
