package com.mivorio.dev497520.app454834;

import android.view.View;

// blink the current time view by toggling its visibility
final class BlinkIndicatorRunnable implements Runnable {
    final Radio90494 activity;

    BlinkIndicatorRunnable(Radio90494 radio0) {
        activity = radio0;
    }

    @Override
    public final void run() {
        // Does nothing while the time view is null.
        if (activity.timeCurrentView != null) {
            if (activity.timeVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping timeVisible on each run alternates visible and invisible.
            activity.timeVisible = !activity.timeVisible;
        }
    }
}
