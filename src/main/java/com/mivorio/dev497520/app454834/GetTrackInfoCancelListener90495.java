/*
 * Clears the radio's pending task, its item and dialog 3 together, so the next lookup starts from
 * a blank state.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// cancels the pending TrackInfo load when the loading dialog is cancelled
final class GetTrackInfoCancelListener90495 implements DialogInterface.OnCancelListener {
    final Radio90495 radio;

    GetTrackInfoCancelListener90495(Radio90495 radio0) {
        radio = radio0;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A second cancel, or one after the result has arrived, finds no task and does nothing.
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
