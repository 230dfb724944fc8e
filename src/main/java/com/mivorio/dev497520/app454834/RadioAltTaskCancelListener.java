/*
 * When the dialog is cancelled, cancels any running track info task with interruption, clears it
 * and the pending item, and removes dialog 3; with no task nothing happens.
 */
package com.mivorio.dev497520.app454834;

import android.content.DialogInterface;

final class RadioAltTaskCancelListener implements DialogInterface.OnCancelListener {
   final Radio90500 radio;

   RadioAltTaskCancelListener(Radio90500 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.trackInfoTask != null) {
         this.radio.trackInfoTask.cancel(true);
         this.radio.trackInfoTask = null;
         this.radio.pendingTrackItem = null;
         this.radio.removeDialog(3);
      }

   }
}
