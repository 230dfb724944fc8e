package com.mivorio.dev497520.app454834;

/**
 * Result of a MetadataTask or FileInfoTask; TrackInfo.empty() when the tags could not be read.
 */
public interface TrackInfoListener {
    void onInfoLoaded(TrackInfo info);
}
