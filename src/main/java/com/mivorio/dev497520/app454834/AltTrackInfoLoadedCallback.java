/*
 * Handles a finished track-info lookup for item: it removes dialog 3, fills radio's track-info
 * fields from item and the loaded metadata, resets the scroll position, and opens dialog 2.
 */
package com.mivorio.dev497520.app454834;

final class AltTrackInfoLoadedCallback implements TrackInfoListener {
    final Radio90497 radio;
    final AudioItem item;

    AltTrackInfoLoadedCallback(Radio90497 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo metadata) {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        // A null metadata result still opens the dialog, with artist, album and year left blank.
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

        // Clearing trackInfoTask marks the lookup as finished, so AltCancelLoadingTaskListener has
        // nothing to cancel afterwards.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
