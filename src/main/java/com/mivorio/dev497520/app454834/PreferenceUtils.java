package com.mivorio.dev497520.app454834;

/**
 * The cache settings (AppSettings and CacheSettings are this class). No screen offers them, so
 * they keep these values.
 */
final class PreferenceUtils {
    private PreferenceUtils() {
    }

    /** Caching is on: the cache service downloads, and a cached flag stays while its file exists. */
    static boolean isCacheEnabled() {
        return true;
    }

    /** The cache-sync tasks start the download of items left QUEUED. */
    static boolean isPreloadEnabled() {
        return true;
    }
}
