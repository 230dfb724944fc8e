package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioAltServiceConnection implements ServiceConnection {
   final Radio90501 radio;

   RadioAltServiceConnection(Radio90501 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw.
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceConnected = true;
      Radio90501.refreshPlaybackState();
      this.radio.updatePlaybackUi();
      // Resumes only when the service is paused on this screen's own playlist.
      if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
         Radio90501.resumeFromPause(this.radio);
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
               Radio90501 activity = this.radio;
               service.setPlaybackMode(Radio90501.syncPlaybackState());
               // Called once in each branch and again after it, so the cache state reflects
               // whichever playlist won.
               Radio90501.syncPlaybackState();
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.refresh();
            AudioService service = this.radio.audioService;
            Radio90501 activity = this.radio;
            service.setPlaybackMode(Radio90501.syncPlaybackState());
         }

         Radio90501.syncPlaybackState();
         // List position and the initial track are restored only on the first load.
         if(this.radio.initialLoad) {
            Radio90501.restoreListPosition(this.radio);
            Radio90501.showInitialTrack(this.radio);
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceConnected = false;
   }
}
