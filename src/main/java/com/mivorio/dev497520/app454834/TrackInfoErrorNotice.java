package com.mivorio.dev497520.app454834;

/**
 * Opens dialog 2 for an item whose metadata could not be read. Only title and description are
 * filled, and the other fields are blanked.
 */
final class TrackInfoErrorNotice implements Runnable {
    final Radio90498 radio;
    final AudioItem item;

    TrackInfoErrorNotice(Radio90498 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio90498.clearPendingItem(radio);
        Radio90498.clearTrackInfoTask(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio90498.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
