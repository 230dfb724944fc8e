/*
 * Receives the audio service binding for a Radio90487 screen. On connect it stores the service,
 * marks it connected, refreshes the playback controls and starts the blinking time for a paused
 * session of this playlist. It then reconciles playlists: a non-empty service list that
 * isSamePlaylist matches replaces the screen's, a non-empty list that does not match is left
 * alone, and a missing or empty one receives the screen's list. Either hand-off sets repeat to
 * OFF. Disconnect only clears serviceConnected.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio90487AudioServiceConnection
        implements ServiceConnection
{

    Radio90487AudioServiceConnection(Radio90487 radio90487)
    {
        radio = radio90487;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.updatePlaybackUi();
        // A paused session of this playlist starts the blinking time at once.
        if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startProgressTimer();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0)
            {
                // Adopt the service's playlist when it holds the same items
                if(radio.playlist.isSamePlaylist(playlist))
                {
                    // Screen and service now share one Playlist object, so index and state changes
                    // made by the service show in this screen and its adapter.
                    radio.playlist = playlist;
                    radio.audioService.syncPlaylist();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // The service had no usable list, so it takes the screen's and is synced before
                // playback can use it.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            // updateList runs the first-load autoplay and clears firstLoad.
            if(radio.firstLoad)
                radio.updateList(radio.getListView());
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }

    private final Radio90487 radio;
}
