/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts but changes nothing: it
 * compares the action with both names, discards the results and touches no activity state or view.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90499$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio90499 radio;
	
	public Radio90499$SetRingtoneReceiver(Radio90499 radio) {
		super();
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action);
		}
	}
}
