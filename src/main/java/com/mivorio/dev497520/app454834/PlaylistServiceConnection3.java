/*
 * When the audio service connects, this stores it on a Radio90498, refreshes the playback UI and
 * reconciles playlists. If the service is paused on this playlist, progress updates start. An
 * empty or missing service playlist is replaced by radio's; a matching one is adopted by radio and
 * its adapter. Either way the repeat mode is set to Radio90498's default. On an initial load, the
 * first track is played and the flag is cleared.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements ServiceConnection {
    final Radio90498 radio;

    PlaylistServiceConnection3(Radio90498 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();

        // Progress updates are started only when the service is paused on this activity's own
        // playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            Radio90498.startProgress(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // Handing radio's playlist to an empty service makes it the list the service plays; a
            // different non-empty playlist is not replaced.
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(Radio90498.getDefaultRepeatMode());
            } else if (radio.playlist.isSamePlaylist(serviceList)) {
                // Radio switches to the service's instance, so the service and the adapter both
                // refer to one Playlist.
                radio.playlist = serviceList;
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(Radio90498.getDefaultRepeatMode());

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            // When initialLoad is set, the first track is played and the flag is then cleared, so
            // this happens once per initial load, whichever branch ran above.
            if (radio.initialLoad) {
                Radio90498.playFirstTrack(radio);
                Radio90498.clearInitialLoad(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
