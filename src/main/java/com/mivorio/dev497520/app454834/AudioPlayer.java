/*
 * Wraps one MediaPlayer per track and routes its prepared, completion, error and timed-text events
 * to the AudioService that created it. The service sets a data source, calls prepareAsync and
 * starts the player only after onPrepared. stop resets and releases the MediaPlayer, so each
 * instance serves one track and the next track needs a new AudioPlayer.
 */
package com.mivorio.dev497520.app454834;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * The service's MediaPlayer for one track. A live stream cannot seek.
 */
final class AudioPlayer implements Playable {
    final MediaPlayer mediaPlayer;
    private final boolean live;

    AudioPlayer(AudioService service, boolean live) {
        this.live = live;
        this.mediaPlayer = new MediaPlayer();
        // Keeps the CPU running while the screen is off.
        this.mediaPlayer.setWakeMode(service.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setOnPreparedListener(service);
        this.mediaPlayer.setOnCompletionListener(service);
        this.mediaPlayer.setOnErrorListener(service);
        this.mediaPlayer.setOnTimedTextListener(service);
    }

    void setDataSource(String path) throws IOException {
        this.mediaPlayer.setDataSource(path);
    }

    void setDataSource(AssetFileDescriptor fd) throws IOException {
        this.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    void prepareAsync() {
        this.mediaPlayer.prepareAsync();
    }

    boolean supports(PlayerCapability capability) {
        // SEEK_TO is the only capability ever reported, and only for an item that is not live.
        // Every other capability answers false.
        return capability == PlayerCapability.SEEK_TO && !this.live;
    }

    void seekTo(int positionMs) {
        this.mediaPlayer.seekTo(positionMs);
    }

    void start() {
        this.mediaPlayer.start();
    }

    void pause() {
        this.mediaPlayer.pause();
    }

    void setVolume(float volume) {
        // The same gain goes to both channels. The service passes 1.0 normally and 0.1 while
        // ducking.
        this.mediaPlayer.setVolume(volume, volume);
    }

    int getCurrentPosition() {
        return this.mediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isActive() {
        return this.mediaPlayer.isPlaying();
    }

    @Override
    public void stop() {
        // reset stops any playback in progress, and release frees the native player; after this
        // the MediaPlayer cannot be used again.
        this.mediaPlayer.reset();
        this.mediaPlayer.release();
    }
}
