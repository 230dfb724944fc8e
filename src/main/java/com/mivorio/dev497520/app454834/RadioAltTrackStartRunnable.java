package com.mivorio.dev497520.app454834;

final class RadioAltTrackStartRunnable implements Runnable {
   final AudioItem item;
   final ResolvedTrack info;
   final Radio90501 radio;

   RadioAltTrackStartRunnable(Radio90501 radio, AudioItem item, ResolvedTrack info) {
      this.radio = radio;
      this.item = item;
      this.info = info;
   }

   @Override
   public final void run() {
      // Dialog 3 goes first and the info dialog opens before caching of the item starts.
      this.radio.removeDialog(3);
      Radio90501.loadTrackInfo(this.radio, this.item, this.info);
      Radio90501.refreshTrackDisplay(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      Radio90501.startCaching(this.radio, this.item.getKey());
   }
}
