/*
 * Fills Radio90487's track-info fields from a loaded TrackInfo and the AudioItem it was requested
 * for, then swaps dialog 3 for dialog 2.
 */
package com.mivorio.dev497520.app454834;

final class FileInfoCallback
        implements TrackInfoListener
{

    FileInfoCallback(Radio90487 radio90487, AudioItem audioitem)
    {
        radio = radio90487;
        item = audioitem;
    }

    @Override
    public final void onInfoLoaded(TrackInfo trackmetadata)
    {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
        if(trackmetadata != null)
        {
            radio.trackInfoArtist = trackmetadata.getArtist();
            radio.trackInfoAlbum = trackmetadata.getAlbum();
            radio.trackInfoYear = trackmetadata.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The SHOUTcast field is always cleared here.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // Every field is set before showDialog(2) is called.
        radio.currentTask = null;
        radio.showDialog(2);
    }

    private final Radio90487 radio;
    private final AudioItem item;
}
