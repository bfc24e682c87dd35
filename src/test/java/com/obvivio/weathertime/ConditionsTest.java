/*
 * Checks that the conditions screen shows the last weather check from shared preferences in the
 * user's unit and the default zone. It also checks that the screen rereads them when it comes back
 * to the foreground, and that it is the app's launcher entry.
 */
package com.obvivio.weathertime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConditionsTest {

    /**
     * Saved before the test sets New York as the default zone, and restored afterwards.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLastCheckInTheUsersUnitAndZoneAndRereadsItOnReturn() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        ActivityController<Conditions> controller = Robolectric.buildActivity(Conditions.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
        // As CurrentWeatherCheckerAlarm's OWM branch writes them: metric temperature, UTC times
        // without a zone, the check in local time. The user wants Fahrenheit.
        prefs.edit().putString("prefUnit", "imperial").putString("prefWeatherProvidedBy", "Open Weather Map")
                .putString("prefLastCheck", "2016-06-01 12:05:00").putString("prefLastUpdate", "2016-06-01T16:00:00")
                .putString("prefStation", "Boston").putString("prefTemp", "21.6").putString("prefCurrTempUnit", "metric")
                .putString("prefSunrise", "2016-06-01T09:10:00").putString("prefSunset", "2016-06-02T00:20:00").commit();
        Conditions activity = controller.setup().get();

        assertEquals("Boston", text(activity, R.id.latest_station));
        // 21.6 C is 70.88 F, shown rounded as 71 with a degree sign.
        assertEquals("71\u00B0", text(activity, R.id.latest_temp));
        // New York is four hours behind UTC in summer. So 09:10 UTC shows as 05:10, the next day's
        // 00:20 UTC as 20:20 the evening before, and the update moves from 16:00 to 12:00. The
        // check is already local and is shown unchanged.
        assertEquals("2016-06-01 05:10:00", text(activity, R.id.latest_sunrise));
        assertEquals("2016-06-01 20:20:00", text(activity, R.id.latest_sunset));
        assertEquals("2016-06-01 12:00:00", text(activity, R.id.latest_update));
        assertEquals("2016-06-01 12:05:00", text(activity, R.id.latest_check));
        assertEquals("Weather provided by Open Weather Map", text(activity, R.id.provided_by));

        // A NOAA refresh while the screen is away (Fahrenheit already) shows when it comes back.
        controller.pause().stop();
        prefs.edit().putString("prefWeatherProvidedBy", "NOAA").putString("prefLastCheck", "2016-06-01 13:05:00")
                .putString("prefTemp", "73").putString("prefCurrTempUnit", "fahrenheit").commit();
        // Restart, start and resume form the return path that makes the screen read the new
        // values.
        controller.restart().start().resume();
        // With the unit already fahrenheit, 73 is shown without conversion.
        assertEquals("73\u00B0", text(activity, R.id.latest_temp));
        assertEquals("2016-06-01 13:05:00", text(activity, R.id.latest_check));
        assertEquals("Weather provided by NOAA", text(activity, R.id.provided_by));

        // It is the phone half's launcher entry.
        assertEquals(Conditions.class.getName(), activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
    }
}
