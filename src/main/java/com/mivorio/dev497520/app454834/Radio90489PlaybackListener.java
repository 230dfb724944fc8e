/*
 * Forwards a resolved stream for the captured item to postTrackInfo. On errors it keeps the
 * reported string in lastBadHtml for codes -3 and -1 and ignores every other code.
 */
package com.mivorio.dev497520.app454834;

final class Radio90489PlaybackListener implements PlaybackCallback {

    final Radio90489 radio;
    final AudioItem item;

    Radio90489PlaybackListener(Radio90489 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResolved(StreamInfo stream) {
        radio.postTrackInfo(item, stream);
    }

    @Override
    public final void onError(String s, int i) {
        String message = "onError: " + i + " for: " + s;
        switch (i) {
        case -3:
        case -1:
            radio.lastBadHtml = s;
            break;
        }
    }
}
