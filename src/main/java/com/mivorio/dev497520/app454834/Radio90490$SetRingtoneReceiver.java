/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio90490 screen,
 * which registers it in onStart and unregisters it in onStop; it holds the activity it was built
 * with.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90490$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio90490 radio;

    public Radio90490$SetRingtoneReceiver(final Radio90490 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else {
            "com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action);
        }
    }
}
