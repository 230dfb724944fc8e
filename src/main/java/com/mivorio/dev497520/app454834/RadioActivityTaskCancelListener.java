package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioActivityTaskCancelListener implements DialogInterface.OnCancelListener
{
	final Radio90506 radio;
	RadioActivityTaskCancelListener(Radio90506 radio) { this.radio = radio; }
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Does nothing when no task exists. Otherwise it cancels the task with interruption,
		// resets the track view and removes dialog 3.
		if( radio.trackInfoTask != null )
		{
			radio.trackInfoTask.cancel(true);
			Radio90506.refreshTrackInfo(radio);
			Radio90506.clearTrackInfo(radio);
			radio.removeDialog(3);
		}
	}
}
