/*
 * Binds Radio90491 to the audio service. On connect it stores the service, refreshes the
 * now-playing UI, may start the blink timer, and reconciles the activity's playlist with the
 * service's before any first-bind refresh. On disconnect it only clears serviceConnected.
 */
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
      // The binder must be a ServiceBinder; any other type throws ClassCastException here.
      this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.radio.serviceConnected = true;
      this.radio.updateNowPlayingUi();
      // The blink timer starts only when the service is paused on this activity's playlist.
      if(this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
         this.radio.blinkTimer.start();
      }

      if(this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // A non-empty service playlist that matches is adopted, so the activity, the adapter and
         // the service share one instance; a non-empty one that differs is left untouched.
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
            // A null or empty service playlist is replaced with the activity's own, and repeat is
            // switched off as in the adopt case.
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.syncPlaylist();
            this.radio.audioService.setRepeatMode(RepeatMode.OFF);
         }

         // The first-bind autoplay runs only when needsInitialSync is set, and only after the
         // playlists are reconciled; refreshList clears the flag.
         if(this.radio.needsInitialSync) {
            this.radio.refreshList(this.radio.getListView());
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // audioService keeps its last value; only this flag records that the binding is lost.
      this.radio.serviceConnected = false;
   }
}
