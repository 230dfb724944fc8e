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
      this.radio.updateNowPlaying();
      // Resumes only when the service is paused on this screen's own playlist.
      if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
         this.radio.blinkTimer.start();
      }

      if(this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // A non-empty service copy of this playlist wins over the local one and is adopted along
         // with the adapter. A null or empty one is replaced by the local list instead.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.radio.playlist.isSamePlaylist(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.syncPlaylist();
               this.radio.audioService.setRepeatMode(RepeatMode.OFF);
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.syncPlaylist();
            this.radio.audioService.setRepeatMode(RepeatMode.OFF);
         }

         // List position and the initial track are restored only on the first load;
         // applyListAdapter clears initialLoad.
         if(this.radio.initialLoad) {
            this.radio.applyListAdapter(this.radio.getListView());
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceConnected = false;
   }
}
