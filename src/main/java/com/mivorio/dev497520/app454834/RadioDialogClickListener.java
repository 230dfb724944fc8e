/*
 * Clears the radio screen's showing-track-info flag when any button of the dialog it is attached
 * to is clicked.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioDialogClickListener implements DialogInterface.OnClickListener {
   final Radio90499 radio;

   RadioDialogClickListener(Radio90499 radio) {
      this.radio = radio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
