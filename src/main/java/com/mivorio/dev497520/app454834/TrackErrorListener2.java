/*
 * Callback for resolving one item on Radio90491: a resolved stream goes to fetchTrackInfo together
 * with the item, and certain errors record the failing url.
 */
package com.mivorio.dev497520.app454834;

final class TrackErrorListener2 implements PlaybackCallback {
   final Radio90491 radio;
   final AudioItem item;

   TrackErrorListener2(Radio90491 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onResolved(StreamInfo info) {
      this.radio.fetchTrackInfo(this.item, info);
   }

   @Override
   public final void onError(String url, int code) {
      String message = "onError: " + code + " for: " + url;
      // Only codes -3 and -1 store the url in lastHtml; every other code is ignored.
      switch(code) {
      case -3:
      case -1:
         this.radio.lastHtml = url;
      default:
      }
   }
}
