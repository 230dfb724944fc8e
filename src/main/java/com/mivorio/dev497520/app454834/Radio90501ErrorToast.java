/*
 * Closes dialog 3 on radio, then shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev497520.app454834;

import android.widget.Toast;

final class Radio90501ErrorToast implements Runnable {
	final Radio90501 radio;
	
	Radio90501ErrorToast(Radio90501 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
