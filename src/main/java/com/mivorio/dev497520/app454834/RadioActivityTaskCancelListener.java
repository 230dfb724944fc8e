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
		// clears the task and the pending item and removes dialog 3.
		if( radio.trackInfoTask != null )
		{
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
		}
	}
}
