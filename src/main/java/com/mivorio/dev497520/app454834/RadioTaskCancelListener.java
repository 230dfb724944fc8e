/*
 * When the dialog is cancelled, cancels any running track load task with interruption, clears it
 * and the pending item, and removes dialog 3; with no task nothing happens.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioTaskCancelListener implements DialogInterface.OnCancelListener {
   final Radio90499 radio;

   RadioTaskCancelListener(Radio90499 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.trackLoadTask != null) {
         this.radio.trackLoadTask.cancel(true);
         this.radio.trackLoadTask = null;
         this.radio.pendingItem = null;
         this.radio.removeDialog(3);
      }

   }
}
