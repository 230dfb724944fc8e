package com.mivorio.dev497520.app454834;

/**
 * State of one cache entry; its name() is broadcast with STATUS_CHANGE.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    READY,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
