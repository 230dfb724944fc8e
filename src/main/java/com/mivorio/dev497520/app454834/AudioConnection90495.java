package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the activity's playlist with the
 * service's.
 */
final class AudioConnection90495 implements ServiceConnection {
    final Radio90495 radio;

    AudioConnection90495(Radio90495 radio0) {
        radio = radio0;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder boundService) {
        // The binder must be a ServiceBinder wrapping an AudioService.
        radio.audioService = (AudioService) ((ServiceBinder) boundService).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // Paused playback of this same playlist starts the blinking time at once.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startProgressUpdater();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service has no playlist, so it gets the activity's.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                // The activity adopts the service's playlist of the same source and shows it.
                radio.playlist = servicePlaylist;
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // On a fresh start refreshList runs the autoplay rule and clears firstStart.
            if (radio.firstStart) {
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
