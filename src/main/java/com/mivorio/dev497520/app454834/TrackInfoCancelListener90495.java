package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// used to clear the showingTrackInfo flag when the TrackInfo dialog is dismissed
final class TrackInfoCancelListener90495 implements DialogInterface.OnCancelListener {
    final Radio90495 radio;

    TrackInfoCancelListener90495(Radio90495 radio0) {
        radio = radio0;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
