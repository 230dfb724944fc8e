/*
 * Connects Radio90503 to the AudioCacheService. On connect it stores the service, sets cacheBound
 * and asks the service to load the Radio90503 cache file. On disconnect it clears cacheBound and
 * drops cacheStore.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
    final Radio90503 radio;

    CacheServiceConnection4(Radio90503 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        this.radio.cacheService = (AudioCacheService)((ServiceBinder) service).getService();
        this.radio.cacheBound = true;
        // The load is requested only after cacheService and cacheBound are set, so the activity
        // already holds the service when the request goes out.
        this.radio.cacheService.requestLoadCache("Radio90503_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        this.radio.cacheBound = false;
        // Only cacheStore is dropped; cacheService keeps its last reference.
        this.radio.cacheStore = null;
    }
}
