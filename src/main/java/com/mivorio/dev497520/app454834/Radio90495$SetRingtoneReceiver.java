/*
 * Registered by the activity for the ringtone service's result and error broadcasts. It matches
 * both actions and takes no action on either.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives result broadcasts from SetRingtoneService.
 */
public class Radio90495$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * The activity that registered this receiver; onReceive does not use it.
     */
    final Radio90495 activity;

    public Radio90495$SetRingtoneReceiver(Radio90495 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // No feedback is shown for these broadcasts.
        if ("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
        } else if ("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(intentAction)) {
        }
    }
}
