/*
 * Holds three static int tables, one for each enum, that map a constant's ordinal to a fixed case
 * number counting from 1. They are filled once, when the class is first initialized, and are only
 * read after that.
 */
package com.mivorio.dev497520.app454834;

// Ordinal lookup tables for switch statements over PlaylistStatus, PlaybackState and RepeatMode.
final class PlayerStateSwitchMap {
   /**
    * Each table is sized by values().length, so every ordinal is a valid index; an ordinal whose
    * constant is not listed keeps 0, which equals no case number.
    */
   static final int[] $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus = new int[PlaylistStatus.values().length];
   static final int[] $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState;
   static final int[] $SwitchMap$com$mivorio$dev497520$app454834$RepeatMode;

   static {
      // Each entry sits in its own try block: if the named constant does not exist at run time,
      // the NoSuchFieldError is swallowed and the remaining entries are still filled.
      try {
         $SwitchMap$com$mivorio$dev497520$app454834$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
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

      // These two tables are blank finals, so they are assigned here, in the same static block,
      // before their entries are set.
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
         // Example: Paused maps to 4 wherever it is declared, so indexing this table with
         // Paused.ordinal() always yields 4.
         $SwitchMap$com$mivorio$dev497520$app454834$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
         ;
      }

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
