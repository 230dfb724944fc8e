/*
 * When track info loads, a non-empty result replaces the current item's stream title, refreshes
 * the notification and broadcasts the change. The service is told the metadata request is done
 * whether or not anything was loaded.
 */
package com.mivorio.dev497520.app454834;

final class SelectionListener implements TrackInfoListener {
    final AudioService service;

    SelectionListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onInfoLoaded(TrackInfo track) {
        if (!(track == null || track == TrackInfo.empty())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.streamTitle = track.getTitle();
            this.service.currentItem = builder.build();
            this.service.updateNotification(this.service.buildNotification());
            this.service.broadcastItemChanged();
        }
        AudioService.onMetadataRequestDone(this.service);
    }
}
