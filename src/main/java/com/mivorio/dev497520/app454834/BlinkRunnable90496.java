/*
 * Toggles the current-time view between visible and invisible on each run, flipping blinkVisible
 * afterwards; it does nothing while timeCurrentView is null.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

final class BlinkRunnable90496 implements Runnable {
    final Radio90496 radio;

    BlinkRunnable90496(Radio90496 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
