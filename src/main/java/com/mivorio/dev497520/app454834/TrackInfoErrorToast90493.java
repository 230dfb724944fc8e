/*
 * Runnable that closes the loading dialog and shows a long toast saying track info could not be
 * fetched.
 */
package com.mivorio.dev497520.app454834;

import android.widget.Toast;

// used to show "unable to get track info" message
    final class TrackInfoErrorToast90493 implements Runnable {
        final Radio90493 radio;

        TrackInfoErrorToast90493(Radio90493 radio0) {
            radio = radio0;
        }

        @Override
        public final void run() {
            // Dialog 3 is removed first so the loading dialog does not stay open.
            radio.removeDialog(3);
            Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
            toast.show();
        }
    }
