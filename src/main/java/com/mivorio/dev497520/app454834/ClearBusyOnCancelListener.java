/*
 * Resets radio's showingTrackInfo flag when the dialog this listener is attached to is cancelled,
 * marking the track-info dialog as closed.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class ClearBusyOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio90496 radio;

    ClearBusyOnCancelListener(Radio90496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
