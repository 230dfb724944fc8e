package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
   final Radio90500 radio;

   RadioServiceConnection(Radio90500 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw.
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceConnected = true;
      Radio90500.refreshPlaybackState();
      this.radio.updateNowPlaying();
      // Resumes only when the service is paused on this screen's own playlist.
      if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
         Radio90500.resumeFromPause(this.radio);
      }

      if(this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // A non-empty service playlist wins over the local one and is adopted along with the
         // adapter. A null or empty one is replaced by the local list instead.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.radio.playlist.isDifferentFrom(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.refresh();
               AudioService service = this.radio.audioService;
               Radio90500 activity = this.radio;
               service.setPlaybackMode(Radio90500.syncPlaybackState());
               // Called once in each branch and again after it, so the cache state reflects
               // whichever playlist won.
               Radio90500.syncPlaybackState();
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refresh();
            AudioService service = this.radio.audioService;
            Radio90500 activity = this.radio;
            service.setPlaybackMode(Radio90500.syncPlaybackState());
         }

         Radio90500.syncPlaybackState();
         // List position and the initial track are restored only on the first load.
         if(this.radio.initialLoad) {
            Radio90500.restoreListPosition(this.radio);
            Radio90500.showInitialTrack(this.radio);
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceConnected = false;
   }
}
