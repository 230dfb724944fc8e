/*
 * Background pass that walks the activity's playlist and rewrites audio cache service entries to
 * match the preferences and the audio service's current playback. For each cached item it clears
 * the cached flag where needed and marks stale PLAYING or STREAMING entries as STOPPED. With
 * preload on, it starts downloads for QUEUED remote items. The current track of the shared
 * playlist is then marked STREAMING, PLAYING or PAUSED. doInBackground returns a Boolean that is
 * true after any write, and onPostExecute uses it to decide whether to refresh the list adapter.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// syncs the cache entries of the playlist items with the playback state;
// the result tells whether the list needs redrawing
final class CacheRefreshTask90493 extends AsyncTask {
    /**
     * Must be assigned before execute, because doInBackground reads it without a null check.
     */
    Radio90493 activity;

    CacheRefreshTask90493() {
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean differsFromLast90493 = false;
        // With no playlist or no cache service, nothing is written and the result is false.
        if (activity.playlist != null && activity.audioCacheService != null) {
            boolean totalCacheEnabled90493 = PreferenceUtils.isCacheEnabled();
            boolean firstUnqueued90493_ = PreferenceUtils.isPreloadEnabled();
            if (activity.audioService != null) {
                // found is true only when the service plays this same playlist. Otherwise the
                // current track is AudioItem.empty(), and found being false is by itself enough to
                // stop every PLAYING or STREAMING entry.
                boolean found90493 = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentTrack90493 = found90493 ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount90493 = activity.playlist.size();
                // isCancelled is checked before each item, so a cancel ends the walk early; writes
                // already made are kept.
                for (int track90493 = 0; track90493 < trackCount90493 && !isCancelled(); track90493++) {
                    AudioItem audioItem90493 = activity.playlist.getItem(track90493);
                    if (audioItem90493 != null) {
                        String filename90493 = audioItem90493.getUri();
                        boolean itemMatches90493 = audioItem90493.matches(currentTrack90493);
                        if (activity.audioCacheService.contains(filename90493)) {
                            CacheItem item = activity.audioCacheService.getItem(filename90493);
                            // The cached flag is cleared unless caching is enabled and
                            // isCached reports this id. Only then does it stay set.
                            if (item.isCached()) {
                                boolean purge90493 = false;
                                if (totalCacheEnabled90493 && activity.isCached(filename90493))
                                    purge90493 = true;
                                if (!purge90493) {
                                    differsFromLast90493 = true;
                                    activity.audioCacheService.putFlag(filename90493, false);
                                }
                            }
                            CacheState s = item.getState();
                            // With preload off, every entry takes the stop check. With preload on,
                            // a QUEUED entry goes to the download branch instead, where a
                            // cacheable item whose source is not local gets download(uri, false,
                            // false).
                            if (!firstUnqueued90493_ || s != CacheState.QUEUED) {
                                if (s == CacheState.PLAYING || s == CacheState.STREAMING) {
                                    if (!found90493 || !itemMatches90493) {
                                        differsFromLast90493 = true;
                                        activity.audioCacheService.putState(filename90493, CacheState.STOPPED);
                                    }
                                }
                            } else if (audioItem90493.isCacheable()) {
                                SourceType sinfo = audioItem90493.getSource();
                                if (!sinfo.isLocal()) {
                                    activity.audioCacheService.download(audioItem90493.getUri(), false, false);
                                }
                            }
                        }
                        // This runs whether or not the item was in the cache. It sets the result
                        // to true on every pass while the current track is playing or paused, even
                        // if the stored state already matched.
                        if (found90493 && itemMatches90493) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    differsFromLast90493 = true;
                                    activity.audioCacheService.putState(filename90493, CacheState.STREAMING);
                                } else {
                                    differsFromLast90493 = true;
                                    activity.audioCacheService.putState(filename90493, CacheState.PLAYING);
                                }
                            } else if (activity.audioService.isPaused()) {
                                differsFromLast90493 = true;
                                activity.audioCacheService.putState(filename90493, CacheState.PAUSED);
                            }
                        }
                    }
                }

            } else {
                // Without an audio service, only the cached flags are checked and playback states
                // are left as they are.
                int trackCount90493 = activity.playlist.size();
                for (int track90493 = 0; track90493 < trackCount90493 && !isCancelled(); track90493++) {
                    AudioItem audioItem90493 = activity.playlist.getItem(track90493);
                    if (audioItem90493 != null) {
                        String filename90493 = audioItem90493.getUri();
                        if (activity.audioCacheService.contains(filename90493)) {
                            CacheItem item = activity.audioCacheService.getItem(filename90493);
                            if (item.isCached()) {
                                boolean purge90493 = false;
                                if (totalCacheEnabled90493 && activity.isCached(filename90493))
                                    purge90493 = true;
                                if (!purge90493) {
                                    differsFromLast90493 = true;
                                    activity.audioCacheService.putFlag(filename90493, false);
                                }
                            }
                        }
                    }
                }

            }
        } else if (activity.playlist != null) {
            AudioCacheService audioCacheService = activity.audioCacheService;
        }
        return new Boolean(differsFromLast90493);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        boolean firstUnqueued90493 = ((Boolean) obj).booleanValue();
        // The adapter is redrawn only for a true result. It is cast to BaseAdapter, so an adapter
        // of another type would throw ClassCastException.
        if (!isCancelled() && firstUnqueued90493) {
            BaseAdapter trackList90493 = (BaseAdapter) activity.getListAdapter();
            if (trackList90493 != null)
                trackList90493.notifyDataSetChanged();
        }
    }
}
