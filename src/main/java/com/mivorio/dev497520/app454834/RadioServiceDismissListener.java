/*
 * A click on a track info dialog button resets showingTrackInfo to false, just as cancelling it
 * does.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioServiceDismissListener implements DialogInterface.OnClickListener
{
	final Radio90507 radio;
	RadioServiceDismissListener(Radio90507 radio) { this.radio = radio; }
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
