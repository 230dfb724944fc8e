/*
 * Runs on the handler thread for a request whose icon was already cached. It reads the cache again
 * there, so an entry evicted before it runs yields no callback at all.
 */
package com.mivorio.dev497520.app454834;

import android.graphics.drawable.Drawable;

final class TargetNotify implements Runnable {
    final IconLoadTask task;
    final IconRequest request;

    TargetNotify(IconLoadTask iconLoadTask, IconRequest iconRequest) {
        this.task = iconLoadTask;
        this.request = iconRequest;
    }

    @Override
    public void run() {
        if (request.target != null) {
            Drawable drawable = task.owner.cache.get(request.iconId);
            if (drawable != null) {
                request.target.onDrawableLoaded(drawable);
            }
        }
    }
}
