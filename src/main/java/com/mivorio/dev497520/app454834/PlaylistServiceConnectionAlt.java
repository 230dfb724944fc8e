package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the activity to the playback service, then hands over or adopts the playlist once the
 * connection is made.
 */
final class PlaylistServiceConnectionAlt implements ServiceConnection
{

    final Radio90506 radio;

    PlaylistServiceConnectionAlt(Radio90506 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Get the service object
        ServiceBinder sb = (ServiceBinder) service;
        // The binder must be a ServiceBinder, or this cast throws; serviceBound turns true only
        // after audioService is assigned.
        radio.audioService = (AudioService) sb.getService();
        radio.serviceBound = true;

        radio.updateNowPlaying();

        // If this playlist is paused in the service, restart the
        // progress updater
        if ((radio.audioService != null)
                && radio.isPlayingThisPlaylist()
                && (radio.audioService.getState() == PlaybackState.Paused))
        {
            // Paused playback of this playlist still needs its position shown, so the updater is
            // restarted.
            radio.progressController.start();
        }

        if ((radio.playlist != null) && (radio.audioService != null))
        {
            Playlist servicePlaylist = radio.audioService
                    .getPlaylist();

            // A null or empty service playlist counts as none, so the activity's own playlist is
            // handed over.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                // The service has no playlist yet, so hand it this one
                radio.audioService
                        .setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService
                        .setRepeatMode(RepeatMode.OFF);
            } else
            {
                // The service is running a playlist

                if (radio.playlist
                        .isSamePlaylist(servicePlaylist))
                {
                    // We can replace the old playlist variable and get
                    // item updates
                    radio.playlist = servicePlaylist;
                    // With the same items, the activity adopts the service's playlist object, so
                    // both share one list and the adapter shows it; if the items differ, both stay
                    // as they are.
                    radio.audioService.syncPlaylist();
                    radio.audioService
                            .setRepeatMode(RepeatMode.OFF);

                    PlaylistAdapter listAdapter = (PlaylistAdapter) radio
                            .getListAdapter();

                    if (listAdapter != null)
                    {
                        listAdapter.setPlaylist(servicePlaylist);
                    }
                }
            }

            // Only when firstCreate is set; refreshList applies the first-load autoplay rule and
            // clears firstCreate.
            if (radio.firstCreate)
            {
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
    }
}
