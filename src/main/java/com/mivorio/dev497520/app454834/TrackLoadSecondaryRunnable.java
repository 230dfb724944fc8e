/*
 * Shows Radio90504's info dialog 2 for an item without loaded details. It closes dialog 3 and
 * clears trackInfoItem and metadataTask. Title and description come from the item, while album,
 * artist, year and Shoutcast text are left empty.
 */
package com.mivorio.dev497520.app454834;

final class TrackLoadSecondaryRunnable implements Runnable
{
    final Radio90504 radio;
    final AudioItem item;

    TrackLoadSecondaryRunnable(Radio90504 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        this.radio.removeDialog(3);
        this.radio.trackInfoItem = null;
        this.radio.metadataTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        // Set before showDialog(2), so the flag is already true when the dialog opens.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
