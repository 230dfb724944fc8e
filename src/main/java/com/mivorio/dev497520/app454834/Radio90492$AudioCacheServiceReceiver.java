/*
 * A BroadcastReceiver with a package-visible Radio90492 field and no constructor, so whoever
 * creates it must assign the activity directly; onReceive changes no state.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio90492$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio90492 activity;
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio90492 activity = this.activity;
    }
}
