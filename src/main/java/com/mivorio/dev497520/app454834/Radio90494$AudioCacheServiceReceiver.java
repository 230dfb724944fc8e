/*
 * Declares a broadcast receiver with a field for the list activity; its onReceive body is empty,
 * so every broadcast it gets is ignored.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90494$AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio90494 activity;
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
