package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// Clears the track info flag when its dialog is dismissed by a button
final class ResetFlagOnClick implements DialogInterface.OnClickListener {

	final Radio90504 radio;

	ResetFlagOnClick(Radio90504 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Every button clears the flag, whatever which is; cancels go through the cancel listener
		// instead.
		radio.showingTrackInfo = false;
	}
}
