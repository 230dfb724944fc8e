/*
 * Background pass over Radio90487's playlist that brings each ready cache entry in line with the
 * file check and with what audioService is doing. It then refreshes the list if anything changed.
 * The radio field must be set before execute, because both callbacks read it. Entries that are
 * null or not ready are skipped for flag and state cleanup. Cancelling stops the loop at the next
 * item.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the cache entries of the playlist with the player state and
 * clears stale cache flags; reports whether anything changed.
 */
final class SyncCacheTask extends AsyncTask
{

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        boolean changed;
        // With no playlist or no cacheService there is nothing to check, and the result is false.
        if(radio.playlist != null && radio.cacheService != null)
        {
            // Both preferences are read once per run, so a change made during the loop takes
            // effect only on the next run.
            boolean checkFiles = PreferenceUtils.isCacheEnabled();
            boolean autoDownload = PreferenceUtils.isPreloadEnabled();
            if(radio.audioService != null)
            {
                // The service's current item counts only when the service holds the same playlist.
                // Otherwise current is AudioItem.empty(), and the checks below also require
                // samePlaylist.
                boolean samePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                AudioItem current = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem entry = radio.playlist.getItem(i);
                    if(entry != null)
                    {
                        String s = entry.getUri();
                        boolean isCurrent = entry.matches(current);
                        if(radio.cacheService.isReady(s))
                        {
                            CacheItem cacheitem = radio.cacheService.getItem(s);
                            // A flag is cleared unless file checks are on and isCached accepts
                            // the URL; with storage unavailable every ready flag is cleared.
                            if(cacheitem.isCached() && !(checkFiles && radio.isCached(s)))
                            {
                                radio.cacheService.putFlag(s, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // With preload on, a QUEUED entry starts a download only when it is
                            // cacheable and not local. The download does not set changed. Because
                            // this is an else-if, a QUEUED entry is never stopped.
                            if(autoDownload && cachestate == CacheState.QUEUED)
                            {
                                if(entry.isCacheable() && !entry.getSource().isLocal())
                                    radio.cacheService.download(entry.getUri(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                radio.cacheService.putState(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state follows the service even when its cache entry
                        // is not ready. Playing maps to STREAMING or PLAYING, and paused maps to
                        // PAUSED. In any other state it is left as is, and changed is not set.
                        if(samePlaylist && isCurrent)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                    radio.cacheService.putState(s, CacheState.STREAMING);
                                else
                                    radio.cacheService.putState(s, CacheState.PLAYING);
                                changed = true;
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.putState(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // Without audioService, only stale cached flags are cleared, and no entry's state
                // is touched.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem entry = radio.playlist.getItem(i);
                    if(entry != null)
                    {
                        String s = entry.getUri();
                        if(radio.cacheService.isReady(s) && radio.cacheService.getItem(s).isCached() && !(checkFiles && radio.isCached(s)))
                        {
                            radio.cacheService.putFlag(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            if(radio.playlist != null)
            {
                AudioCacheService audiocacheservice = radio.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean changed = (Boolean)obj;
        // The adapter is refreshed only when something changed and the task was not cancelled.
        if(!isCancelled() && changed.booleanValue())
        {
            // The list adapter may not be set yet; in that case the refresh is skipped.
            obj = (BaseAdapter)radio.getListAdapter();
            if(obj != null)
                ((BaseAdapter) (obj)).notifyDataSetChanged();
        }
    }

    /**
     * Must be assigned before execute; doInBackground and onPostExecute both dereference it.
     */
    Radio90487 radio;
}
