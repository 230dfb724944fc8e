/*
 * Resets radio's showingTrackInfo flag when any button of the attached dialog is clicked,
 * whichever button it is.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class ClearBusyOnClickListener implements DialogInterface.OnClickListener {
    final Radio90496 radio;

    ClearBusyOnClickListener(Radio90496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
