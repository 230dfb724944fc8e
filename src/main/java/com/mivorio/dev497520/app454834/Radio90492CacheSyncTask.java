/*
 * Reconciles Radio90492's cache entries with the preferences and the playback service on a
 * background thread. Each playlist item's cached flag is cleared when caching is off or the radio
 * no longer holds the key. With an audio service present, queued items may be downloaded, stale
 * PLAYING or STREAMING marks are reset to STOPPED, and the service's current item gets its live
 * state. onPostExecute notifies the list adapter only if something was written and the task was
 * not cancelled.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio90492CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
    Radio90492CacheSyncTask() {
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean changed = false;
        // With no playlist or no cache service, false is returned and the list is left as it is.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean retainCache = PreferenceUtils.isCacheEnabled();
            boolean downloadMissing = PreferenceUtils.isPreloadEnabled();
            if (radio.audioService != null) {
                final Playlist servicePlaylist = radio.audioService.getPlaylist();
                // Only a service playing this same playlist supplies a current item; otherwise
                // AudioItem.empty() is compared, and hasCurrentFromService stays false.
                final boolean hasCurrentFromService = radio.playlist.isSamePlaylist(servicePlaylist);
                final AudioItem currentFromService = hasCurrentFromService
                        ? radio.audioService.getCurrentItem()
                        : AudioItem.empty();
                final int count = radio.playlist.size();
                // The loop ends early once the task is cancelled.
                for (int index = 0; index < count && !isCancelled(); ++index) {
                    final AudioItem item = radio.playlist.getItem(index);
                    if (item == null) {
                        // keep considering the rest of the playlist
                    } else {
                        final String key = item.getUri();
                        final boolean isCurrentFromService =
                                item.matches(currentFromService);
                        if (radio.audioCacheService.contains(key)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // Clearing happens when the item is marked cached but either
                            // retainCache is false or radio.isCached(key) is false; retainCache
                            // true with isCached true keeps the flag.
                            if (cacheItem.isCached() && !(retainCache
                                    && radio.isCached(key))) {
                                radio.audioCacheService.putFlag(key, false);
                                changed = true;
                            }
                            final CacheState cacheState = cacheItem.getState();
                            // A QUEUED item is fetched only with preload on, a cacheable item and
                            // a non-local source; a download alone does not count as a change.
                            if (downloadMissing && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
                                    !(hasCurrentFromService && isCurrentFromService)) {
                                // Any row still marked PLAYING or STREAMING that is not the
                                // service's current item drops to STOPPED.
                                radio.audioCacheService.putState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current row then takes the service's state: STREAMING or PLAYING
                        // while playing, PAUSED while paused, and unchanged otherwise.
                        if (hasCurrentFromService && isCurrentFromService) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putState(key, CacheState.STREAMING);
                                } else {
                                    radio.audioCacheService.putState(key, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the cached flags are checked; row states are left
                // alone.
                final int count = radio.playlist.size();
                for (int index = 0; index < count && !isCancelled(); ++index) {
                    final AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        final String key = item.getUri();
                        if (radio.audioCacheService.contains(key)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached() && !(retainCache
                                    && radio.isCached(key))) {
                                radio.audioCacheService.putFlag(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else if (radio.playlist != null) {
        }
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // Unboxes the non-null result of doInBackground; a cancelled or unchanged run triggers no
        // redraw.
        if (!isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * Has to be set before execute, since the callbacks use it unchecked.
     */
    Radio90492 radio;
}
