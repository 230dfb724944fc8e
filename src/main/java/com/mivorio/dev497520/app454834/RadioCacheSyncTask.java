/*
 * Runs in the background over the radio screen's playlist, comparing each item with the cache
 * service and, when an audio service is bound, with the track that service is on. doInBackground
 * returns a Boolean that onPostExecute reads to decide whether the list adapter is refreshed on
 * the UI thread. Cancellation stops the loop between items and suppresses the refresh. The radio
 * field is read without a null check, so it must be set before the task is executed.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache flags and play states of the playlist items in line with the audio service.
final class RadioCacheSyncTask extends AsyncTask {
   Radio90499 radio;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      // Without a playlist or a cache service no item is examined and the result is false.
      if(this.radio.playlist != null && this.radio.cacheService != null) {
         // Both preferences are read once per run, so a change made during the loop only takes
         // effect on the next run.
         boolean keepCached = PreferenceUtils.isCacheEnabled();
         boolean prefetch = PreferenceUtils.isPreloadEnabled();
         if(this.radio.audioService != null) {
            boolean samePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            AudioItem currentItem;
            if(samePlaylist) {
               currentItem = this.radio.audioService.getCurrentItem();
            } else {
               // When the service is playing another playlist, an empty item is used as the
               // current one so that no entry here matches it.
               currentItem = AudioItem.empty();
            }

            int count = this.radio.playlist.size();
            changed = false;

            // Cancellation is checked before each item, so a cancelled task stops part way and
            // keeps only the writes made so far.
            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getUri();
                  boolean isCurrent = item.matches(currentItem);
                  if(this.radio.cacheService.isReady(key)) {
                     CacheItem cacheItem = this.radio.cacheService.getItem(key);
                     // A downloaded item loses its cache flag unless keep-cached is on and this
                     // key is cached on disk.
                     if(cacheItem.isCached() && !(keepCached && this.radio.isCached(key))) {
                        this.radio.cacheService.putFlag(key, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // With prefetch on, a queued item is downloaded only if it is cacheable and
                     // its source is not local; this branch never sets changed.
                     if(prefetch && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getSource().isLocal()) {
                           this.radio.cacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                        // An entry still marked playing or streaming that is not the service's
                        // current track is reset to stopped.
                        this.radio.cacheService.putState(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current track's state is written from the service on every pass even if it
                  // already matches, so changed turns true whenever the service is playing or
                  // paused.
                  if(samePlaylist && isCurrent) {
                     if(this.radio.audioService.isPlaying()) {
                        if(this.radio.audioService.isStreaming()) {
                           this.radio.cacheService.putState(key, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.cacheService.putState(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.radio.audioService.isPaused()) {
                        this.radio.cacheService.putState(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without an audio service only the cache flags are reconciled; play states stay as
            // they are.
            int count = this.radio.playlist.size();
            changed = false;

            for(int i = 0; i < count && !this.isCancelled(); ++i) {
               AudioItem item = this.radio.playlist.getItem(i);
               if(item != null) {
                  String key = item.getUri();
                  if(this.radio.cacheService.isReady(key) && this.radio.cacheService.getItem(key).isCached() && !(keepCached && this.radio.isCached(key))) {
                     this.radio.cacheService.putFlag(key, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if(this.radio.playlist != null) {
            AudioCacheService service = this.radio.cacheService;
         }

         changed = false;
      }

      // False leaves the adapter untouched in onPostExecute.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // A cancelled task never refreshes, even if it changed entries before stopping.
      if(!this.isCancelled() && changed.booleanValue()) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
