/*
 * Each run flips timeCurrentView between visible and invisible according to blinkOn, so running it
 * repeatedly makes the time blink. When the view is null, blinkOn is left unchanged.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

// Blinks the current time view
final class ToggleVisibilityRunnable2 implements Runnable {

	final Radio90505 radio;

	ToggleVisibilityRunnable2(Radio90505 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.blinkOn) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.blinkOn = !radio.blinkOn;
		}
	}

}
