/*
 * Receives the cache service binding. On connect it stores the service from the binder and marks
 * it bound, then asks the service to load its cache from "Radio90502_cache.dat". On disconnect it
 * clears the service, the bound flag and the metadata loader.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio90502CacheConnection implements ServiceConnection {
	final Radio90502 radio;
	
	Radio90502CacheConnection(Radio90502 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder, or the cast throws.
		radio.mAudioCacheService = (AudioCacheService) ((ServiceBinder)binder).getService();
		radio.mServiceBound = true;
		radio.mAudioCacheService.requestLoadCache("Radio90502_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.mServiceBound = false;
		radio.mAudioCacheService = null;
		radio.mMetadataLoader = null;
	}
}
