/*
 * Aborts an in-flight track-info load when its progress dialog is cancelled.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90501TaskCancelListener implements DialogInterface.OnCancelListener {
	final Radio90501 radio;
	
	Radio90501TaskCancelListener(Radio90501 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no loader running, a cancel does nothing. Otherwise the load is cancelled with
		// interrupt, the loader and pending item are dropped, and dialog 3 is closed.
		if (radio.mTrackInfoLoader != null) {
			radio.mTrackInfoLoader.cancel(true);
			radio.mTrackInfoLoader = null;
			radio.mPendingItem = null;
			radio.removeDialog(3);
		}
	}
}
