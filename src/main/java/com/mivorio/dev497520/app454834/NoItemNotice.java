package com.mivorio.dev497520.app454834;

import android.widget.Toast;

/**
 * Removes dialog 3 on Radio90498 and shows a long toast saying track info could not be loaded.
 */
final class NoItemNotice implements Runnable {
    final Radio90498 radio;

    NoItemNotice(Radio90498 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
