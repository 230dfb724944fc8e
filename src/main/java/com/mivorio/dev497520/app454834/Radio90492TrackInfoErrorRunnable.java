/*
 * Ends a failed track info load by removing dialog 3 and showing the unable_to_get_track_info
 * message as a long toast.
 */
package com.mivorio.dev497520.app454834;

import android.widget.Toast;

final class Radio90492TrackInfoErrorRunnable implements Runnable {
    Radio90492TrackInfoErrorRunnable(Radio90492 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    private final Radio90492 radio;
}
