/*
 * Callback receiving a key together with the CacheState it has moved to.
 */
package com.mivorio.dev497520.app454834;

public interface CacheListener {
    void onItemUpdated(String key, CacheState newState);
}
