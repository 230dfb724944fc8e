/*
 * Ties Radio90498 to AudioCacheService. Connecting stores the service, sets pendingRefresh and
 * requests the cache load. Disconnecting clears pendingRefresh and passes the radio to
 * Radio90498.clearTrackLoader.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection90498 implements ServiceConnection {
    final Radio90498 radio;

    CacheConnection90498(Radio90498 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Stores the cache service, marks pendingRefresh and asks it to load Radio90498_cache.dat.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.pendingRefresh = true;
        radio.cacheService.requestLoadCache("Radio90498_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.pendingRefresh = false;
        // cacheService keeps its reference after a disconnect, and only the flag and the loader
        // are reset.
        Radio90498.clearTrackLoader(radio);
    }
}
