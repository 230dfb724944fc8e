/*
 * Swaps the loading dialog for the track info dialog once a stream's status values arrive;
 * Radio90499.setStreamTrackInfo fills the fields from the item and the StreamInfo.
 */
package com.mivorio.dev497520.app454834;

final class MetadataUpdate implements Runnable {
   final AudioItem item;
   final StreamInfo info;
   final Radio90499 radio;

   MetadataUpdate(Radio90499 radio, AudioItem item, StreamInfo info) {
      this.radio = radio;
      this.item = item;
      this.info = info;
   }

   @Override
   public final void run() {
      // Dialog 3 goes first, then the info dialog opens.
      this.radio.removeDialog(3);
      this.radio.setStreamTrackInfo(this.item, this.info);
      // The text starts scrolled to the top for each new track.
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
