/*
 * Each run flips radio.hasUnsavedState and shows or hides timeCurrentView to match, so repeated
 * runs make the time blink; it does nothing while the view is null.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

final class Radio90493BlinkRunnable implements Runnable {
    Radio90493BlinkRunnable(Radio90493 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            if (radio.hasUnsavedState) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // A true flag shows the view and becomes false, so the next run hides it.
            radio.hasUnsavedState = !radio.hasUnsavedState;
        }
    }

    private final Radio90493 radio;
}
