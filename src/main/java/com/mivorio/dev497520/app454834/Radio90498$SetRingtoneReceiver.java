/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of Radio90498;
 * onReceive only compares the action against these names and changes no state.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90498$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio90498 activity;
			
	public Radio90498$SetRingtoneReceiver(Radio90498 radio)
	{
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action);
		}
	}
}
