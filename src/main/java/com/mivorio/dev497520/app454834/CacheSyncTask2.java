/*
 * Brings the cache service's per-url flags and states in line with Radio90503's playlist on a
 * background thread, then refreshes the list adapter on the UI thread if anything changed.
 * doInBackground walks the playlist, unmarks cached entries that should not be kept, starts
 * downloads and fixes playing states. It returns whether any write happened, and onPostExecute
 * acts on that. No constructor sets radio, so it must be assigned before execute().
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
    Radio90503 radio;

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean)obj;
        // A cancelled task skips the refresh, even if writes were already made in the background.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Stays false when playlist or cacheService is missing, so nothing is refreshed.
        boolean changed = false;
        if (this.radio.playlist != null && this.radio.cacheService != null) {

            boolean keepDownloaded = PreferenceUtils.isCacheEnabled();
            boolean autoDownload = PreferenceUtils.isPreloadEnabled();
            if (this.radio.audioService != null) {

                // Service state is matched only against the playlist the service is playing. For
                // any other playlist, no item counts as current.
                boolean isCurrentPlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (isCurrentPlaylist) {
                    currentItem = this.radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }

                int count = this.radio.playlist.size();
                // isCancelled() is checked before each item, so a cancel stops the walk between
                // items and keeps the writes made so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();

                        boolean isCurrentItem = item.matches(currentItem);

                        if (this.radio.cacheService.contains(url)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(url);
                            // A cached entry stays marked only when keepDownloaded is on and
                            // its url is cached. Every other cached entry is unmarked.
                            if (cacheItem.isCached()) {

                                boolean downloaded = false;
                                if (keepDownloaded && this.radio.isCached(url)) {
                                    downloaded = true;
                                }
                                if (!downloaded) {
                                    this.radio.cacheService.putFlag(url, false);
                                    changed = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // A QUEUED entry is sent to download only when preloading is on, the
                            // item is cacheable and its source is not local. Otherwise it stays
                            // QUEUED.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    this.radio.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // An entry still marked PLAYING or STREAMING is reset to STOPPED
                                // unless it is the service's current item.
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    this.radio.cacheService.putState(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current item takes its state from the service even if it had no
                        // cache entry. For example, with the service paused on item 2, item 2
                        // becomes PAUSED and changed is set. Because this happens on every run, a
                        // playing or paused service always leads to an adapter refresh. A service
                        // that is neither playing nor paused writes nothing here.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.putState(url, CacheState.STREAMING);
                                } else {
                                    this.radio.cacheService.putState(url, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.putState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else {
                // Without an audio service only the unmarking pass runs: no states are touched and
                // no downloads start.
                int count = this.radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.radio.cacheService.contains(url)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(url);
                            if (cacheItem.isCached()) {

                                boolean downloaded = false;
                                if (keepDownloaded && this.radio.isCached(url)) {
                                    downloaded = true;
                                }
                                if (!downloaded) {
                                    this.radio.cacheService.putFlag(url, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }

            }
        }

        // Boxed so the untyped AsyncTask can pass it to onPostExecute, which unboxes it.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {

    }
}
