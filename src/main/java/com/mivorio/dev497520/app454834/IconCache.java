package com.mivorio.dev497520.app454834;

import android.graphics.drawable.Drawable;

/**
 * A cache to store loaded icons.
 */
public interface IconCache {
    /**
     * Return the cached drawable, or null if not found.
     * @param id The icon index.
     * @return the drawable if found, or null if not.
     */
    public Drawable get(int id);

    /**
     * Store the drawable in the cache.
     * @param id The icon index.
     * @param d the drawable to cache.
     */
    public void put(int id, Drawable d);

    /**
     * Returns true if the item exists in the cache, or false if not.
     * @param id The icon index.
     * @return true if item exists, false if not.
     */
    public boolean contains(int id);
}
