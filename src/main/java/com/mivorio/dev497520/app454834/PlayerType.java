package com.mivorio.dev497520.app454834;

/**
 * Default play mode; PodcastPreferences stores the constant name under "DEFAULT_PLAY_MODE".
 */
enum PlayerType {
    STREAM
}
