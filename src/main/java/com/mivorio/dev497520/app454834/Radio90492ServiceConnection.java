/*
 * Takes over the audio service when it binds. It stores the service, refreshes the now-playing
 * display, starts the blink timer when the service is paused on this playlist, and reconciles
 * playlists. An empty service receives the activity's playlist. A service already holding an equal
 * playlist keeps its own instance, and the activity and adapter adopt it. A service holding any
 * other playlist is left untouched.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio90492ServiceConnection implements ServiceConnection {
    Radio90492ServiceConnection(Radio90492 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.bound = true;
        radio.updateNowPlaying();
        // The time starts blinking only for a paused service playing this activity's playlist.
        if (radio.audioService != null && radio.isServicePlayingPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.blinkTimer.start();
        }
        if (radio.playlist != null && radio.audioService != null) {
            final Playlist playlist = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced outright with the activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else {
                // When the playlists match, the service's instance becomes the shared one, so the
                // activity, the adapter and the service all read the same object.
                if (radio.playlist.isSamePlaylist(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.syncPlaylist();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            // refreshList runs the first-bind autoplay only during initial setup and clears the flag.
            if (radio.initialSetup) {
                // Runs only while initialSetup is set; with no activity playlist this step is
                // skipped.
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.bound = false;
    }

    private final Radio90492 radio;
}
