/*
 * Callback for resolving one item on Radio90490: a resolved stream goes to postTrackInfo together
 * with the item, and certain errors record the failing url.
 */
package com.mivorio.dev497520.app454834;

final class TrackErrorListener implements PlaybackCallback {
   final Radio90490 radio;
   final AudioItem item;

   TrackErrorListener(Radio90490 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onResolved(StreamInfo info) {
      this.radio.postTrackInfo(this.item, info);
   }

   @Override
   public final void onError(String url, int code) {
      String message = "onError: " + code + " for: " + url;
      // Only codes -3 and -1 store the url in lastErrorUrl; every other code is ignored.
      switch(code) {
      case -3:
      case -1:
         this.radio.lastErrorUrl = url;
      default:
      }
   }
}
