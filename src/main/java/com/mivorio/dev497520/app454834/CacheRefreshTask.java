/*
 * Walks the activity's playlist on a background thread and corrects the cache service's record for
 * each item whose url the service reports ready. It clears the cached flag where caching is off or
 * the activity rejects the url, and starts preload downloads for queued items. It also sets the
 * playing, streaming, paused or stopped state from the audio service. doInBackground returns
 * whether any record changed, and onPostExecute then runs on the UI thread and refreshes the list
 * adapter so its rows redraw.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache service's per-item flags and states in line with the playlist and the player.
final class CacheRefreshTask extends AsyncTask {
   /**
    * Activity whose playlist, cacheService, audioService and list adapter are read; it must be set
    * before the task executes, or the first access throws.
    */
   Radio90490 radio;

   @Override
   protected final Object doInBackground(Object[] params) {
      boolean changed;
      if(this.radio.playlist != null && this.radio.cacheService != null) {
         boolean cachingEnabled = PreferenceUtils.isCacheEnabled();
         boolean autoDownload = PreferenceUtils.isPreloadEnabled();
         if(this.radio.audioService != null) {
            // The current item only counts when the service is playing this same playlist;
            // otherwise items are matched against AudioItem.empty() instead.
            boolean playingThisPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            AudioItem currentItem;
            if(playingThisPlaylist) {
               currentItem = this.radio.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            int count = this.radio.playlist.size();
            changed = false;

            // Checking isCancelled on each pass lets a cancel end the walk early, and
            // onPostExecute then ignores the partial result.
            for(int index = 0; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.radio.playlist.getItem(index);
               if(item != null) {
                  String url = item.getUri();
                  boolean isCurrent = item.matches(currentItem);
                  if(this.radio.cacheService.isReady(url)) {
                     CacheItem cacheItem = this.radio.cacheService.getItem(url);
                     // The flag is cleared unless caching is enabled and isCached accepts the
                     // url.
                     if(cacheItem.isCached() && !(cachingEnabled && this.radio.isCached(url))) {
                        this.radio.cacheService.putFlag(url, false);
                        changed = true;
                     }

                     CacheState state = cacheItem.getState();
                     // A queued item is downloaded only when preload is on, the item is cacheable
                     // and its source is not local; starting a download does not set changed.
                     if(autoDownload && state == CacheState.QUEUED) {
                        if(item.isCacheable() && !item.getSource().isLocal()) {
                           this.radio.cacheService.download(item.getUri(), false, false);
                        }
                     } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                        this.radio.cacheService.putState(url, CacheState.STOPPED);
                        changed = true;
                     }
                  }

                  // The current item's state is written on every pass while it plays or is paused,
                  // so changed is true and the list refreshes on each run in those cases.
                  if(playingThisPlaylist && isCurrent) {
                     if(this.radio.audioService.isPlaying()) {
                        if(this.radio.audioService.isStreaming()) {
                           this.radio.cacheService.putState(url, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.radio.cacheService.putState(url, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if(this.radio.audioService.isPaused()) {
                        this.radio.cacheService.putState(url, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // With no audio service there is no playback state to apply, so only the cached flags
            // are corrected.
            int count = this.radio.playlist.size();
            changed = false;

            for(int index = 0; index < count && !this.isCancelled(); ++index) {
               AudioItem item = this.radio.playlist.getItem(index);
               if(item != null) {
                  String url = item.getUri();
                  if(this.radio.cacheService.isReady(url) && this.radio.cacheService.getItem(url).isCached() && !(cachingEnabled && this.radio.isCached(url))) {
                     this.radio.cacheService.putFlag(url, false);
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

      // The result is boxed for AsyncTask, and it is false whenever the playlist or the cache
      // service is missing.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      if(!this.isCancelled() && changed) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if(adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
