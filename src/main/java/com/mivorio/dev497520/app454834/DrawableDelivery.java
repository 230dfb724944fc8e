/*
 * Runnable that IconLoadTask posts to the loader's main handler, so a freshly loaded drawable
 * reaches the request's target on that handler's thread; a null target receives nothing.
 */
package com.mivorio.dev497520.app454834;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
    final IconLoadTask task;
    final IconRequest request;
    final Drawable drawable;

    DrawableDelivery(IconLoadTask task, IconRequest request, Drawable drawable) {
        this.task = task;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        if (request.target != null) {
            request.target.onDrawableLoaded(drawable);
        }
    }
}
