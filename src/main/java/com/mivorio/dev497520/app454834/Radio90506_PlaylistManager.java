/*
 * Serves playlist requests queued to this IntentService: LOAD reads a stored playlist and checks
 * its age, EXPAND builds a larger playlist from the current one plus tracks taken from
 * string-array resources, and SAVE writes the current playlist to a file. Every step is recorded
 * through setStatus in a private preferences file, which the static helpers read, and each request
 * ends with a success or error broadcast. The static currentPlaylist links the requests: LOAD and
 * EXPAND fill it, and EXPAND and SAVE read it. CANCEL is handled early in onStartCommand, where it
 * flags the running store or expander and stops the service.
 */
package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// PlaylistManager
public class Radio90506_PlaylistManager extends IntentService {

    public Radio90506_PlaylistManager() {
        super("Radio90506_PlaylistManager");
    }

    /**
     * Mirror of the persisted status for this instance; onDestroy and the broadcast extras use it.
     * Volatile because the worker thread writes it and main-thread callbacks read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These three are written on the worker thread and read on the main thread by onStartCommand
     * and onDestroy; loader points at whichever store last ran, whether it was loading or saving.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistStore loader;
    private volatile boolean cancelRequested;

    /**
     * One field for all instances and for the static accessors, so it keeps its value after the
     * service stops.
     */
    static private Playlist currentPlaylist;

    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist pl){
        currentPlaylist = pl;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Works from any context because it reads preferences, not the field; with no stored value it
     * returns UNKNOWN, and a stored string that is not a PlaylistStatus name makes valueOf throw.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus st = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager", MODE_PRIVATE);
        if (prefs != null)
        if (prefs.contains("STATUS"))
            st = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return st;
    }

    /**
     * commit writes synchronously, so a status set here is visible to getStatus as soon as this
     * returns.
     */
    private void setStatus(PlaylistStatus st) {
        status = st;
        // The status is persisted so that other components can query it via getStatus()
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("STATUS", st.name());
                ed.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is not flagged as cancelled when the service is destroyed; any expander
        // still running or pending is cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent reaches the worker queue, which lets CANCEL
     * interrupt the request being handled now; the intent is then queued anyway and does nothing
     * in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                if (loader != null) {
                    loader.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // cancelRequested is never cleared here, so a later LOAD or EXPAND on this same
                // instance is also reported as cancelled.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Boolean savePlaylistAfterExpand = false;

            if ("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
                // Maximum age in milliseconds, 86,400,000 (24 hours) by default; 0 or less
                // disables the staleness test.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);

                Playlist pl = null;

                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    pl = loadPlaylist(fileName, maxAgeMillis);
                    // Any cancel signal discards the result, so a playlist that loaded in full is
                    // not stored and an error broadcast goes out instead.
                    if (cancelRequested | (loader != null && loader.isCancelled()) | (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (pl != null) {
                        if (pl != null) {
                            Intent niBroadcast = new Intent();
                            niBroadcast.setAction("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            niBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = pl;

                            niBroadcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(niBroadcast);
                        }
                    } else {
                        Intent niBroadcast = new Intent();
                        niBroadcast.setAction("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        niBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Passes on the status that loadPlaylist left, for example STALE or
                        // NOT_FOUND, so receivers can tell a missing file from an outdated one.
                        niBroadcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
                        niBroadcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(niBroadcast);
                    }
                }

            } else if ("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist pl = null;
                Playlist toListen = currentPlaylist;
                if (toListen != null) {

                    String origPlaylistId = toListen.getId();

                    // Each id must name a string-array resource; the four arrays are read only
                    // after the cancel check and are handed to addTracks together.
                    int filesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
                    // A null filename gets past this test as well; savePlaylist later fails it
                    // with ERROR_SAVING.
                    if (!"".equals(fileName))
                        savePlaylistAfterExpand = intent.getBooleanExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Returns straight away, so none of the building or later reporting runs once
                    // a cancel has been seen.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, toListen.getId());
                        return;
                    } else if (toListen != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(toListen.getId(), toListen.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The new playlist starts from the source's id and name and copies
                                // its description, tracks, image URL and source before the
                                // resource tracks are added.
                                PlaylistExpander exp = expander.setDescription(toListen.getDescription()).setTracks(toListen.getTracks()).setImageUrl(toListen.getImageUrl()).setSource(toListen.getSource());
                                pl = exp.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancel that arrived during the build marks the expander, and that case is
                    // reported with the source playlist's id.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    } else {
                        if (pl != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (pl != null) {
                                Intent niBroadcast = new Intent();
                                niBroadcast.setAction("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                niBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting so that a receiver calling
                                // getCurrentPlaylist gets the expanded playlist.
                                currentPlaylist = pl;
                                niBroadcast.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
                                sendBroadcast(niBroadcast);
                            }
                            if (savePlaylistAfterExpand)
                                this.savePlaylist(pl, fileName);
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, origPlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever currentPlaylist holds right now; if nothing has been loaded or
                // expanded, the request fails with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Reads the status field for its extra, so the failing status must be set before this is
     * called; null filename or id extras are left out.
     */
    private void broadcastError(String filename, String origPlaylistId) {
        Intent ni = new Intent();
        ni.setAction("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.broadcast.ERROR");
        ni.addCategory(Intent.CATEGORY_DEFAULT);
        ni.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            ni.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", filename);
        if (origPlaylistId != null)
            ni.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", origPlaylistId);
        sendBroadcast(ni);
    }

    /**
     * The store is kept in loader so onStartCommand and onDestroy can reach it. Only IOException
     * is caught, and it turns into ERROR_SAVING plus an error broadcast that carries the filename.
     */
    private void savePlaylist(Playlist pl, String fileName) {
        if (pl == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new PlaylistStore(pl);
            if (loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent ni = new Intent();
                    ni.setAction("com.mivorio.dev497520.app454834.Radio90506.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    ni.addCategory(Intent.CATEGORY_DEFAULT);
                    ni.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(ni);

                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }

    }

    /**
     * Returns null on every path except a fresh load, and the reason is left in status. If the
     * store reports cancelled, status stays LOADING; if it reports failed, status is ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist pl = null;
        loader = new PlaylistStore();
        if (loader != null) {
            try {
                // The age is measured from the time the request started. Example: now 100,000,000,
                // timestamp 95,000,000, age 5,000,000 ms, well under the default, so the playlist
                // is read as FRESH; an age over the limit or a negative age marks it STALE.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long ms = now - loader.timestamp;
                    if (maxAgeMillis > 0 && (ms < 0 || ms > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        pl = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fileNotFoundex) {
                // Caught before the broader IOException, so a missing file reports NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }
}
