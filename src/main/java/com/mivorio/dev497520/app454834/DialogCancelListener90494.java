package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// used to clear the showingTrackInfo flag when the TrackInfo dialog is dismissed
final class DialogCancelListener90494 implements DialogInterface.OnCancelListener {
    final Radio90494 radio;

    DialogCancelListener90494(Radio90494 radio0) {
        radio = radio0;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A cancel, such as Back or a tap outside, marks the info dialog as no longer showing.
        radio.showingTrackInfo = false;
    }
}
