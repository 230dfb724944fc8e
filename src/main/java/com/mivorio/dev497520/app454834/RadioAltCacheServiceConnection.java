package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioAltCacheServiceConnection implements ServiceConnection {
   final Radio90501 radio;

   RadioAltCacheServiceConnection(Radio90501 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.serviceBound = true;
      // The cache is loaded from this class's own file as soon as the service binds.
      this.radio.audioCacheService.requestLoadCache("Radio90501_cache.dat");
      Radio90501.syncPlaybackState();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceBound = false;
      // On disconnect the cached state is cleared before the re-sync.
      Radio90501.clearCacheState(this.radio);
      Radio90501.syncPlaybackState();
   }
}
