/*
 * Listener that, once a TrackInfo result arrives, removes dialog 3 and copies the item's title and
 * description plus the loaded artist, album and year into the shared track-info fields of
 * Radio90495. It then shows dialog 2 with the scroll offset reset to the top.
 */
package com.mivorio.dev497520.app454834;

// process the TrackInfo result when it arrives
final class TrackInfoCallback90495 implements TrackInfoListener {
    final AudioItem item;
    final Radio90495 radio;

    TrackInfoCallback90495(Radio90495 radio0, AudioItem item0) {
        radio = radio0;
        item = item0;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is blanked in both branches, whatever the result holds.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}
