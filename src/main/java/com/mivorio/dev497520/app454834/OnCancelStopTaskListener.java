package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class OnCancelStopTaskListener implements DialogInterface.OnCancelListener {
   final Radio90490 radio;

   OnCancelStopTaskListener(Radio90490 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // Nothing happens when no task exists.
      if(this.radio.infoTask != null) {
         // Passing true lets the running task's thread be interrupted.
         this.radio.infoTask.cancel(true);
         Radio90490.access$5200(this.radio);
         Radio90490.access$4800(this.radio);
         this.radio.removeDialog(3);
      }

   }
}
