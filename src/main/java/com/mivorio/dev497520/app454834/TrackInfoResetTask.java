/*
 * Opens Radio90490's track-info dialog for an item without a lookup result: it removes dialog 3
 * and clears pendingTrack and infoTask. It then shows dialog 2 with only the item's title and
 * description.
 */
package com.mivorio.dev497520.app454834;

final class TrackInfoResetTask implements Runnable {
   final Radio90490 radio;
   final AudioItem item;

   TrackInfoResetTask(Radio90490 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      this.radio.pendingTrack = null;
      this.radio.infoTask = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      // The tag fields are blanked so that values left over from an earlier track are not shown.
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
