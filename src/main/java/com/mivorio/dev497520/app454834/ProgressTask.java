/*
 * Runnable whose only action is asking the audio service to update its progress.
 */
package com.mivorio.dev497520.app454834;

final class ProgressTask implements Runnable {
    final AudioService service;

    ProgressTask(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void run() {
        this.service.updateProgress();
    }
}
