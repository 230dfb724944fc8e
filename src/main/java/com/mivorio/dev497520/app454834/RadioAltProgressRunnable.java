package com.mivorio.dev497520.app454834;

final class RadioAltProgressRunnable implements Runnable {
   final Radio90501 radio;

   RadioAltProgressRunnable(Radio90501 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.audioService != null) {
         if(this.radio.mSeekBar != null) {
            int position = this.radio.audioService.getPosition();
            // -1 means there is no position. The bar still receives -1, but the label shows 0:00.
            if(position != -1) {
               this.radio.mSeekBar.setProgress(position);
               Radio90501.setTimeText(this.radio, Radio90501.formatTime(position));
            } else {
               this.radio.mSeekBar.setProgress(position);
               Radio90501.setTimeText(this.radio, "0:00");
            }

            // Reposts itself every second only while playing. After a pause or stop it must be
            // posted again.
            if(this.radio.audioService.isPlaying()) {
               this.radio.mSeekBar.postDelayed(this.radio.mPositionUpdater, 1000L);
            }
         } else {
            // Without a seek bar only the time label is updated.
            Radio90501.refreshPlaybackState();
            int position = this.radio.audioService.getPosition();
            if(position != -1) {
               Radio90501.setTimeText(this.radio, Radio90501.formatTime(position));
            } else {
               Radio90501.setTimeText(this.radio, "0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.mCurrentTimeView.postDelayed(this.radio.mPositionUpdater, 1000L);
            }
         }
      }

   }
}
