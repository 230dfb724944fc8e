package com.mivorio.dev497520.app454834;

/**
 * Why the playlist moves on: MANUAL (the user asked for the next track) or AUTOMATIC (the track
 * ended). Only an automatic advance repeats a single track.
 */
enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}
