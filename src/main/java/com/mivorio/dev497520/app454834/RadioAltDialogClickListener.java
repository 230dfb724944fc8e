/*
 * Clears the radio screen's showing-track-info flag when any button of the dialog it is attached
 * to is clicked.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioAltDialogClickListener implements DialogInterface.OnClickListener {
   final Radio90500 radio;

   RadioAltDialogClickListener(Radio90500 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
