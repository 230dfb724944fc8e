/*
 * Cancel handler that stops a pending track info load and resets its state.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// cancels the pending TrackInfo load when the loading dialog is cancelled
final class LoadCancelListener90494 implements DialogInterface.OnCancelListener {
    final Radio90494 radio;

    LoadCancelListener90494(Radio90494 radio0) {
        radio = radio0;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while pendingTask is set: it interrupts the task, nulls the task and
        // pendingItem, and removes dialog 3.
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
