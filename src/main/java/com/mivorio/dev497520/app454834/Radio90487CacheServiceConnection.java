/*
 * Keeps the activity's cache service reference and connected flag in step with the binding:
 * connecting stores the service and asks it to load its cache file, and disconnecting clears the
 * flag and the pending request.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio90487CacheServiceConnection
        implements ServiceConnection
{

    Radio90487CacheServiceConnection(Radio90487 radio90487)
    {
        radio = radio90487;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Any binder other than a ServiceBinder holding an AudioCacheService throws
        // ClassCastException here.
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.connected = true;
        // The cache file name is fixed, so every connect loads the same file.
        radio.cacheService.requestLoadCache("Radio90487_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.connected = false;
        // cacheService itself is not cleared, so it keeps its last reference.
        radio.pendingRequest = null;
    }

    private final Radio90487 radio;
}
