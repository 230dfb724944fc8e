/*
 * Wraps an activity and an intent so the launch can be handed around as a Runnable and performed
 * later.
 */
package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.content.Intent;

final class IntentLauncher implements Runnable {
    private final Activity activity;
    private final Intent intent;

    IntentLauncher(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
