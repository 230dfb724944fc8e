/*
 * When the track-info dialog is cancelled, clears radio.mShowingTrackInfo so the track info is no
 * longer marked as showing.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90502CancelListener implements DialogInterface.OnCancelListener {
	final Radio90502 radio;
	
	Radio90502CancelListener(Radio90502 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.mShowingTrackInfo = false;
	}
}
