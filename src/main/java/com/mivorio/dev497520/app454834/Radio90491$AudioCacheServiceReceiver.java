/*
 * Broadcast receiver whose onReceive copies its activity field into a local variable and takes no
 * further action on any intent.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90491$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio90491 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio90491 activity = this.activity;
	}
}
