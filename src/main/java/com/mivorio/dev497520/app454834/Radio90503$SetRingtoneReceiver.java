/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio90503 activity,
 * which registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90503$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio90503 radio;

	public Radio90503$SetRingtoneReceiver(Radio90503 radio) {
		this.radio = radio;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
