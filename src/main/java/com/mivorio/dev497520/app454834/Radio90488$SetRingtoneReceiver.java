/*
 * Receives the ringtone service's result broadcasts for the activity that registers it in onStart;
 * onReceive only compares the action against the set and error actions and changes no state.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90488$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio90488 radio;

   public Radio90488$SetRingtoneReceiver(Radio90488 r) {
      radio = r;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (!"com.mivorio.dev497520.app454834.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev497520.app454834.SetRingtoneService.ERROR".equals(action);
      }
   }
}
