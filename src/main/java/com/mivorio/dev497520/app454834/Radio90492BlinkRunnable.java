/*
 * Each run flips radio.extraFlag and shows or hides currentTimeView to match, so repeated runs
 * make the time text blink; it does nothing while the view is null.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

final class Radio90492BlinkRunnable implements Runnable {
    Radio90492BlinkRunnable(Radio90492 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.extraFlag) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Shown when the flag was true, then the flag turns false, so the next run hides the
            // view.
            radio.extraFlag = !radio.extraFlag;
        }
    }

    private final Radio90492 radio;
}
