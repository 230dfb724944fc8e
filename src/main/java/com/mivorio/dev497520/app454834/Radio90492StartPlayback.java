package com.mivorio.dev497520.app454834;

/**
 * Removes dialog 3, applies the resolved metadata, shows dialog 2 and then requests the item's
 * track info by key.
 */
final class Radio90492StartPlayback implements Runnable {
    Radio90492StartPlayback(Radio90492 radio, AudioItem item, ResolvedTrack result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio90492.applyMetadata(radio, item, result);
        Radio90492.clearTrackInfo(radio);
        // Set before showDialog(2) so the flag is already true when the dialog is built.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio90492.requestTrackInfo(radio, item.getKey());
    }

    private final Radio90492 radio;
    private final AudioItem item;
    private final ResolvedTrack result;
}
