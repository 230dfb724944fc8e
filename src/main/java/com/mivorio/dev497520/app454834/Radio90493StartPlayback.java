/*
 * Runs on the thread it is posted to, removing dialog 3 and showing dialog 2 after
 * radio.applyStreamInfo has applied the captured item and stream result.
 */
package com.mivorio.dev497520.app454834;

/**
 * Removes dialog 3, fills the fields from the resolved track and shows dialog 2.
 */
final class Radio90493StartPlayback implements Runnable {
    Radio90493StartPlayback(Radio90493 radio, AudioItem item, StreamInfo result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.applyStreamInfo(item, result);
        // Resets the scroll so the new content opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio90493 radio;
    private final AudioItem item;
    private final StreamInfo result;
}
