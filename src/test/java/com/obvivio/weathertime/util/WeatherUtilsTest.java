/*
 * Checks the weather rules in WeatherUtils against fixed inputs. It covers choosing the newest
 * data, unit conversion, sun phases, and icon and background lookup. Enclosed runs each nested
 * class with its own runner. Rules runs on the plain JVM. Logged runs under Robolectric because
 * its cases reach Android logging. The utc helper builds the instants that the sun-phase cases
 * compare against SUNRISE and SUNSET.
 */
package com.obvivio.weathertime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obvivio.weathertime.R;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Enclosed gives each static nested class its own runner, so only Logged pays the Robolectric
 * startup cost.
 */
@RunWith(Enclosed.class)
public class WeatherUtilsTest {

    /**
     * Written without a zone; the cases pair these June 1 times with UTC calendars.
     */
    private static final String SUNRISE = "2020-06-01T05:00:00";
    private static final String SUNSET = "2020-06-01T20:00:00";

    /**
     * Builds an instant in June 2020 in UTC for the given day, hour and minute.
     */
    private static Calendar utc(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes seconds and milliseconds, which would otherwise keep the current time's
        // values and move the instant off the exact minute.
        c.clear();
        c.set(2020, Calendar.JUNE, day, hour, minute);
        return c;
    }

    /** Rules that touch no Android API (R's ids are plain constants). */
    public static class Rules {

        /**
         * Index 1 names the slot that holds the time. assertSame checks that the chosen array
         * itself comes back. With 100 against 200 the newer array wins, and a tie at 100 keeps the
         * current one.
         */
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

        /**
         * A null current array is replaced only by an array whose time parses.
         */
        @Test
        public void firstArrayIsTakenOnlyWithATimeAboveZero() {
            String[] valid = {"a", "100"};
            assertSame(valid, WeatherUtils.getNewestDataApiStringArray(null, valid, 1));
            assertSame(null, WeatherUtils.getNewestDataApiStringArray(null, new String[] {"b", "x"}, 1));
        }

        /**
         * 20 °C gives 20 × 9/5 + 32 = 68 °F, and 68 °F converts back to 20 °C. Empty input gives
         * an empty string rather than an error.
         */
        @Test
        public void temperatureConvertsBetweenCelsiusAndFahrenheit() {
            assertEquals("68\u00B0", WeatherUtils.getTemp("20", "metric", "imperial", "owm"));
            assertEquals("20\u00B0", WeatherUtils.getTemp("68", "fahrenheit", "metric", "noaa"));
            assertEquals("", WeatherUtils.getTemp("", "metric", "imperial", "owm"));
        }

        /**
         * 1013 hPa × 0.02953 = 29.914, shown as "29.91 inHg". An inch value is kept and padded to
         * two decimals. 29.92 inHg × 33.864 ≈ 1013.2, shown as a whole "1013 mb".
         */
        @Test
        public void pressureShowsInchesOfMercuryOrMillibars() {
            assertEquals("29.91 inHg", WeatherUtils.getPressure("1013", "hPa", "inhg"));
            assertEquals("30.10 inHg", WeatherUtils.getPressure("30.1", "inches of mercury", "inhg"));
            assertEquals("1013 mb", WeatherUtils.getPressure("29.92", "in", "mb"));
            assertEquals("", WeatherUtils.getPressure("", "hPa", "inhg"));
        }

        @Test
        public void windConvertsTheSpeedAndNamesTheDirection() {
            // Degrees (Yahoo, NOAA) become a compass point; OWM's compass code is kept.
            assertEquals("11 mph SSW", WeatherUtils.getWind("5", "200", "mps", "mph"));
            // 5 m/s ≈ 11.2 mph shows as "11", and 200° falls in the SSW sector. 10 m/s × 3.6 gives
            // 36 km/h. 10 knots ≈ 5.14 m/s shows as "5", and 90° is E.
            assertEquals("36 km/h SW", WeatherUtils.getWind("10", "SW", "mps", "kph"));
            assertEquals("5 m/s E", WeatherUtils.getWind("10", "90", "knots", "mps"));
        }

        /**
         * With sunrise at 05:00 and sunset at 20:00, 04:00 gives 1 and 12:00 gives 2. Both 15
         * minutes before and after sunset give 3, and 22:00 is back to 1.
         */
        @Test
        public void timeOfDayIsNightBeforeSunriseDayThenSunsetThenNight() {
            assertEquals(1, WeatherUtils.getTimeOfDay(utc(1, 4, 0), SUNRISE, SUNSET));
            assertEquals(2, WeatherUtils.getTimeOfDay(utc(1, 12, 0), SUNRISE, SUNSET));
            assertEquals(3, WeatherUtils.getTimeOfDay(utc(1, 19, 45), SUNRISE, SUNSET));
            assertEquals(3, WeatherUtils.getTimeOfDay(utc(1, 20, 15), SUNRISE, SUNSET));
            assertEquals(1, WeatherUtils.getTimeOfDay(utc(1, 22, 0), SUNRISE, SUNSET));
        }

