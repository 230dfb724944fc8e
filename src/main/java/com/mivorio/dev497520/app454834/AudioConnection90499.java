package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection90499 implements ServiceConnection {
   final Radio90499 radio;

   AudioConnection90499(Radio90499 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw.
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceConnected = true;
      this.radio.updateNowPlaying();
      // The blink starts only when the service is paused on this screen's own playlist.
      if(this.radio.audioService != null && this.radio.isPlayingFromPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
         this.radio.startIndicator();
      }

      if(this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // A non-empty service copy of this playlist wins over the local one and is adopted along
         // with the adapter. A null or empty one is replaced by the local list instead.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.radio.playlist.isSamePlaylist(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.syncPlaylist();
               this.radio.audioService.setRepeatMode(Radio90499.defaultRepeatMode());
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.syncPlaylist();
            this.radio.audioService.setRepeatMode(Radio90499.defaultRepeatMode());
         }

         // The first-start autoplay rule runs once; updateListAdapter clears firstResume.
         if(this.radio.firstResume) {
            this.radio.updateListAdapter(this.radio.getListView());
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceConnected = false;
   }
}
