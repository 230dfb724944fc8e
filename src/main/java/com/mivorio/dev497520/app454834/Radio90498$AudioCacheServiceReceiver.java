/*
 * Broadcast receiver whose only action is calling Radio90498.usesAudioCache, which returns false
 * and changes nothing.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90498$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio90498 activity;
			
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio90498.usesAudioCache();
	}
}
