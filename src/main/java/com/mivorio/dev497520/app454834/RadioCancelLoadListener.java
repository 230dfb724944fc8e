package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioCancelLoadListener
        implements android.content.DialogInterface.OnCancelListener
{

    RadioCancelLoadListener(Radio90488 radio90488)
    {
        radio = radio90488;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // With no trackInfoTask there is nothing to stop, so dialog 3 and the state stay as they
        // are.
        if(radio.trackInfoTask != null)
        {
            // Passing true lets a running background thread be interrupted.
            radio.trackInfoTask.cancel(true);
            Radio90488.access$5200(radio);
            Radio90488.access$4800(radio);
            radio.removeDialog(3);
        }
    }

    private final Radio90488 radio;
}
