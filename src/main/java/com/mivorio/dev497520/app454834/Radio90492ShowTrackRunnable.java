package com.mivorio.dev497520.app454834;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast are
 * blanked.
 */
final class Radio90492ShowTrackRunnable implements Runnable {
    Radio90492ShowTrackRunnable(Radio90492 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Dialog 3 is removed and any pending info request is cancelled before the fields are
        // rewritten.
        radio.removeDialog(3);
        Radio90492.cancelPendingTrackInfo(radio);
        Radio90492.resetTrackInfo(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        Radio90492.clearTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio90492 radio;
    private final AudioItem item;
}
