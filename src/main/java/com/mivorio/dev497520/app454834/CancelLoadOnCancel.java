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
		if (radio.metadataTask != null) {
			// cancel(true) may interrupt the running load; the task, the pending item and dialog
			// 3 are then cleared here.
			radio.metadataTask.cancel(true);
			radio.metadataTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
