/*
 * Listener that runs when track info arrives. It closes the loading dialog, fills the activity's
 * trackInfo fields from the item and the result, and opens dialog 2.
 */
package com.mivorio.dev497520.app454834;

// process the TrackInfo result when it arrives
final class TrackInfoHandler90493 implements TrackInfoListener {
    final AudioItem item;
    final Radio90493 radio;

    TrackInfoHandler90493(Radio90493 radio0, AudioItem worked) {
        radio = radio0;
        item = worked;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3); // dismiss loading dialog
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Clearing pendingTask marks the load as finished, so the load cancel listener no longer
        // acts.
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}
