/*
 * Interprets raw world time, wrapped to a 24000-tick day, as night or day and as a clock string.
 */
package com.github.norroren.vote2sleep.utils;

public class TimeUtils {

    public static boolean isNight(long worldTime) {
        long time = worldTime % 24000L;
        return time >= 12542L && time <= 23459L;
    }

    public static boolean isDay(long worldTime) {
        return !isNight(worldTime);
    }

    public static String formatTime(long worldTime) {
        long time = worldTime % 24000L;
        // Tick 0 reads 06:00. For example, 12542 gives 12+6=18 hours and 542*60/1000=32 minutes,
        // so "18:32".
        int hours = (int) ((time / 1000L + 6) % 24);
        int minutes = (int) ((time % 1000L) * 60 / 1000L);
        return String.format("%02d:%02d", hours, minutes);
    }
}
