/*
 * Shows dialog 2 for a resolved stream. It removes dialog 3, fills the track fields from the item
 * and stream through setTrackInfo, zeroes the saved scroll and marks track info as showing.
 */
package com.mivorio.dev497520.app454834;

final class Radio90489StreamInfoRunnable implements Runnable {

    final Radio90489 radio;
    final AudioItem item;
    final StreamInfo stream;

    Radio90489StreamInfoRunnable(Radio90489 radio, AudioItem item, StreamInfo stream) {
        this.radio = radio;
        this.item = item;
        this.stream = stream;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, stream);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
