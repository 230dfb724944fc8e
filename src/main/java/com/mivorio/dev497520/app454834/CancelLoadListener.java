package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class CancelLoadListener
        implements android.content.DialogInterface.OnCancelListener
{

    CancelLoadListener(Radio90487 radio90487)
    {
        radio = radio90487;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no currentTask there is nothing to stop, so dialog 3 and the state stay as they
        // are.
        if(radio.currentTask != null)
        {
            // Passing true lets a running background thread be interrupted.
            radio.currentTask.cancel(true);
            radio.currentTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }

    private final Radio90487 radio;
}