        @Test
        public void onlyTheClockTimeOfSunriseAndSunsetCounts() {
            // Times of an earlier day, and a sunset after midnight UTC (west of Greenwich).
            assertEquals(2, WeatherUtils.getHourlyTimeOfDay(SUNRISE, SUNSET, "2020-06-03T12:00:00"));
            // 01:00 lies after the 13:00 sunrise and before the 03:30 sunset that wraps past
            // midnight, so it counts as day.
            assertEquals(2, WeatherUtils.getTimeOfDay(utc(2, 1, 0), "2020-06-01T13:00:00", "2020-06-02T03:30:00"));
        }

        /**
         * The last argument picks the pack, seen in the ic_wx, ic_wx2 and ic_wx3 drawable
         * prefixes. The first argument is the sun phase, so OWM code 800 at phase 1 gives the
         * clear night icon.
         */
        @Test
        public void eachProviderCodeGivesItsIconInTheChosenPack() {
            assertEquals(R.drawable.ic_wx_rain, WeatherUtils.getIconImage(2, 500, 75, 1));
            assertEquals(R.drawable.ic_wx_clear_night, WeatherUtils.getIconImage(1, 800, 75, 1));
            assertEquals(R.drawable.ic_wx2_snow, WeatherUtils.getYahooIconImage(2, 16, 50, 2));
            assertEquals(R.drawable.ic_wx3_rain, WeatherUtils.getNoaaIconImage(2, "Chance Rain Showers", 50, 3));
        }

        /**
         * Unknown codes and texts give -1 for icons and precipitation layers. The full background
         * instead falls back to partly cloudy.
         */
        @Test
        public void unknownConditionsHaveNoIconAndTheDefaultBackground() {
            assertEquals(-1, WeatherUtils.getIconImage(2, 999, 75, 1));
            assertEquals(-1, WeatherUtils.getYahooIconImage(2, 3200, 75, 1));
            assertEquals(-1, WeatherUtils.getNoaaIconImage(2, "Volcano", 75, 1));
            assertEquals(R.drawable.bg_partly_cloudy_2, WeatherUtils.getBackgroundImage(2, 999, null));
            assertEquals(-1, WeatherUtils.getOwmPrecipBackgroundImage(999));
        }

        @Test
        public void sceneBackgroundsShowTheWeather() {
            assertEquals(R.drawable.bg_storm_1, WeatherUtils.getBackgroundImage(2, 211, null));
            assertEquals(R.drawable.bg_fog_1, WeatherUtils.getYahooBackgroundImage(2, 20, null));
            assertEquals(R.drawable.bg_snow_1, WeatherUtils.getNoaaBackgroundImage(1, "Snow", null));
        }

        @Test
        public void basicBackgroundsShowOnlyTheSky() {
            assertEquals(R.drawable.bg_cloudy_1, WeatherUtils.getBasicBackgroundImage(2, 500));
            assertEquals(R.drawable.bg_night_clear_1, WeatherUtils.getYahooBasicBackgroundImage(1, 32));
            assertEquals(R.drawable.bg_sunset_clear_1, WeatherUtils.getNoaaBasicBackgroundImage(3, "Partly Cloudy"));
        }

        /**
         * OWM 800 by day gives an animated clear sky with no precipitation layer. Yahoo 11 at
         * night gives a cloudy night sky under a rain layer.
         */
        @Test
        public void animatedBackgroundsPairASkyWithAMovingLayer() {
            assertEquals(R.drawable.bg_anim_clear, WeatherUtils.getOwmAnimBackgroundImage(2, 800));
            assertEquals(-1, WeatherUtils.getOwmPrecipBackgroundImage(800));
            assertEquals(R.drawable.bg_night_cloudy_1, WeatherUtils.getYahooAnimBackgroundImage(1, 11));
            assertEquals(R.drawable.bg_anim_rain, WeatherUtils.getYahooPrecipBackgroundImage(11));
            assertEquals(R.drawable.bg_anim_star, WeatherUtils.getNoaaAnimBackgroundImage(1, "Partly Cloudy"));
            assertEquals(R.drawable.bg_anim_partly_cloudy, WeatherUtils.getNoaaPrecipBackgroundImage("Partly Cloudy"));
        }
    }

    /** Unreadable times are logged, and logging needs Android. */
    @RunWith(RobolectricTestRunner.class)
    public static class Logged {

        @Test
        public void unreadableTimesGiveMinusOne() {
            // An empty sunrise or an unreadable hourly time gives -1 instead of a phase.
            assertEquals(-1, WeatherUtils.getTimeOfDay(utc(1, 12, 0), "", SUNSET));
            assertEquals(-1, WeatherUtils.getHourlyTimeOfDay(SUNRISE, SUNSET, "soon"));
        }
    }
}
