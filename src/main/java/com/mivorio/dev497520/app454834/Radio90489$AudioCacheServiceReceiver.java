/*
 * Declares a broadcast receiver that holds a Radio90489 reference; its onReceive takes no action
 * for any intent it is given.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90489$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio90489 radio;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
