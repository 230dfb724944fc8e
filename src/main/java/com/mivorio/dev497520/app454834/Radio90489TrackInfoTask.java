/*
 * Walks the playlist of Radio90489 on a background thread and brings each item's cache entry in
 * line with the preferences and the live playback state. doInBackground clears cache flags, starts
 * preload downloads, stops stale playing or streaming entries and records the current item's
 * state. It returns whether any flag or state was written, and onPostExecute refreshes the list
 * adapter on the UI thread only when that is true.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 *  Async task for updating cached track info for all items in the playlist.
 */
final class Radio90489TrackInfoTask extends AsyncTask {

    /**
     * Must be assigned before execute(), since there is no constructor and doInBackground
     * dereferences it at once; it is then read from the background thread.
     */
    Radio90489 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Determine how to set flags of items based on options selected.
        Boolean changed = new Boolean(false);
        if (radio.playlist == null || radio.cacheService == null) {
            // Nothing can be updated without both the playlist and the cache service.
        } else {
            boolean shouldClearCache = PreferenceUtils.isCacheEnabled();
            boolean shouldQueueDownloads = PreferenceUtils.isPreloadEnabled();
            if (radio.audioService != null) {
                // Check if the current playlist is playing.
                boolean playingThisPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // When another playlist is playing, the current item is AudioItem.empty(). Its
                // match result never matters then, because isCurrent is only read together with
                // playingThisPlaylist: the stop test is already true and the state update is
                // already false.
                AudioItem currentItem = playingThisPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int cnt = radio.playlist.size();
                for (int i = 0; i < cnt; i++) {
                    // Cancellation is checked once per item, so a cancelled run stops partway with
                    // the changed value it has reached so far.
                    if (isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();
                        boolean isCurrent = item.matches(currentItem);
                        if (radio.cacheService.isReady(itemKey)) {
                            CacheItem cacheItem = radio.cacheService.getItem(itemKey);
                            // Example: with the cache-enabled preference off, every cached entry's
                            // flag is cleared; with it on, the flag is cleared only when
                            // radio.isCached(itemKey) returns false.
                            if (cacheItem.isCached() && (!shouldClearCache || !radio.isCached(itemKey))) {
                                radio.cacheService.putFlag(itemKey, false);
                                changed = new Boolean(true);
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Downloads start only for queued, cacheable, non-local items, and
                            // starting one does not set changed.
                            if (shouldQueueDownloads && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A playing or streaming entry that is not the current item of the
                                // playing playlist is set to STOPPED, so it loses its live state.
                                if (!playingThisPlaylist || !isCurrent) {
                                    radio.cacheService.putState(itemKey, CacheState.STOPPED);
                                    changed = new Boolean(true);
                                }
                            }
                        }
                        // This write does not depend on isReady for the key; a current item that
                        // is neither playing nor paused keeps whatever state it had.
                        if (playingThisPlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.putState(itemKey, CacheState.STREAMING);
                                    changed = new Boolean(true);
                                } else {
                                    radio.cacheService.putState(itemKey, CacheState.PLAYING);
                                    changed = new Boolean(true);
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.putState(itemKey, CacheState.PAUSED);
                                changed = new Boolean(true);
                            }
                        }
                    }
                }
            } else {
                // Without the audio service only the flag step runs: no state is written and no
                // download starts.
                int cnt = radio.playlist.size();
                for (int i = 0; i < cnt; i++) {
                    if (isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemKey = item.getUri();
                        if (radio.cacheService.isReady(itemKey)) {
                            CacheItem cacheItem = radio.cacheService.getItem(itemKey);
                            if (cacheItem.isCached() && (!shouldClearCache || !radio.isCached(itemKey))) {
                                radio.cacheService.putFlag(itemKey, false);
                                changed = new Boolean(true);
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean changed = (Boolean) o;
        // Only a run that finished uncancelled and wrote something refreshes the adapter;
        // AsyncTask calls onCancelled rather than onPostExecute after a cancel.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
}
