/*
 * Clears showingTrackInfo on Radio90491 when the dialog this listener is registered on gets
 * cancelled, for example by the back key.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class OnCancelResetListener2 implements DialogInterface.OnCancelListener {
   final Radio90491 radio;

   OnCancelResetListener2(Radio90491 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
