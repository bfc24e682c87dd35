/*
 * Each test resets the data-layer store, connects a client, writes a WeatherTimePrefs through
 * DataApiUtils.putSettings, opens a screen and taps rows found by title. Results are read three
 * ways: the settings string array stored in the data layer, the summary text each row's view
 * shows, and the activities the screen starts. Each setting keeps a fixed index in the stored
 * array, so the indices asserted here change if that layout changes. Rows are matched by their
 * titles, so renamed titles break the lookups.
 */
package com.obvivio.weathertime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataLayerStore;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.obvivio.weathertime.DataApiUtils;
import com.obvivio.weathertime.DataLayerListenerService;
import com.obvivio.weathertime.R;
import com.obvivio.weathertime.WeatherTime;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The watch's settings screens as the face's configuration opens them: each reads
 * /weathertime/settingsData from the data layer and a change writes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private GoogleApiClient client;

    @Before
    public void setUp() {
        // The store persists between tests, so it is reset before each one; storedSettings() then
        // returns null until the test or a screen writes settings.
        DataLayerStore.reset();
        client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        // The same client reads the stored settings back after each tap.
        client.blockingConnect(1, TimeUnit.SECONDS);
    }

    @Test
    public void choosingAnOptionSavesSettingsDataThatTheFaceApplies() throws Exception {
        // The face's engine, far enough for its message receiver (registered with the window
        // insets; no surface, so it logs that it cannot size its background), and the listener
        // that feeds it from the data layer.
        Robolectric.buildService(DataLayerListenerService.class).create();
        CanvasWatchFaceService face = Robolectric.buildService(WeatherTime.class).create().get();
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        engine.onCreate(null);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        WeatherTimePrefs prefs = new WeatherTimePrefs();
        // With premium set, choosing Forecast is stored instead of opening the upgrade prompt.
        prefs.setIsPremium("yep");
        DataApiUtils.putSettings(prefs, client);

        WeatherDisplayConfigActivity screen = open(WeatherDisplayConfigActivity.class);
        assertEquals("Selected", summary(screen, row(screen, "Temperature")));
        tap(screen, row(screen, "Forecast"));

        // Index 32 holds the weather display.
        assertEquals("forecast", storedSettings()[32]);
        assertEquals("Selected", summary(screen, row(screen, "Forecast")));
        // Only the chosen option shows Selected; the others hide their summary, which summary()
        // reads as an empty string.
        assertEquals("", summary(screen, row(screen, "Temperature")));
        Field faceSettings = engine.getClass().getDeclaredField("wtp");
        faceSettings.setAccessible(true);
        // The engine's wtp field holding the new display shows that the listener service passed
        // the stored change on to the face.
        assertEquals("forecast", ((WeatherTimePrefs) faceSettings.get(engine)).getWeatherDisplay());
    }

    @Test
    public void toggleSavesTheNextValueAndKeepsTheOtherSettings() {
        WeatherTimePrefs prefs = new WeatherTimePrefs();
        prefs.setWeatherDisplay("tempWind");
        prefs.setBlackOnDim("false");
        prefs.setForecastBackground("blue");
        prefs.setCustomForecastBackgroundColor("-65536");
        DataApiUtils.putSettings(prefs, client);

        WeatherConfigActivity screen = open(WeatherConfigActivity.class);
        assertEquals("Temperature and wind", summary(screen, row(screen, "Weather display")));
        int provider = row(screen, "Weather provider");
        assertEquals("OpenWeatherMap", summary(screen, provider));
        // One tap moves the provider to its next value, OpenWeatherMap to noaa, stored at index
        // 117.
        tap(screen, provider);

        String[] saved = storedSettings();
        assertEquals("noaa", saved[117]);
        assertEquals("NOAA (US only)", summary(screen, provider));
        // Settings not shown on this screen keep the values written before it opened.
        assertEquals("tempWind", saved[32]);
        // BlackOnDim, ForecastBackground and CustomForecastBackgroundColor, read back and kept.
        assertEquals("false", saved[10]);
        assertEquals("blue", saved[109]);
        assertEquals("-65536", saved[110]);
    }

    @Test
    public void yesNoAndNumericRowsCycleThroughTheirValues() {
        WeatherTimePrefs prefs = new WeatherTimePrefs();
        prefs.setIsPremium("yep");
        DataApiUtils.putSettings(prefs, client);

        LookAndFeelConfigActivity screen = open(LookAndFeelConfigActivity.class);
        assertEquals("No", summary(screen, row(screen, "Screen timeout")));
        // One tap on each row: the yes/no row becomes true at index 44 and the numeric row becomes
        // 10 at index 45.
        tap(screen, row(screen, "Screen timeout"));
        tap(screen, row(screen, "Screen timeout (seconds)"));
        assertEquals("true", storedSettings()[44]);
        assertEquals("10", storedSettings()[45]);
        assertEquals("Yes", summary(screen, row(screen, "Screen timeout")));
    }

    @Test
    public void rowsOpenTheirScreensAndGatedRowsAskThePhone() throws Exception {
        // The Wear system finds the face's configuration screen by the action its service names.
        Context context = RuntimeEnvironment.getApplication();
        // The action is the service's meta-data value under the wearable configuration key;
        // resolved with the configuration category, it must reach the top screen.
        String action = context.getPackageManager().getServiceInfo(new ComponentName(context, WeatherTime.class),
                PackageManager.GET_META_DATA).metaData.getString("com.google.android.wearable.watchface.wearableConfigurationAction");
        Intent config = new Intent(action).addCategory("com.google.android.wearable.watchface.category.WEARABLE_CONFIGURATION");
        assertEquals(WeatherTimeConfigActivity.class.getName(),
                context.getPackageManager().resolveActivity(config, 0).activityInfo.name);

        WeatherTimeConfigActivity top = open(WeatherTimeConfigActivity.class);
        tap(top, row(top, "Weather"));
        assertEquals(WeatherConfigActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());

        // No premium in the stored settings: the premium option is not stored, the upgrade is offered.
        WeatherDisplayConfigActivity display = open(WeatherDisplayConfigActivity.class);
        tap(display, row(display, "Forecast"));
        assertEquals(OpenUpgradeOnPhone.class.getName(), shadowOf(display).getNextStartedActivity().getComponent().getClassName());
        // Still null: the store was reset and the gated tap wrote nothing.
        assertNull(storedSettings());

        ShadowConfigActivity shadow = open(ShadowConfigActivity.class);
        tap(shadow, row(shadow, "Shadow color"));
        // Shadow color is a phone-only row, so tapping it opens the prompt to continue on the
        // phone.
        assertEquals(OpenSettingOnPhone.class.getName(), shadowOf(shadow).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * setup() creates, starts and resumes the screen; idling the main looper then runs posted work
     * before rows are read.
     */
    private <T extends AbstractWeatherTimeConfigActivity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Index of the first item whose title equals the text; a missing title fails with an
     * AssertionError naming it.
     */
    private static int row(AbstractWeatherTimeConfigActivity screen, String title) {
        for (int i = 0; i < screen.items.size(); i++) {
            if (title.equals(screen.items.get(i).title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    // Row i of the items is list position i + 1, below the header.
    private static ListView list(Activity screen) {
        // The list is taken as the first child of the content view.
        return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void tap(Activity screen, int row) {
        // Position row + 1 skips the header and the id passed is the item index; idling lets the
        // click's posted work, such as the settings write, finish.
        list(screen).performItemClick(null, row + 1, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String summary(Activity screen, int row) {
        ListView list = list(screen);
        // A fresh view is built from the adapter for the row, so the text reflects the adapter's
        // current data rather than a view already on screen.
        TextView summary = (TextView) list.getAdapter().getView(row + 1, null, list).findViewById(R.id.setting_summary);
        return summary.getVisibility() == View.VISIBLE ? summary.getText().toString() : "";
    }

    /**
     * Returns the settingsData array of the first item at that path, or null when none has been
     * written.
     */
    private String[] storedSettings() {
        DataItemBuffer items = Wearable.DataApi.getDataItems(client).await();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.get(i).getUri().getPath().equals("/weathertime/settingsData")) {
                return DataMapItem.fromDataItem(items.get(i)).getDataMap().getStringArray("settingsData");
            }
        }
        return null;
    }
}
