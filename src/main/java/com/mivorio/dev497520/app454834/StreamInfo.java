/*
 * Immutable result of one status reading: every field is set once in the constructor and only read
 * back through getters. empty() hands out one shared instance rather than a new object each time.
 */
package com.mivorio.dev497520.app454834;

/**
 * What a Shoutcast server's /7.html status page reports, in its order:
 * currentListeners,streamStatus,peakListeners,maxListeners,uniqueListeners,bitrate,songTitle.
 */
final class StreamInfo {
    /**
     * All counts are zero and the title is empty, so by getStatus this shared value also reads as
     * an offline stream.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
            int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // A null title is stored as "", so getSongTitle never returns null.
        this.songTitle = songTitle == null ? "" : songTitle;
    }

    /** The shared "no info" result; callers compare with it by identity. */
    static StreamInfo empty() {
        return EMPTY;
    }

    String getSongTitle() {
        return songTitle;
    }

    /** Non-zero when the stream is online. */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }
}
