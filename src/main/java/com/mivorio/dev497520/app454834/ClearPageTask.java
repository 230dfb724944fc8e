/*
 * Runnable that calls clearPage on the audio service for the URL fixed at construction.
 */
package com.mivorio.dev497520.app454834;

final class ClearPageTask implements Runnable {
    final AudioService service;
    final String url;

    ClearPageTask(AudioService audioService, String url) {
        this.service = audioService;
        this.url = url;
    }

    @Override
    public final void run() {
        this.service.clearPage(this.url);
    }
}
