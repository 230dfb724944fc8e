package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs existing cache entries with current cache settings.
 */
final class CacheSyncTaskAlt extends AsyncTask
{

    /**
     * Not final and set after construction; it must be assigned before execute, because every
     * callback dereferences it.
     */
    Radio90505 radio;

    /**
     * Nothing to undo; after a cancel AsyncTask calls this in place of onPostExecute, so the list
     * is never refreshed.
     */
    @Override
    protected final void onCancelled()
    {
    }

    /**
     * Runs off the UI thread and returns a Boolean that is true only when a keep flag or cache
     * state was set.
     */
    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed = false;

        // Without a playlist or a cache service nothing is synced and false is returned.
        if ((radio.playlist != null)
                && (radio.audioCacheService != null))
        {
            // Settings are read once, so all items in this pass see the same values.
            boolean cacheEnabled = PreferenceUtils.isCacheEnabled();
            boolean preload = PreferenceUtils.isPreloadEnabled();

            if (radio.audioService != null)
            {
                // If the current playlist's in the service, get the current
                // item from the service.
                boolean serviceList = radio.playlist.isSamePlaylist(radio.audioService
                        .getPlaylist());

                AudioItem current = null;

                if (serviceList)
                {
                    current = radio.audioService
                            .getCurrentItem();
                }

                if (!serviceList)
                {
                    // An empty item stands in as current; isCurrent only counts together with
                    // serviceList.
                    current = AudioItem.empty();
                }

                // Size is read once, so items added mid-pass are not visited; a cancel stops the
                // loop between items.
                int count = radio.playlist.size();

                // Update the cache entries based on changes to the settings
                // and the current playlist.
                for (int i = 0; (i < count) && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);

                    // Null slots in the playlist are skipped.
                    if (item != null)
                    {
                        String uri = item.getUri();
                        boolean isCurrent = item.matches(current);

                        // Check for existing cache entries
                        if (radio.audioCacheService.contains(uri))
                        {
                            CacheItem cacheItem = radio.audioCacheService
                                    .getItem(uri);

                            // Remove keepers from the cache
                            if (cacheItem.isCached())
                            {
                                // A kept entry loses its keep flag when caching is off or
                                // its uri is not cached.
                                if (!cacheEnabled || !radio.isCached(uri))
                                {
                                    radio.audioCacheService.putFlag(uri,
                                            false);
                                    changed = true;
                                }
                            }

                            CacheState state = cacheItem
                                    .getState();

                            // Queued entries are downloaded only for cacheable remote items;
                            // queued local items keep their state.
                            if (preload
                                    && (state == CacheState.QUEUED))
                            {
                                // With preload on, start the queued
                                // downloads.

                                if (item.isCacheable()
                                        && !item.getSource().isLocal())
                                {
                                    radio.audioCacheService.download(
                                            item.getUri(),
                                            false, false);
                                }
                            } else
                            {
                                // Stop playing or streaming entries that
                                // aren't the current playlist item.

                                if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
                                        && (!serviceList || !isCurrent))
                                {
                                    // When the service runs a different playlist, every playing or
                                    // streaming entry of this one is stopped.
                                    radio.audioCacheService.putState(uri,
                                            CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // If the current item's in a new state, update it
                        if (serviceList && isCurrent)
                        {
                            // Applies whether or not the uri was cached; streaming is checked
                            // before plain playing, and an item neither playing nor paused keeps
                            // its state.
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.putState(uri,
                                            CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.putState(uri,
                                            CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.putState(uri,
                                        CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // The service isn't in use, so just remove cached songs if
                // necessary
                int count = radio.playlist.size();

                // Update the cache entries based on changes to the settings
                // and the current playlist.
                for (int i = 0; (i < count) && !isCancelled(); i++)
                {
                    // Without the playback service no item is current, so only keep flags are
                    // revised.
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null)
                    {
                        String uri = item.getUri();

                        // Check for existing cache entries
                        if (radio.audioCacheService.contains(uri))
                        {
                            CacheItem cacheItem = radio.audioCacheService
                                    .getItem(uri);

                            // Remove keepers from the cache
                            if (cacheItem.isCached())
                            {
                                if (!cacheEnabled || !radio.isCached(uri))
                                {
                                    radio.audioCacheService.putFlag(uri,
                                            false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return changed;
    }

    @Override
    protected final void onPostExecute(Object res)
    {
        // doInBackground always returns a boxed boolean, so unboxing never meets null.
        boolean changed = (Boolean) res;

        // isCancelled catches a cancel that arrives after the work ended; the list redraws only
        // when something changed.
        if (!isCancelled() && changed)
        {
            // The list adapter must extend BaseAdapter, or this cast throws.
            BaseAdapter audioAdapter = (BaseAdapter) radio
                    .getListAdapter();

            if (audioAdapter != null)
            {
                audioAdapter.notifyDataSetChanged();
            }
        }
    }
}
