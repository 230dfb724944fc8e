/*
 * Cache listener reached through the loader receiver. Like the service's own listener, it
 * broadcasts each state change through the receiver's service and then forwards it to that
 * service's external listener, if one is set.
 */
package com.mivorio.dev497520.app454834;

final class ReceiverCacheListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    ReceiverCacheListener(AudioCacheService.AudioCacheLoaderReceiver audioCacheLoaderReceiver) {
        this.receiver = audioCacheLoaderReceiver;
    }

    @Override
    public final void onItemUpdated(String url, CacheState newState) {
        this.receiver.service.broadcastStatusChange(url, newState);
        if (this.receiver.service.cacheListener != null) {
            this.receiver.service.cacheListener.onItemUpdated(url, newState);
        }
    }
}
