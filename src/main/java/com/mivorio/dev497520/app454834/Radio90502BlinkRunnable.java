/*
 * Each run applies mBlinkVisible to the current-time view and then flips it, so successive runs
 * alternate visible and invisible.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

final class Radio90502BlinkRunnable implements Runnable {
	final Radio90502 radio;
	
	Radio90502BlinkRunnable(Radio90502 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		// With no time view, the flag is not toggled either.
		if (radio.mCurrentTimeView != null) {
			if (radio.mBlinkVisible) {
				radio.mCurrentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.mCurrentTimeView.setVisibility(View.INVISIBLE);
			}
			boolean wasVisible = radio.mBlinkVisible;
			boolean nextVisible = false;
			if (!wasVisible) {
				nextVisible = true;
			}
			radio.mBlinkVisible = nextVisible;
		}
	}
}
