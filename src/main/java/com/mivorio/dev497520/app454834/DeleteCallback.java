/*
 * Handles the outcome of deleting a cached file for one URL.
 */
package com.mivorio.dev497520.app454834;

final class DeleteCallback implements DeleteListener {
    final AudioCacheService service;
    final String url;
    final String path;

    DeleteCallback(AudioCacheService audioCacheService, String url, String newPath) {
        this.service = audioCacheService;
        this.url = url;
        this.path = newPath;
    }

    @Override
    public final void onDeleteResult(boolean success) {
        // On success the ready flag is cleared and the state reset to READY before the deletion is
        // broadcast. On failure only an error message naming the path is broadcast, and the cache
        // is left unchanged.
        if (success) {
            this.service.cache.putFlag(this.url, false);
            this.service.cache.putState(this.url, CacheState.READY);
            this.service.broadcastDeleted(this.url, this.path);
            return;
        }
        this.service.broadcastErrorMessage(this.url, this.service.getString(R.string.unable_to_delete_file, new Object[]{this.path}));
    }
}
