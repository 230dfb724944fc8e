/*
 * Clears showingTrackInfo on Radio90490 when any button of the dialog it is attached to is
 * clicked, whichever button it was.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class OnClickResetListener implements DialogInterface.OnClickListener {
   final Radio90490 radio;

   OnClickResetListener(Radio90490 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
