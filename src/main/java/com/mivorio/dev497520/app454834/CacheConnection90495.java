/*
 * Gives Radio90495 its AudioCacheService once bound. The service is stored and cacheServiceBound
 * set before Radio90495_cache.dat is requested, so both are in place when the load starts.
 * Disconnect clears the flag and trackInfoLoader.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// binds the cache service to the activity and loads its cache file
final class CacheConnection90495 implements ServiceConnection {
    final Radio90495 radio;

    CacheConnection90495(Radio90495 radio0) {
        radio = radio0;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder boundService) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) boundService).getService();
        radio.cacheServiceBound = true;
        radio.cacheService.requestLoadCache("Radio90495_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        // cacheService is not cleared here, so it still holds the last bound service.
        radio.trackInfoLoader = null;
    }
}
