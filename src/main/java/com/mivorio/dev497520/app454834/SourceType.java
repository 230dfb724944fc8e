package com.mivorio.dev497520.app454834;

/**
 * Kind of a playlist entry. The station arrays R.array.RadioNNNNN_track_types hold these constant
 * names: URI a remote audio file, ASSET a file in the station's asset folder, STREAM a live stream
 * (track info from the server's /7.html), PODCAST a feed that the playlist manager expands into
 * its episodes.
 */
enum SourceType {
    URI,
    ASSET,
    STREAM,
    PODCAST;

    boolean isLiveStream() {
        return this == STREAM;
    }

    /** An asset is never downloaded into the cache. */
    boolean isLocal() {
        return this == ASSET;
    }

    boolean isExpandable() {
        return this == PODCAST;
    }
}
