/*
 * Declares a broadcast receiver for the cache service whose onReceive takes no action on any
 * intent.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90487$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio90487 host;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
