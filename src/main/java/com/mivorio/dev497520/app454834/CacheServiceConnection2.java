/*
 * Connection callbacks that hand the bound AudioCacheService to the activity and ask it to load
 * Radio90494_cache.dat; on disconnect, the activity's downloadPending flag is cleared and its
 * fileTask dropped.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// binds the cache service to the activity and loads its cache file
final class CacheServiceConnection2 implements ServiceConnection {
    final Radio90494 activity;

    CacheServiceConnection2(Radio90494 radio0) {
        activity = radio0;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder boundService) {
        // Both casts assume the binder is a ServiceBinder whose service is an AudioCacheService;
        // anything else throws ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) boundService).getService();
        activity.downloadPending = true;
        activity.cacheService.requestLoadCache("Radio90494_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.downloadPending = false;
        activity.fileTask = null;
    }
}
