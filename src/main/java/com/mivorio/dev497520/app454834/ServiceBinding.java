/*
 * Service connection that stores the bound cache service on the audio service and keeps the bound
 * flag in step: it is set on connect and cleared, together with the reference, on disconnect.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ServiceBinding implements ServiceConnection {
    final AudioService audioService;

    ServiceBinding(AudioService audioService) {
        this.audioService = audioService;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Expects the binder to be a ServiceBinder that yields an AudioCacheService; any other
        // binder fails the cast.
        this.audioService.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audioService.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audioService.cacheServiceBound = false;
        this.audioService.cacheService = null;
    }
}
