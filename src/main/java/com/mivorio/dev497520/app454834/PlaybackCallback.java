package com.mivorio.dev497520.app454834;

/**
 * Result of an HtmlTask: the stream server's status values, or an error code (HtmlTask.ERROR_*).
 */
public interface PlaybackCallback {
    void onResolved(StreamInfo info);

    void onError(String url, int errorCode);
}
