/*
 * Keeps an in-memory audio cache map inside an Android service and starts separate services to
 * download or delete files and to save or load the map. Every outcome is reported to clients as an
 * app broadcast. Callers reach the service through onStartCommand actions, or through the
 * CacheStore methods exposed via the binder, which forward to the current map. Three nested
 * receivers are registered in onCreate and unregistered in onDestroy. They take results from the
 * downloader, saver and loader, update the map and the shared file-name fields, and rebroadcast.
 * The fields pendingSaveFile, pendingLoadFile, savingFile and loadingFile sequence saves and loads
 * so that a new load waits for the current file to be written.
 */
package com.mivorio.dev497520.app454834;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that downloads audio files into the cache and keeps the cache map,
 * which is saved and loaded by separate services.
 */
public class AudioCacheService extends Service implements CacheStore {
    /*
        AudioCacheService.
            Acts as a CacheStore over the in-memory AudioCacheMap and broadcasts all major
            status changes, including error conditions.

        Notes:
            Downloads are handed to FileDownloader, deletes to FileDeleteTask, and the map
            is saved and loaded through AudioCacheSaver and AudioCacheLoader.
            A load requested while another cache file is current first saves that file and
            loads the new one once the save has finished.
            The current cache file is saved once more during onDestroy.
    */

