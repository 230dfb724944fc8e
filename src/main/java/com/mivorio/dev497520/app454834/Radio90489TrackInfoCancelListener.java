/*
 * Clears showingTrackInfo when a dialog is cancelled, undoing the true that the track-info paths
 * set before showDialog(2).
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90489TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio90489 radio;

    Radio90489TrackInfoCancelListener(Radio90489 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }
}
