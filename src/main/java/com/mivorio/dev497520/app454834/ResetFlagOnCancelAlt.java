package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// Clears the track info flag when its dialog is cancelled
final class ResetFlagOnCancelAlt implements DialogInterface.OnCancelListener
{

    final Radio90505 radio;

    ResetFlagOnCancelAlt(Radio90505 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Back or an outside touch skips the button listeners, so the flag is cleared here too.
        radio.showingTrackInfo = false;
    }
}
