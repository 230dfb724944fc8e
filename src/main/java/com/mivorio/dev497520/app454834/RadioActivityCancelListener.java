/*
 * When the track info dialog is cancelled, clears showingTrackInfo so the activity no longer
 * treats it as open.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioActivityCancelListener implements DialogInterface.OnCancelListener
{
	final Radio90506 radio;
	RadioActivityCancelListener(Radio90506 radio) { this.radio = radio; }
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
