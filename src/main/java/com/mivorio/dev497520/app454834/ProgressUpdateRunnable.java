/*
 * Shows Radio90491's playback position on the seek bar and the time label. While the service is
 * playing, it re-posts progressTicker one second later, so the updates stop once playback stops.
 */
package com.mivorio.dev497520.app454834;

final class ProgressUpdateRunnable implements Runnable {
   final Radio90491 radio;

   ProgressUpdateRunnable(Radio90491 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      // Until the service is bound, nothing is updated and no repost is scheduled.
      if(this.radio.audioService != null) {
         if(this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            // A position of -1 is shown as 0:00 instead of a formatted time.
            if(position != -1) {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText(TimeFormatter.format(position));
            } else {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText("0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.seekBar.postDelayed(this.radio.progressTicker, 1000L);
            }
         } else {
            // Without a seek bar, the time label carries both the text and the one-second repost.
            int position = this.radio.audioService.getPosition();
            if(position != -1) {
               this.radio.setTimeText(TimeFormatter.format(position));
            } else {
               this.radio.setTimeText("0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.timeText.postDelayed(this.radio.progressTicker, 1000L);
            }
         }
      }

   }
}
