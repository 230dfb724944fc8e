/*
 * Fallback for Radio90488 that opens dialog 2 for one item with only its title and description.
 * Artist, album, year and shoutcast are all blank. Before that, it removes dialog 3 and clears
 * gettingTrackInfoItem and currentTask so that a new lookup can start.
 */
package com.mivorio.dev497520.app454834;

final class RadioShowTrackInfoTask
        implements Runnable
{

    RadioShowTrackInfoTask(Radio90488 radio90488, AudioItem audioitem)
    {
        radio = radio90488;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.gettingTrackInfoItem = null;
        radio.currentTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset resets so the dialog opens at its top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio90488 radio;
    private final AudioItem item;
}
