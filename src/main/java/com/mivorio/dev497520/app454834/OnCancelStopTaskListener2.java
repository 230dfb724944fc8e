/*
 * When the dialog is cancelled, cancels Radio90491's running info task and clears both infoTask
 * and trackInfoItem, then removes dialog 3. It does nothing if no task is set.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class OnCancelStopTaskListener2 implements DialogInterface.OnCancelListener {
   final Radio90491 radio;

   OnCancelStopTaskListener2(Radio90491 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.infoTask != null) {
         // Passing true lets the task's worker thread be interrupted if it is running.
         this.radio.infoTask.cancel(true);
         this.radio.infoTask = null;
         this.radio.trackInfoItem = null;
         this.radio.removeDialog(3);
      }

   }
}
