/*
 * Key-based cache store with getters for each key's state, item, text, path and readiness, setters
 * for each of these and for a count, and registration of change listeners.
 */
package com.mivorio.dev497520.app454834;

public interface CacheStore {
    String getLastKey();

    boolean contains(String key);

    String getText(String key);

    String getKey(String key);

    String getPath(String key);

    boolean isReady(String key);

    CacheItem getItem(String key);

    CacheState getState(String key);

    void addListener(CacheListener newListener);

    void putState(String key, CacheState state);

    void putItem(String key, int position, CacheState state);

    void putText(String key, String text);

    void putCount(String key, int count);

    void putFlag(String key, boolean isReady);
}
