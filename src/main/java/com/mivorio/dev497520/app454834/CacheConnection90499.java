/*
 * Connects Radio90499 to AudioCacheService. It stores the service taken from the ServiceBinder and
 * sets serviceBound before asking for the cache load. Disconnect clears serviceBound and drops
 * playlistTask.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection90499 implements ServiceConnection {
   final Radio90499 radio;

   CacheConnection90499(Radio90499 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast throws ClassCastException.
      this.radio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.serviceBound = true;
      // The cache is loaded from this screen's own file as soon as the service binds.
      this.radio.cacheService.requestLoadCache("Radio90499_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceBound = false;
      this.radio.playlistTask = null;
   }
}
