/*
 * Receives looked-up track info for the captured item and shows it in dialog 2. It first removes
 * dialog 3 and clears the pending track, then fills the track fields from the item and the result.
 */
package com.mivorio.dev497520.app454834;

final class Radio90489TrackInfoListener implements TrackInfoListener {

    final Radio90489 radio;
    final AudioItem item;

    Radio90489TrackInfoListener(Radio90489 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackinfo) {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank as in the
        // no-info path. The shoutcast field is blank on this path whatever the result.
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
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Runs after the scroll reset and before dialog 2 is shown.
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}
