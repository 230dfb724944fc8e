package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled.
 */
final class TrackInfoCancelListener90498 implements DialogInterface.OnCancelListener {
    final Radio90498 radio;

    TrackInfoCancelListener90498(Radio90498 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
