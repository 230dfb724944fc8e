package com.mivorio.dev497520.app454834;

import android.view.View;

/**
 * Each run flips the time view between visible and invisible while playback is paused.
 */
final class PositionListener implements Runnable {
   final Radio90499 radio;

   PositionListener(Radio90499 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.currentTimeView != null) {
         if(this.radio.blinkVisible) {
            this.radio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.radio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         this.radio.blinkVisible = !this.radio.blinkVisible;
      }
   }
}
