/*
 * Runnable that opens the track info dialog without fetched details. Title and description come
 * from the item, and the other fields are left empty.
 */
package com.mivorio.dev497520.app454834;

// shows the track info dialog with only the item's own details
    final class TrackStartTask90493 implements Runnable {
        final AudioItem item;
        final Radio90493 radio;

        TrackStartTask90493(Radio90493 radio0, AudioItem item0) {
            radio = radio0;
            item = item0;
        }

        @Override
        public final void run() {
            radio.removeDialog(3);
            // Clearing trackInfoItem and pendingTask ends the pending load, so the load cancel
            // listener no longer acts.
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
