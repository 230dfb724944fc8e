/*
 * Mirrors the cache service binding into radio.audioCacheService and radio.cacheServiceBound. On
 * connect it asks the service to load the cache file; on disconnect it nulls the reference so
 * later null checks skip cache work.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio90493CacheServiceConnection implements ServiceConnection {
    Radio90493CacheServiceConnection(Radio90493 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheServiceBound = true;
        // The load is requested after the field and flag are set.
        radio.audioCacheService.requestLoadCache("Radio90493_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
    }

    private final Radio90493 radio;
}
