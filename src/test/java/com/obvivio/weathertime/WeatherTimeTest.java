/*
 * Drives the watch face through WatchFaceHost, which starts the engine, applies stored settings
 * and data-layer items, and lets the tests read back the drawn screen, scheduled alarms,
 * vibrations and published stats. Each test stores its inputs, starts the host and asserts. It
 * then changes one input (settings, weather data, battery, peer connection or time zone) and calls
 * settle or step before asserting again. Screens are checked by counting pixels that match a
 * predicate in a band of the screen, against the black background that settings() gives. Some
 * tests read engine fields by reflection, so renaming those fields breaks them.
 */
package com.obvivio.weathertime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.support.wearable.watchface.WatchFaceService;

import com.google.android.gms.fitness.HistoryApi;
import com.google.android.gms.wearable.DataLayerStore;
import com.obvivio.weathertime.util.WeatherUtils;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/** The watch face's jobs, run through WatchFaceHost the way the Wear system runs the face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTimeTest {
    /**
     * The Robolectric application, used to reach system services and to check which activities
     * were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Settings on a black background, so anything not black was drawn by the face. */
    static WeatherTimePrefs settings() {
        WeatherTimePrefs prefs = new WeatherTimePrefs();
        // Any setting left out keeps the WeatherTimePrefs default; a test that needs a non-black
        // background builds its own prefs instead.
        prefs.setBackground("black");
        return prefs;
    }

    /** Clockwise degrees from 12 o'clock of the matching pixels' centre. */
    private static double angle(WatchFaceHost host, java.util.function.IntPredicate pixel) {
        // The screen centre is taken as (160, 160).
        float[] c = host.centre(pixel);
        // atan2 of the x offset over the upward y offset gives 0 at 12 o'clock and grows
        // clockwise; adding 360 and taking the remainder maps negatives into 0 to 360, so a centre
        // at (60, 160) gives atan2(-100, 0) = -90, then 270.
        return (Math.toDegrees(Math.atan2(c[0] - 160, 160 - c[1])) + 360) % 360;
    }

    private static void assertAngle(double expected, double actual) {
        // Shifts the difference into -180 to 180 so angles either side of 12 compare the short way
        // round, then allows under 8 degrees: expected 355 with actual 2 gives (2 - 355 + 540) %
        // 360 - 180 = 7, which passes.
        assertTrue(expected + " vs " + actual, Math.abs((actual - expected + 540) % 360 - 180) < 8);
    }

    @Test
    public void drawsClockAndDateDigitalThenAnalog() {
        WatchFaceHost host = new WatchFaceHost();
        WatchFaceHost.putSettings(settings());
        host.start();
        // The first band is checked for the time and the second for the date; the date band is
        // checked again after the switch to analog.
        assertTrue(host.count(55, 100, WatchFaceHost::white) > 200);
        assertTrue(host.count(100, 128, WatchFaceHost::white) > 100);

        WeatherTimePrefs analog = settings();
        analog.setClockType("analog");
        analog.setShowSecondHand("false");
        analog.setHourHandColor(Integer.toString(Color.RED));
        analog.setMinuteHandColor(Integer.toString(Color.GREEN));
        WatchFaceHost.putSettings(analog);
        host.settle();
        Calendar now = Calendar.getInstance();
        // The minute hand moves 6 degrees a minute; the clock is read after settling, so a minute
        // boundary passing in between shifts the expected value by 6, still inside the 8 degree
        // tolerance.
        assertAngle(now.get(Calendar.MINUTE) * 6, angle(host, c -> Color.green(c) > 120 && Color.red(c) < 60));
        // The hour hand moves half a degree a minute: at 3:30, (3 * 60 + 30) / 2 = 105 degrees.
        // Calendar.HOUR runs 0 to 11, so noon counts as 0.
        assertAngle((now.get(Calendar.HOUR) * 60 + now.get(Calendar.MINUTE)) / 2.0, angle(host, c -> Color.red(c) > 120 && Color.green(c) < 60));
        assertTrue(host.count(100, 128, WatchFaceHost::white) > 100);
    }

    /**
     * Returns the centre pixel of a drawable decoded as RGB_565. Callers compare it for exact
     * equality with a screen pixel, so a match needs the face to draw exactly this colour value at
     * that point.
     */
    private static int pixelOf(int drawable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable, options);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void drawsBackgroundOfTheWeatherThenAmbient() {
        WatchFaceHost host = new WatchFaceHost();
        WeatherTimePrefs prefs = new WeatherTimePrefs();
        prefs.setBackground("change");
        WatchFaceHost.putSettings(prefs);
        // Weather is stored before start, so the first frame already uses the background expected
        // for condition 500.
        WatchFaceHost.put("/weathertime/alarmDataAll", "alarmDataAll", WatchFaceHost.alarmDataAll("500"));
        host.start();
        // The point (25, 160), on the left edge at mid-height, is compared with the background
        // image's colour.
        assertEquals(pixelOf(R.drawable.bg_rain_1), host.screen.getPixel(25, 160));

        WatchFaceHost.put("/weathertime/alarmDataAll", "alarmDataAll", WatchFaceHost.alarmDataAll("600"));
        host.settle();
        assertEquals(pixelOf(R.drawable.bg_snow_1), host.screen.getPixel(25, 160));

        // In ambient mode the point turns black, while the time band stays white.
        host.step("ambient", () -> host.engine.onAmbientModeChanged(true));
        assertEquals(Color.BLACK, host.screen.getPixel(25, 160));
        assertTrue(host.count(55, 100, WatchFaceHost::white) > 200);
    }

    @Test
    public void tapOnWeatherIconStartsForecastThenSetsAlarm() {
        WatchFaceHost host = new WatchFaceHost();
        WeatherTimePrefs prefs = settings();
        prefs.setTouchEvents("true");
        prefs.setWeatherIconTouchAction("forecast");
        WatchFaceHost.putSettings(prefs);
        WatchFaceHost.put("/weathertime/alarmDataAll", "alarmDataAll", WatchFaceHost.alarmDataAll("800"));
        host.start();
        // On the black background with white text, the coloured pixels are taken as the weather
        // icon; their centre is the tap point reused for both taps.
        float[] icon = host.centre(WatchFaceHost::coloured);
        host.step("tap", () -> host.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, (int) icon[0], (int) icon[1], 0));
        assertEquals(forecast.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs.setWeatherIconTouchAction("alarm");
        // The same prefs object is changed and put again; settle lets the face apply the new touch
        // action before the second tap.
        WatchFaceHost.putSettings(prefs);
        host.settle();
        host.step("tap", () -> host.engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, (int) icon[0], (int) icon[1], 0));
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = PhoneCycle.PlacesGeocoder.class)
    public void faceStartStartsThePhoneCycleOfAPhoneNeverBooted() throws Exception {
        WatchFaceHost host = new WatchFaceHost();
        PhoneCycle phone = new PhoneCycle(host::settle);
        phone.locate(40.7, -74.0);
        WatchFaceHost.putSettings(settings());
        host.start();
        // The two lines of the no-weather notice.
        assertTrue(host.count(130, 300, c -> c != Color.BLACK) < 2000);

        // Weather has to reach the face through the phone's alarm and cycle, since the test puts
        // no weather item itself.
        phone.fireAlarm();
        phone.stop();
        // The weather icon and the temperature.
        assertTrue(host.count(130, 300, c -> c != Color.BLACK) > 4000);
    }

    @Test
    public void publishesLastCheckAndChargingState() {
        WatchFaceHost host = new WatchFaceHost();
        host.start();
        // The stat is published as a decimal string of epoch milliseconds; one minute of slack
        // covers the time between publishing and this read.
        long last = Long.parseLong(WatchFaceHost.item("/weathertime/stats/lastWatchfaceCheckMs").getString("lastWatchfaceCheckMs"));
        assertTrue(Math.abs(System.currentTimeMillis() - last) < 60000);
        // Element 0 of the array is the charging flag as a string.
        assertEquals("false", WatchFaceHost.item("/weathertime/stats/chargingStateArray").getStringArray("chargingStateArray")[0]);

        // Level 90 while charging; settle lets the face see the battery change and publish again.
        WatchFaceHost.battery(90, BatteryManager.BATTERY_STATUS_CHARGING);
        host.settle();
        assertEquals("true", WatchFaceHost.item("/weathertime/stats/chargingStateArray").getStringArray("chargingStateArray")[0]);
    }

    /** The face's hourly chime: the phone's refresh alarm, which the face's start schedules, comes first. */
    private static ShadowAlarmManager.ScheduledAlarm chime(ShadowAlarmManager alarms) {
        // Returns null when no scheduled alarm carries the chime action.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.obvivio.weathertime.HOURLY_CHIME".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void chimesOnTheHourWhenHourlyChimeIsOn() {
        WatchFaceHost host = new WatchFaceHost();
        host.start();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        ShadowAlarmManager.ScheduledAlarm chime = chime(alarms);
        Calendar at = Calendar.getInstance();
        // The trigger lies within the next hour: it is after now, and one hour before it is before
        // now.
        at.setTimeInMillis(chime.getTriggerAtMs());
        assertTrue(at.after(Calendar.getInstance()));
        at.add(Calendar.HOUR_OF_DAY, -1);
        assertTrue(at.before(Calendar.getInstance()));
        // On the hour, give or take the milliseconds between the face's two clock reads.
        assertTrue(at.get(Calendar.MINUTE) * 60000 + at.get(Calendar.SECOND) * 1000 + at.get(Calendar.MILLISECOND) < 100);
        // With no hourly chime setting stored, firing the alarm gives no vibration.
        alarms.fireAlarm(chime);
        host.settle();
        assertNull(vibrator.getPattern());

        WeatherTimePrefs prefs = settings();
        prefs.setHourlyChime("true");
        WatchFaceHost.putSettings(prefs);
        host.settle();
        // The alarm is looked up again after the settings change rather than reusing the first
        // one.
        alarms.fireAlarm(chime(alarms));
        host.settle();
        // Pattern {0, 1000}: no delay, then one second on.
        assertArrayEquals(new long[]{0, 1000}, vibrator.getPattern());

        // A chime after the face is gone reaches no engine.
        host.step("destroy", () -> host.engine.onDestroy());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.obvivio.weathertime.HOURLY_CHIME")));
    }

    @Test
    public void quietHoursSilenceTheChimeOnlyWithinTheirWindow() {
        WatchFaceHost host = new WatchFaceHost();
        // Quiet hours cover the whole current hour, hour:00 to hour:59, so a chime fired now falls
        // inside them.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        WeatherTimePrefs prefs = settings();
        prefs.setHourlyChime("true");
        prefs.setDnd("true");
        prefs.setDndStart(hour + ":00");
        prefs.setDndEnd(hour + ":59");
        WatchFaceHost.putSettings(prefs);
        host.start();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(chime(alarms));
        host.settle();
        assertNull(shadowOf(app.getSystemService(Vibrator.class)).getPattern());

        // Moves the window to a neighbouring hour: 13 goes to 14, but 23 goes to 22 so the window
        // stays within the same day.
        int other = hour < 23 ? hour + 1 : hour - 1;
        prefs.setDndStart(other + ":00");
        prefs.setDndEnd(other + ":59");
        WatchFaceHost.putSettings(prefs);
        host.settle();
        alarms.fireAlarm(chime(alarms));
        host.settle();
        assertArrayEquals(new long[]{0, 1000}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void vibratesWhenThePhoneDisconnectsAndReconnects() {
        WatchFaceHost host = new WatchFaceHost();
        WeatherTimePrefs prefs = settings();
        prefs.setVibPhoneDisconnect("true");
        WatchFaceHost.putSettings(prefs);
        host.start();
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));

        host.step("phone away", () -> DataLayerStore.setPeerConnected(false));
        // Android patterns start with a delay and then alternate on and off: twelve values give
        // six 100 ms pulses for the disconnect.
        assertArrayEquals(new long[]{0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100}, vibrator.getPattern());
        host.step("phone back", () -> DataLayerStore.setPeerConnected(true));
        // Six values give three pulses when the phone returns.
        assertArrayEquals(new long[]{0, 100, 100, 100, 100, 100}, vibrator.getPattern());
    }

    @Test
    public void stepsDisplayShowsTheFitnessTotal() {
        WatchFaceHost host = new WatchFaceHost();
        // Steps are recorded through HistoryApi before start, so the first frame can already show
        // a total.
        HistoryApi.recordSteps(System.currentTimeMillis(), 1234);
        WeatherTimePrefs prefs = settings();
        prefs.setWeatherDisplay("tempSteps");
        WatchFaceHost.putSettings(prefs);
        WatchFaceHost.put("/weathertime/alarmDataAll", "alarmDataAll", WatchFaceHost.alarmDataAll("800"));
        host.start();
        // The exact colour the test counts as the footsteps icon.
        int footsteps = 0xFFA5D6A7;
        assertTrue(host.count(130, 320, c -> c == footsteps) > 50);
        // A copy is kept because the comparison below reads host.screen again after the redraw.
        Bitmap before = host.screen.copy(Bitmap.Config.ARGB_8888, false);

        // The new steps are recorded while the face is hidden; showing it again must lead to a
        // frame whose band differs by more than 50 pixels.
        host.step("screen off", () -> host.engine.onVisibilityChanged(false));
        HistoryApi.recordSteps(System.currentTimeMillis(), 20000);
        host.step("screen on", () -> host.engine.onVisibilityChanged(true));
        int changed = 0;
        for (int y = 130; y < 320; y++) {
            for (int x = 0; x < 320; x++) {
                changed += before.getPixel(x, y) != host.screen.getPixel(x, y) ? 1 : 0;
            }
        }
        assertTrue(changed > 50);
    }

    @Test
    public void forecastIconsStandInTheColumnsOfTheirDays() {
        WatchFaceHost host = new WatchFaceHost();
        WeatherTimePrefs prefs = settings();
        prefs.setWeatherDisplay("forecast");
        WatchFaceHost.putSettings(prefs);
        String[] data = WatchFaceHost.alarmDataAll("800");
        // Index 27 of the alarm data becomes today's forecast with condition 500, whose rain icon
        // must then appear.
        data[27] = WatchFaceHost.forecast(WatchFaceHost.day(0), "500", 12);
        WatchFaceHost.put("/weathertime/alarmDataAll", "alarmDataAll", data);
        host.start();
        // The icon the test takes for condition 500; its centre pixel is the colour counted.
        int rain = pixelOf(WeatherUtils.getIconImage(2, 500, 50, 1));
        assertTrue(host.count(130, 320, c -> c == rain) > 50);

        // After midnight the first forecast is yesterday's: the columns start at today.
        for (int i = 0; i < 5; i++) {
            // Five forecasts for day(-1) to day(3), with rain only on yesterday's, so rain pixels
            // show only if the face starts its columns at the first entry.
            data[27 + i] = WatchFaceHost.forecast(WatchFaceHost.day(i - 1), i == 0 ? "500" : "800", 12);
        }
        WatchFaceHost.put("/weathertime/alarmDataAll", "alarmDataAll", data);
        host.settle();
        assertEquals(0, host.count(130, 320, c -> c == rain));
    }

    @Test
    public void allDayEventIsTodaysOnlyOnTheLocalDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // A zone whose date is not GMT's now (east of GMT in its morning, west of it in its evening),
        // so an all-day event of GMT's date is another day's there.
        TimeZone.setDefault(TimeZone.getTimeZone(gmt.get(Calendar.HOUR_OF_DAY) >= 10 ? "GMT+14:00" : "GMT-12:00"));
        try {
            WatchFaceHost host = new WatchFaceHost();
            host.start();
            // Truncating to a multiple of 86400000 gives today's GMT midnight: an instant at 13:00
            // GMT loses its 13 hours.
            long start = gmt.getTimeInMillis() - gmt.getTimeInMillis() % 86400000L;
            // The event spans exactly one GMT day, from start to start plus 86400000.
            String event = start + "#WTAF#" + (start + 86400000L) + "#WTAF#1#WTAF#UTC#WTAF#Holiday#WTAF#-65536#WTAF#";
            WatchFaceHost.put("/weathertime/stats/agendaArray", "agendaArray", new String[]{event, "phone", "1000"});
            host.settle();
            // The engine's label for the next event must be the all-day text with the weekday of
            // the GMT date.
            Field time = host.engine.getClass().getDeclaredField("mNextEventTime");
            time.setAccessible(true);
            SimpleDateFormat weekday = new SimpleDateFormat("EEE");
            weekday.setTimeZone(TimeZone.getTimeZone("GMT"));
            assertEquals(app.getString(R.string.all_day) + " " + weekday.format(start), time.get(host.engine));
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rotatingSecondsLeaveFromUpright() throws Exception {
        WatchFaceHost host = new WatchFaceHost();
        WeatherTimePrefs prefs = settings();
        // Two-digit seconds with the rotating animation, whose angle field is read below by
        // reflection.
        prefs.setClockFormat("24SS");
        prefs.setClockAnimation("rotate");
        WatchFaceHost.putSettings(prefs);
        host.start();
        Field angle = host.engine.getClass().getDeclaredField("mfAnimateClockS2Angle");
        angle.setAccessible(true);
        long before;
        // Frames until one is drawn wholly within the last quarter of a second, where digits leave.
        do {
            before = System.currentTimeMillis();
            host.step("frame", host.engine::invalidate);
        } while (before % 1000 < 750 || System.currentTimeMillis() - before + before % 1000 >= 1000);
        // During that last quarter the angle must be below 180 degrees.
        assertTrue(angle.getFloat(host.engine) + " degrees", angle.getFloat(host.engine) < 180);
    }
}
