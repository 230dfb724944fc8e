/*
 * Removes dialog 3 on Radio90490 and shows a long toast saying that the track info could not be
 * fetched.
 */
package com.mivorio.dev497520.app454834;

import android.widget.Toast;

final class UnableTrackInfoToast implements Runnable {
   final Radio90490 radio;

   UnableTrackInfoToast(Radio90490 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
