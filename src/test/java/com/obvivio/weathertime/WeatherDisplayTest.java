/*
 * Runs one test per weather display name, each in a fresh face. With only the settings stored, the
 * band below the clock holds white notice text and no coloured pixel. Once alarm data with
 * condition 800 is put in the data layer and the face settles, more than 300 coloured pixels must
 * appear in that same band.
 */
package com.obvivio.weathertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvivio.weathertimelib.WeatherTimePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * Each weather display: the no-weather notice until the phone's weather comes through the data
 * layer, then the display with its weather icon.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherDisplayTest {
    /**
     * The name pattern {0} labels each run with its display name, so a failure reports which
     * display broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> displays() {
        return Arrays.asList(new Object[][]{{"temp"}, {"forecast"}, {"highLow"}, {"tempCalendar"}, {"tempConditions"},
                {"tempLocation"}, {"tempSteps"}, {"tempWind"}, {"upcoming"}});
    }

    private final String display;

    public WeatherDisplayTest(String display) {
        this.display = display;
    }

    @Test
    public void drawsNoticeThenWeatherFromTheDataLayer() {
        WatchFaceHost host = new WatchFaceHost();
        WeatherTimePrefs prefs = WeatherTimeTest.settings();
        prefs.setWeatherDisplay(display);
        WatchFaceHost.putSettings(prefs);
        host.start();
        assertTrue(host.count(130, 300, WatchFaceHost::white) > 100);
        assertEquals(0, host.count(130, 300, WatchFaceHost::coloured));

        WatchFaceHost.put("/weathertime/alarmDataAll", "alarmDataAll", WatchFaceHost.alarmDataAll("800"));
        host.settle();
        assertTrue(host.count(130, 300, WatchFaceHost::coloured) > 300);
    }
}
