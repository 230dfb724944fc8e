/*
 * Clears holder.owner and then reloads it, in that order, so the reload starts from an empty
 * state.
 */
package com.mivorio.dev497520.app454834;

final class CacheRefreshRunnable implements Runnable {
    final RadioHost holder;

    CacheRefreshRunnable(RadioHost cacheHandler) {
        this.holder = cacheHandler;
    }

    @Override
    public final void run() {
        holder.owner.clear();
        holder.owner.reload();
    }
}
