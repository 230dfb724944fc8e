/*
 * Forwards a resolved stream lookup, with the item given at construction, to
 * radio.postTrackMetadata. On error, codes -3 and -1 keep the failing html in radio.lastHtml.
 */
package com.mivorio.dev497520.app454834;

final class RemoteInfoCallback implements PlaybackCallback {
   final AudioItem item;
   final Radio90499 radio;

   RemoteInfoCallback(Radio90499 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onError(String html, int code) {
      switch(code) {
      // Any other code changes nothing, and the fall-through into the empty default has no effect.
      case -3:
      case -1:
         this.radio.lastHtml = html;
      default:
      }
   }

   @Override
   public final void onResolved(StreamInfo track) {
      this.radio.postTrackMetadata(this.item, track);
   }
}
