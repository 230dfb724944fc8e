/*
 * Broadcast receiver that keeps a reference to the radio activity; its onReceive takes no action
 * for any intent.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90488$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio90488 radio;

   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
