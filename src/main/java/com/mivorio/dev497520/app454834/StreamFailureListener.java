/*
 * Decides how the audio service continues after a stream URL fails. A null, empty or "unspecified"
 * response counts as a failure: it may adopt the source URL as the stream title, increments the
 * retry count and uses a failure delay capped at 60000 ms. Any other response becomes the stream
 * title and marks the title as found. In both cases a pending retry is cancelled, and a new
 * clearPage is scheduled while the retry count is below a connectivity-dependent limit.
 */
package com.mivorio.dev497520.app454834;

final class StreamFailureListener implements StreamFailureHandler {
    final AudioService service;

    StreamFailureListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onUrlFailed(String urlResponse, String currentSourceUrl) {
        long retryAttemptDelayMs;
        boolean hasNetworkConnection = NetworkUtils.isConnected(this.service);
        if (hasNetworkConnection) {
            retryAttemptDelayMs = AudioService.RETRY_DELAY_CONNECTED_MS;
        } else {
            retryAttemptDelayMs = AudioService.RETRY_DELAY_DISCONNECTED_MS;
        }
        // The 10000 ms floor affects only the non-failure branch, because the failure branch
        // replaces this delay entirely.
        if (retryAttemptDelayMs < 10000) {
            retryAttemptDelayMs = 10000;
        }
        if (urlResponse == null || "".equals(urlResponse) || "unspecified".equalsIgnoreCase(urlResponse)) {
            if (!(currentSourceUrl == null || "".equals(currentSourceUrl) || "unspecified".equalsIgnoreCase(currentSourceUrl))) {
                // The title is rebuilt only when it differs from the current one, which avoids
                // redundant notification updates and broadcasts.
                if (this.service.currentItem == null || !currentSourceUrl.equals(this.service.currentItem.getStreamTitle())) {
                    AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                    builder.streamTitle = currentSourceUrl;
                    this.service.currentItem = builder.build();
                    this.service.updateNotification(this.service.buildNotification());
                    this.service.broadcastItemChanged();
                }
            }
            this.service.retryCount = this.service.retryCount + 1;
            retryAttemptDelayMs = hasNetworkConnection
                    ? AudioService.FAILURE_RETRY_DELAY_CONNECTED_MS : AudioService.FAILURE_RETRY_DELAY_DISCONNECTED_MS;
            // Failed lookups are retried at most once a minute
            if (retryAttemptDelayMs > 60000) {
                retryAttemptDelayMs = 60000;
            }
        } else {
            if (this.service.currentItem == null || !urlResponse.equals(this.service.currentItem.getStreamTitle())) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.streamTitle = urlResponse;
                this.service.currentItem = builder.build();
                this.service.updateNotification(this.service.buildNotification());
                this.service.broadcastItemChanged();
            }
            AudioService.onStreamTitleFound(this.service);
        }
        // Any earlier scheduled retry is cancelled before a new one may be scheduled.
        this.service.cancelScheduledRetry();
        int retriesToAttempt = hasNetworkConnection ? AudioService.MAX_RETRIES_CONNECTED : AudioService.MAX_RETRIES_DISCONNECTED;
        // For example, with a limit of 3, retry counts 0, 1 and 2 schedule another clearPage, and
        // a count of 3 stops retrying.
        if (this.service.retryCount < retriesToAttempt) {
            this.service.scheduleClearPage(this.service.currentItem.getUri(), retryAttemptDelayMs);
        }
        AudioService.onStreamInfoRequestDone(this.service);
    }
}
