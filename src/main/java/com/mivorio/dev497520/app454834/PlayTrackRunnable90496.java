/*
 * Replaces dialog 3 with the track info dialog once a track's stream values are known, with
 * Radio90496.setTrackInfo filling the fields from the item and the track.
 */
package com.mivorio.dev497520.app454834;

/**
 * Opens dialog 2 for a resolved track.
 */
final class PlayTrackRunnable90496 implements Runnable {
    final Radio90496 radio;
    final AudioItem item;
    final StreamInfo track;

    PlayTrackRunnable90496(Radio90496 radio, AudioItem item, StreamInfo track) {
        this.radio = radio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens.
        radio.removeDialog(3);
        radio.setTrackInfo(item, track);
        // The info text starts at the top, and showingTrackInfo is set before the dialog is
        // requested.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
