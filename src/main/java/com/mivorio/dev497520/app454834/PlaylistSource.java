package com.mivorio.dev497520.app454834;

/**
 * Where a playlist came from; the screens build theirs from the station arrays.
 */
enum PlaylistSource {
    AUTOMATIC
}
