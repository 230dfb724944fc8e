/*
 * Walks Radio90498's playlist off the main thread, correcting cache flags and states through
 * cacheService, and refreshes the list adapter on the main thread when any correction was written.
 * With an audio service bound it also starts queued preload downloads and mirrors the current
 * track's playback into its cache state; without one it only clears flags. Nothing is done unless
 * both playlist and cacheService are set.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass for Radio90498 that brings each item's cache flag and state in line with the
 * player. The list is redrawn only on change.
 */
final class CacheSyncTask90498 extends AsyncTask {
    Radio90498 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if (radio.playlist != null && radio.cacheService != null) {
            // Both preferences are read once per pass, so a change made during a pass applies to
            // the next one.
            boolean keepCachedTracks = PreferenceUtils.isCacheEnabled();
            boolean preloadEnabled2 = PreferenceUtils.isPreloadEnabled();

            if (radio.audioService != null) {
                boolean playingThis = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // When the service plays another playlist, currentItem is the empty item, which
                // matches no real track. So isCurrent stays false for every item, and every ready
                // PLAYING or STREAMING entry is stopped.
                AudioItem currentItem = playingThis ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // A cancel ends the loop early; writes already made stay in the cache service.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String html = item.getUri();
                        boolean isCurrent = item.matches(currentItem);
                        if (radio.cacheService.isReady(html)) {
                            CacheItem cacheItem = radio.cacheService.getItem(html);
                            // The flag is kept only when keepCachedTracks is on and the track is
                            // cached on disk; otherwise it is cleared.
                            if (cacheItem.isCached() && !(keepCachedTracks && Radio90498.isCached(radio, html))) {
                                radio.cacheService.putFlag(html, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            if (preloadEnabled2 && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    // Starting a download does not set changed, so a download
                                    // alone does not redraw the list.
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!playingThis || !isCurrent)) {
                                radio.cacheService.putState(html, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's state is rewritten on every pass while the service
                        // plays or pauses, so such a pass always redraws the list. When the
                        // service does neither, nothing is written for it.
                        if (playingThis && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.putState(html, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.cacheService.putState(html, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.putState(html, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String html = item.getUri();
                        if (radio.cacheService.isReady(html)) {
                            CacheItem cacheItem = radio.cacheService.getItem(html);
                            if (cacheItem.isCached() && !(keepCachedTracks && Radio90498.isCached(radio, html))) {
                                radio.cacheService.putFlag(html, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        } else if (radio.playlist != null) {
            AudioCacheService cacheService = radio.cacheService;
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancel that lands after the background work finished still discards the redraw.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
