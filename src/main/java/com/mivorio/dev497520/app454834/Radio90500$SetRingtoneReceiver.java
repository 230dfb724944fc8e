/*
 * Receives the ringtone service's result broadcasts for the radio activity; onReceive compares the
 * action with the RINGTONE_SET and ERROR actions but shows nothing and changes no state for either
 * one.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90500$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio90500 radio;

    public Radio90500$SetRingtoneReceiver(Radio90500 radio) {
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
