/*
 * Clears showingTrackInfo on Radio90490 when the dialog this listener is registered on gets
 * cancelled, for example by the back key.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class OnCancelResetListener implements DialogInterface.OnCancelListener {
   final Radio90490 radio;

   OnCancelResetListener(Radio90490 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
