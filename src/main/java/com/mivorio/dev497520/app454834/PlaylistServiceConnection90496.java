package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio90496 to the player service. Which playlist wins depends on what the service already
 * holds.
 */
final class PlaylistServiceConnection90496 implements ServiceConnection {
    final Radio90496 radio;

    PlaylistServiceConnection90496(Radio90496 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.refreshNowPlayingUi();

        // A paused service on this playlist starts the blink timer.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startBlinkTimer();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            // An empty service takes the activity's playlist, with repeat turned off.
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (radio.playlist.isSamePlaylist(serviceList)) {
                radio.playlist = serviceList;
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            // Auto-play of track 0 is tried once per initial sync. The flag is cleared even when
            // nothing plays.
            if (radio.needsInitialSync) {
                if (radio.audioService.shouldAlwaysAutoPlay()
                        || (radio.audioService.shouldAutoPlay() && !radio.isPlayingThisPlaylist())) {
                    radio.playTrack(0);
                }
                radio.needsInitialSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the audioService reference stays set.
        radio.serviceBound = false;
    }
}
