/*
 * Receives the outcome of resolving item's stream. A resolved StreamInfo is passed with the item
 * to radio.showTrackInfo; an error only records the failing html in radio.lastHtml.
 */
package com.mivorio.dev497520.app454834;

final class AltRadioPlaybackListener implements PlaybackCallback {
    final Radio90497 radio;
    final AudioItem item;

    AltRadioPlaybackListener(Radio90497 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResolved(StreamInfo track) {
        radio.showTrackInfo(item, track);
    }

    @Override
    public final void onError(String html, int errorCode) {
        String message = "onError: " + errorCode + " for: " + html;
        // Only codes -3 and -1 record html; every other error code leaves lastHtml unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastHtml = html;
                break;
            default:
                break;
        }
    }
}
