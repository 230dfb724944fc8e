/*
 * Receives the ringtone service's result broadcasts and tells the success action from the error
 * action, but takes no action on either; it keeps the activity passed to its constructor.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90491$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio90491 activity;
	
	public Radio90491$SetRingtoneReceiver(Radio90491 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
