/*
 * Restores the saved vertical scroll offset mTrackInfoScrollY on the given ScrollView, always with
 * x at 0.
 */
package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

final class Radio90501ScrollRunnable implements Runnable {
	final Radio90501 radio;
	final ScrollView view;
	
	Radio90501ScrollRunnable(Radio90501 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;	
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, radio.mTrackInfoScrollY);
	}
}
