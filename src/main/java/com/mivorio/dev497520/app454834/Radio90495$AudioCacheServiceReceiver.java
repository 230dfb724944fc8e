package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from AudioCacheService.
 */
public class Radio90495$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio90495 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing in the activity is updated for these broadcasts.
    }
}
