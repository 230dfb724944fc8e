/*
 * Keeps the Radio90498 screen it was built with, so a dialog click writes to that screen's flag;
 * neither the dialog nor the button index is read.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click.
 */
final class TrackInfoOkListener90498 implements DialogInterface.OnClickListener {
    final Radio90498 radio;

    TrackInfoOkListener90498(Radio90498 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
