package com.obvivio.weathertime.util;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NewestDataApiArrayTest {

    @Test
    public void newerTimeWinsAndEqualOrUnparseableKeepsTheCurrentArray() {
        String[] current = {"a", "100"};
        String[] newer = {"b", "200"};
        String[] same = {"c", "100"};
        String[] broken = {"d", "not a time"};

        assertSame(newer, WeatherUtils.getNewestDataApiStringArray(current, newer, 1));
        assertSame(current, WeatherUtils.getNewestDataApiStringArray(current, same, 1));
        assertSame(current, WeatherUtils.getNewestDataApiStringArray(current, broken, 1));
        // Unparseable counts as -1, so any real time replaces it.
        assertSame(current, WeatherUtils.getNewestDataApiStringArray(broken, current, 1));
    }

    @Test
    public void firstArrayIsTakenOnlyWithATimeAboveZero() {
        String[] valid = {"a", "100"};
        assertSame(valid, WeatherUtils.getNewestDataApiStringArray(null, valid, 1));
        assertSame(null, WeatherUtils.getNewestDataApiStringArray(null, new String[] {"b", "x"}, 1));
    }
}
