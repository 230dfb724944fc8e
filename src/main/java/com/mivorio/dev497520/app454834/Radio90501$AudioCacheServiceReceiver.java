/*
 * Broadcast receiver holding an activity reference; onReceive copies that reference into a local
 * and takes no other action.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90501$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio90501 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio90501 activity = this.activity;
	}
}
