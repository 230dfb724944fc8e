/*
 * The order in which a playlist's tracks play: in sequence or shuffled.
 */
package com.mivorio.dev497520.app454834;

enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
