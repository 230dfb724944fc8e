/*
 * Links Radio90488 to AudioCacheService. On connect, it gets the service from the ServiceBinder,
 * stores it and sets cacheServiceBound before asking for the cache load. On disconnect, it clears
 * that flag and metadataThread.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection
        implements ServiceConnection
{

    CacheConnection(Radio90488 radio90488)
    {
        radio = radio90488;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        // The cache file name is fixed, so every connect loads the same file.
        radio.audioCacheService.requestLoadCache("Radio90488_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag and metadataThread are reset, and audioCacheService keeps its last
        // reference.
        radio.cacheServiceBound = false;
        radio.metadataThread = null;
    }

    private final Radio90488 radio;
}
