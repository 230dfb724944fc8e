/*
 * When the dialog is cancelled, cancels Radio90490's running info task and clears both infoTask
 * and pendingTrack, then removes dialog 3. It does nothing if no task is set.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class OnCancelStopTaskListener implements DialogInterface.OnCancelListener {
   final Radio90490 radio;

   OnCancelStopTaskListener(Radio90490 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.infoTask != null) {
         // Passing true lets the task's worker thread be interrupted if it is running.
         this.radio.infoTask.cancel(true);
         this.radio.infoTask = null;
         this.radio.pendingTrack = null;
         this.radio.removeDialog(3);
      }

   }
}
