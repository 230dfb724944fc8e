/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text; as with any
 * Toast, this must run on a thread with a Looper.
 */
package com.mivorio.dev497520.app454834;

import android.widget.Toast;

final class RadioServiceToastRunnable implements Runnable
{
	final Radio90507 radio;
	RadioServiceToastRunnable(Radio90507 radio) { this.radio = radio; }
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
