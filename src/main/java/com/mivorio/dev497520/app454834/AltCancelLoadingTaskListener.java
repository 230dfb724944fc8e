/*
 * When the attached dialog is cancelled, this stops radio's running track-info lookup, clears the
 * fields that link radio to it, and removes dialog 3.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class AltCancelLoadingTaskListener implements DialogInterface.OnCancelListener {
    final Radio90497 radio;

    AltCancelLoadingTaskListener(Radio90497 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no lookup is running, nothing happens. Clearing trackInfoTask and
        // pendingTrackInfoItem after cancel(true) leaves radio ready to start a new lookup.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
