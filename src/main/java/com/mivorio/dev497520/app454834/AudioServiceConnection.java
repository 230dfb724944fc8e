package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the bound AudioService for Radio90503. bound is set true on connect and false only
 * when the service is lost unexpectedly.
 */
final class AudioServiceConnection implements ServiceConnection
{
    final Radio90503 radio;

    AudioServiceConnection(Radio90503 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        this.radio.audioService = (AudioService)((ServiceBinder) service).getService();
        this.radio.bound = true;
        this.radio.refreshNowPlaying();
        // Auto-resume applies only when the service reports Paused. Any other state is left as it
        // is.
        if (this.radio.audioService != null && this.radio.isPlayingThisList() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.blinkTimer.start();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist newPlaylist = this.radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes over the activity's playlist.
            if (newPlaylist == null || newPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.syncPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (this.radio.playlist.isSamePlaylist(newPlaylist)) {
                this.radio.playlist = newPlaylist;
                this.radio.audioService.syncPlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(newPlaylist);
                }
            }
            // The restore runs only after the playlist is settled, and only when both playlist and
            // service exist; updateListAdapter clears initialLoad.
            if (this.radio.initialLoad) {
                this.radio.updateListAdapter(this.radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        this.radio.bound = false;
    }
}
