/*
 * Reconciles the cache service's per-item flags and states with the current preferences and
 * playback, away from the UI thread. doInBackground walks radio.playlist and clears cached flags
 * that no longer hold. When an audio service is also present, it starts queued downloads, resets
 * stale play states and writes the live state of the item the service is on. It returns whether
 * any flag or state was written, and onPostExecute refreshes the list adapter only in that case.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio90491CacheSyncTask extends AsyncTask<Object, Void, Boolean> {
    /**
     * Must be assigned before execute, because both callbacks dereference it with no null check.
     */
    Radio90491 radio;

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean changed = false;
        // If either reference is null, nothing is touched and false is returned.
        if (radio.playlist != null && radio.cacheService != null) {
            boolean retainCache = PreferenceUtils.isCacheEnabled();
            boolean downloadMissing = PreferenceUtils.isPreloadEnabled();
            if (radio.audioService != null) {
                final Playlist servicePlaylist = radio.audioService.getPlaylist();
                // The service's current item counts only when the service holds this same
                // playlist; otherwise AudioItem.empty() is used, and the false
                // hasCurrentFromService keeps every row from being treated as current.
                final boolean hasCurrentFromService = radio.playlist.isSamePlaylist(servicePlaylist);
                final AudioItem currentFromService = hasCurrentFromService
                        ? radio.audioService.getCurrentItem()
                        : AudioItem.empty();
                final int count = radio.playlist.size();
                // Cancellation is checked for each item, so a cancelled run stops partway.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    final AudioItem item = radio.playlist.getItem(index);
                    if (item == null) {
                        // keep considering the rest of the playlist
                    } else {
                        final String key = item.getUri();
                        final boolean isCurrentFromService =
                                item.matches(currentFromService);
                        if (radio.cacheService.contains(key)) {
                            final CacheItem cacheItem = radio.cacheService.getItem(key);
                            // A flag is cleared when caching is off, or when radio.isCached says
                            // the key is absent; with retainCache true and isCached true the flag
                            // is kept.
                            if (cacheItem.isCached() && !(retainCache
                                    && radio.isCached(key))) {
                                radio.cacheService.putFlag(key, false);
                                changed = true;
                            }
                            final CacheState cacheState = cacheItem.getState();
                            // A queued item is downloaded only when preload is on, the item is
                            // cacheable and its source is not local; starting a download does not
                            // set changed.
                            if (downloadMissing && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
                                    !(hasCurrentFromService && isCurrentFromService)) {
                                // A PLAYING or STREAMING mark left on any row other than the
                                // service's current one is reset to STOPPED.
                                radio.cacheService.putState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Any state written above is then overwritten from the service for the
                        // current row. Playing maps to STREAMING or PLAYING, paused maps to
                        // PAUSED, and any other service state leaves the row as it is.
                        if (hasCurrentFromService && isCurrentFromService) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.putState(key, CacheState.STREAMING);
                                } else {
                                    radio.cacheService.putState(key, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.putState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only cached flags are reconciled; queued and play states
                // are not touched.
                final int count = radio.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    final AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        final String key = item.getUri();
                        if (radio.cacheService.contains(key)) {
                            final CacheItem cacheItem = radio.cacheService.getItem(key);
                            if (cacheItem.isCached() && !(retainCache
                                    && radio.isCached(key))) {
                                radio.cacheService.putFlag(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // No redraw happens when the run was cancelled or wrote nothing.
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
}
