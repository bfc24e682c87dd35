/*
 * A fresh WeatherTimePrefs reports no change. Editing the tick mark style is a change, but setting
 * premium or provider is not, because those fields are left out of the comparison.
 */
package com.obvivio.weathertimelib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeatherTimePrefsTest {

    @Test
    public void defaultsAreUnchangedAndAnEditIsAChange() {
        WeatherTimePrefs prefs = new WeatherTimePrefs();
        assertFalse(prefs.havePrefsChanged());

        prefs.setTickMarkStyle("60ticks");
        assertTrue(prefs.havePrefsChanged());
    }

    @Test
    public void fieldsOutsideTheComparisonAreNoChange() {
        WeatherTimePrefs prefs = new WeatherTimePrefs();
        prefs.setIsPremium("true");
        prefs.setProvider("noaa");
        assertFalse(prefs.havePrefsChanged());
    }
}
