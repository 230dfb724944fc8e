/*
 * TrackInfoListener for Radio90500 that turns loaded metadata for one item into the track info
 * fields and opens dialog 2. It removes dialog 3 first and clears pendingTrackItem and
 * trackInfoTask, which marks the lookup as finished.
 */
package com.mivorio.dev497520.app454834;

final class RadioTrackInfoCallback implements TrackInfoListener {
   final AudioItem item;
   final Radio90500 radio;

   RadioTrackInfoCallback(Radio90500 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onInfoLoaded(TrackInfo metadata) {
      this.radio.removeDialog(3);
      this.radio.pendingTrackItem = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      // A null result still opens the dialog, with the title and description taken from the item
      // and the other details blank.
      if(metadata != null) {
         this.radio.trackInfoArtist = metadata.getArtist();
         this.radio.trackInfoAlbum = metadata.getAlbum();
         this.radio.trackInfoYear = metadata.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      // Shoutcast text is always blank on this path, whatever the metadata holds.
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      // Each new result resets the scroll position to the top.
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      // trackInfoTask is cleared before showDialog(2), so the lookup already counts as finished
      // while the dialog is being built.
      this.radio.trackInfoTask = null;
      this.radio.showDialog(2);
   }
}
