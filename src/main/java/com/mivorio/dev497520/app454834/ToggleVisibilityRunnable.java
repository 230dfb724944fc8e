/*
 * Each run shows the time label when ready is true and hides it when ready is false, then inverts
 * ready, so successive runs make the label blink; nothing happens while timeText is null.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
   final Radio90491 radio;

   ToggleVisibilityRunnable(Radio90491 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.timeText != null) {
         if(this.radio.ready) {
            this.radio.timeText.setVisibility(View.VISIBLE);
         } else {
            this.radio.timeText.setVisibility(View.INVISIBLE);
         }

         this.radio.ready = this.radio.ready ^ true;
      }

   }
}
