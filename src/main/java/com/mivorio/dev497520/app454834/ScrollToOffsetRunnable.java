package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

// Restores the saved scroll offset of the track info view
final class ScrollToOffsetRunnable implements Runnable {

	final Radio90504 radio;
	final ScrollView scrollView;

	ScrollToOffsetRunnable(Radio90504 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// The offset is read when this runs, not when it is built; horizontal scroll always goes
		// to 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
