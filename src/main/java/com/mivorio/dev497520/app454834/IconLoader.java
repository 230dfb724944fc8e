package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads the icons from the icon array resource using a single
 * background thread, in the order they were requested.
 */
public final class IconLoader {
    final ArrayList pendingRequests;
    final Handler mainHandler;
    final IconLoadTask loaderTask;
    private int iconArrayId;
    WeakReference iconArrayRef;
    WeakReference contextRef;
    final IconCache cache;
    Thread loaderThread;

    /**
     * The icon array is held weakly and may be collected. IconLoadTask then reloads it through
     * reloadIcons.
     */
    IconLoader(IconCache cache, Context context) {
        mainHandler = new Handler();
        loaderTask = new IconLoadTask(this, (byte) 0);
        iconArrayRef = null;
        contextRef = null;
        iconArrayId = 0;

        this.cache = cache;
        pendingRequests = new ArrayList();
        iconArrayId = R.array.activity_000_icons;
        contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            iconArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }

        // The thread is created here but not started. A Thread can be started only once.
        loaderThread = new Thread(loaderTask);
    }

    /**
     * Queues one icon for the target. A Thread starts only once and its run ends when the queue
     * is empty, so each request after the first gets a fresh thread; runs take turns on the task.
     */
    public final void load(int iconId, IconTarget target) {
        IconRequest request = new IconRequest(this, (byte) 0);
        request.iconId = iconId;
        request.target = target;
        synchronized (loaderTask) {
            pendingRequests.add(request);
        }
        if (loaderThread.getState() != Thread.State.NEW) {
            loaderThread = new Thread(loaderTask);
        }
        loaderThread.start();
    }

    /**
     * A TypedArray must not be read after recycle. reloadIcons obtains a fresh one.
     */
    public final void recycleIcons() {
        if (iconArrayRef != null) {
            TypedArray iconArray = (TypedArray)iconArrayRef.get();
            if (iconArray != null) {
                iconArray.recycle();
            }
            iconArrayRef = null;
        }
    }

    public final void reloadIcons(Resources resources) {
        recycleIcons();
        if (resources != null) {
            iconArrayRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
        }
    }
}
