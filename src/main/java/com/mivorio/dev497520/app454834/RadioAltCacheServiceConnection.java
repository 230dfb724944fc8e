/*
 * Receives the audio cache service binding for the radio screen, stores the service and a bound
 * flag on it, and asks the service to load the screen's cache file; on disconnect it clears the
 * flag and the metadata loader.
 */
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
      this.radio.mAudioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.mServiceBound = true;
      // Must follow the assignment above, since the call goes through the stored field.
      this.radio.mAudioCacheService.requestLoadCache("Radio90501_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.mServiceBound = false;
      this.radio.mMetadataLoader = null;
   }
}
