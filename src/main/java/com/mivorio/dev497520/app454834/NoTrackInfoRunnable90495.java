package com.mivorio.dev497520.app454834;

import android.widget.Toast;

// used to show "unable to get track info" message
final class NoTrackInfoRunnable90495 implements Runnable {
    final Radio90495 radio;

    NoTrackInfoRunnable90495(Radio90495 radio0) {
        radio = radio0;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
