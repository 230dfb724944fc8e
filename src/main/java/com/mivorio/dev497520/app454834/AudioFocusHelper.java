/*
 * Wraps the system AudioManager so that audio focus on the music stream can be requested and given
 * up, with this object as the focus listener. It turns focus-change codes into calls on a
 * FocusCallback.
 */
package com.mivorio.dev497520.app454834;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    FocusCallback callback;

    public AudioFocusHelper(Context context, FocusCallback callback) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    /**
     * Returns true only when the system answers with a granted result; focus is released by
     * listener, so this instance must be the one that made the request.
     */
    public final boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int durationHint) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // A null callback makes every change a no-op. A transient loss that allows ducking reports
        // true, while a transient or permanent loss reports false. A gain notifies the callback,
        // and other codes are ignored.
        if (this.callback != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    this.callback.onFocusLost(true);
                    return;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    this.callback.onFocusLost(false);
                    return;
                case AudioManager.AUDIOFOCUS_GAIN:
                    this.callback.onFocusGained();
                    return;
                default:
                    return;
            }
        }
    }
}
