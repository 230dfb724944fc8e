package com.mivorio.dev497520.app454834;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle glue every screen calls. The LinearLayout a screen hands to onCreate is its ad
 * container; the hooks forward to FallbackManager's ad networks.
 */
final class ActivityHelper {

    static void onCreate(Activity activity, LinearLayout adContainer) {
        FallbackManager.onCreate(activity);
        new FallbackManager().loadNextFallback(activity, adContainer);
    }

    static void onStart(Activity activity) {
        FallbackManager.onStart();
    }

    static void onResume(Activity activity) {
        FallbackManager.onResume(activity);
    }

    static void onPause(Activity activity) {
        FallbackManager.onPause(activity);
    }

    static void onStop(Activity activity) {
        FallbackManager.onStop();
    }

    static void onDestroy(Activity activity) {
        FallbackManager.onDestroy();
    }

    static void onRestart() {
    }

    static void onBackPressed(Activity activity) {
    }

    static void prepare() {
    }

    /**
     * Runs the launch at once; no interstitial stands in front of it.
     */
    static void runWithActivity(Activity activity, Runnable runnable) {
        runnable.run();
    }
}
