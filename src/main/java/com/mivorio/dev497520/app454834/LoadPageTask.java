/*
 * Runnable that calls loadPage on the audio service for the URL fixed at construction, so the load
 * can be deferred.
 */
package com.mivorio.dev497520.app454834;

final class LoadPageTask implements Runnable {
    final AudioService service;
    final String url;

    LoadPageTask(AudioService audioService, String url) {
        this.service = audioService;
        this.url = url;
    }

    @Override
    public final void run() {
        this.service.loadPage(this.url);
    }
}
