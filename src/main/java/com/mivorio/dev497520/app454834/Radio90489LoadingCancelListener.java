package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class Radio90489LoadingCancelListener implements DialogInterface.OnCancelListener {

    final Radio90489 radio;

    Radio90489LoadingCancelListener(Radio90489 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Acts only when a task is pending: it interrupts the task, clears track info and removes
        // dialog 3. pendingTask itself is not set back to null.
        if (radio.pendingTask != null) {
            radio.pendingTask.cancel(true);
            Radio90489.resetTrackInfo(radio);
            Radio90489.clearTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
