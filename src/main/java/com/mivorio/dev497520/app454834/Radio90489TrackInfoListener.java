package com.mivorio.dev497520.app454834;

final class Radio90489TrackInfoListener implements TrackInfoListener {

    final Radio90489 radio;
    final AudioItem item;

    Radio90489TrackInfoListener(Radio90489 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // A null trackinfo leaves artist, album and year blank. The title and description always
        // come from the item, and Shoutcast is always blank.
        radio.removeDialog(3);
        Radio90489.clearTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio90489.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        // Runs after prepareTrackInfo and before dialog 2 is shown.
        Radio90489.resetTrackInfo(radio);
        radio.showDialog(2);
    }
}