    CacheStore cache = new AudioCacheMap();
    private final Handler handler = new Handler();
    /**
     * Name of the cache file last loaded successfully, set by the loader receiver. It is the file
     * that requestLoadCache saves before switching and that onDestroy saves at the end. An empty
     * string means there is nothing to write back, so the next load starts at once.
     */
    String pendingSaveFile = "";
    /**
     * File whose load waits for a save to finish. The saver receiver starts it after any SAVED,
     * CANCELLED or ERROR result for savingFile. An empty string means no load is waiting.
     */
    String pendingLoadFile = "";
    /**
     * True from starting an AudioCacheSaver until its result broadcast for savingFile arrives;
     * also cleared in onCreate and onDestroy.
     */
    boolean saving;
    /**
     * True from starting an AudioCacheLoader until its result broadcast for loadingFile arrives;
     * also cleared in onCreate and onDestroy.
     */
    boolean loading;
    /**
     * File currently being loaded. loadCache ignores a repeat request for the same name, and
     * loader broadcasts naming any other file are dropped. It is null until onCreate sets it to
     * "", and equals(null) is false, so the first load still proceeds.
     */
    String loadingFile;
    /**
     * File currently being saved. saveCache skips a repeat request for it, and saver broadcasts
     * naming any other file are dropped.
     */
    String savingFile;
    /**
     * Set only by addListener; the map itself gets a CacheServiceListener instead, so storing a
     * listener here does not change what the map notifies.
     */
    CacheListener cacheListener;
    /**
     * Non-null while registered. onCreate tests for null so a receiver is never registered twice,
     * and onDestroy nulls it after unregistering.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * Register a receiver for broadcasts sent from within this app
     */
    private void registerAppReceiver ( BroadcastReceiver receiver, IntentFilter filter ) {
        // The three-argument overload exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app, and apps targeting API 34 or higher must pass an export flag
        // for non-system broadcasts.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            registerReceiver ( receiver, filter, Context.RECEIVER_NOT_EXPORTED );
        }
        else {
            // Older releases lack the flag overload, so the two-argument form is used; the
            // receiver is then not limited to this app's broadcasts.
            registerReceiver ( receiver, filter );
        }
    }

    /**
     * Save the cache in a separate IntentService
     */
    private void saveCache ( String filename ) {
        // A null or empty name is ignored, which makes the final save in onDestroy a no-op when no
        // cache file was ever loaded.
        if ( filename == null || filename.length() <= 0 ) {
            return;
        }
        if ( cache == null ) {
            return;
        }
        // Skips a second save of the file already being written, so repeated requests before its
        // result start only one AudioCacheSaver. A different name is not blocked: savingFile is
        // overwritten, and the saver receiver then accepts results only for the newest name.
        if ( filename.equals ( savingFile ) ) {
            return;
        }
        {
            String extra_CACHE   = "com.mivorio.dev497520.app454834.extra.AUDIO_CACHE";
            String extra_FILENAME = "com.mivorio.dev497520.app454834.extra.FILENAME";
            // build intent
            Intent intent = new Intent ( this, AudioCacheSaver.class );
            // The map travels as a Parcelable extra. The cast throws ClassCastException if cache
            // holds any CacheStore other than an AudioCacheMap.
            intent.putExtra ( extra_CACHE, (AudioCacheMap) cache );
            intent.putExtra ( extra_FILENAME, filename );
            // The flags are set before startService so that the saver's result broadcast can be
            // matched against savingFile.
            saving = true;
            savingFile = filename;
            startService ( intent );
        }
    }

    /**
     * Load the cache in a separate IntentService
     */
    void loadCache ( String filename ) {
        if ( filename == null || filename.length() <= 0 ) {
            return;
        }
        if ( cache == null ) {
            return;
        }
        // A repeat request for the file already loading is dropped. A request for another name
        // replaces loadingFile, so only the newest load's result is applied by the loader
        // receiver.
        if ( filename.equals ( loadingFile ) ) {
            return;
        }
        {
            String extra_FILENAME = "com.mivorio.dev497520.app454834.extra.FILENAME";
            // build intent
            Intent intent = new Intent ( this, AudioCacheLoader.class );
            intent.putExtra ( extra_FILENAME, filename );
            loading = true;
            loadingFile = filename;
            startService ( intent );
            // the pending load is being handled now
            if ( filename.equals ( pendingLoadFile ) ) {
                pendingLoadFile = "";
            }
        }
    }

    /**
     * Add to pending loads and save the cache. Loads won't process immediately
     */
    public final void requestLoadCache ( String filename ) {
        if ( filename == null || filename.length() <= 0 ) {
            return;
        }
        // With no loaded file recorded there is nothing to write back, so the load starts
        // immediately. For example, the first request for "a.dat" after onCreate goes straight to
        // loadCache("a.dat").
        if ( pendingSaveFile == null || pendingSaveFile.length() == 0 ) {
            // nothing waiting to be written so load it now
            loadCache ( filename );
            return;
        }
        // Otherwise the current file is saved first. With pendingSaveFile "a.dat" and a request
        // for "b.dat", pendingLoadFile becomes "b.dat" and saveCache("a.dat") starts. The saver
        // receiver then calls loadCache("b.dat") when the save result arrives. If "a.dat" is
        // already saving, saveCache returns early and that running save's result still triggers
        // the load. A request for the file already loaded only clears any queued load.
        if ( filename.equals ( pendingSaveFile ) == false ) {
            // add to pending loads and save the cache
            pendingLoadFile = filename;
            saveCache ( pendingSaveFile );
        }
        else {
            // request to load the same cache as the pending save
            pendingLoadFile = "";
        }
    }

    /**
     * Cancel current download
     */
    public final void cancelDownload ( String key ) {
        if ( cache == null ) {
            return;
        }
        if ( key == null || key.length() <= 0 ) {
            return;
        }
        CacheState state;
        // Only an item in DOWNLOADING sends a cancel. QUEUED and every other state return without
        // doing anything.
        state = cache.getState ( key );
        if ( state == CacheState.QUEUED ) {
            // queued items are left to the downloader
        }
        else if ( state == CacheState.DOWNLOADING ) {
            String extra_FROM_URI = "com.mivorio.dev497520.app454834.extra.FROM_URI";
            String action = "com.mivorio.dev497520.app454834.FileDownloader.action.CANCEL";
            Context context = getApplicationContext();
            Class cls = FileDownloader.class;
            // build intent
            Intent intent = new Intent ( action, null, context, cls );
            intent.putExtra ( extra_FROM_URI, key );
            // bolt
            startService ( intent );
        }
    }

    /**
     * Delete an existing item
     */
    public final boolean deleteItem ( String key ) {
        if ( cache == null ) {
            return false;
        }
        if ( key == null || key.length() <= 0 ) {
            return false;
        }
        // With the cache preference off, deletes are refused and false is returned, as download()
        // also refuses.
        if ( PreferenceUtils.isCacheEnabled() == false ) {
            return false;
        }
        if ( cache.contains ( key ) == false ) {
            // file isn't in cache, so nothing to delete
            return false;
        }
        // Once the preference is on and the key is in the map, the method returns true whether or
        // not a file was found. The file delete itself finishes later in FileDeleteTask.
        boolean success = true;
        // delete from filesystem, too
        String path = cache.getText ( key );
        if ( path != null && path.length() > 0 ) {
            File file = new File ( path );
            if ( file.exists() == true ) {
                // get reference to service
                AudioCacheService me = this;
                // FileDeleteTask runs the delete with the path as its argument. DeleteCallback is
                // built with this service, the key and the path.
                FileDeleteTask task = new FileDeleteTask ( new DeleteCallback ( me, key, path ) );
                task.execute ( path );
            }
            else {
                // file appears to be gone so fix the cache and send events
                cache.putFlag ( key, false );
                cache.putState ( key, CacheState.READY );
            }
        }
        return success;
    }

    /**
     * Every broadcast method here sends an implicit intent with only an action, CATEGORY_DEFAULT
     * and extras. A receiver's filter must list CATEGORY_DEFAULT, because an intent category
     * missing from the filter prevents a match. This variant sends ERROR with an empty FILE extra
     * and no message.
     */
    final void broadcastError() {
        String extra_FILE = "com.mivorio.dev497520.app454834.extra.FILE";
        String action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.ERROR";
        String category = Intent.CATEGORY_DEFAULT;
        // build intent
        Intent intent = new Intent ();
        intent.setAction ( action );
        intent.addCategory ( category );
        // broadcast attributes
        intent.putExtra ( extra_FILE, "" );
        // blast!
        sendBroadcast ( intent );
    }

    final void broadcastCancelled ( String file ) {
        String extra_FILENAME, action, category;
        extra_FILENAME = "com.mivorio.dev497520.app454834.extra.FILENAME";
        action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.CANCELLED";
        category = Intent.CATEGORY_DEFAULT;
        // build intent
        Intent intent = new Intent ();
        intent.setAction ( action );
        intent.addCategory ( category );
        // broadcast attributes
        intent.putExtra ( extra_FILENAME, file );
        // blast!
        sendBroadcast ( intent );
    }

    /**
     * Sends ERROR with both the file and the message, unlike broadcastError, which leaves FILE
     * empty and sends no message.
     */
    final void broadcastErrorMessage ( String file, String error_message ) {
        String extra_FILE = "com.mivorio.dev497520.app454834.extra.FILE";
        String extra_ERROR_MESSAGE = "com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE";
        String action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.ERROR";
        String category = Intent.CATEGORY_DEFAULT;
        // build intent
        Intent intent = new Intent ();
        intent.setAction ( action );
        intent.addCategory ( category );
        // broadcast attributes
        intent.putExtra ( extra_ERROR_MESSAGE, error_message );
        intent.putExtra ( extra_FILE, file );
        // blast!
        sendBroadcast ( intent );
    }

    final void broadcastLoaded ( String file ) {
        String extra_FILENAME, action, category;
        extra_FILENAME = "com.mivorio.dev497520.app454834.extra.FILENAME";
        action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.LOADED";
        category = Intent.CATEGORY_DEFAULT;
        // build intent
        Intent intent = new Intent ();
        intent.setAction ( action );
        intent.addCategory ( category );
        // broadcast attributes
        intent.putExtra ( extra_FILENAME, file );
        // blast!
        sendBroadcast ( intent );
    }

    final void broadcastSaved ( String file ) {
        String extra_FILENAME, action, category;
        extra_FILENAME = "com.mivorio.dev497520.app454834.extra.FILENAME";
        action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.SAVED";
        category = Intent.CATEGORY_DEFAULT;
        // build intent
        Intent intent = new Intent ();
        intent.setAction ( action );
        intent.addCategory ( category );
        // broadcast attributes
        intent.putExtra ( extra_FILENAME, file );
        // blast!
        sendBroadcast ( intent );
    }

    /**
     * The state is sent by name, so a receiver can rebuild it with CacheState.valueOf. A null
     * state throws NullPointerException at state.name().
     */
    final void broadcastStatusChange ( String key, CacheState state ) {
        String extra_FILE = "com.mivorio.dev497520.app454834.extra.FILE";
        String extra_STATUS = "com.mivorio.dev497520.app454834.extra.STATUS";
        String action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.STATUS_CHANGE";
        String category = Intent.CATEGORY_DEFAULT;
        // build intent
        Intent intent = new Intent ();
        intent.setAction ( action );
        intent.addCategory ( category );
        // broadcast attributes
        intent.putExtra ( extra_STATUS, state.name() );
        intent.putExtra ( extra_FILE, key );
        // bolt
        sendBroadcast ( intent );
    }

    final void broadcastDownloading ( String from, String to ) {
        String extra_TO_PATH, extra_FROM_URI, action, category;
        extra_FROM_URI = "com.mivorio.dev497520.app454834.extra.FROM_URI";
        extra_TO_PATH = "com.mivorio.dev497520.app454834.extra.TO_PATH";
        action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.DOWNLOADING";
        category = Intent.CATEGORY_DEFAULT;
        // build intent
        Intent intent = new Intent ();
        intent.setAction ( action );
        intent.addCategory ( category );
        // broadcast attributes
        intent.putExtra ( extra_FROM_URI, from );
        intent.putExtra ( extra_TO_PATH, to );
        // blast!
        sendBroadcast ( intent );
    }

    /**
     * The message is put under the FILE extra, not ERROR_MESSAGE, so receivers of this ERROR find
     * the text in FILE.
     */
    final void broadcastFileError ( String error_message ) {
        String extra_FILE, action, category;
        extra_FILE = "com.mivorio.dev497520.app454834.extra.FILE";
        action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.ERROR";
        category = Intent.CATEGORY_DEFAULT;
        // build intent
        Intent intent = new Intent ();
        intent.setAction ( action );
        intent.addCategory ( category );
        // broadcast attributes
        intent.putExtra ( extra_FILE, error_message );
        // blast!
        sendBroadcast ( intent );
    }

    /**
     * Carries autoplay alongside the url and path so a client can tell whether playback was
     * requested with the download.
     */
    final void broadcastDownloaded ( String from, String to, boolean autoplay ) {
        String extra_TO_PATH, extra_FROM_URI, action, category, extra_AUTOPLAY;
        extra_AUTOPLAY = "com.mivorio.dev497520.app454834.extra.AUTOPLAY";
        extra_FROM_URI = "com.mivorio.dev497520.app454834.extra.FROM_URI";
        extra_TO_PATH = "com.mivorio.dev497520.app454834.extra.TO_PATH";
        action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.DOWNLOADED";
        category = Intent.CATEGORY_DEFAULT;
        // build intent
        Intent intent = new Intent ();
        intent.setAction ( action );
        intent.addCategory ( category );
        // broadcast attributes
        intent.putExtra ( extra_FROM_URI, from );
        intent.putExtra ( extra_TO_PATH, to );
        intent.putExtra ( extra_AUTOPLAY, autoplay );
        // blast!
        sendBroadcast ( intent );
    }

    final void broadcastDeleted ( String from, String to ) {
        String extra_TO_PATH, extra_FROM_URI, action, category;
        extra_FROM_URI = "com.mivorio.dev497520.app454834.extra.FROM_URI";
        extra_TO_PATH = "com.mivorio.dev497520.app454834.extra.TO_PATH";
        action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.DELETED";
        category = Intent.CATEGORY_DEFAULT;
        // build intent
        Intent intent = new Intent ();
        intent.setAction ( action );
        intent.addCategory ( category );
        // broadcast attributes
        intent.putExtra ( extra_FROM_URI, from );
        intent.putExtra ( extra_TO_PATH, to );
        // blast!
        sendBroadcast ( intent );
    }

    public final boolean download ( String url, boolean overwrite, boolean autoplay ) {
        if ( cache == null ) {
            return false;
        }
        if ( url == null || url.length() <= 0 ) {
            return false;
        }
        // Without overwrite, an item already in the map whose stored path still exists on disk
        // short-circuits the download.
        if ( overwrite == false ) {
            boolean urlCached;
            urlCached = cache.contains ( url );
            if ( urlCached == true ) {
                // yes, already in my cache, now check if it exists in the file system
                String url_hash = cache.getText ( url );
                // The stored text is the local path, despite the name url_hash.
                File file = new File ( url_hash );
                if ( file.exists() == true ) {
                    // nothing to download since it already exists
                    cache.putState ( url, CacheState.READY );
                    // raise event immediately
                    String category, action, extra_FROM_URI, extra_TO_PATH, extra_AUTOPLAY;
                    extra_AUTOPLAY = "com.mivorio.dev497520.app454834.extra.AUTOPLAY";
                    category = Intent.CATEGORY_DEFAULT;
                    // ALREADY_IN_CACHE carries the same three extras as DOWNLOADED. The method
                    // returns true without starting any service.
                    action = "com.mivorio.dev497520.app454834.AudioCache.broadcast.ALREADY_IN_CACHE";
                    extra_FROM_URI = "com.mivorio.dev497520.app454834.extra.FROM_URI";
                    extra_TO_PATH = "com.mivorio.dev497520.app454834.extra.TO_PATH";
                    String to = url_hash;
                    // build intent
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction ( action );
                    broadcastIntent.addCategory ( category );
                    // broadcast attributes
                    broadcastIntent.putExtra ( extra_FROM_URI, url );
                    broadcastIntent.putExtra ( extra_TO_PATH, to );
                    broadcastIntent.putExtra ( extra_AUTOPLAY, autoplay );
                    // blast!
                    sendBroadcast ( broadcastIntent );
                    // nothing left to do
                    return true;
                }
            }
        }
        // Reached when overwrite is true, the url is not in the map, or its file is gone. A
        // disabled cache preference returns false without touching the map.
        boolean cache_enabled = PreferenceUtils.isCacheEnabled();
        if ( cache_enabled == true ) {
            String extra_FROM_URI, extra_TO_PATH, extra_ACCEPT_HEADER, extra_MIME, extra_OVERWRITE, filename, directory, extra_AUTOPLAY;
            String accept_header, path, mime_type;
            ArrayList<String> mime_types;
            extra_AUTOPLAY = "com.mivorio.dev497520.app454834.extra.AUTOPLAY";
            extra_OVERWRITE = "com.mivorio.dev497520.app454834.extra.OVERWRITE";
            extra_MIME = "com.mivorio.dev497520.app454834.extra.UNACCEPTABLE_MIME_TYPES";
            extra_ACCEPT_HEADER = "com.mivorio.dev497520.app454834.extra.ACCEPT_HEADER";
            extra_TO_PATH = "com.mivorio.dev497520.app454834.extra.TO_PATH";
            extra_FROM_URI = "com.mivorio.dev497520.app454834.extra.FROM_URI";
            // The item is marked QUEUED before the downloader starts. The downloader receiver
            // later moves it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
            cache.putState ( url, CacheState.QUEUED );
            // directory for files
            directory = cache.getLastKey();
            File dir;
            dir = new File ( directory );
            // mkdirs creates the directory and any parents, and its result is not checked, so an
            // existing directory is fine.
            dir.mkdirs();
            filename = cache.getPath ( url );
            // The target path is stored as the item's text. The already-cached check above and
            // deleteItem both read the file location from here.
            cache.putText(url, filename);
            // build intent
            Intent intent = new Intent ( this, FileDownloader.class );
            path = cache.getText ( url );
            // The Accept header asks for any audio type.
            accept_header = "audio/*";
            intent.putExtra ( extra_FROM_URI, url );
            intent.putExtra ( extra_TO_PATH, path );
            intent.putExtra ( extra_ACCEPT_HEADER, accept_header );
            // client broadcast support
            intent.putExtra ( extra_AUTOPLAY, autoplay );
            // the caller's overwrite choice is passed on to the downloader
            intent.putExtra ( extra_OVERWRITE, overwrite );
            // mime types to reject
            mime_types = new ArrayList<String>();
            // text/html is sent as the only unacceptable MIME type, as a string list extra.
            mime_type = "text/html";
            mime_types.add ( mime_type );
            intent.putStringArrayListExtra ( extra_MIME, mime_types );
            // bolt
            startService ( intent );
            // True means the request was handed to FileDownloader, not that the file arrived; the
            // outcome comes later as broadcasts.
            return true;
        }
        return false;
    }

    /**
     * Each CacheStore method below forwards to the current map, which the loader receiver may
     * replace. Once onDestroy has set cache to null, they answer fixed defaults: false, "",
     * CacheState.NONE or CacheItem.empty().
     */
    @Override
    public final boolean contains ( String key ) {
        boolean value = false;
        if ( cache != null ) {
            value = cache.contains ( key );
        }
        return value;
    }

    @Override
    public final boolean isReady ( String key ) {
        boolean is_ready = false;
        if ( cache != null ) {
            is_ready = cache.isReady ( key );
        }
        return is_ready;
    }

    @Override
    public final void putState ( String key, CacheState state ) {
        if ( cache != null ) {
            cache.putState ( key, state );
        }
    }

    @Override
    public final CacheState getState ( String key ) {
        if ( cache != null ) {
            return cache.getState ( key );
        }
        return CacheState.NONE;
    }

    @Override
    public final void putText ( String key, String value ) {
        if ( cache != null ) {
            cache.putText(key, value);
        }
    }

    @Override
    public final String getText ( String key ) {
        String value = "";
        if ( cache != null ) {
            value = cache.getText(key);
        }
        return value;
    }

    @Override
    public final CacheItem getItem ( String key ) {
        if ( cache != null ) {
            return cache.getItem ( key );
        }
        return CacheItem.empty();
    }

    @Override
    public final void putCount ( String key, int value ) {
        if ( cache != null ) {
            cache.putCount ( key, value );
        }
    }

    @Override
    public final void putItem ( String key, int count, CacheState state ) {
        if ( cache != null ) {
            cache.putItem ( key, count, state );
        }
    }

    @Override
    public final void putFlag ( String key, boolean value ) {
        if ( cache != null ) {
            cache.putFlag(key, value);
        }
    }

    @Override
    public final String getKey ( String key ) {
        String hash = "";
        if ( cache != null ) {
            hash = cache.getKey(key);
        }
        return hash;
    }

    @Override
    public final String getPath ( String key ) {
        String path = "";
        if ( cache != null ) {
            path = cache.getPath(key);
        }
        return path;
    }

    @Override
    public final String getLastKey() {
        String last_key = "";
        if ( cache != null ) {
            last_key = cache.getLastKey();
        }
        return last_key;
    }

    @Override
    public final void addListener ( CacheListener listener ) {
        cacheListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again after
        // all have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        //need to make sure each loaded cache is assigned a CacheServiceListener
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // A CacheServiceListener for this service is attached here to the initial map and again by
        // the loader receiver to each map loaded later.
        cache.addListener(new CacheServiceListener(this));
        // need a downloader receiver
        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = null;
            downloaderFilter = new IntentFilter("com.mivorio.dev497520.app454834.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev497520.app454834.FileDownloader.broadcast.DOWNLOADING");
            downloaderFilter.addAction("com.mivorio.dev497520.app454834.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev497520.app454834.FileDownloader.broadcast.ERROR");
            // The filter lists CATEGORY_DEFAULT, matching how this class's broadcasts are built.
            // An intent whose category the filter lacks is not delivered.
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloaderFilter);
            }
        }
        // need a saver receiver
        if (saverReceiver == null) {
            IntentFilter saverFilter = null;
            saverFilter = new IntentFilter("com.mivorio.dev497520.app454834.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.mivorio.dev497520.app454834.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.mivorio.dev497520.app454834.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saverFilter);
                // set flags
                saving = false;
                savingFile = "";
            }
        }

        // need a loader receiver
        if (loaderReceiver == null) {
            IntentFilter loaderFilter;
            loaderFilter = new IntentFilter("com.mivorio.dev497520.app454834.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.mivorio.dev497520.app454834.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.mivorio.dev497520.app454834.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loaderFilter);
                // set flags
                loading = false;
                loadingFile = "";
            }
        }
    }

    @Override
    public int onStartCommand ( Intent intent, int flags, int startId ) {
        String action, url, file;
        boolean overwrite;
        // Every branch returns START_NOT_STICKY, so a killed service is not restarted with a null
        // intent. Callers must still set an action, since it is compared without a null check.
        action = intent.getAction();
        // START does nothing beyond creating the service, which registers its receivers in
        // onCreate.
        if (action.equals("com.mivorio.dev497520.app454834.AudioCache.action.START")) {
            return START_NOT_STICKY;
        }
        if (action.equals("com.mivorio.dev497520.app454834.AudioCache.action.SAVE_CACHE")) {
            file = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FILENAME");
            if (file == null || file.length() == 0) {
                // A missing or empty FILENAME falls back to the default cache file, so a bare
                // SAVE_CACHE writes "com.mivorio.dev497520.app454834_cache.dat".
                file = "com.mivorio.dev497520.app454834_cache.dat";
            }
            saveCache(file);
            return START_NOT_STICKY;
        }

        if (action.equals("com.mivorio.dev497520.app454834.AudioCache.action.LOAD_CACHE")) {
            // load cache and pull values out of it
            file = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FILENAME");
            if (file == null || file.length() == 0) {
                file = "com.mivorio.dev497520.app454834_cache.dat";
            }
            // LOAD_CACHE calls loadCache directly, bypassing requestLoadCache, so the current file
            // is not saved before the map is replaced.
            loadCache(file);
            return START_NOT_STICKY;
        }
        // SET_ITEM is accepted but returns without changing anything.
        if (action.equals("com.mivorio.dev497520.app454834.AudioCache.action.SET_ITEM")) {
            return START_NOT_STICKY;
        }
        if (action.equals("com.mivorio.dev497520.app454834.AudioCache.action.DOWNLOAD")) {
            boolean autoplay;
            url = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FROM_URI");
            // Missing OVERWRITE and AUTOPLAY extras default to false. A missing url makes download
            // return false.
            overwrite = intent.getBooleanExtra("com.mivorio.dev497520.app454834.extra.OVERWRITE", false);
            autoplay = intent.getBooleanExtra("com.mivorio.dev497520.app454834.extra.AUTOPLAY", false);
            download(url, overwrite, autoplay);
            return START_NOT_STICKY;
        }
        if (action.equals("com.mivorio.dev497520.app454834.AudioCache.action.DELETE")) {
            url = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FROM_URI");
            deleteItem(url);
            return START_NOT_STICKY;
        }
        // Unknown actions are ignored.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered first, so no result broadcast can reach the state that is
        // cleared below.
        if ( downloaderReceiver != null ) {
            unregisterReceiver ( downloaderReceiver );
            downloaderReceiver = null;
        }
        if ( saverReceiver != null ) {
            unregisterReceiver ( saverReceiver );
            saverReceiver = null;
            // set flags
            saving = false;
            // Clearing savingFile also lets the final save below pass the same-file check, even if
            // a save of that file was still running.
            savingFile = "";
        }
        if ( loaderReceiver != null ) {
            unregisterReceiver ( loaderReceiver );
            loaderReceiver = null;
            // set flags
            loading = false;
            loadingFile = "";
        }
        // one last save, just in case
        saveCache(pendingSaveFile);
        // The final save intent has already been started with the map before its listener is
        // detached. Because the saver receiver is unregistered, the result of that save is not
        // handled here.
        if (cache != null) {
            cache.addListener(null);
        }
        // With cache null, save, load, download, cancel and delete all return early, and the
        // delegates return their defaults.
        cache = null;
    }

    /**
     * Receiver for handling cache load events from AudioCacheLoader
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver ( AudioCacheService service ) {
            this.service = service;
        }

        @Override
        public void onReceive ( Context context, Intent intent ) {
            // Only results for loadingFile are applied. A broadcast for any other name, including
            // one for a load superseded by a later loadCache, is ignored.
            String action = intent.getAction();
            String filename = "";
            if ( "com.mivorio.dev497520.app454834.AudioCacheLoader.broadcast.LOADED".equals(action) ) {
                filename = intent.getStringExtra ( "com.mivorio.dev497520.app454834.extra.FILENAME" );
                if ( filename == null || filename.equals(service.loadingFile) == false ) {
                    return;
                }
                // the loaded file is the one to save later
                service.pendingSaveFile = filename;
                // swap out our member reference to use the Cache loaded from the package
                service.cache = (AudioCacheMap) intent.getParcelableExtra ( "com.mivorio.dev497520.app454834.extra.AUDIO_CACHE" );
                // the pending load is done
                if ( filename.equals(service.pendingLoadFile) ) {
                    service.pendingLoadFile = "";
                }
                // listen to the loaded cache
                service.cache.addListener(new CacheServiceListener(service));
                // finish loading on client
                service.broadcastLoaded (filename);
                // flag it
                service.loading = false;
                service.loadingFile = "";
            }
            else if ( "com.mivorio.dev497520.app454834.AudioCacheLoader.broadcast.CANCELLED".equals(action) ) {
                filename = intent.getStringExtra ( "com.mivorio.dev497520.app454834.extra.FILENAME" );
                if ( filename == null || filename.equals(service.loadingFile) == false ) {
                    return;
                }
                // message the appropriate listeners
                service.broadcastCancelled(filename);
                // reset flag state
                service.loading = false;
                service.loadingFile = "";
            }
            else if ( "com.mivorio.dev497520.app454834.AudioCacheLoader.broadcast.ERROR".equals(action) ) {
                // A loader error leaves the previous map and pendingSaveFile in place; only the
                // flags are reset and a generic ERROR is sent.
                filename = intent.getStringExtra ( "com.mivorio.dev497520.app454834.extra.FILENAME" );
                if ( filename == null || filename.equals(service.loadingFile) == false ) {
                    return;
                }
                // message the appropriate listeners
                service.broadcastError();
                // reset flag state
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }

    /**
     * Receiver for handling cache save events from AudioCacheSaver
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver ( AudioCacheService service ) {
            this.service = service;
        }

        @Override
        public void onReceive ( Context context, Intent intent ) {
            // As in the loader receiver, broadcasts naming any file other than savingFile are
            // ignored.
            String action = intent.getAction();
            String filename = "";
            if ("com.mivorio.dev497520.app454834.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                filename = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FILENAME");
                if (filename == null || filename.equals(service.savingFile) == false) {
                    return;
                }
                // message the appropriate listeners
                service.broadcastSaved(filename);
                // reset flag state
                service.saving = false;
                service.savingFile = "";
                // see if a load was put off until this save was processed
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCache(service.pendingLoadFile);
                    // loadCache already clears pendingLoadFile when it starts that file. This line
                    // also clears it when loadCache returns early, for example because the same
                    // file is already loading.
                    service.pendingLoadFile = "";
                }
            }
            else if ("com.mivorio.dev497520.app454834.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                filename = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FILENAME");
                if (filename == null || filename.equals(service.savingFile) == false) {
                    return;
                }
                // message the appropriate listeners
                service.broadcastCancelled(filename);
                // reset flag state
                service.saving = false;
                service.savingFile = "";
                // see if a load was put off until this save was processed
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
            else if ("com.mivorio.dev497520.app454834.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                filename = intent.getStringExtra("com.mivorio.dev497520.app454834.extra.FILENAME");
                if (filename == null || filename.equals(service.savingFile) == false) {
                    return;
                }
                // message the appropriate listeners
                service.broadcastError();
                // reset flag state
                service.saving = false;
                service.savingFile = "";
                // see if a load was put off until this save was processed
                if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                    service.loadCache(service.pendingLoadFile);
                    service.pendingLoadFile = "";
                }
            }
        }
    }

    /**
     * Receiver to handle FileDownloader events
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver ( AudioCacheService service ) {
            this.service = service;
        }

        @Override
        public void onReceive ( Context context, Intent intent ) {
            // Each downloader result is applied only when service.cache.isReady(key) is true for
            // its FROM_URI key; other keys are ignored.
            String key, path;
            String action = intent.getAction();
            if ( "com.mivorio.dev497520.app454834.FileDownloader.broadcast.DOWNLOADING".equals(action) ) {
                key = intent.getStringExtra ( "com.mivorio.dev497520.app454834.extra.FROM_URI" );
                if ( key != null && key.length() > 0 ) {
                    if ( service.cache.isReady ( key ) == true ) {
                        path = intent.getStringExtra ( "com.mivorio.dev497520.app454834.extra.TO_PATH" );
                        // update the item state
                        service.cache.putState ( key, CacheState.DOWNLOADING );
                        // let listeners know what is happening
                        service.broadcastDownloading(key, path);
                    }
                }
            }
            // event DOWNLOADED
            if ( "com.mivorio.dev497520.app454834.FileDownloader.broadcast.DOWNLOADED".equals(action) ) {
                key = intent.getStringExtra ( "com.mivorio.dev497520.app454834.extra.FROM_URI" );
                if ( key != null && key.length() > 0 ) {
                    if ( service.cache.isReady ( key ) == true ) {
                        path = intent.getStringExtra ( "com.mivorio.dev497520.app454834.extra.TO_PATH" );
                        // tell the cache how to set the state of the item
                        boolean exists = true;
                        // A true flag marks the file as present; deleteItem clears the flag when
                        // the file turns out to be missing.
                        service.cache.putFlag ( key, exists );
                        service.cache.putState ( key, CacheState.DOWNLOADED );
                        // let listeners know what is happening
                        // but, look for client request to autoplay on load postback
                        boolean autoplay = false;
                        // Autoplay comes from the downloader's broadcast and defaults to false
                        // when that broadcast lacks the extra.
                        autoplay = intent.getBooleanExtra ( "com.mivorio.dev497520.app454834.extra.AUTOPLAY", false );
                        service.broadcastDownloaded(key, path, autoplay);
                    }
                }
            }
            else if ( "com.mivorio.dev497520.app454834.FileDownloader.broadcast.CANCELLED".equals(action) ) {
                key = intent.getStringExtra ( "com.mivorio.dev497520.app454834.extra.FROM_URI" );
                if ( key != null && key.length() > 0 ) {
                    // A cancel only updates the item state; no broadcast is sent from here.
                    if ( service.cache.isReady ( key ) == true ) {
                        // tell the cache how to set the state of the item
                        service.cache.putState ( key, CacheState.CANCELLED );
                    }
                }
            }
            else if ( "com.mivorio.dev497520.app454834.FileDownloader.broadcast.ERROR".equals(action) ) {
                key = intent.getStringExtra ( "com.mivorio.dev497520.app454834.extra.FROM_URI" );
                if ( key != null && key.length() > 0 ) {
                    if ( service.cache.isReady ( key ) == true ) {
                        // tell the cache how to set the state of the item
                        service.cache.putState ( key, CacheState.ERROR );
                        // let listeners know what is happening
                        String error = intent.getStringExtra ( "com.mivorio.dev497520.app454834.extra.ERROR_MESSAGE" );
                        // A non-empty message goes out through broadcastFileError in the FILE
                        // extra. Otherwise a bare ERROR with an empty FILE is sent.
                        if ( error != null && error.length() > 0 ) {
                            service.broadcastFileError ( error );
                        } else {
                            service.broadcastError();
                        }
                    }
                }
            }
        }
    }
}
