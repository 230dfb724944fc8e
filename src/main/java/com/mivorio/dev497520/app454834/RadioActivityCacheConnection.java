/*
 * On connection, takes the AudioCacheService out of the ServiceBinder, marks playerStarted and
 * asks the service to load its named cache file; on disconnection, clears playerStarted and
 * backgroundTask. The binder must be a ServiceBinder that wraps an AudioCacheService, or the casts
 * throw.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioActivityCacheConnection implements ServiceConnection
{
	final Radio90507 radio;
	RadioActivityCacheConnection(Radio90507 radio) {this.radio = radio;}
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.playerStarted = true;
		radio.cacheService.requestLoadCache("Radio90507_cache.dat");
	}
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		radio.playerStarted = false;
		radio.backgroundTask = null;
	}
}
