/*
 * When the track info dialog is cancelled, clears showingTrackInfo so the activity no longer
 * counts it as shown.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioServiceCancelListener implements DialogInterface.OnCancelListener
{
	final Radio90507 radio;
	RadioServiceCancelListener(Radio90507 radio) { this.radio = radio; }
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
