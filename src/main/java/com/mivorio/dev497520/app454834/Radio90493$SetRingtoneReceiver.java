/*
 * Receives the ringtone service's success and error broadcasts while the activity has it
 * registered, between onStart and onStop; it reads the action but does nothing for either result.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Radio90493$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio90493 owner;

    public Radio90493$SetRingtoneReceiver(Radio90493 owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();

       // Both results are ignored here.
       if ("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
       } else if ("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action)) {
       }
    }
}
