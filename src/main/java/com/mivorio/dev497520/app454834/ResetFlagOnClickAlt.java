package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// Clears the track info flag when its dialog is dismissed by a button
final class ResetFlagOnClickAlt implements DialogInterface.OnClickListener
{

    final Radio90505 radio;

    ResetFlagOnClickAlt(Radio90505 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Any button clears the flag, whatever which is; cancelling is left to the cancel
        // listener.
        radio.showingTrackInfo = false;
    }
}
