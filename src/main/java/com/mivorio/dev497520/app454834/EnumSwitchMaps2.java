/*
 * Holds tables that map the ordinals of PlaylistStatus, PlaybackState and RepeatMode constants to
 * case numbers starting at 1, so a switch on those enums can branch on an int. Each array is sized
 * to its enum's values().length and filled in the static initializer. Entries not written stay 0,
 * which matches no numbered case. Each write sits in its own NoSuchFieldError catch, so a constant
 * missing at run time only leaves its entry at 0 and the class still loads. Example:
 * PlaybackState.Paused maps to 4, whatever its ordinal is.
 */
package com.mivorio.dev497520.app454834;

final class EnumSwitchMaps2 {
    static final int[] $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus = new int[PlaylistStatus.values().length];
    /**
     * This array and the RepeatMode array are allocated inside the static block, after the
     * PlaylistStatus entries are written.
     */
    static final int[] $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode;

    static {
        try {
            // The three PlaylistStatus error values map to 1, 2 and 3; any other status reads 0.
            $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
