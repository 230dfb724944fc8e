/*
 * Failure path for a track-info request: removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message instead of opening dialog 2.
 */
package com.mivorio.dev497520.app454834;

import android.widget.Toast;

final class Radio90489TrackInfoErrorRunnable implements Runnable {

    final Radio90489 radio;

    Radio90489TrackInfoErrorRunnable(Radio90489 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
