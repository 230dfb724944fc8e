/*
 * Runnable used when no metadata is available. It removes dialog 3, clears trackInfoItem and
 * pendingTask on Radio90495, and blanks artist, album, year and shoutcast. Title and description
 * come from the AudioItem before dialog 2 opens.
 */
package com.mivorio.dev497520.app454834;

// shows the track info dialog with only the item's own details
final class TrackInfoErrorRunnable90495 implements Runnable {
    final AudioItem item;
    final Radio90495 radio;

    TrackInfoErrorRunnable90495(Radio90495 radio0, AudioItem item0) {
        radio = radio0;
        item = item0;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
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
