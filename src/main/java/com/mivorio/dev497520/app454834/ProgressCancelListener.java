/*
 * Cancel handler that clears Radio90487.showingTrackInfo, the flag that the track info tasks set
 * before showDialog(2). It removes no dialog itself.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class ProgressCancelListener
        implements android.content.DialogInterface.OnCancelListener
{

    ProgressCancelListener(Radio90487 radio90487)
    {
        radio = radio90487;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }

    private final Radio90487 radio;
}
