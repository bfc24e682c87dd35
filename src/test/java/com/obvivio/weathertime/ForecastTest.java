/*
 * Drives the forecast screen through the data layer. setUp writes settings and a status array
 * through a client, and each test writes weather arrays, opens the screen and reads its list.
 * Tapped rows start detail screens, which are built from the very intents the taps produced.
 * Values go in metric and are checked in imperial, so each assertion is also a conversion check.
 * The last two tests cover live reload through the listener service and the per-key items read
 * before a full array exists.
 */
package com.obvivio.weathertime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataLayerStore;
import com.google.android.gms.wearable.Wearable;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The forecast screen as the face's "forecast" tap opens it, fed by the phone's items. */
@RunWith(RobolectricTestRunner.class)
public class ForecastTest {
    // An OWM day as the phone writes it: date|code|name|precip|type|wind dir|speed|min|max|
    // pressure|unit|humidity|unit|clouds|temp unit|wind unit|provider.
    private static final String RAIN_DAY = "2024-06-02|500|light rain|2.5|rain|SW|5.2|12.0|19.5|1012|hPa|80|%|40|celsius|mps|owm";
    private static final String CLEAR_DAY = "2024-06-03|800|clear sky|||N|3|14|25|1015|hPa|50|%|0|celsius|mps|owm";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new client for each test; all writes below go through it.
     */
    private GoogleApiClient phone;

    @Before
    public void setUp() {
        DataLayerStore.reset();
        phone = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        phone.blockingConnect(1, TimeUnit.SECONDS);
        // The user's settings from the watch (imperial, mph, inHg) and the phone's last status.
        DataApiUtils.putSettings(new WeatherTimePrefs(), phone);
        DataApiUtils.putDataMapStringArray("/weathertime/alarmDataSettings", "alarmDataSettings",
                new String[]{"owm", "NA", "true", "", "OK", "NA", "1000", ""}, phone);
    }

