package com.mivorio.dev497520.app454834;

final class RadioTrackStartRunnable implements Runnable {
   final AudioItem item;
   final ResolvedTrack info;
   final Radio90500 radio;

   RadioTrackStartRunnable(Radio90500 radio, AudioItem item, ResolvedTrack info) {
      this.radio = radio;
      this.item = item;
      this.info = info;
   }

   @Override
   public final void run() {
      // Dialog 3 goes first and the info dialog opens before caching of the item starts.
      this.radio.removeDialog(3);
      Radio90500.showTrackInfo(this.radio, this.item, this.info);
      Radio90500.refreshTrackDisplay(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      Radio90500.startCaching(this.radio, this.item.getKey());
   }
}
