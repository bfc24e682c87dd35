/*
 * Runs the phone side end to end under Robolectric. Each test seeds preferences, a location,
 * calendar events or data-layer items, then calls PhoneCycle's boot or fireAlarm. It then reads
 * back what reached the data layer, the default shared preferences and the alarm manager. The
 * geocoder shadow named in @Config turns coordinates into place names. setUp empties the data
 * layer store and builds a new PhoneCycle for each test, and tearDown stops it. The alarmDataAll
 * array is checked by position: status at 4, provider at 5, units at 6, temperature at 7, place at
 * 24, and daily forecast slots from 27.
 */
package com.obvivio.weathertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Events;

import com.google.android.gms.wearable.DataLayerStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

/** The phone's refresh cycle through its receivers, against the replacement server's places.txt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCycle.PlacesGeocoder.class)
public class PhoneRefreshTest {
    /**
     * These come from the Robolectric application that every test shares, so prefs is the default
     * preference file. Edits committed to it before boot change what the cycle does.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private PhoneCycle phone;

    @Before
    public void setUp() throws Exception {
        // Clears the data layer before the new PhoneCycle exists, so item() sees only what this
        // test publishes.
        DataLayerStore.reset();
        phone = new PhoneCycle();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The string array the phone published at /weathertime/NAME, under the last part of NAME. */
    private static String[] array(String name) {
        // For example, "stats/agendaArray" reads the item at /weathertime/stats/agendaArray and
        // takes its string array under the key "agendaArray".
        return PhoneCycle.item("/weathertime/" + name).getStringArray(name.substring(name.lastIndexOf('/') + 1));
    }

    /** The start of forecast day i (0 is today) in a forecast slot. */
    private static String day(int i) {
        // Builds a prefix to match with startsWith. For example, day(2) is the ISO date two days
        // after today followed by "|", which opens the third daily slot.
        return LocalDate.now().plusDays(i) + "|";
    }

    private ScheduledAlarm nextAlarm() {
        // Peeks at the earliest alarm without removing it, so nextAlarm() can be called twice in a
        // row.
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    @Test
    public void bootSchedulesTheAlarmAtOnce() {
        // The broadcast is only queued; idling the main looper is what runs the boot receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // A trigger time at or before now means the alarm is due at once.
        assertTrue(nextAlarm().triggerAtTime <= System.currentTimeMillis());
        assertEquals(CurrentWeatherCheckerAlarm.class.getName(), shadowOf(nextAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void owmByCoordinatesPublishesTheNearestPlaceAndSchedulesTheNextAlarm() {
        // The geocoder shadow resolves these coordinates to "New York", which all[24] checks.
        phone.locate(40.7, -74.0);
        phone.boot();

        String[] all = array("alarmDataAll");
        assertEquals(Arrays.asList("owm", "OK", "owm", "metric", "17"), Arrays.asList(all[0], all[4], all[5], all[6], all[7]));
        assertEquals("New York", all[24]);
        // Slots 27 to 36 hold the daily forecasts for days 0 to 9, so checking both ends covers
        // ten days.
        assertTrue(all[27].startsWith(day(0) + "803|broken clouds|"));
        assertTrue(all[36].startsWith(day(9) + "803|broken clouds|"));
        assertEquals("17", prefs.getString("prefTemp", null));
        assertEquals("Open Weather Map", prefs.getString("prefWeatherProvidedBy", null));
        // Ten minutes after this alarm, with the phone battery display off.
        assertEquals(prefs.getLong("prefLastAlarm", 0) + 600000, nextAlarm().triggerAtTime);
    }

    @Test
    public void owmByFixedPlaceAsksForThePlaceByName() {
        // commit() writes synchronously, so boot already sees the fixed place.
        prefs.edit().putBoolean("prefMyLocation", false).putString("prefLocation", "Paris, FR").commit();
        phone.boot();

        String[] all = array("alarmDataAll");
        // all[2] mirrors prefMyLocation and all[3] holds the place as it was typed.
        assertEquals(Arrays.asList("false", "Paris, FR", "14", "Paris"), Arrays.asList(all[2], all[3], all[7], all[24]));
        assertTrue(all[28].startsWith(day(1) + "500|light rain|2|rain|"));
    }

    @Test
    public void noaaGivesTheConditionsInFahrenheitAndOwmTheForecast() {
        // Only the provider changes; the location path stays the same as in the OWM test.
        prefs.edit().putString("prefProvider", "noaa").commit();
        phone.locate(39.7, -105.0);
        phone.boot();

        String[] all = array("alarmDataAll");
        // 9 °C is 48 °F; the station is the geocoder's locality.
        assertEquals(Arrays.asList("noaa", "fahrenheit", "48", "Denver", "Fair"), Arrays.asList(all[5], all[6], all[7], all[24], all[25]));
        assertTrue(all[29].startsWith(day(2) + "600|light snow|2|snow|"));
        assertEquals("NOAA", prefs.getString("prefWeatherProvidedBy", null));
    }

    @Test
    public void yahooGivesConditionsAndForecastInFahrenheit() {
        prefs.edit().putString("prefProvider", "yahoo").commit();
        phone.locate(-33.9, 151.2);
        phone.boot();

        String[] all = array("alarmDataAll");
        assertEquals(Arrays.asList("yahoo", "f", "75", "64", "79", "Sydney"), Arrays.asList(all[5], all[6], all[7], all[8], all[9], all[24]));
        // Yahoo's slot has the date, code 32 and text, then empty fields, then low 64 and high 79
        // (the same values as all[8] and all[9]), and units and provider last.
        assertEquals(day(0) + "32|Sunny|||||64|79||in||%||f|mph|yahoo", all[27]);
        assertEquals("Yahoo!", prefs.getString("prefWeatherProvidedBy", null));
    }

    @Test
    public void unknownFixedPlaceGivesLocationUnknown() {
        prefs.edit().putBoolean("prefMyLocation", false).putString("prefLocation", "Atlantis").commit();
        phone.boot();

        // A place the geocoder cannot match still publishes an item, with the status at index 4.
        assertEquals("LOCATION_UNKNOWN", array("alarmDataAll")[4]);
    }

    @Test
    public void noLocationGivesLocationUnavailableAfterThirtySeconds() {
        // With no location the cycle publishes nothing at once.
        phone.boot();
        assertNull(PhoneCycle.item("/weathertime/alarmDataSettings"));

        // After thirty seconds of looper time, only the settings item appears, with the status at
        // index 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("LOCATION_UNAVAILABLE", array("alarmDataSettings")[4]);
        assertNull(PhoneCycle.item("/weathertime/alarmDataAll"));
    }

    @Test
    public void phoneBatteryIsPublishedEachCycleAndOnEachBatteryChange() {
        // The broadcast is sticky so that a later read of the battery state, during boot, still
        // gets level 45 of scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        phone.boot();
        assertEquals("45", array("stats/phoneBatteryArray")[0]);

        // AutoStartAlarm registered PowerConnectionReceiver at boot.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 44));
        // Idle so the receiver handles the second broadcast before the level item is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("44", PhoneCycle.item("/weathertime/phoneBatteryLevel").getString("phoneBatteryLevel"));
    }

    @Test
    public void agendaHoldsTheVisibleEventsOfTheNextSevenDaysInOrder() {
        // Of the five events, only Lunch and Standup should appear. Hidden has VISIBLE 0, Past
        // started three hours ago, and Trip is eight days out, beyond seven.
        long now = System.currentTimeMillis();
        long hour = 3600000;
        // Standup is inserted before Lunch but starts later, so the expected order proves sorting
        // by start time.
        addEvent("Standup", now + 3 * hour, 1);
        addEvent("Lunch", now + hour, 1);
        addEvent("Hidden", now + 2 * hour, 0);
        addEvent("Past", now - 3 * hour, 1);
        addEvent("Trip", now + 8 * 24 * hour, 1);
        phone.locate(51.5, -0.1);
        phone.boot();

        String[] agenda = array("stats/agendaArray");
        // Records are joined by "#WTA#", earliest first.
        assertEquals(agendaRecord(now + hour, "Lunch") + "#WTA#" + agendaRecord(now + 3 * hour, "Standup"), agenda[0]);
        assertEquals("phone", agenda[1]);
    }

    /**
     * Each event lasts 30 minutes (1800000 ms), is not all-day and uses the UTC time zone.
     */
    private void addEvent(String title, long start, int visible) {
        ContentValues event = new ContentValues();
        event.put(Events.TITLE, title);
        event.put(Events.DTSTART, start);
        event.put(Events.DTEND, start + 1800000);
        event.put(Events.EVENT_TIMEZONE, "UTC");
        event.put(Events.ALL_DAY, 0);
        // The colour is an opaque int that must come back unchanged in the record's colour field.
        event.put(Events.CALENDAR_COLOR, -16776961);
        event.put(Events.VISIBLE, visible);
        app.getContentResolver().insert(Events.CONTENT_URI, event);
    }

    private static String agendaRecord(long start, String title) {
        // The fields come in order: start, end, all-day flag 0, time zone, title and colour. Each
        // is followed by "#WTAF#", including the last.
        return start + "#WTAF#" + (start + 1800000) + "#WTAF#0#WTAF#UTC#WTAF#" + title + "#WTAF#-16776961#WTAF#";
    }

    @Test
    public void randomPhotoIsPushedOnlyWhenTheBackgroundIsRandomPhoto() {
        phone.locate(51.5, -0.1);
        // With the background "change", the first cycle must push no photo.
        putSettings("change", "1");
        phone.boot();
        assertNull(PhoneCycle.item("/weathertime/settings/randomPhoto"));

        // The next cycle, with no refresh due, still sends the photo once the watch asks for one.
        putSettings("randomPhoto", "2");
        // Confirms that the watch's settings now read back as randomPhoto before the alarm fires.
        assertEquals("randomPhoto", com.obvivio.weathertime.util.DataApiUtils.readSettings(PhoneCycle.client()).getBackground());
        phone.fireAlarm();
        assertNotNull(PhoneCycle.item("/weathertime/settings/randomPhoto").getAsset("randomPhoto"));
    }

    /** The watch's settings: background at 13, the time at 42, photo interval (hours) and category at 119, 120. */
    private void putSettings(String background, String time) {
        // There are 121 slots so that index 120 exists. Filling with "" keeps the unused slots
        // from being null.
        String[] settings = new String[121];
        Arrays.fill(settings, "");
        settings[13] = background;
        settings[42] = time;
        settings[119] = "4";
        settings[120] = "nature";
        PhoneCycle.put("/weathertime/settingsData", "settingsData", settings);
    }

    @Test
    public void noRefreshWhileTheWatchIsCharging() {
        phone.locate(40.7, -74.0);
        // A last check in the past lets this test show that charging blocks a refresh.
        prefs.edit().putString("prefLastCheck", "2020-01-01 10:00:00").commit();
        // While the watch reports charging "true", boot publishes nothing, not even the phone
        // battery.
        PhoneCycle.put("/weathertime/stats/chargingStateArray", "chargingStateArray", "true", "1");
        phone.boot();
        assertNull(PhoneCycle.item("/weathertime/alarmDataAll"));
        assertNull(PhoneCycle.item("/weathertime/alarmDataSettings"));
        assertNull(PhoneCycle.item("/weathertime/stats/phoneBatteryArray"));

        // Once charging is "false", the next alarm publishes weather with a temperature of 17.
        PhoneCycle.put("/weathertime/stats/chargingStateArray", "chargingStateArray", "false", "2");
        phone.fireAlarm();
        assertEquals("17", array("alarmDataAll")[7]);
    }
}
