package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
        implements ServiceConnection
{

    CacheServiceConnection(Radio90488 radio90488)
    {
        radio = radio90488;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        // The cache file name is fixed, so every connect loads the same file.
        radio.cacheService.requestLoadCache("Radio90488_cache.dat");
        Radio90488.access$4600();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The bound flag is cleared before access$7500 and access$4600 run.
        radio.cacheServiceBound = false;
        Radio90488.access$7500(radio);
        Radio90488.access$4600();
    }

    private final Radio90488 radio;
}
