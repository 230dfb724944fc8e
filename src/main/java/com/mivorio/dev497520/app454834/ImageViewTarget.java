/*
 * Delivers a loaded icon to an ImageView held by soft reference, only while the view's tag still
 * equals tagId; a view retagged for another item, e.g. tag 5 against tagId 3, ignores the stale
 * icon.
 */
package com.mivorio.dev497520.app454834;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewTarget implements IconTarget {
    private final SoftReference<ImageView> viewRef;
    private final int tagId;
    public ImageViewTarget(ImageView view, int tagId) {
        this.viewRef = new SoftReference<ImageView>(view);
        this.tagId = tagId;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageView = viewRef.get();
        if (imageView != null) {
            Object tag = imageView.getTag();
            if (tag != null && tag instanceof Integer && ((Integer)tag).intValue() == tagId) {
                // Clearing the tag first means a second delivery for the same tagId no longer
                // matches and is ignored.
                imageView.setTag(null);
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
