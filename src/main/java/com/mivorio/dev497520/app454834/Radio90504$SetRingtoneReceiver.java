/*
 * Receives the ringtone service's success and error broadcasts for Radio90504; both actions are
 * matched but leave the screen unchanged.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90504$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * The activity that registers this receiver in onStart and unregisters it in onStop.
	 */
	final Radio90504 radio;
	
	public Radio90504$SetRingtoneReceiver(Radio90504 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
