/*
 * Shows track info using only the item. It clears the pending load state, removes dialog 3, fills
 * the title and description from the item, blanks the other fields and shows dialog 2 scrolled to
 * the top.
 */
package com.mivorio.dev497520.app454834;

final class Radio90492ShowTrackRunnable implements Runnable {
    Radio90492ShowTrackRunnable(Radio90492 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.infoTask = null;

        radio.trackInfoTitle = item.getTitle();
        // No track data is available on this path, so these fields are blanked rather than left
        // from an earlier item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    private final Radio90492 radio;
    private final AudioItem item;
}
