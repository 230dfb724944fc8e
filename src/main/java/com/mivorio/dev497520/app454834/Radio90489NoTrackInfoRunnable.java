/*
 * Shows dialog 2 using only the item's own title and description. It removes dialog 3, clears the
 * pending track and task, blanks artist, album, year and shoutcast, and zeroes the saved scroll so
 * the text opens at the top.
 */
package com.mivorio.dev497520.app454834;

final class Radio90489NoTrackInfoRunnable implements Runnable {

    final Radio90489 radio;
    final AudioItem item;

    Radio90489NoTrackInfoRunnable(Radio90489 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.pendingTask = null;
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
