/*
 * Applies the playlist manager's results to the list activity. The manager's result is read from
 * its static current playlist, not from the intent. On a load or an expansion, that playlist
 * replaces the activity's playlist, gets the activity's modes and is synced with the audio service
 * and the list. A load is saved again. A failed load starts an expansion. An expansion ends the
 * refresh spinner, whether it succeeds or reports ERROR_EXPANDING.
 */
package com.mivorio.dev497520.app454834;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives load, expand, save and error broadcasts from the playlist manager.
 */
public class Radio90495$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity that registered this receiver; its playlist field is replaced when results
     * arrive.
     */
    final Radio90495 activity;

    public Radio90495$PlaylistManagerReceiver(Radio90495 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {
            // This is worked out before activity.playlist is replaced. The service is handed the
            // new playlist only if it has none, or if it still holds the playlist this activity
            // had before.
            boolean notifyService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Repeat mode is reset to OFF on every load. The playlist mode is kept from the
            // current playlist, or from the service, or falls back to SEQUENTIAL.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio90495_PlaylistManager.getCurrentPlaylist();
            // If the manager has no current playlist, nothing changes and the list keeps its old
            // contents.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // The service's current track and playback state are carried over before the list
                // is redrawn, so the highlighted row matches the service.
                activity.syncPlaylistWithService(activity.playlist);
                activity.refreshList(activity.getListView());
                // The loaded playlist, now carrying the activity's modes, is written back through
                // the manager.
                activity.savePlaylist();
                if (notifyService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updateNowPlaying();
                // If the service was paused on this playlist, progress polling is started again.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startProgressUpdater();
                }
            }
        } else if ("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
            // This is worked out before activity.playlist is replaced, in the same way as in the
            // load branch.
            boolean notifyService = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio90495_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylistWithService(activity.playlist);
                activity.refreshList(activity.getListView());
                if (notifyService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when no playlist came back, so a failed expansion does
            // not leave it running.
            activity.hideProgressSpinner();
        } else if ("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
            // If we didn't load the playlist, force an expansion
            activity.expandPlaylist();
        } else if ("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev497520.app454834.Radio90495.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
            // A missing status extra is ignored. A status name that does not match a
            // PlaylistStatus constant makes valueOf throw.
            String statusString = intent.getStringExtra("com.mivorio.dev497520.app454834.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    // Only an expansion error needs action here, because expandPlaylist showed the
                    // spinner. Other errors are left alone.
                    case ERROR_EXPANDING:
                        activity.hideProgressSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
