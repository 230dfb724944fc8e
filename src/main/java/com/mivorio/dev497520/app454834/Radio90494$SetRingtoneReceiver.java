package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService results. Success and error are both received and
 * ignored, so no message is shown.
 */
public class Radio90494$SetRingtoneReceiver extends BroadcastReceiver {
		final Radio90494 activity;
		public Radio90494$SetRingtoneReceiver(Radio90494 activity) {
			super();
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// No need for us to do anything here
			} else if("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action)) {
				// No need for us to do anything here
			}
		}
	}
