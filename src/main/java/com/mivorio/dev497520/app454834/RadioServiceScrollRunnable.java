/*
 * Scrolls the given ScrollView to the radio's saved trackInfoScrollY at x 0, reading the offset
 * when run rather than when built.
 */
package com.mivorio.dev497520.app454834;

import android.widget.ScrollView;

final class RadioServiceScrollRunnable implements Runnable
{
	final Radio90507 radio;
	final ScrollView scrollView;
	RadioServiceScrollRunnable( Radio90507 radio, ScrollView scrollView ) { this.radio = radio; this.scrollView = scrollView; }
	@Override
	public final void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
