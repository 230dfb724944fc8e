package com.mivorio.dev497520.app454834;

/**
 * What a player can do besides play, pause and stop.
 */
enum PlayerCapability {
    SEEK_TO
}
