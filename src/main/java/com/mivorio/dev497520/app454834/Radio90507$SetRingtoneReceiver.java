package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for SetRingtoneService broadcasts
 */
public class Radio90507$SetRingtoneReceiver extends BroadcastReceiver {
	
	/**
	 * Activity that registered this receiver.
	 */
	final Radio90507 activity;
	
	public Radio90507$SetRingtoneReceiver(Radio90507 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Get action
		final String action = intent.getAction();
		// Both actions are received only to be consumed. Neither success nor error changes the UI.
		if ("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do when the sound was set
		} else if ("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown
		}
	}
}
