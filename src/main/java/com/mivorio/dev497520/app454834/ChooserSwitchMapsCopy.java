/*
 * Maps the constants of PlaylistStatus, PlaybackState and RepeatMode, by ordinal, to the case
 * numbers 1, 2, 3 and so on for int-based switches. Each array is sized by values().length, and
 * unassigned slots stay 0. For instance, RepeatMode.ALL_TRACKS maps to 3, and any constant that is
 * not listed reads 0. Each assignment is wrapped in its own try block that catches
 * NoSuchFieldError, so if one constant is missing the other slots are still filled.
 */
package com.mivorio.dev497520.app454834;

/**
 * Ordinal lookup tables for switches over {@link PlaylistStatus}, {@link PlaybackState}
 * and {@link RepeatMode}.
 */
final class ChooserSwitchMapsCopy {
    /**
     * Built by its field initializer, which runs before the static block fills it.
     */
    static final int[] $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode;

    static {
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Created in the static block just before its slots are set, with one slot per
        // PlaybackState constant.
        $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
