package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
        implements ServiceConnection
{

    AudioServiceConnection(Radio90488 radio90488)
    {
        radio = radio90488;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Assumes the binder is a ServiceBinder holding an AudioService; any other binder throws
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.audioServiceBound = true;
        Radio90488.access$3800();
        radio.refreshViews();
        // Resume runs only when auto-resume is on and the service was left Paused.
        if(radio.audioService != null && radio.isAutoResume() && radio.audioService.getState() == PlayerState.Paused)
            Radio90488.access$6700(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A service with a null or empty playlist is given this screen's playlist instead.
            if(playlist != null && playlist.size() != 0)
            {
                // Adopt the service's playlist when it holds the same items
                if(radio.playlist.hasSameItems(playlist))
                {
                    // Both sides now share one playlist object; when the items differ neither
                    // playlist changes.
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    AudioService audioservice = radio.audioService;
                    audioservice.setContinuousPlay(Radio90488.access$4600());
                    Radio90488.access$4600();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                AudioService audioservice = radio.audioService;
                audioservice.setContinuousPlay(Radio90488.access$4600());
            }
            Radio90488.access$4600();
            // startOnConnect is not cleared here, so every connect with it set acts on it again.
            if(radio.startOnConnect)
            {
                Radio90488.access$7300(radio);
                Radio90488.access$7400(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared here; audioService keeps its last reference.
        radio.audioServiceBound = false;
    }

    private final Radio90488 radio;
}
