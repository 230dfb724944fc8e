/*
 * Handles cancellation of a pending track info load by cancelling radio.infoTask, clearing it and
 * the pending item, and removing dialog 3. It does nothing when no task is pending.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90492CancelLoadListener implements DialogInterface.OnCancelListener {
    Radio90492CancelLoadListener(Radio90492 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            // Both references are cleared after the cancel, so a later load starts with no pending
            // item.
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }

    private final Radio90492 radio;
}
