package com.mivorio.dev497520.app454834;

/**
 * Formats a playback position in milliseconds as "m:ss".
 */
final class TimeFormatter {
    private TimeFormatter() {
    }

    static String format(int position) {
        if (position <= 0) {
            return "0:00";
        }
        int seconds = position / 1000;
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }
}
