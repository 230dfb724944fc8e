package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the activity's playlist with the
 * service's.
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Radio90494 activity;

    PlaybackServiceConnection(Radio90494 radio0) {
        activity = radio0;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder boundService) {
        // The binder must be a ServiceBinder wrapping an AudioService. Anything else throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) boundService).getService();
        activity.serviceBound = true;
        activity.refreshNowPlaying();

        // Paused playback of this same playlist resumes as soon as the connection is made.
        if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
            activity.startProgressIndicator();
        }
        // share the playlist between the activity and the service
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null playlist and an empty one are treated alike.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // service has no playlist, copy to it
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.setRepeatMode(RepeatMode.OFF);
            }
            else {
                // service already has a playlist; adopt it if it should replace ours
                if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    // From here the activity and the service hold the same playlist object.
                    activity.playlist = servicePlaylist;
                    activity.audioService.syncPlaylist();
                    activity.audioService.setRepeatMode(RepeatMode.OFF);

                    // show the service's playlist in the list
                    final PlaylistAdapter adapt = (PlaylistAdapter) activity.getListAdapter();
                    if (adapt != null) {
                        adapt.setPlaylist(servicePlaylist);
                    }
                }
            }

            // on first start, restore the list state and playback
            if (activity.firstStart) {
                activity.restoreList(activity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared here.
        activity.serviceBound = false;
    }
}
