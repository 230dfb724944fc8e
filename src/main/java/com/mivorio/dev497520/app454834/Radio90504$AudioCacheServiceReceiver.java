package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts; onReceive ignores them.
 */
public class Radio90504$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio90504 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache updates need no handling on this screen.
	}
}
