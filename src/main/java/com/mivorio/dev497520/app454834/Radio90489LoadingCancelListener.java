package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90489LoadingCancelListener implements DialogInterface.OnCancelListener {

    final Radio90489 radio;

    Radio90489LoadingCancelListener(Radio90489 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Acts only when a task is pending: it interrupts the task, clears the pending task and
        // track and removes dialog 3.
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            radio.pendingTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
