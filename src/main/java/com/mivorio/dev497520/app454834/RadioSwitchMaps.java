/*
 * Builds lookup tables that map the ordinals of three enums to case numbers counting from 1, so a
 * switch on one of those enums can index a table by ordinal. Each table is sized from its enum's
 * values at class load. A constant that no longer exists raises NoSuchFieldError, which is caught
 * so the remaining entries are still filled and that slot stays 0.
 */
package com.mivorio.dev497520.app454834;

final class RadioSwitchMaps {
   /**
    * For example, ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; every other
    * status stays 0.
    */
   static final int[] $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus = new int[PlaylistStatus.values().length];
   static final int[] $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState;
   static final int[] $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode;

   static {
      try {
         $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         // Nothing to do here: the slot stays 0, which matches no case, so a switch falls through
         // to its default.
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      // Sized here rather than at the declaration, so this table is created after the first one is
      // filled.
      $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

      // Sized the same way; OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
      $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
         ;
      }

      try {
         $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
         ;
      }

   }
}
