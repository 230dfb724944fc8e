/*
 * Connects Radio90490 to the audio cache service and requests loading of Radio90490's own cache
 * file. A disconnect drops the waiting flag and the pending loader.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio90490CacheServiceConnection implements ServiceConnection {

    final Radio90490 radio;

    Radio90490CacheServiceConnection(Radio90490 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        // Raising the flag before requesting the load means it is already set by the time the
        // request is made.
        radio.waitingForService = true;
        radio.cacheService.requestLoadCache("Radio90490_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.waitingForService = false;
        radio.pendingLoader = null;
    }
}
