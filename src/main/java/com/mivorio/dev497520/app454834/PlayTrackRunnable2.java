/*
 * Opens dialog 2 on a Radio90496 using only item's title and description, after removing dialog 3
 * and clearing the pending lookup. The artist, album, year and shoutcast fields are blanked so
 * text from an earlier track does not remain. The scroll position is reset to the top, and the
 * showing flag is set before the dialog opens.
 */
package com.mivorio.dev497520.app454834;

final class PlayTrackRunnable2 implements Runnable {
    final Radio90496 radio;
    final AudioItem item;

    PlayTrackRunnable2(Radio90496 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTask = null;

        // Every displayed field is assigned here, so nothing from a previous dialog survives into
        // this one.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
