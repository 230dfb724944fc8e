/*
 * Binding callbacks that give Radio90491 its AudioCacheService. On connect it stores the service,
 * sets active and asks the service to load its cache from a fixed file name. On disconnect it
 * clears active and pendingLoader.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Radio90491 radio;

   CacheServiceConnection(Radio90491 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The cast expects the binder to be a ServiceBinder whose service is an AudioCacheService;
      // any other binder throws ClassCastException.
      this.radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.active = true;
      this.radio.cacheService.requestLoadCache("Radio90491_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // The cacheService reference is not cleared here; only active and pendingLoader change.
      this.radio.active = false;
      this.radio.pendingLoader = null;
   }
}
