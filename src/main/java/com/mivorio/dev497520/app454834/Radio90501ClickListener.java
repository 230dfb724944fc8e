/*
 * Any button click on the track-info dialog clears radio.mShowingTrackInfo, whichever button it
 * was.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90501ClickListener implements DialogInterface.OnClickListener {
	final Radio90501 radio;
	
	Radio90501ClickListener(Radio90501 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.mShowingTrackInfo = false;
	}
}
