package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

/**
 * Every button clears showingTrackInfo. The which value is never checked.
 */
final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Radio90503 radio;

    DialogClickListener(Radio90503 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        this.radio.showingTrackInfo = false;
    }
}
