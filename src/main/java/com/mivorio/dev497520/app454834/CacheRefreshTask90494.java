/*
 * Background pass over the activity's playlist that brings cache service entries in line with the
 * preferences and with what the audio service is playing. Cached items lose their cached flag
 * unless kept, and PLAYING or STREAMING entries that do not belong to the current track become
 * STOPPED. With preload on, QUEUED remote items are sent to download. The current track of a
 * shared playlist is then marked STREAMING, PLAYING or PAUSED. The Boolean result is true after
 * any write, and in that case onPostExecute refreshes the list adapter.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// syncs the cache entries of the playlist items with the playback state;
// the result tells whether the list needs redrawing
final class CacheRefreshTask90494 extends AsyncTask {
    /**
     * Has to be set before execute, since doInBackground uses it without a null check.
     */
    Radio90494 activity;

    CacheRefreshTask90494() {
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean differsFromLast90495 = false;
        // If the playlist or the cache service is null, nothing is written and false is returned.
        if (activity.playlist != null && activity.cacheService != null) {
            boolean totalCacheEnabled90495 = PreferenceUtils.isCacheEnabled();
            boolean firstUnqueued90495 = PreferenceUtils.isPreloadEnabled();
            if (activity.audioService != null) {
                // found90494 is true only when the service plays this same playlist. When it is
                // false, the current track is AudioItem.empty(), and found90494 alone is enough to
                // stop any PLAYING or STREAMING entry.
                boolean found90494 = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentTrack90494 = found90494 ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int trackCount90494 = activity.playlist.size();
                // The walk checks isCancelled before each item; writes done before a cancel are
                // kept.
                for (int track90494 = 0; track90494 < trackCount90494 && !isCancelled(); track90494++) {
                    AudioItem audioItem90494 = activity.playlist.getItem(track90494);
                    if (audioItem90494 != null) {
                        String filename90494 = audioItem90494.getUri();
                        boolean itemMatches90494 = audioItem90494.matches(currentTrack90494);
                        if (activity.cacheService.contains(filename90494)) {
                            CacheItem item = activity.cacheService.getItem(filename90494);
                            // The cached flag is cleared unless caching is enabled and
                            // isCachedFile reports this id. Only then does it stay set.
                            if (item.isCached()) {
                                boolean purge90494 = false;
                                if (totalCacheEnabled90495 && activity.isCachedFile(filename90494))
                                    purge90494 = true;
                                if (!purge90494) {
                                    differsFromLast90495 = true;
                                    activity.cacheService.putFlag(filename90494, false);
                                }
                            }
                            CacheState s = item.getState();
                            // When preload is off, every entry goes to the stop check. When it is
                            // on, a QUEUED entry goes to the download branch instead, where a
                            // cacheable item with a non-local source gets download(uri, false,
                            // false).
                            if (!firstUnqueued90495 || s != CacheState.QUEUED) {
                                if (s == CacheState.PLAYING || s == CacheState.STREAMING) {
                                    if (!found90494 || !itemMatches90494) {
                                        differsFromLast90495 = true;
                                        activity.cacheService.putState(filename90494, CacheState.STOPPED);
                                    }
                                }
                            } else if (audioItem90494.isCacheable()) {
                                SourceType sinfo = audioItem90494.getSource();
                                if (!sinfo.isLocal()) {
                                    activity.cacheService.download(audioItem90494.getUri(), false, false);
                                }
                            }
                        }
                        // This applies even to items not in the cache. It marks the result true on
                        // every pass while the current track is playing or paused, even if its
                        // state already matched.
                        if (found90494 && itemMatches90494) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    differsFromLast90495 = true;
                                    activity.cacheService.putState(filename90494, CacheState.STREAMING);
                                } else {
                                    differsFromLast90495 = true;
                                    activity.cacheService.putState(filename90494, CacheState.PLAYING);
                                }
                            } else if (activity.audioService.isPaused()) {
                                differsFromLast90495 = true;
                                activity.cacheService.putState(filename90494, CacheState.PAUSED);
                            }
                        }
                    }
                }

            } else {
                // With no audio service, only the cached flags are checked and playback states are
                // untouched.
                int trackCount90494 = activity.playlist.size();
                for (int track90494 = 0; track90494 < trackCount90494 && !isCancelled(); track90494++) {
                    AudioItem audioItem90494 = activity.playlist.getItem(track90494);
                    if (audioItem90494 != null) {
                        String filename90494 = audioItem90494.getUri();
                        if (activity.cacheService.contains(filename90494)) {
                            CacheItem item = activity.cacheService.getItem(filename90494);
                            if (item.isCached()) {
                                boolean purge90494 = false;
                                if (totalCacheEnabled90495 && activity.isCachedFile(filename90494))
                                    purge90494 = true;
                                if (!purge90494) {
                                    differsFromLast90495 = true;
                                    activity.cacheService.putFlag(filename90494, false);
                                }
                            }
                        }
                    }
                }

            }
        } else if (activity.playlist != null) {
            AudioCacheService audioCacheService = activity.cacheService;
        }
        return new Boolean(differsFromLast90495);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        boolean firstUnqueued90494 = ((Boolean) obj).booleanValue();
        // Redraws only on a true result. The adapter is cast to BaseAdapter, so another adapter
        // type throws ClassCastException.
        if (!isCancelled() && firstUnqueued90494) {
            BaseAdapter trackList90494 = (BaseAdapter) activity.getListAdapter();
            if (trackList90494 != null)
                trackList90494.notifyDataSetChanged();
        }
    }
}
