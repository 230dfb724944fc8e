/*
 * A broadcast receiver holding a Radio90503 in its package-visible radio field, which onReceive
 * checks for null first.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90503$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio90503 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (radio != null) {
		}
	}
}
