/*
 * Does the same as the other resolved-track runnables, but for a Radio90498, through its static
 * helpers. Dialog 3 is removed first. The stream info is applied and the scroll is reset before
 * the showing flag is set and dialog 2 opens.
 */
package com.mivorio.dev497520.app454834;

/**
 * Opens dialog 2 on Radio90498 for a resolved track.
 */
final class PlayTrackRunnable3 implements Runnable {
    final Radio90498 radio;
    final AudioItem item;
    final StreamInfo track;

    PlayTrackRunnable3(Radio90498 radio, AudioItem item, StreamInfo track) {
        this.radio = radio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio90498.applyStreamInfo(radio, item, track);
        Radio90498.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
