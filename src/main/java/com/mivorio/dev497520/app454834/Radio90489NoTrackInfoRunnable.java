package com.mivorio.dev497520.app454834;

final class Radio90489NoTrackInfoRunnable implements Runnable {

    final Radio90489 radio;
    final AudioItem item;

    Radio90489NoTrackInfoRunnable(Radio90489 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with only the item's title and description. Clearing and resetting happen
        // before the fields are set, so they cannot wipe them.
        radio.removeDialog(3);
        Radio90489.clearTrackInfo(radio);
        Radio90489.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio90489.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
