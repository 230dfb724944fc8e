/*
 * Fills Radio90503's track info fields for one AudioItem once its info has loaded, then closes
 * dialog 3 and opens dialog 2.
 */
package com.mivorio.dev497520.app454834;

final class TrackInfoCallback2 implements TrackInfoListener
{
    final Radio90503 radio;
    final AudioItem item;

    TrackInfoCallback2(Radio90503 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo track)
    {
        this.radio.removeDialog(3);
        // pendingItem and cancellable are both cleared, so the fetch no longer counts as in
        // progress. LoadCancelListener acts only while cancellable is set.
        this.radio.pendingItem = null;
        this.radio.trackTitle = this.item.getTitle();
        // A null track gives empty album, artist and year. Title and description always come from the
        // item.
        if (track != null) {
            this.radio.trackAlbum = track.getAlbum();
            this.radio.trackArtist = track.getArtist();
            this.radio.trackYear = track.getYear();
        } else {
            this.radio.trackAlbum = "";
            this.radio.trackArtist = "";
            this.radio.trackYear = "";
        }
        // Shoutcast text is always empty on this path.
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        // The offset is reset so a later scroll restore starts at the top.
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.cancellable = null;
        this.radio.showDialog(2);
    }
}
