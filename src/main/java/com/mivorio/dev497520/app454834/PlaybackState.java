/*
 * Player lifecycle states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev497520.app454834;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
