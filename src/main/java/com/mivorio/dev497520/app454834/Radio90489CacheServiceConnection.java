/*
 * Connects Radio90489 to the audio cache service and asks it to load Radio90489's own cache file.
 * On disconnect it clears the waiting flag and the pending loader.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio90489CacheServiceConnection implements ServiceConnection {

    final Radio90489 radio;

    Radio90489CacheServiceConnection(Radio90489 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        // The flag is raised before the load request, so it is already set by the time the request
        // is made.
        radio.waitingForService = true;
        radio.cacheService.requestLoadCache("Radio90489_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.waitingForService = false;
        radio.pendingLoader = null;
    }
}
