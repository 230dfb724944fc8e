/*
 * Handles a finished track-info lookup for item on a Radio90496: it removes dialog 3, fills the
 * track-info fields from item and the loaded metadata, resets the scroll position and opens dialog
 * 2.
 */
package com.mivorio.dev497520.app454834;

final class TrackInfoLoadedCallback implements TrackInfoListener {
    final Radio90496 radio;
    final AudioItem item;

    TrackInfoLoadedCallback(Radio90496 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo metadata) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        // A null metadata result is not an error: the dialog still opens, with artist, album and
        // year blank.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;

        // trackInfoTask is cleared before the dialog opens, so CancelLoadingTaskListener finds
        // nothing left to cancel.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
