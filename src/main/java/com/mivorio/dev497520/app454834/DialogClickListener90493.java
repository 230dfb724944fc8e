package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

// used to clear the showingTrackInfo flag when a TrackInfo dialog button is tapped
    final class DialogClickListener90493 implements DialogInterface.OnClickListener {
        final Radio90493 radio;

        DialogClickListener90493(Radio90493 radio0) {
            radio = radio0;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Any button, whatever its which value, marks the info dialog as no longer showing.
            radio.showingTrackInfo = false;
        }
    }
