/*
 * Click handler that clears Radio90487.showingTrackInfo for any button. The index i is ignored,
 * and no dialog is removed here.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class ProgressClickListener
        implements android.content.DialogInterface.OnClickListener
{

    ProgressClickListener(Radio90487 radio90487)
    {
        radio = radio90487;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    private final Radio90487 radio;
}
