package com.mivorio.dev497520.app454834;

/**
 * Builds dialog 2 from the item plus the fetched track details.
 */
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
    public final void onTrackInfo(TrackInfo track)
    {
        this.radio.removeDialog(3);
        Radio90504.access$4800(this.radio);
        this.radio.trackTitle = this.item.getTitle();
        // A null track gives empty album, artist and year. Title and duration always come from the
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
        this.radio.trackExtra = "";
        this.radio.trackDuration = this.item.getDuration();
        Radio90504.access$4400(this.radio);
        // Set before showDialog(2) so the flag is true while the dialog is built.
        this.radio.infoDialogShown = true;
        Radio90504.access$5200(this.radio);
        this.radio.showDialog(2);
    }
}