    /** The array the phone's CurrentWeatherCheckerAlarm publishes: 21 C now, then the days given. */
    private void putWeather(long sentMs, String... days) {
        // 45 slots, all blank unless set, so unset fields read as empty strings rather than null.
        // Days go in from slot 27 and the sent time into slot 43, so at most 16 days fit before
        // it.
        String[] all = new String[45];
        Arrays.fill(all, "");
        all[0] = "owm";
        all[4] = "OK";
        all[5] = "owm";
        all[6] = "celsius";
        all[7] = "21";
        all[10] = "4";
        all[11] = "W";
        all[13] = "mps";
        all[14] = "60";
        all[16] = "1010";
        all[17] = "hPa";
        all[20] = "2024-06-01T12:00:00";
        all[22] = "800";
        all[24] = "Springfield";
        all[26] = "clear sky";
        System.arraycopy(days, 0, all, 27, days.length);
        all[43] = Long.toString(sentMs);
        DataApiUtils.putDataMapStringArray("/weathertime/alarmDataAll", "alarmDataAll", all, phone);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private forecast open() {
        // setup runs the lifecycle up to resume. Idling the main looper lets the data-layer reads
        // land before the caller inspects the screen.
        forecast screen = Robolectric.buildActivity(forecast.class, new Intent(context, forecast.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Taps the row and starts the screen it asked for, as the system would. */
    private <T extends Activity> T tap(Activity screen, View row, Class<T> expected) {
        // performClick only records the Intent. The started screen is built here from it, so its
        // extras are exactly the ones the tap set.
        row.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @Test
    public void listsCurrentAndDaysAndTheirRowsOpenTheDetailsInTheUsersUnits() {
        putWeather(2000, RAIN_DAY, CLEAR_DAY);
        forecast screen = open();

        WearableListView list = screen.findViewById(R.id.sample_list_view);
        // Three rows: Current first, then one for each day given.
        assertEquals(3, list.getAdapter().getItemCount());
        View current = list.getChildAt(0);
        View rainDay = list.getChildAt(1);
        assertEquals("Current", text(current, R.id.day));
        // 21 C is 69.8 F, shown as 70.
        assertEquals("70\u00B0", text(current, R.id.currTemp));
        assertEquals("Sunday", text(rainDay, R.id.day));
        // 19.5 C is 67.1 F and 12.0 C is 53.6 F, rounded to 67 and 54.
        assertEquals("67\u00B0", text(rainDay, R.id.highTemp));
        assertEquals("54\u00B0", text(rainDay, R.id.lowTemp));
        // The refresh control is hidden once forecast days are present; the reload test sees it
        // shown when there are none.
        assertEquals(View.GONE, screen.findViewById(R.id.forecast_refresh).getVisibility());

        Activity dayDetail = tap(screen, rainDay, ForecastDetailActivity.class);
        // The row hands the detail screen a serialized ForecastDetail under the "ForecastDetail"
        // extra.
        assertEquals("2024-06-02", ((ForecastDetail) dayDetail.getIntent().getSerializableExtra("ForecastDetail")).getDate());
        assertEquals("Sunday, June 2", text(dayDetail, R.id.detail_day));
        assertEquals("67\u00B0", text(dayDetail, R.id.detail_high));
        assertEquals("54\u00B0", text(dayDetail, R.id.detail_low));
        // 2.5 mm is about 0.098 in, printed to two places. 5.2 m/s is about 11.6 mph, rounded to
        // 12, and 1012 hPa is 29.88 inHg.
        assertEquals("Rain 0.10 in", text(dayDetail, R.id.detail_precip));
        assertEquals("12 mph SW", text(dayDetail, R.id.detail_wind));
        assertEquals("80%", text(dayDetail, R.id.detail_humidity));
        assertEquals("29.88 inHg", text(dayDetail, R.id.detail_pressure));

        Activity currentDetail = tap(screen, current, CurrentDetailActivity.class);
        assertEquals("Springfield", text(currentDetail, R.id.detail_location));
        assertEquals("70\u00B0", text(currentDetail, R.id.detail_currTemp));
        // 4 m/s is about 8.9 mph, shown as 9, and 1010 hPa gives 29.83 inHg.
        assertEquals("9 mph W", text(currentDetail, R.id.detail_wind));
        assertEquals("29.83 inHg", text(currentDetail, R.id.detail_pressure));
    }

    @Test
    public void openForecastReloadsWhenThePhoneSendsNewWeather() {
        // The watch's listener service forwards the phone's items to the open screen.
        Robolectric.buildService(DataLayerListenerService.class).create();
        putWeather(2000);
        forecast screen = open();
        WearableListView list = screen.findViewById(R.id.sample_list_view);
        // With no days the list holds only the Current row, and the refresh control shows.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.forecast_refresh).getVisibility());

        // What the phone's CurrentWeatherCheckerAlarm writes after a fetch, in its order.
        DataApiUtils.putDataMapString("/weathertime/stats/lastWeatherCheck", "lastWeatherCheck", "3000", phone);
        // The full array carries the same time, 3000, as the check written just before it.
        putWeather(3000, RAIN_DAY, CLEAR_DAY);
        // Idling delivers the data-layer events that the service passes on to the open screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.forecast_refresh).getVisibility());
    }

    @Test
    public void perKeyItemsWithTheCustomColourPaintTheListAndTheDayInIt() {
        // Before the phone's first full array the screen reads each item from its own path.
        DataApiUtils.putDataMapString("/weathertime/settings/background", "background", "customColor", phone);
        DataApiUtils.putDataMapString("/weathertime/forecast/forecast1", "forecast1", RAIN_DAY, phone);
        forecast screen = open();
        // With background set to customColor, the list root is expected in cyan, and the detail
        // screen below in the same colour.
        assertEquals(Color.CYAN, ((ColorDrawable) screen.findViewById(R.id.watch_view_stub_forecast).getBackground()).getColor());

        WearableListView list = screen.findViewById(R.id.sample_list_view);
        // Child 1 is the forecast1 day, after the Current row.
        Activity dayDetail = tap(screen, list.getChildAt(1), ForecastDetailActivity.class);
        assertEquals(Color.CYAN, ((ColorDrawable) dayDetail.findViewById(R.id.watch_view_stub).getBackground()).getColor());
    }
}
