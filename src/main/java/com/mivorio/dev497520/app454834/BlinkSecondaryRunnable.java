package com.mivorio.dev497520.app454834;

import android.view.View;

/**
 * Each run applies blinkVisible to timeCurrentView and then flips it. INVISIBLE keeps the view's layout
 * space.
 */
final class BlinkSecondaryRunnable implements Runnable
{
    final Radio90504 radio;

    BlinkSecondaryRunnable(Radio90504 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Without a timeCurrentView the flag stays unchanged.
        if (this.radio.timeCurrentView != null) {
            if (this.radio.blinkVisible) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
