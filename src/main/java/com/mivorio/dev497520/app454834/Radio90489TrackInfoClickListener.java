/*
 * Clears showingTrackInfo on any dialog button click, whichever button was pressed, just as the
 * cancel listener does for cancellation.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90489TrackInfoClickListener implements DialogInterface.OnClickListener {

    final Radio90489 radio;

    Radio90489TrackInfoClickListener(Radio90489 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }
}
