/*
 * Blinks a Radio90498 screen's current-time view: each run shows or hides the view according to
 * blinkVisible and then flips that flag, so repeated runs alternate; INVISIBLE keeps the view's
 * layout space.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

final class ProgressTimerCallback90498 implements Runnable {
    final Radio90498 radio;

    ProgressTimerCallback90498(Radio90498 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
