/*
 * Fills Radio90504's track info fields for one AudioItem once its info has loaded, then closes
 * dialog 3 and opens dialog 2.
 */
package com.mivorio.dev497520.app454834;

final class TrackInfoSecondaryCallback implements TrackInfoListener
{
    final Radio90504 radio;
    final AudioItem item;

    TrackInfoSecondaryCallback(Radio90504 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo track)
    {
        this.radio.removeDialog(3);
        // trackInfoItem and metadataTask are both cleared, so the lookup no longer counts as in
        // progress.
        this.radio.trackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null track gives empty album, artist and year. Title and description always come from the
        // item.
        if (track != null) {
            this.radio.trackInfoAlbum = track.getAlbum();
            this.radio.trackInfoArtist = track.getArtist();
            this.radio.trackInfoYear = track.getYear();
        } else {
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoYear = "";
        }
        // Shoutcast text is always empty on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // The offset is reset so a later scroll restore starts at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.metadataTask = null;
        this.radio.showDialog(2);
    }
}
