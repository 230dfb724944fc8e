package com.mivorio.dev497520.app454834;

import android.view.View;

/**
 * Each run applies blinkVisible to currentTimeView and then flips it. INVISIBLE keeps the view's
 * layout space.
 */
final class BlinkRunnable2 implements Runnable
{
    final Radio90503 radio;

    BlinkRunnable2(Radio90503 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Without a currentTimeView the flag stays unchanged.
        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
