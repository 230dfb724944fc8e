/*
 * Click handler for Radio90488 that clears showingTrackInfo for any button. The index i is
 * ignored, and no dialog is removed.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioProgressClickListener
        implements android.content.DialogInterface.OnClickListener
{

    RadioProgressClickListener(Radio90488 radio90488)
    {
        radio = radio90488;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }

    private final Radio90488 radio;
}
