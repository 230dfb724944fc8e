/*
 * Runs in the background to bring each playlist entry's cache record in line with the player. It
 * clears stale cached flags, starts preload downloads and rewrites the playing, streaming, paused
 * and stopped states, then refreshes the list adapter if any record changed. doInBackground walks
 * radio.mPlaylist in order and returns a Boolean, which onPostExecute reads on the UI thread. The
 * radio field is not set by any constructor and doInBackground reads it, so it must be assigned
 * before execute.
 */
package com.mivorio.dev497520.app454834;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio90501CacheSyncTask extends AsyncTask {
	Radio90501 radio;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		// Without a playlist or a cache service there is nothing to compare, and the task returns
		// false.
		if ((radio.mPlaylist == null) || (radio.mAudioCacheService == null)) {
			if (radio.mPlaylist != null) {
				AudioCacheService service = radio.mAudioCacheService;
			}
		} else {
			boolean cleanupEnabled = PreferenceUtils.isCacheEnabled();
			boolean downloadEnabled = PreferenceUtils.isPreloadEnabled();
			// With no player bound, only the cached-flag pass in the other branch runs, and no
			// cache state is rewritten.
			if (radio.mAudioService != null) {
				Playlist currentPlaylist = radio.mAudioService.getPlaylist();
				boolean samePlaylist = radio.mPlaylist.isSamePlaylist(currentPlaylist);
				// When the player holds a different playlist, an empty item is used so that no
				// entry matches as current.
				AudioItem currentItem = samePlaylist ? radio.mAudioService.getCurrentItem() : AudioItem.empty();
				int i = 0;
				int count = radio.mPlaylist.size();
				changed = false;
				// Cancellation is checked before each item, and once it is seen the loop breaks
				// and leaves the remaining items untouched.
				while (i < count) {
					if (!isCancelled()) {
						AudioItem item = radio.mPlaylist.getItem(i);
						if (item != null) {
							String key = item.getUri();
							boolean isCurrent = item.matches(currentItem);
							if (radio.mAudioCacheService.isReady(key)) {
								CacheItem cached = radio.mAudioCacheService.getItem(key);
								// The flag is cleared unless cleanup is on and the key is cached.
								if (cached.isCached() && !(cleanupEnabled && radio.isCached(key))) {
									radio.mAudioCacheService.putFlag(key, false);
									changed = true;
								}
								CacheState state = cached.getState();
								// A preload happens only when the preference is on and the entry
								// is QUEUED, and only cacheable, non-local items are downloaded.
								// Otherwise a PLAYING or STREAMING entry that is not the player's
								// current item is reset to STOPPED.
								if ((!downloadEnabled) || (state != CacheState.QUEUED)) {
									if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent))) {
										radio.mAudioCacheService.putState(key, CacheState.STOPPED);
										changed = true;
									}
								} else if ((item.isCacheable()) && (!item.getSource().isLocal())) {
									radio.mAudioCacheService.download(item.getUri(), false, false);
								}
							}
							// This step runs even when isReady(key) is false. The current item
							// becomes STREAMING or PLAYING while the player plays, PAUSED while it
							// is paused, and is left unchanged otherwise.
							if ((samePlaylist) && (isCurrent)) {
								if (radio.mAudioService.isPlaying()) {
									if (radio.mAudioService.isStreaming()) {
										radio.mAudioCacheService.putState(key, CacheState.STREAMING);
										changed = true;
									} else {
										radio.mAudioCacheService.putState(key, CacheState.PLAYING);
										changed = true;
									}
								} else if (radio.mAudioService.isPaused()) {
									radio.mAudioCacheService.putState(key, CacheState.PAUSED);
									changed = true;
								}
							}
						}
						i++;
						continue;
					}
					break;
				}
			} else {
				int i = 0;
				int count = radio.mPlaylist.size();
				changed = false;
				while (i < count) {
					if (!isCancelled()) {
						AudioItem item = radio.mPlaylist.getItem(i);
						if (item != null) {
							String key = item.getUri();
							if (radio.mAudioCacheService.isReady(key) && radio.mAudioCacheService.getItem(key).isCached() && !(cleanupEnabled && radio.isCached(key))) {
								radio.mAudioCacheService.putFlag(key, false);
								changed = true;
							}
						}
						i++;
						continue;
					}
					break;
				}
			}
		}
		return new Boolean(changed);
	}
	
	@Override
	protected final void onCancelled() {}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean Result = (Boolean) result;
		// The adapter is refreshed only when the run was not cancelled and changed something. The
		// list adapter must be a BaseAdapter for the cast to succeed.
		if ((!isCancelled()) && ((boolean) Result)) {
			BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
