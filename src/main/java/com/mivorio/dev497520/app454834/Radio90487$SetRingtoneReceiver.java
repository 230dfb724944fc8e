/*
 * Receives the ringtone service's broadcasts for its activity. onReceive compares the action with
 * the set and error actions but changes nothing for either, so results reach the user only through
 * the service itself.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90487$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio90487 host;

	public Radio90487$SetRingtoneReceiver(Radio90487 audioActivity)
	{
		host = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if (!"com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action);
		}
	}
}
