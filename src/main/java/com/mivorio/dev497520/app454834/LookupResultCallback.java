/*
 * Handles a finished track-info lookup for one item on Radio90490: it removes dialog 3 and clears
 * pendingTrack and infoTask. It then fills the title, artist, album, year and description fields,
 * resets the scroll offset, sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev497520.app454834;

final class LookupResultCallback implements TrackInfoListener {
   final Radio90490 radio;
   final AudioItem item;

   LookupResultCallback(Radio90490 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onInfoLoaded(TrackInfo info) {
      this.radio.removeDialog(3);
      this.radio.pendingTrack = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      if(info != null) {
         this.radio.trackInfoArtist = info.getArtist();
         this.radio.trackInfoAlbum = info.getAlbum();
         this.radio.trackInfoYear = info.getYear();
      } else {
         // A null result leaves the tag fields empty, but the dialog still opens with the item's
         // title and description.
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.infoTask = null;
      this.radio.showDialog(2);
   }
}
