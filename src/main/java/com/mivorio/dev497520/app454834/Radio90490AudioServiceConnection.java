/*
 * Binds Radio90490 to the audio playback service. On connect it stores the service, updates the
 * now-playing display and starts the blink timer when this playlist is paused. It then aligns
 * Radio90490's playlist with the one the service holds. Disconnection only clears the bound flag.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio90490AudioServiceConnection implements ServiceConnection {

    final Radio90490 radio;

    Radio90490AudioServiceConnection(Radio90490 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // Checking the service for null guards against getService() having returned nothing, which
        // would make the state query throw.
        if (radio.audioService != null
                && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startBlinkTimer();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it receives Radio90490's. If it
            // holds the same playlist, Radio90490 switches to the service's instance and rebinds
            // the adapter to it. A different non-empty playlist in the service is not replaced,
            // but the initial list binding below still runs.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.isSamePlaylist(playlist)) {
                radio.playlist = playlist;
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter playlistadapter = (PlaylistAdapter) radio.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            if (radio.needsInitialLoad) {
                radio.bindListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceBound = false;
    }
}
