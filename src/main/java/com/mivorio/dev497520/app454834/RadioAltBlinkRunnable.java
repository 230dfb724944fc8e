package com.mivorio.dev497520.app454834;

final class RadioAltBlinkRunnable implements Runnable {
   final Radio90501 radio;

   RadioAltBlinkRunnable(Radio90501 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.mCurrentTimeView != null) {
         // Each run flips the time view between visible (0) and invisible (4) and inverts the
         // flag.
         if(this.radio.mFlagUnused) {
            this.radio.mCurrentTimeView.setVisibility(0);
         } else {
            this.radio.mCurrentTimeView.setVisibility(4);
         }

         this.radio.mFlagUnused = !this.radio.mFlagUnused;
      }

   }
}
