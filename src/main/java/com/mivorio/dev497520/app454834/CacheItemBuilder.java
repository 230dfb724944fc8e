/*
 * Mutable builder for CacheItem holding progress, state, a cached flag and a path. The path
 * defaults to empty and the state to null, and the copy constructor allows one field to be changed
 * before rebuilding.
 */
package com.mivorio.dev497520.app454834;

public final class CacheItemBuilder {
    int progress;
    CacheState state;
    boolean cached;
    String path;

    public CacheItemBuilder() {
        this.path = "";
    }

    public CacheItemBuilder(CacheItem from) {
        this.path = "";
        this.progress = from.progress;
        this.state = from.state;
        this.cached = from.cached;
        this.path = from.path;
    }

    public final CacheItem build() {
        return new CacheItem(this, (byte) 0);
    }
}
