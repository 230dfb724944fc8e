/*
 * Toggles the visibility of the radio screen's current-time view each time it runs, so posting it
 * repeatedly makes the view blink.
 */
package com.mivorio.dev497520.app454834;

import android.view.View;

final class RadioAltBlinkRunnable implements Runnable {
   final Radio90501 radio;

   RadioAltBlinkRunnable(Radio90501 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.mCurrentTimeView != null) {
         if(this.radio.mFlagUnused) {
            this.radio.mCurrentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.radio.mCurrentTimeView.setVisibility(View.INVISIBLE);
         }

         // The flag is flipped after use, so the next run shows the opposite state; with a null
         // view nothing changes.
         this.radio.mFlagUnused = !this.radio.mFlagUnused;
      }

   }
}
