package com.mivorio.dev497520.app454834;

/**
 * Which way an overlay slides out of sight.
 */
enum SlideDirection {
    DOWN,
    UP
}
