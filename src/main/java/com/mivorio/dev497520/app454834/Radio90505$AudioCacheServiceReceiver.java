/*
 * Broadcast receiver holding a Radio90505 field; onReceive only copies that field into a local
 * variable.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90505$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio90505 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio90505 localActivity = activity;
	}
}
