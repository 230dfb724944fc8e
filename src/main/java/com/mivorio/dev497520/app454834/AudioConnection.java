/*
 * Connects Radio90488 to the audio service. On connect it stores the service, marks the screen
 * bound, refreshes now-playing and reconciles the two playlists, then runs the first-load list
 * update. On disconnect it only clears the bound flag.
 */
package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection
        implements ServiceConnection
{

    AudioConnection(Radio90488 radio90488)
    {
        radio = radio90488;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.isBound = true;
        radio.updateNowPlaying();
        // The progress timer starts only when the service is paused on this screen's own playlist.
        if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressTimer.start();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A non-empty service playlist from another source is left alone on both sides; a null
            // or empty one is replaced by the activity's.
            if(playlist != null && playlist.size() != 0)
            {
                // Adopt the service's playlist when it holds the same items
                if(radio.playlist.isSamePlaylist(playlist))
                {
                    radio.playlist = playlist;
                    radio.audioService.syncPlaylist();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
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
        // audioService still holds the last service; only isBound marks it gone.
        radio.isBound = false;
    }

    private final Radio90488 radio;
}
