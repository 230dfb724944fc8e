/*
 * Resets radio's showingTrackInfo flag when the dialog this listener is attached to is cancelled,
 * so radio no longer treats the track-info dialog as open.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class AltClearBusyOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio90497 radio;

    AltClearBusyOnCancelListener(Radio90497 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
