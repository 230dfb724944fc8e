package com.mivorio.dev497520.app454834;

/**
 * Opens the info dialog using only the item's own title and description, leaving artist, album,
 * year and shoutcast blank.
 */
final class ErrorNotifier implements Runnable {
   final AudioItem item;
   final Radio90499 radio;

   ErrorNotifier(Radio90499 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      this.radio.pendingItem = null;
      this.radio.trackLoadTask = null;
      this.radio.trackInfoTitle = this.item.getTitle();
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
