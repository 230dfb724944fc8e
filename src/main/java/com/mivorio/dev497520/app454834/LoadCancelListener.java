package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener
{
    final Radio90503 radio;

    LoadCancelListener(Radio90503 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Acts only while a fetch task exists. cancel(true) may interrupt its running work before
        // dialog 3 is removed.
        if (this.radio.cancellable != null) {
            this.radio.cancellable.cancel(true);
            this.radio.cancellable = null;
            this.radio.pendingItem = null;
            this.radio.removeDialog(3);
        }
    }
}
