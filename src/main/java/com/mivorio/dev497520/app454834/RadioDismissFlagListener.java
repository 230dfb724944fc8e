/*
 * Clears the radio screen's showing-track-info flag when the dialog it is attached to is
 * cancelled, such as by the back key.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioDismissFlagListener implements DialogInterface.OnCancelListener {
   final Radio90499 radio;

   RadioDismissFlagListener(Radio90499 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
