package com.mivorio.dev497520.app454834;

import android.graphics.drawable.Drawable;

/**
 * A target that is notified once an icon is loaded.
 */
public interface IconTarget {
    /**
     * Called after the drawable is loaded from the resource pool.
     */
    public void onDrawableLoaded(Drawable drawable);
}
