package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// Clears the track info flag when its dialog is cancelled
final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {

	final Radio90504 radio;

	/**
	 * Back or an outside touch cancels without any button firing, so the flag is cleared here as
	 * well.
	 */
	ResetFlagOnCancel(Radio90504 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
