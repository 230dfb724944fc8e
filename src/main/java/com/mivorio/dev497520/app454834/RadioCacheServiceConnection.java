/*
 * Receives the audio cache service binding for the radio screen, stores the service and a bound
 * flag on it, and asks the service to load the screen's cache file; on disconnect it clears the
 * flag and the pending task.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection implements ServiceConnection {
   final Radio90500 radio;

   RadioCacheServiceConnection(Radio90500 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.boundFlag = true;
      // Must follow the assignment above, since the call goes through the stored field.
      this.radio.audioCacheService.requestLoadCache("Radio90500_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.boundFlag = false;
      this.radio.pendingTask = null;
   }
}
