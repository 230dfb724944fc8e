package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the bound AudioService for Radio90504. serviceBound is set true on connect and false only
 * when the service is lost unexpectedly.
 */
final class AudioServiceSecondaryConnection implements ServiceConnection
{
    final Radio90504 radio;

    AudioServiceSecondaryConnection(Radio90504 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        Radio90504 radioRef = this.radio;
        Radio90504.access$3800();
        this.radio.updateUi();
        // Auto-resume applies only when the service reports Paused. Any other state is left as it
        // is.
        if (this.radio.audioService != null && this.radio.shouldAutoResume() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio90504.access$6700(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist newPlaylist = this.radio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes over the activity's playlist.
            if (newPlaylist == null || newPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.syncPlaylist();
                AudioService service1 = this.radio.audioService;
                Radio90504 radioRef1 = this.radio;
                service1.setPlaylistSource(Radio90504.access$4600());
            } else if (this.radio.playlist.matchesSource(newPlaylist)) {
                this.radio.playlist = newPlaylist;
                this.radio.audioService.syncPlaylist();
                AudioService service1 = this.radio.audioService;
                Radio90504 radioRef1 = this.radio;
                service1.setPlaylistSource(Radio90504.access$4600());
                Radio90504 radioRef2 = this.radio;
                Radio90504.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(newPlaylist);
                }
            }
            Radio90504 radioRef1 = this.radio;
            Radio90504.access$4600();
            // The restore runs only after the playlist is settled, and only when both playlist and
            // service exist.
            if (this.radio.pendingRestore) {
                Radio90504.access$7300(this.radio);
                Radio90504.access$7400(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        this.radio.serviceBound = false;
    }
}
