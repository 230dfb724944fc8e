package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * No constructor sets owner, and onReceive ignores every broadcast.
 */
class Radio90493$AudioCacheServiceReceiver extends BroadcastReceiver {

   Radio90493 owner;

   @Override
   public void onReceive (Context context, Intent intent) {
      // Cache broadcasts need no handling in the activity.
   }
}
