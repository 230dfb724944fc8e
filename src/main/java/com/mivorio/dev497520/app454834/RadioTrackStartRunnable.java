/*
 * Holds an item with its stream info and, when run, loads both into the radio's track info, resets
 * the saved scroll offset and shows dialog 2.
 */
package com.mivorio.dev497520.app454834;

final class RadioTrackStartRunnable implements Runnable {
   final AudioItem item;
   final StreamInfo info;
   final Radio90500 radio;

   RadioTrackStartRunnable(Radio90500 radio, AudioItem item, StreamInfo info) {
      this.radio = radio;
      this.item = item;
      this.info = info;
   }

   @Override
   public final void run() {
      // Dialog 3 goes first, then the info dialog opens.
      this.radio.removeDialog(3);
      this.radio.fillTrackInfo(this.item, this.info);
      // Zero makes the new dialog open at the top instead of a previous scroll position.
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
