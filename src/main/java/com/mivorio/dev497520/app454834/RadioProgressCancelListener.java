/*
 * Cancel handler for Radio90488 that clears showingTrackInfo when its dialog is cancelled. It does
 * not remove or dismiss any dialog itself.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioProgressCancelListener
        implements android.content.DialogInterface.OnCancelListener
{

    RadioProgressCancelListener(Radio90488 radio90488)
    {
        radio = radio90488;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    private final Radio90488 radio;
}
