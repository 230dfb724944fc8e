package com.mivorio.dev497520.app454834;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
   final Radio90491 radio;

   PlayerServiceConnection(Radio90491 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The binder must be a ServiceBinder, or this cast throws.
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceConnected = true;
      Radio90491 activity = this.radio;
      Radio90491.access$3800();
      this.radio.updateNowPlayingUi();
      // access$6700 runs only when the service is paused on this activity's playlist.
      if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
         Radio90491.access$6700(this.radio);
      }

      if(this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // When the service holds a non-empty playlist from the same source, the activity adopts
         // that instance and repoints the adapter, so both share one object. A non-empty playlist
         // from another source is left alone.
         if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.radio.playlist.hasSameSource(servicePlaylist)) {
               this.radio.playlist = servicePlaylist;
               this.radio.audioService.update();
               AudioService service = this.radio.audioService;
               Radio90491 tagActivity = this.radio;
               service.setTag(Radio90491.access$4600());
               Radio90491 refreshActivity = this.radio;
               Radio90491.access$4600();
               PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // A null or empty service playlist is replaced by the activity's playlist.
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.update();
            AudioService service = this.radio.audioService;
            Radio90491 tagActivity = this.radio;
            service.setTag(Radio90491.access$4600());
         }

         Radio90491 refreshActivity = this.radio;
         Radio90491.access$4600();
         // access$7300 and access$7400 run only when needsInitialSync is set, and only after the
         // playlists are reconciled.
         if(this.radio.needsInitialSync) {
            Radio90491.access$7300(this.radio);
            Radio90491.access$7400(this.radio);
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceConnected = false;
   }
}
