/*
 * Clears Radio90503's showingTrackInfo when the dialog this listener is attached to is cancelled,
 * so a closed dialog no longer counts as showing.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
    final Radio90503 radio;

    DialogCancelListener2(Radio90503 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        this.radio.showingTrackInfo = false;
    }
}
