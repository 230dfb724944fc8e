/*
 * Ends the pending track info lookup by clearing dialog 3, pendingItem and trackInfoTask. It then
 * opens dialog 2 showing only the item's title and description, and blanks the artist, album, year
 * and shoutcast fields left from an earlier item.
 */
package com.mivorio.dev497520.app454834;

// Shows the track info dialog with only the item's own details
final class ResetInfoRunnable implements Runnable
{
    final Radio90505 radio;
    final AudioItem item;

    ResetInfoRunnable(Radio90505 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTask = null;

        // Show basic info screen
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();

        // Zero makes the saved scroll offset start the dialog at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
