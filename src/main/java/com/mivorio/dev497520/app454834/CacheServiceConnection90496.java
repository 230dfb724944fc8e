/*
 * Keeps Radio90496's fields in step with its binding to AudioCacheService. A disconnect resets
 * pendingReconnect and pendingAction but leaves audioCacheService holding the old service, so that
 * field alone does not show the link is gone.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection90496 implements ServiceConnection {
    final Radio90496 radio;

    CacheServiceConnection90496(Radio90496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Stores the cache service, marks pendingReconnect and asks it to load
        // Radio90496_cache.dat.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.pendingReconnect = true;
        radio.audioCacheService.requestLoadCache("Radio90496_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.pendingReconnect = false;
        radio.pendingAction = null;
    }
}
