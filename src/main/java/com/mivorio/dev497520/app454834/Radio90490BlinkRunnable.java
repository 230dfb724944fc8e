/*
 * Performs one blink step on the time view: it makes the view visible or invisible by the flag,
 * then flips the flag, so successive runs alternate. It does not schedule itself again.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

final class Radio90490BlinkRunnable implements Runnable {

    final Radio90490 radio;

    Radio90490BlinkRunnable(Radio90490 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeView != null) {
            if (radio.trackInfoRequested) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            radio.trackInfoRequested =  !radio.trackInfoRequested;
        }
    }
}
