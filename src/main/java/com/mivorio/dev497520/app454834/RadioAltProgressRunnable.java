/*
 * Updates the seek bar and elapsed-time text from the audio service's position and, while playing,
 * reposts the radio's position updater one second later, so updates repeat until playback stops;
 * with no service it does nothing.
 */
package com.mivorio.dev497520.app454834;

final class RadioAltProgressRunnable implements Runnable {
   final Radio90501 radio;

   RadioAltProgressRunnable(Radio90501 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.mAudioService != null) {
         if(this.radio.mSeekBar != null) {
            int position = this.radio.mAudioService.getPosition();
            // A position of -1 shows 0:00 in the text, while the seek bar still receives -1.
            if(position != -1) {
               this.radio.mSeekBar.setProgress(position);
               this.radio.setTimeText(TimeFormatter.format(position));
            } else {
               this.radio.mSeekBar.setProgress(position);
               this.radio.setTimeText("0:00");
            }

            if(this.radio.mAudioService.isPlaying()) {
               this.radio.mSeekBar.postDelayed(this.radio.mPositionUpdater, 1000L);
            }
         } else {
            // Without a seek bar the current-time view posts the next update, so that view must be
            // non-null while playing.
            int position = this.radio.mAudioService.getPosition();
            if(position != -1) {
               this.radio.setTimeText(TimeFormatter.format(position));
            } else {
               this.radio.setTimeText("0:00");
            }

            if(this.radio.mAudioService.isPlaying()) {
               this.radio.mCurrentTimeView.postDelayed(this.radio.mPositionUpdater, 1000L);
            }
         }
      }

   }
}
