/*
 * Keeps a reference to the Radio90507 activity in a field with no constructor to set it, and
 * copies it into a local when a broadcast arrives.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for AudioCacheService broadcasts
 */
public class Radio90507$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio90507 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
        Radio90507 activity = this.activity;
	}
}
