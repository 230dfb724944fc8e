/*
 * Three focus levels: no focus and no ducking, no focus but ducking allowed, and focused.
 */
package com.mivorio.dev497520.app454834;

enum AudioFocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
