/*
 * Reacts to stream-info results for the audio service. A non-empty song title becomes the current
 * item's stream title, and a page load for the item's URI is then scheduled with a
 * connectivity-dependent delay when the service allows it. An empty result clears the fallback
 * item's page instead. Error codes -1 and -3 record the URI as the last bad one and stop the
 * lookup.
 */
package com.mivorio.dev497520.app454834;

final class PlayerListener implements PlaybackCallback {
    final AudioService service;

    PlayerListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onResolved(StreamInfo track) {
        // The lookup is stopped before any branch, so the early returns below also end it.
        this.service.stopTrackLookup();
        // A null or empty-sentinel result, like an empty title below, clears the fallback's page
        // and marks resolution done; with no fallback, neither happens.
        if (track == null || track == StreamInfo.empty()) {
            if (this.service.fallback != null) {
                this.service.clearPage(this.service.fallback.getUri());
                AudioService.onTrackInfoResolved(this.service);
            }
            return;
        }
        String url = track.getSongTitle();
        if (url == null || "".equals(url)) {
            if (this.service.fallback != null) {
                this.service.clearPage(this.service.fallback.getUri());
                AudioService.onTrackInfoResolved(this.service);
            }
            return;
        }
        // The item is rebuilt only when the title changed, so repeated identical results cause no
        // notification update or broadcast.
        if (this.service.currentItem == null || !url.equals(this.service.currentItem.getStreamTitle())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.streamTitle = url;
            this.service.currentItem = builder.build();
            this.service.updateNotification(this.service.buildNotification());
            this.service.broadcastItemChanged();
        }
        AudioService.onTrackInfoResolved(this.service);
        if (AudioService.shouldLoadPage(this.service, this.service.currentItem.getUri())) {
            long loadDelayMs = NetworkUtils.isConnected(this.service)
                    ? AudioService.PAGE_LOAD_DELAY_CONNECTED_MS : AudioService.PAGE_LOAD_DELAY_DISCONNECTED_MS;
            this.service.scheduleLoadPage(this.service.currentItem.getUri(), loadDelayMs);
        }
    }

    @Override
    public final void onError(String uri, int errorCode) {
        String errorDesc = "onError: " + errorCode + " for: " + uri;
        // Only codes -3 and -1 are acted on; every other code is ignored.
        switch (errorCode) {
            case -3:
            case -1:
                String message = "setting mLastBad7Html to: " + uri;
                this.service.lastBadHtml = uri;
                this.service.stopTrackLookup();
                return;
            default:
                return;
        }
    }
}
