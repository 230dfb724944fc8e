/*
 * Drains IconLoader's pendingRequests on a background thread, taking the oldest request first. A
 * request whose icon is already in the cache gets a TargetNotify posted to the owner's
 * mainHandler. Any other request has its drawable read from the TypedArray the owner holds weakly,
 * stored in the cache and handed on in a DrawableDelivery. Targets are therefore always called on
 * the handler's thread, never on this worker.
 */
package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadTask implements Runnable {
    final IconLoader owner;

    private IconLoadTask(IconLoader owner) {
        this.owner = owner;
    }

    IconLoadTask(IconLoader owner, byte b) {
        this(owner);
    }

    @Override
    public void run() {
        // The task's monitor is held for the whole drain, so IconLoader.load, which adds requests
        // inside synchronized(loaderTask), waits until the run ends, and two threads never drain
        // the queue at once.
        synchronized (this) {
            Drawable drawable;
            while (owner.pendingRequests.size() > 0) {
                // remove(0) takes the oldest request, so icons load in the order they were
                // requested.
                IconRequest iconRequest = (IconRequest) owner.pendingRequests.remove(0);
                if (iconRequest != null) {
                    // if it's not found in the cache, or it's found, but not a drawable
                    if (!owner.cache.contains(iconRequest.iconId) ||
                            owner.cache.get(iconRequest.iconId) == null) {
                        Context context = null;
                        TypedArray iconArray = null;
                        if (owner.contextRef != null) {
                            context = (Context) owner.contextRef.get();
                        }
                        if (owner.iconArrayRef != null) {
                            iconArray = (TypedArray) owner.iconArrayRef.get();
                        }
                        // A cleared or missing weak reference is refilled by reloadIcons, which
                        // recycles any old array and obtains a new one from the context's
                        // resources.
                        if (iconArray == null && context != null) {
                            // if we could not load the icon array for some reason,
                            // reload it here so we can use it
                            Resources resources = context.getResources();
                            owner.reloadIcons(resources);
                            if (owner.iconArrayRef != null) {
                                iconArray = (TypedArray) owner.iconArrayRef.get();
                            }
                        }
                        // The id must be non-negative, below 0x00ffffff and below the array
                        // length; with 20 icons, ids 0 to 19 load, while 20 or -1 are dropped with
                        // no callback.
                        if (context != null && iconArray != null && iconRequest != null &&
                                iconRequest.iconId >= 0 && iconRequest.iconId < 0x00ffffff && iconRequest.iconId < iconArray.length()) {
                            try {
                                drawable = iconArray.getDrawable(iconRequest.iconId);
                                if (drawable != null) {
                                    owner.cache.put(iconRequest.iconId, drawable);
                                    // The Handler was created on IconLoader's constructing thread,
                                    // so DrawableDelivery runs there, not on this worker.
                                    owner.mainHandler.post(new DrawableDelivery(this, iconRequest, drawable));
                                }
                            } catch (Resources.NotFoundException iconNotFound) {
                                // a missing icon is skipped
                            }
                        }
                    } else {
                        // Cached icon: TargetNotify reads the cache again on the handler's thread
                        // and delivers the drawable from there.
                        owner.mainHandler.post(new TargetNotify(this, iconRequest));
                    }
                }
            }
        }
    }
}
