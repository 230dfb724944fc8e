/*
 * Runs playlist jobs in an IntentService, whose worker thread handles queued intents one by one:
 * LOAD fills the static current playlist from a file, EXPAND extends the current playlist with
 * string arrays from resources, and SAVE writes the current playlist to a file. Each status change
 * is kept in a volatile field and written to SharedPreferences, so the static status helpers work
 * from any context. Outcomes are announced as default-category broadcasts with file name, playlist
 * id or status name extras. CANCEL is caught in onStartCommand on the main thread, where it raises
 * a flag and cancels whatever store or expander is live; the worker checks these after each step.
 */
package com.mivorio.dev497520.app454834;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio90498_PlaylistManager extends IntentService
{
    /**
     * Holds the store of the latest load or save. The worker writes it and the main thread reads
     * it in onStartCommand and onDestroy, so it is volatile.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * Holds the latest expansion's builder even after it finishes, so CANCEL and onDestroy can
     * cancel it from the main thread.
     */
    private volatile PlaylistExpander expander;

    /**
     * Raised by CANCEL in onStartCommand. No code here lowers it again, so it stays true for the
     * life of this instance.
     */
    private volatile boolean cancelled;

    /**
     * Last status given to setStatus. Broadcasts send its name, and onDestroy checks it for
     * SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it survives this service instance. Successful LOAD and EXPAND store their
     * playlist here, and EXPAND and SAVE read their input from it.
     */
    private static Playlist currentPlaylist;

    /**
     * Stays null until a load or expansion succeeds or setCurrentPlaylist supplies one.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    public Radio90498_PlaylistManager()
    {
        // The name goes to IntentService, which gives it to the worker thread.
        super("Radio90498_PlaylistManager");
    }

    /**
     * Yields a playlist only if the store loads with no failure or cancel and the file is within
     * its max age. Otherwise it yields null with a status giving the reason; a cancel without
     * failure sets nothing, leaving LOADING in place.
     */
    private Playlist loadPlaylist (String fileName, long maxAgeMillis)
    {
        Playlist p = null;

        // Created per call and stored in the field before load, so a CANCEL can mark it.
        playlistFile = new PlaylistStore();
        if (playlistFile != null)
        {
            try
            {
                // Taking the time first keeps load time out of the computed age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, fileName);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
                {
                    // Files older than the maximum age (or dated in the future) are stale
                    long age = now - playlistFile.timestamp;
                    // A non-positive max age disables the check. Example with the 86,400,000 ms
                    // default: a file 25 hours old has age 90,000,000, which is greater, so it is
                    // STALE. A timestamp 2 hours in the future gives a negative age, also STALE.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis)))
                    {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // The playlist is read only for a fresh file.
                        p = playlistFile.readPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistFile.hasFailed())
                {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex)
            {
                // Order matters: FileNotFoundException extends IOException, so catching it second
                // would turn NOT_FOUND into ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }

    /**
     * Returns the status setStatus last wrote to this preferences file, so any context can read it
     * while or after the service runs. It returns UNKNOWN when no status was stored. A value that
     * is not a PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager", 0);
        if (preferences != null)
        {
            if (preferences.contains("STATUS"))
            {
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Supplies the playlist that EXPAND and SAVE use.
     */
    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
    }

    /**
     * Saves through a new store and announces PLAYLIST_SAVED with the file name. A missing
     * playlist, a null or empty name, or an IOException all end in ERROR_SAVING plus an error
     * broadcast. Non-IOException exceptions propagate.
     */
    private void savePlaylist(Playlist p, String fileName)
    {
        // Without a playlist and a file name this ends as a save error
        if ((p != null) && (fileName != null) && !"".equals(fileName))
        {
            // Needed because a save that follows an expansion arrives here without SAVING set.
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field before save. onDestroy leaves it uncancelled because the status
            // is SAVING.
            playlistFile = new PlaylistStore(p);
            if (playlistFile != null)
            {
                try
                {
                    playlistFile.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(broadcastIntent);

                    // Success leaves here; all other paths run the error lines below.
                    return;
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Stores the value in the field and commits it to preferences synchronously, so getStatus
     * callers see it as soon as this returns.
     */
    private void setStatus(PlaylistStatus theStatus)
    {
        status = theStatus;

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager", 0);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", theStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts ERROR with the current status name, so setStatus has to come first. File name and
     * playlist id extras appear only when not null.
     */
    private void broadcastError(String fileName, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
        {
            broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Counts EXPANDING as loading too.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Counts EXPANDING as saving too, so all three helpers return true during an expansion.
     */
    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A pending or running store is cancelled by setting its state field, unless a save is in
        // progress. A pending or running expander is cancelled by calling cancel().
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning()))
        {
            playlistFile.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called on the worker thread for each queued intent in turn. A null intent or an unrecognised
     * action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.action.LOAD".equals(action))
            {
                // Written before loading so isLoading is true for the whole read.
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
                // The 24-hour default is 86,400,000 ms (24*60*60*1000), computed in int and
                // widened to long.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

                // A null or empty file name goes straight to ERROR_LOADING.
                if ((fileName != null) && !"".equals(fileName))
                {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

                    // If we've been cancelled then we need to track it that way!
                    if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else if (playlist != null)
                    {
                        // Broadcast out that we've loaded the playlist
                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting so receivers get it from
                            // getCurrentPlaylist. The status is still the FRESH that loadPlaylist
                            // set.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // The status here is what loadPlaylist set: STALE, NOT_FOUND or
                        // ERROR_LOADING, including when the store reports failure without
                        // throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else if ("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.action.EXPAND".equals(action))
            {
                // While EXPANDING stands, isLoading, isSaving and isExpanding all report true.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist p = null;

                // The shared playlist is the only input, so it has to be loaded or set beforehand.
                // If it is null, the result is ERROR_EXPANDING with no playlist id.
                p = currentPlaylist;

                if (p != null)
                {
                    String playlistId = p.getId();
                    // A missing resource id extra defaults to 0, which goes to getStringArray
                    // unchanged.
                    int filesResourceId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResourceId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String fileName = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME");
                    boolean saveAfter = false;
                    // Only the empty string disables the save. A null name reads the flag anyway,
                    // and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(fileName))
                    {
                        saveAfter = intent.getBooleanExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    Playlist playlist = null;

                    // If we've been cancelled then we need to track it that way!
                    if (cancelled)
                    {
                        // The early return skips both the build and the post-build cancel check.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    }
                    else if (p != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // Stored in the field before the build, so a main-thread CANCEL can
                            // cancel it mid-build.
                            expander = new PlaylistExpander(p.getId(), p.getName());
                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                // The expander gets the current playlist's id and name, then its
                                // description, tracks, image URL and source, then the four
                                // resource arrays, and build returns the new playlist.
                                playlist = expander
                                        .setDescription(p.getDescription())
                                        .setTracks(p.getTracks())
                                        .setImageUrl(p.getImageUrl())
                                        .setSource(p.getSource())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked after the build because cancel() can arrive from the main thread
                    // during it. A cancelled build is reported as cancelled even if it produced a
                    // playlist.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        // EXPANDED is set before the broadcast and before any save; the save then
                        // changes it to SAVED or ERROR_SAVING.
                        this.setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast out that we've expanded the playlist
                        if (playlist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before broadcasting,
                            // so later SAVE and EXPAND use it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (saveAfter)
                        {
                            // We should save the expanded playlist to a file
                            this.savePlaylist(playlist, fileName);
                        }
                    }
                    else
                    {
                        // Reached when there are no resources or build gave null.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.action.SAVE".equals(action))
            {
                // Written before any checks, so an invalid save still goes through SAVING before
                // ending in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                this.savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.action.CANCEL".equals(action))
            {
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, ahead of its place in the worker queue, so
     * CANCEL can act on work already in progress. It raises the flag, marks the live store
     * cancelled, cancels the expander and requests a stop. The intent still goes on to
     * IntentService, and onHandleIntent does nothing for CANCEL.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev497520.app454834.Radio90498.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (playlistFile != null)
                {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
