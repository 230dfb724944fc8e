/*
 * Fills three static arrays once, when the class initializes. Each array is sized to its enum's
 * value count and holds a case number at the ordinal of each listed constant.
 */
package com.mivorio.dev497520.app454834;

/**
 * Tables from enum ordinal to a case number starting at 1, used to switch on PlaylistStatus,
 * PlaybackState and RepeatMode.
 */
final class Radio90492SwitchMaps {
    /**
     * Sizing by values().length makes every ordinal a valid index; ordinals of constants not
     * listed here read 0.
     */
    static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        // Each store has its own try, so a constant missing from the enum at run time leaves only
        // its own slot at 0 instead of failing class initialization.
        try {
            playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
            // Ignore
        }
        try {
            playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
            // Ignore
        }
        try {
            playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
            // Ignore
        }
        // For example, playbackStateMap[PlaybackState.Paused.ordinal()] reads 4 regardless of
        // Paused's position in the enum.
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
            // Ignore
        }
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
            // Ignore
        }
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
            // Ignore
        }
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {
            // Ignore
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
            // Ignore
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
            // Ignore
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
            // Ignore
        }
    }
}
