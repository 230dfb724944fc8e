/*
 * Three repeat settings: off, repeat one track, or repeat all tracks.
 */
package com.mivorio.dev497520.app454834;

enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
