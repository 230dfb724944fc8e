/*
 * Each run flips currentTimeView between visible and invisible, using radio.expandRequested as the
 * phase, so that posting it again and again makes the time blink; it does nothing while the view
 * is null.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

final class RadioActivityBlinkRunnable implements Runnable
{
	final Radio90507 radio;
	RadioActivityBlinkRunnable(Radio90507 radio) { this.radio = radio; }
	@Override
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.expandRequested)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.expandRequested = !radio.expandRequested;
		}
	}
}
