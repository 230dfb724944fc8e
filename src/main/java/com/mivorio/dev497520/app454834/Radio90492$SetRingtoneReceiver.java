/*
 * Listens for the ringtone service's set and error actions for a Radio90492 activity, matching
 * each action by exact string; neither branch changes any state, so receiving either has no
 * visible effect.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90492$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio90492 activity;

    public Radio90492$SetRingtoneReceiver(Radio90492 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET"
                .equals(action)) {
        } else if ("com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
