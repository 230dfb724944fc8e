/*
 * Refreshes a Radio90499 screen's playback position once per second. Each run reads the audio
 * service position, moves the seek bar when there is one and writes the formatted time text. It
 * then posts itself again while the service reports playing. A position of -1 shows 0:00, and the
 * seek bar still receives the -1.
 */
package com.mivorio.dev497520.app454834;

final class PositionUpdater implements Runnable {
   final Radio90499 radio;

   PositionUpdater(Radio90499 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.audioService != null) {
         if(this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            if(position != -1) {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText(TimeFormatter.format(position));
            } else {
               this.radio.seekBar.setProgress(position);
               this.radio.setTimeText("0:00");
            }

            // Reposting only while the service is playing ends the chain at the first run after
            // playback stops or pauses.
            if(this.radio.audioService.isPlaying()) {
               this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
            }
         } else {
            int position = this.radio.audioService.getPosition();
            if(position != -1) {
               this.radio.setTimeText(TimeFormatter.format(position));
            } else {
               this.radio.setTimeText("0:00");
            }

            if(this.radio.audioService.isPlaying()) {
               this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
            }
         }
      }

   }
}
