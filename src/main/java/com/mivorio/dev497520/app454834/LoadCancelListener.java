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
        // Acts only while a loadTask exists. cancel(true) may interrupt its running work before
        // dialog 3 is removed.
        if (this.radio.loadTask != null) {
            this.radio.loadTask.cancel(true);
            Radio90503.access$5200(this.radio);
            Radio90503.access$4800(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
