/*
 * Pins TimeUtils' tick arithmetic without a server: the night window, its wrap around the
 * 24000-tick day, and the clock text formatTime builds.
 */
package com.github.norroren.vote2sleep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.norroren.vote2sleep.utils.TimeUtils;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

    @Test
    void theNightRunsFrom12542To23459OfEachDay() {
        // Both ends of the window are inclusive, and one tick outside either end is not night.
        assertFalse(TimeUtils.isNight(12541));
        assertTrue(TimeUtils.isNight(12542));
        assertTrue(TimeUtils.isNight(23459));
        assertFalse(TimeUtils.isNight(23460));
        // 37000 is 13000 of the second day, so ticks are taken modulo 24000.
        assertTrue(TimeUtils.isNight(24000 + 13000));
        assertTrue(TimeUtils.isDay(24000));
    }

    @Test
    void formatTimeStartsTheDayAtSix() {
        assertEquals("06:00", TimeUtils.formatTime(0));
        // Each 1000 ticks is an hour from 06:00, so 13500 is 13.5 hours later, 19:30.
        assertEquals("19:30", TimeUtils.formatTime(13500));
        assertEquals("00:00", TimeUtils.formatTime(18000));
        // 23999 gives 29.999 hours, shown as 05:59, so minutes are truncated, not rounded.
        assertEquals("05:59", TimeUtils.formatTime(23999));
        // 30000 gives 6 + 30 = 36 hours, which wraps to 12:00.
        assertEquals("12:00", TimeUtils.formatTime(30000));
    }
}
