/*
 * Tables that turn an enum constant into a small case number for a switch. Each array is indexed
 * by ordinal() and holds 1, 2, 3 or 4 for the constants listed, and 0 for any other. Whatever
 * ordinal RepeatMode.ONE_TRACK has, for example, its slot holds 2, so a switch over these values
 * depends on constant names rather than ordinal positions.
 */
package com.mivorio.dev497520.app454834;

// ordinal lookup tables for switches over these enums
final class EnumSwitchMaps {

    /**
     * Created in its declaration, which runs before the static block fills it, because static
     * initializers run in textual order.
     */
    static final int[] $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode;

    static {
        // Each store is wrapped so that a constant absent from the enum at run time raises
        // NoSuchFieldError. That slot is left at 0, and the rest of the setup still runs.
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }
        $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}
