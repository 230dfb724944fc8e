/*
 * Connects radio to the audio cache service. On connection it stores the service, sets
 * pendingReconnect and asks the service to load the cache file Radio90497_cache.dat. On
 * disconnection it clears pendingReconnect and pendingAction.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Radio90497 radio;

    CacheServiceConnection3(Radio90497 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast expects a ServiceBinder whose service is an AudioCacheService; any other binder
        // causes a ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.pendingReconnect = true;
        radio.audioCacheService.requestLoadCache("Radio90497_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.pendingReconnect = false;
        radio.pendingAction = null;
    }
}
