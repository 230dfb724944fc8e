/*
 * Handles any broadcast it receives by calling Radio90499.needsListUpdate and ignoring the result;
 * it changes no activity state or view.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90499$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio90499 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio90499.needsListUpdate();
	}
}
