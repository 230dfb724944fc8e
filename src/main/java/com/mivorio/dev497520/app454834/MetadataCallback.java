/*
 * Runs when a metadata lookup for one item finishes. It closes the loading dialog and clears the
 * pending item and task through Radio90498's static helpers. It then pairs the item's own title
 * and description with the loaded artist, album and year.
 */
package com.mivorio.dev497520.app454834;

/**
 * Fills Radio90498's track info fields from loaded metadata, then opens dialog 2.
 */
final class MetadataCallback implements TrackInfoListener {
    final Radio90498 radio;
    final AudioItem item;

    MetadataCallback(Radio90498 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo metadata) {
        radio.removeDialog(3);
        Radio90498.clearPendingItem(radio);

        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with those three fields set to empty strings.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is always blanked here, so a value from an earlier stream lookup
        // does not carry over.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio90498.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;

        Radio90498.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
