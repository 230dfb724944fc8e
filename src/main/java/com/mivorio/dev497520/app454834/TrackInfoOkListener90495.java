package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// used to clear the showingTrackInfo flag when a TrackInfo dialog button is tapped
final class TrackInfoOkListener90495 implements DialogInterface.OnClickListener {
    final Radio90495 radio;

    TrackInfoOkListener90495(Radio90495 radio0) {
        radio = radio0;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
