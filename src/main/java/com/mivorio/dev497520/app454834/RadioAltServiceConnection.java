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
      this.radio.mAudioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.mServiceConnected = true;
      this.radio.updatePlaybackUi();
      // Resumes only when the service is paused on this screen's own playlist.
      if(this.radio.mAudioService != null && this.radio.isPlayingThisPlaylist() && this.radio.mAudioService.getState() == PlaybackState.Paused) {
         this.radio.mProgressUpdater.start();
      }

      if(this.radio.mPlaylist != null && this.radio.mAudioService != null) {
         Playlist servicePlaylist = this.radio.mAudioService.getPlaylist();
         // A non-empty service copy of this playlist wins over the local one and is adopted along
         // with the adapter. A null or empty one is replaced by the local list instead.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.radio.mPlaylist.isSamePlaylist(servicePlaylist)) {
               this.radio.mPlaylist = servicePlaylist;
               this.radio.mAudioService.syncPlaylist();
               this.radio.mAudioService.setRepeatMode(RepeatMode.OFF);
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            this.radio.mAudioService.setPlaylist(this.radio.mPlaylist);
            this.radio.mAudioService.syncPlaylist();
            this.radio.mAudioService.setRepeatMode(RepeatMode.OFF);
         }

         // List position and the initial track are restored only on the first load;
         // bindListView clears mFirstLoad.
         if(this.radio.mFirstLoad) {
            this.radio.bindListView(this.radio.getListView());
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.mServiceConnected = false;
   }
}
