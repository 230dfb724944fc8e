package com.mivorio.dev497520.app454834;

/**
 * Removes dialog 3, fetches info for the resolved track, shows dialog 2 and then requests track
 * info by key.
 */
final class Radio90493StartPlayback implements Runnable {
    Radio90493StartPlayback(Radio90493 radio, AudioItem item, ResolvedTrack result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio90493.fetchTrackInfo(radio, item, result);
        Radio90493.clearTrackInfo(radio);
        // Set before showDialog(2) so the flag is already true when the dialog is built.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio90493.requestTrackInfo(radio, item.getKey());
    }

    private final Radio90493 radio;
    private final AudioItem item;
    private final ResolvedTrack result;
}
