/*
 * Marks the track info as no longer shown when its dialog is cancelled, by clearing
 * radio.showingTrackInfo.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90492CancelListener implements DialogInterface.OnCancelListener {
    Radio90492CancelListener(Radio90492 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

    private final Radio90492 radio;
}
