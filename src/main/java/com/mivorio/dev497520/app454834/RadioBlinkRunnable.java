/*
 * Toggles the visibility of the radio screen's current-time view each time it runs, so posting it
 * repeatedly makes the view blink.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
   final Radio90500 radio;

   RadioBlinkRunnable(Radio90500 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.timeCurrentView != null) {
         if(this.radio.metadataShown) {
            this.radio.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
         }

         // The flag is flipped after use, so the next run shows the opposite state; with a null
         // view nothing changes.
         this.radio.metadataShown = !this.radio.metadataShown;
      }

   }
}
