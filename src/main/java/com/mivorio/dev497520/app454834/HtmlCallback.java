/*
 * Passes a resolved stream status on to Radio90498.callFetchTrackInfo with the stored item.
 */
package com.mivorio.dev497520.app454834;

/**
 * Forwards the status page result for one item to Radio90498.
 */
final class HtmlCallback implements PlaybackCallback {
    final Radio90498 radio;
    final AudioItem item;

    HtmlCallback(Radio90498 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResolved(StreamInfo track) {
        Radio90498.callFetchTrackInfo(radio, item, track);
    }

    @Override
    public final void onError(String html, int errorCode) {
        // Only ERROR_BAD_PAGE (-3) and ERROR_IO (-1) are kept; ERROR_NETWORK (-2) is dropped.
        // HtmlTask passes its url as the first argument, so lastHtml receives that url.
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
