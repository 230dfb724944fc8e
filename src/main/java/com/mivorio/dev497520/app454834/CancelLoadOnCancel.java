package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// Cancels the running track info task when its progress dialog is cancelled
final class CancelLoadOnCancel implements DialogInterface.OnCancelListener {

	final Radio90504 radio;

	CancelLoadOnCancel(Radio90504 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			// cancel(true) may interrupt the running load; its state, the volume and dialog 3 are
			// then undone here.
			radio.trackInfoTask.cancel(true);
			radio.finishTrackInfoLoad();
			radio.restoreActivityVolume();
			radio.removeDialog(3);
		}
	}
}
