package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and aligns the activity's playlist with the one the
 * service holds.
 */
final class Radio90492ServiceConnection implements ServiceConnection {
    Radio90492ServiceConnection(Radio90492 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder; any other binder throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceConnected = true;
        Radio90492.syncPlaybackUi();
        radio.updateNowPlaying();
        // Only a paused service that is playing this activity's playlist is resumed.
        if (radio.audioService != null && radio.isServicePlayingPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            Radio90492.resumePlayback(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            final Playlist playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's own, along with
            // the playback mode.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setPlaybackMode(Radio90492.getPlaybackMode());
            } else {
                // When the playlists match, the activity adopts the service's instance and hands
                // it to the adapter, so both share one object. A playlist that does not match is
                // left untouched.
                if (radio.playlist.matches(playlist)) {
                    radio.playlist = playlist;
                    radio.audioService.updatePlaylist();
                    radio.audioService.setPlaybackMode(Radio90492.getPlaybackMode());
                    Radio90492.getPlaybackMode();
                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            Radio90492.getPlaybackMode();
            // Pending settings and the list position are restored only during initial setup.
            if (radio.initialSetup) {
                Radio90492.applyPendingSettings(radio);
                Radio90492.restoreListPosition(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; radio.audioService keeps its last reference.
        radio.serviceConnected = false;
    }

    private final Radio90492 radio;
}
