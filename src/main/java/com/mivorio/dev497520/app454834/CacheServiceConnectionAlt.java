/*
 * Hands the bound cache service to Radio90506. On connect it stores the AudioCacheService taken
 * from the binder, sets serviceReady and asks the service to load that activity's own cache file.
 * On disconnect it clears serviceReady.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection
{

    final Radio90506 radio;

    CacheServiceConnectionAlt(Radio90506 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Throws ClassCastException if the bound service returns a binder that is not a
        // ServiceBinder.
        ServiceBinder sb = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) sb.getService();
        radio.serviceReady = true;

        radio.audioCacheService.requestLoadCache("Radio90506_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceReady = false;
        // The unused cache store slot is dropped once the service goes away.
        radio.metadataTask = null;
    }
}
