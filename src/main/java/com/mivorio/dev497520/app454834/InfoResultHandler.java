package com.mivorio.dev497520.app454834;

/** Fills in the track info from the loaded metadata and shows it **/
final class InfoResultHandler implements TrackInfoListener
{
    final Radio90505 radio;
    final AudioItem item;

    InfoResultHandler(Radio90505 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo info)
    {
        // Dialog 3 is removed and the pending item cleared before the fields are filled.
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackTitle = item.getTitle();

        // A null info still shows the dialog, with empty artist, album and year.
        if (info != null)
        {
            radio.trackArtist = info.getArtist();
            radio.trackAlbum = info.getAlbum();
            radio.trackYear = info.getYear();
        } else
        {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }

        radio.trackShoutcast = "";
        radio.trackDescription = item
                .getDescription();

        radio.trackInfoScrollY = 0;
        // Fields and flag are set before showDialog(2), so the dialog gets this item's data.
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
