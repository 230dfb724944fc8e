package com.mivorio.dev497520.app454834;

final class RadioTrackInfoCallback implements ItemSelectionListener {
   final AudioItem item;
   final Radio90500 radio;

   RadioTrackInfoCallback(Radio90500 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackMetadata metadata) {
      // Fields are reset before the new values are written, so nothing from an earlier track
      // lingers in the dialog.
      this.radio.removeDialog(3);
      Radio90500.resetTrackInfoState(this.radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      // A null result still opens the dialog, with the title and image taken from the item and the
      // other details blank.
      if(metadata != null) {
         this.radio.trackInfoArtist = metadata.getArtist();
         this.radio.trackInfoAlbum = metadata.getAlbum();
         this.radio.trackInfoYear = metadata.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoImageUrl = this.item.getImageUrl();
      Radio90500.refreshTrackDisplay(this.radio);
      this.radio.showingTrackInfo = true;
      Radio90500.clearTrackInfoViews(this.radio);
      this.radio.showDialog(2);
   }
}
