/*
 * Shows Radio90503's info dialog 2 for an item without loaded details. It closes dialog 3 and
 * clears the pending fetch state. Title and description come from the item, while album, artist,
 * year and Shoutcast text are left empty.
 */
package com.mivorio.dev497520.app454834;

final class TrackLoadRunnable implements Runnable
{
    final Radio90503 radio;
    final AudioItem item;

    TrackLoadRunnable(Radio90503 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.cancellable = null;
        this.radio.trackTitle = this.item.getTitle();
        this.radio.trackAlbum = "";
        this.radio.trackArtist = "";
        this.radio.trackYear = "";
        this.radio.trackShoutcast = "";
        this.radio.trackDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        // Set before showDialog(2), so the flag is already true when the dialog opens.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
