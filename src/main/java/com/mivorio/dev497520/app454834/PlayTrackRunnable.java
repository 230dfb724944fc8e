/*
 * Removes dialog 3 and fills Radio90491's track-info fields from the item and its resolved stream
 * through applyStreamInfo. It then shows dialog 2 with the text scrolled back to the top.
 */
package com.mivorio.dev497520.app454834;

final class PlayTrackRunnable implements Runnable {
   final Radio90491 radio;
   final AudioItem item;
   final StreamInfo track;

   PlayTrackRunnable(Radio90491 radio, AudioItem item, StreamInfo track) {
      this.radio = radio;
      this.item = item;
      this.track = track;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      this.radio.applyStreamInfo(this.item, this.track);
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
