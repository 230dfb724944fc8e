/*
 * Receives audio cache broadcasts for the radio screen and ignores each one, because onReceive has
 * an empty body.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90500$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio90500 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
