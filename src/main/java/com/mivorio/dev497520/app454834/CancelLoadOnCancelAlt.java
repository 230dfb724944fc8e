package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// Cancels the running track info task when its progress dialog is cancelled
final class CancelLoadOnCancelAlt implements DialogInterface.OnCancelListener
{

    final Radio90505 radio;

    CancelLoadOnCancelAlt(Radio90505 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (radio.trackInfoTask != null)
        {
            // cancel(true) may interrupt the running load; the task, the pending item and dialog 3
            // are cleared here. With no task, cancelling just closes the dialog.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
