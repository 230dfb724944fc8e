/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the screen it holds;
 * both branches are empty, so neither result changes the screen.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90505$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio90505 activity;

    public Radio90505$SetRingtoneReceiver(Radio90505 activity) {
            this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action))  {
            } else if ("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action)) {
            }
    }
}
