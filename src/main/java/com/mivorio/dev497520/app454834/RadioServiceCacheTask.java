/*
 * Brings the cache service's entries for the radio's playlist in line with playback, off the UI
 * thread, and returns a Boolean telling whether any entry changed. The radio field must be set
 * before execute(), as doInBackground reads it directly. With an audio service bound, the pass
 * clears flags, downloads queued files, stops stale playing entries and marks the current item's
 * live state; without one, it only clears flags. onPostExecute refreshes the list adapter when
 * something changed.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioServiceCacheTask extends AsyncTask<Object,Object,Object>
{
    Radio90507 radio;
    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed = false;
    	if(radio.playlist != null && radio.cacheService != null)
    	{
	    	// Both preferences are read once, so every item in this pass sees the same settings.
	    	boolean clearListened = PreferenceUtils.isCacheEnabled();
	    	boolean stopOnEnd = PreferenceUtils.isPreloadEnabled();
	    	if(radio.audioService != null)
	    	{
				// when the audio service is running, files are stopped
				// only when they aren't the current playlist file
	    		boolean isRunningPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
	    		// today is only the service's current item when the radio's playlist is the one
	    		// the service is running.
	    		AudioItem today = isRunningPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
	    		int size = radio.playlist.size();
	    		// A cancel stops the loop early; changes already written to the cache service
	    		// stay.
	    		for(int i = 0; i < size && !this.isCancelled(); i++)
	    		{
	    			final AudioItem item = radio.playlist.getItem(i);
	    			if(item != null)
	    			{
	    				final String aid = item.getUri();
	    				boolean isTodaysFile = item.matches(today);
	    				if(radio.cacheService.contains(aid))
	    				{
	    					CacheItem cacheEntry = radio.cacheService.getItem(aid);
	    					// The flag is kept only when clearListened is on and the item's file is
	    					// cached. In every other case it is cleared.
	    					if( cacheEntry.isCached() && !( clearListened && radio.isCached(aid) ) )
	    					{
	    						radio.cacheService.putFlag(aid, false);
	    						changed = true;
	    					}
	    					CacheState state = cacheEntry.getState();
	    					// A QUEUED state never reaches the else branch below, so a queued
	    					// entry is either downloaded here or left alone.
	    					if( stopOnEnd && state == CacheState.QUEUED )
	    					{
	    						// push queued files into the cache service
	    						if( item.isCacheable() && !item.getSource().isLocal() )
	    						{
	    							radio.cacheService.download(item.getUri(), false, false);
	    						}
	    					}
	    					else
	    					if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isRunningPlaylist || !isTodaysFile))
	    					{
	    						radio.cacheService.putState(aid, CacheState.STOPPED);
	    						changed = true;
	    					}
	    				} 
	    				// Runs even when the cache service has no entry for aid, and after the
	    				// reset above. The current item ends up STREAMING, PLAYING or PAUSED; when
	    				// the service is neither playing nor paused, its state is left as it was.
	    				if(isRunningPlaylist && isTodaysFile)
	    				{
	    					if(radio.audioService.isPlaying())
	    					{
	    						if(radio.audioService.isStreaming())
	    						{
	    							radio.cacheService.putState(aid, CacheState.STREAMING);
	    							changed = true;
	    						}
	    						else
	    						{
	    							radio.cacheService.putState(aid, CacheState.PLAYING);
	    							changed = true;
	    						}
	    					}
	    					else if(radio.audioService.isPaused())
	    					{
	    						radio.cacheService.putState(aid, CacheState.PAUSED);
	    						changed = true;
	    					}
	    				}
	    			}
	    		}
	    	}
	    	else
	    	{
	    		// With no audio service, states are not touched, only the flags.
	    		for(int i = 0, size = radio.playlist.size(); i < size && !this.isCancelled(); i++)
	    		{
	    			final AudioItem item = radio.playlist.getItem(i);
	    			if(item != null)
	    			{
	    				final String aid = item.getUri();
						if(radio.cacheService.contains(aid))
						{
							CacheItem cacheEntry = radio.cacheService.getItem(aid);
	    					if( cacheEntry.isCached() && !( clearListened && radio.isCached(aid) ) )
	    					{
	    						radio.cacheService.putFlag(aid, false);
	    						changed = true;
	    					}
						}
					}
	    		}
	    	}
    	}
		// onPostExecute unboxes this to decide whether to refresh.
		return new Boolean(changed);
	}

    @Override
    protected final void onCancelled() { }

    @Override
    protected final void onPostExecute(Object result)
    {
		// A cancelled task or a pass with no change skips the adapter refresh.
		if( !this.isCancelled() && ((Boolean)result).booleanValue() )
		{
			final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if(adapter != null) adapter.notifyDataSetChanged();
		}
    }
}
