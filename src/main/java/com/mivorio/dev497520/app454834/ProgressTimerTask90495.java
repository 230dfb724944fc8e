/*
 * Each run shows or hides the current time view according to restoringState, then inverts that
 * flag. A null view leaves the flag unchanged.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

// blinks the current time view by toggling its visibility
final class ProgressTimerTask90495 implements Runnable {
    final Radio90495 radio;

    ProgressTimerTask90495(Radio90495 radio0) {
        radio = radio0;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.restoringState) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's layout space, so nearby views do not shift.
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.restoringState = !radio.restoringState;
        }
    }
}
