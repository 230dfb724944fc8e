package com.mivorio.dev497520.app454834;

// shows the track info dialog for a resolved track
final class ServiceTrackStartRunnable90495 implements Runnable {
    final AudioItem item;
    final StreamInfo track;
    final Radio90495 radio;

    ServiceTrackStartRunnable90495(Radio90495 radio0, AudioItem item0, StreamInfo track0) {
        radio = radio0;
        item = item0;
        track = track0;
    }

    @Override
    public final void run() {
        // The loading dialog is removed before the info dialog opens.
        radio.removeDialog(3);
        radio.setTrackInfo(item, track);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
