package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// used to clear the showingTrackInfo flag when a TrackInfo dialog button is tapped
final class DialogClickListener90494 implements DialogInterface.OnClickListener {
    final Radio90494 radio;

    DialogClickListener90494(Radio90494 radio0) {
        radio = radio0;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button, whatever its which value, marks the info dialog as not showing.
        radio.showingTrackInfo = false;
    }
}
