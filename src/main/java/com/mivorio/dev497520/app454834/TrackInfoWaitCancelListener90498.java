/*
 * Stops a Radio90498 screen's running track-info lookup when the dialog it listens to is
 * cancelled, then clears that lookup's state and drops managed dialog 3.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class TrackInfoWaitCancelListener90498 implements DialogInterface.OnCancelListener {
    final Radio90498 radio;

    TrackInfoWaitCancelListener90498(Radio90498 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no lookup running, cancelling does nothing.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio90498.clearTrackInfoTask(radio);
            Radio90498.clearPendingItem(radio);
            radio.removeDialog(3);
        }
    }
}
