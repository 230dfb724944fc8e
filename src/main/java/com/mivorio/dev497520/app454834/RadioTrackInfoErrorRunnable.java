/*
 * When run, removes dialog 3 and shows a long toast saying the track info could not be fetched,
 * using the radio screen as context.
 */
package com.mivorio.dev497520.app454834;

import android.widget.Toast;

final class RadioTrackInfoErrorRunnable implements Runnable {
   final Radio90500 radio;

   RadioTrackInfoErrorRunnable(Radio90500 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
