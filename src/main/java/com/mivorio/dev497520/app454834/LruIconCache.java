/*
 * Implements IconCache over Picasso's LruCache, storing each drawable as a Bitmap and wrapping it
 * in a new BitmapDrawable on get, using the resources of a weakly held context. contains only
 * checks that a bitmap exists, so it can report true while get returns null.
 */
package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
    private final LruCache lruCache;
    private WeakReference contextRef = null;
    public LruIconCache(Context context) {
        lruCache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    @Override
    public Drawable get(int id) {
        // Keys are the id's decimal string, e.g. id 42 is stored under "42".
        Bitmap bitmap = lruCache.get(Integer.toString(id));
        Resources resources = null;
        if (contextRef != null) {
            Context context = (Context)contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }

        // Without a live context even a cached bitmap yields null; each hit returns a new
        // BitmapDrawable wrapping the shared bitmap.
        if (bitmap != null && resources != null) {
            return new BitmapDrawable(resources, bitmap);
        } else {
            return null;
        }
    }

    @Override
    public void put(int id, Drawable d) {
        Bitmap bitmap;
        if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)d).getBitmap();
        } else {
            // Other drawables are drawn onto a new ARGB_8888 bitmap at their intrinsic size; a
            // drawable that reports -1 for a missing size gets 1, giving for example a 1x1 bitmap.
            int width = d.getIntrinsicWidth();
            if (width <= 0) width = 1;
            int height = d.getIntrinsicHeight();
            if (height <= 0) height = 1;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        if (bitmap != null) {
            lruCache.set(Integer.toString(id), bitmap);
        }
    }

    @Override
    public boolean contains(int id) {
        Bitmap bitmap = lruCache.get(Integer.toString(id));
        return bitmap != null;
    }
}
