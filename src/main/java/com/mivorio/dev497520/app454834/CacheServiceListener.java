/*
 * Cache listener held by the cache service that first broadcasts each state change and then
 * forwards it to the service's external listener, if one is set.
 */
package com.mivorio.dev497520.app454834;

final class CacheServiceListener implements CacheListener {
    final AudioCacheService service;

    CacheServiceListener(AudioCacheService audioCacheService) {
        this.service = audioCacheService;
    }

    @Override
    public final void onItemUpdated(String url, CacheState newState) {
        this.service.broadcastStatusChange(url, newState);
        if (this.service.cacheListener != null) {
            this.service.cacheListener.onItemUpdated(url, newState);
        }
    }
}
