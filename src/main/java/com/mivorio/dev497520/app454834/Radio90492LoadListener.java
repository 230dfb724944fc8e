/*
 * Finishes a track info load by removing dialog 3, filling the radio's trackInfo fields and
 * showing dialog 2. The title and description always come from the captured item, while artist,
 * album and year come from trackData or are blank when it is null.
 */
package com.mivorio.dev497520.app454834;

final class Radio90492LoadListener implements TrackInfoListener {
    Radio90492LoadListener(Radio90492 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public void onInfoLoaded(TrackInfo trackData) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;

        // All fields are set before showDialog(2) is called at the end.
        radio.trackInfoTitle = item.getTitle();
        if (trackData != null) {
            radio.trackInfoArtist = trackData.getArtist();
            radio.trackInfoAlbum = trackData.getAlbum();
            radio.trackInfoYear = trackData.getYear();
        } else {
            // A null trackData blanks these fields rather than leaving values from an earlier
            // item.
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // A new item starts the dialog at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Clearing infoTask here means a later cancel of the load dialog finds no task and does
        // nothing.
        radio.infoTask = null;
        radio.showDialog(2);
    }

    private final Radio90492 radio;
    private final AudioItem item;
}
