package com.mivorio.dev497520.app454834;

import android.view.View;

/**
 * Each run applies blinkVisible to statusView and then flips it. INVISIBLE keeps the view's layout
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
        // Without a statusView the flag stays unchanged.
        if (this.radio.statusView != null) {
            if (this.radio.blinkVisible) {
                this.radio.statusView.setVisibility(View.VISIBLE);
            } else {
                this.radio.statusView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
