/*
 * Receives the result broadcasts of the ringtone service for a Radio90502 activity. The activity
 * creates and registers it in onStart and unregisters it in onStop. It reads only the action of
 * each broadcast and does nothing else with it.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90502$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Activity that registered this receiver. It is kept so that the activity's state is reachable
	 * from onReceive.
	 */
	final Radio90502 activity;
	
	public Radio90502$SetRingtoneReceiver(Radio90502 theActivity) {
		super();
		activity = theActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only these two actions can arrive, because the IntentFilter built in Radio90502.onStart
		// lists exactly these two.
		String action = intent.getAction();
		//no feedback is shown for either result
		if ("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
