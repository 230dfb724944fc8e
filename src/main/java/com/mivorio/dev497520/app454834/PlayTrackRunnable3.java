package com.mivorio.dev497520.app454834;

/**
 * Opens dialog 2 on Radio90498 for a resolved track, then loads the cache entry for the item's
 * url.
 */
final class PlayTrackRunnable3 implements Runnable {
    final Radio90498 radio;
    final AudioItem item;
    final ResolvedTrack track;

    PlayTrackRunnable3(Radio90498 radio, AudioItem item, ResolvedTrack track) {
        this.radio = radio;
        this.item = item;
        this.track = track;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens.
        radio.removeDialog(3);
        radio.fetchTrackInfo(item, track);
        radio.refreshPlaybackUi();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.loadCacheFor(item.getUrl());
    }
}
