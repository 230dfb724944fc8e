/*
 * Callback for Radio90500 bound to one AudioItem. It hands a resolved StreamInfo to showTrackInfo
 * together with that item. On an error it records the html argument in lastHtml.
 */
package com.mivorio.dev497520.app454834;

final class RadioPlaybackCallback implements PlaybackCallback {
   final AudioItem item;
   final Radio90500 radio;

   RadioPlaybackCallback(Radio90500 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onError(String html, int code) {
      String message = "onError: " + code + " for: " + html;
      switch(code) {
      // Only codes -3 and -1 store html in lastHtml; every other code changes nothing.
      case -3:
      case -1:
         this.radio.lastHtml = html;
      default:
      }
   }

   @Override
   public final void onResolved(StreamInfo track) {
      this.radio.showTrackInfo(this.item, track);
   }
}
