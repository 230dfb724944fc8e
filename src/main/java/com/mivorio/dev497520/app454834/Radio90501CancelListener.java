/*
 * When the track-info dialog is cancelled, clears radio.mShowingTrackInfo so the track info is no
 * longer marked as showing.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90501CancelListener implements DialogInterface.OnCancelListener {
	final Radio90501 radio;
	
	Radio90501CancelListener(Radio90501 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.mShowingTrackInfo = false;
	}
}
