/*
 * Carries the item across an asynchronous stream lookup. On success it hands the item and the
 * result to radio.applyMetadata; on error it may keep the returned html.
 */
package com.mivorio.dev497520.app454834;

/**
 * Forwards a resolved track to Radio90492.applyMetadata together with the item captured at
 * construction.
 */
final class Radio90492ErrorListener implements PlaybackCallback {
    Radio90492ErrorListener(Radio90492 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResolved(StreamInfo result) {
        radio.applyMetadata(item, result);
    }

    @Override
    public void onError(String html, int errorType) {
        final String message = "onError: " + errorType + " for: " + html;
        // Only error types -3 and -1 store the html in radio.lastBadHtml; every other type leaves
        // it unchanged.
        switch (errorType) {
            case -3:
            case -1:
                radio.lastBadHtml = html;
                break;

            default:
                break;
        }
    }

    private final Radio90492 radio;
    private final AudioItem item;
}
