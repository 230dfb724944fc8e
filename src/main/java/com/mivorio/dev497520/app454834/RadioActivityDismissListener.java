/*
 * A button click in the track info dialog clears showingTrackInfo, just as cancelling it does.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioActivityDismissListener implements DialogInterface.OnClickListener
{
	final Radio90506 radio;
	RadioActivityDismissListener(Radio90506 radio) { this.radio = radio; }
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
