/*
 * Receives audio focus changes; canDuck is true when the loss still allows playback at lowered
 * volume.
 */
package com.mivorio.dev497520.app454834;

public interface FocusCallback {
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
