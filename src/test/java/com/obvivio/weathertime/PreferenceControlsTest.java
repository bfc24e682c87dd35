/*
 * Hosts each custom preference on an empty PreferenceActivity's screen under Robolectric with
 * native graphics, so bitmaps drawn into rows and previews can be read pixel by pixel. add sets
 * the key, attaches the preference and binds its row. row opens the preference's list dialog the
 * way a tap does and builds the row at a position. pick moves the colour picker's three sliders
 * and presses OK. Tests then click rows and check what the default shared preferences hold and
 * what the preview shows. setUp empties the data layer store and builds a new activity for each
 * test.
 */
package com.obvivio.weathertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataLayerStore;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Each control as a settings screen hosts it: keyed, given its entries, shown, its dialog opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferenceControlsTest {

    /** A settings screen with nothing on it yet. */
    public static class Host extends PreferenceActivity {
    }

    private PreferenceActivity activity;
    private PreferenceScreen screen;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        DataLayerStore.reset();
        // setup() takes the activity through create, start and resume, so getListView() is ready
        // for add().
        activity = Robolectric.buildActivity(Host.class).setup().get();
        // A new screen that add() attaches preferences to; row() finds a preference by its index
        // on this screen.
        screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Adds the preference to the screen and shows its row (binding its widget preview). */
    private View add(Preference pref, String key) {
        // The key must be set before adding, because attaching is when a preference reads its
        // stored value or persists its default, as the colour test relies on.
        pref.setKey(key);
        screen.addPreference(pref);
        // Passing a null convertView builds a new row; idling then runs any work the preview
        // posted to the main looper.
        View view = pref.getView(null, activity.getListView());
        idle();
        return view;
    }

    private View add(ListPreference pref, String key, int entries, int values) {
        // These are resource ids of string arrays, not the arrays themselves.
        pref.setEntries(entries);
        pref.setEntryValues(values);
        return add(pref, key);
    }

    /** Opens the dialog as a tap on the preference's row does, and returns its row at position. */
    private View row(DialogPreference pref, int position) {
        // Opens the dialog only if it is not already showing, so repeated row() calls on one
        // preference reuse the open dialog.
        if (pref.getDialog() == null || !pref.getDialog().isShowing()) {
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                if (screen.getPreference(i) == pref) {
                    // The click position equals the index because the screen holds only top-level
                    // preferences.
                    screen.onItemClick(null, null, i, 0);
                }
            }
        }
        ListView list = ((AlertDialog) pref.getDialog()).getListView();
        // Builds a new row view from the dialog's adapter. A second call after a preference
        // changes therefore shows the new state, as the premium check relies on.
        return list.getAdapter().getView(position, null, list);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the open colour picker's hue, saturation and value sliders and presses OK. */
    private static void pick(int hue, int saturation, int value) {
        // The row click opened the picker, so it is the latest dialog.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<>();
        // SeekBars are gathered depth-first in layout order, which pick() takes as hue, saturation
        // and value.
        collect(picker.getWindow().getDecorView(), bars);
        bars.get(0).setProgress(hue);
        bars.get(1).setProgress(saturation);
        bars.get(2).setProgress(value);
        // Idle after OK so the saved value and the preview update have run before the caller
        // asserts.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void collect(View view, List<SeekBar> bars) {
        // Recurses through every ViewGroup; other views are ignored.
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    private static Bitmap shown(View view, int id) {
        ImageView image = (ImageView) view.findViewById(id);
        // Icons may be a RoundedDrawable from the rounded-image library or a plain BitmapDrawable.
        // getSourceBitmap returns the bitmap before rounding, so pixels can be compared directly.
        return image.getDrawable() instanceof RoundedDrawable
                ? ((RoundedDrawable) image.getDrawable()).getSourceBitmap()
                : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The image over the widget preview's background; null when only the background shows. */
    private static Object image(View view) {
        // The raw drawable is returned without unwrapping, so a null result is what proves the
        // image was cleared.
        return ((ImageView) view.findViewById(R.id.colorPrefPreview)).getDrawable();
    }

    private static Bitmap padlock(View row) {
        return shown(row, R.id.custom_list_view_lock_icon);
    }

    private static Bitmap solid(int width, int height, int color) {
        // ARGB_8888 keeps the colour exact, so getPixel returns the same int that eraseColor set.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void backgroundListShowsPhotosPadlocksAndSavesTheChosenRowOrColour() throws Exception {
        // The phone's random photo in the data layer (green) and a custom photo taken sideways
        // (blue, 40x20, Exif "rotate 90").
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 green PNG, published as the asset the background list reads for the random-photo
        // row.
        solid(8, 8, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, png);
        PutDataMapRequest request = PutDataMapRequest.create("/weathertime/settings/randomPhoto");
        request.getDataMap().putAsset("randomPhoto", Asset.createFromBytes(png.toByteArray()));
        GoogleApiClient client = new GoogleApiClient.Builder(activity).addApi(Wearable.API).build();
        client.blockingConnect(1, TimeUnit.SECONDS);
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
        // A 40x20 blue JPEG whose Exif tag says rotate 90. A correct preview is therefore 20 wide
        // and 40 tall.
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            solid(40, 20, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        prefs.edit().putString("prefCustomPhotoPath", photo.getPath()).commit();

        ImageListPreference pref = new ImageListPreference(activity, null);
        View view = add(pref, "prefBackground", R.array.phone_background_entries, R.array.phone_background_values);

        // Row 6 is the custom photo and is checked for its turned size, 20x40.
        Bitmap custom = shown(row(pref, 6), R.id.custom_list_view_preview_icon);
        assertEquals(20, custom.getWidth());
        assertEquals(40, custom.getHeight());
        // Row 7 is the random photo from the data layer, sampled at its centre (4,4).
        assertEquals(Color.GREEN, shown(row(pref, 7), R.id.custom_list_view_preview_icon).getPixel(4, 4));
        // Not premium: rows 1 to 7 carry the padlock, the others none.
        assertNull(padlock(row(pref, 0)));
        // Without a premium value, rows 1 to 7 carry the padlock, and row 0 and row 8 carry none.
        for (int i = 1; i <= 7; i++) {
            assertEquals(0xFFFFC107, padlock(row(pref, i)).getPixel(24, 32));
        }
        assertNull(padlock(row(pref, 8)));

        // Row 10 saves its value, "blue", directly with no picker.
        row(pref, 10).performClick();
        idle();
        assertEquals("blue", prefs.getString("prefBackground", ""));
        row(pref, 8).performClick();
        // Hue 0 at full saturation and value gives Color.RED, which is saved as its decimal int
        // string.
        pick(0, 100, 100);
        assertEquals("customColor", prefs.getString("prefBackground", ""));
        assertEquals(Integer.toString(Color.RED), prefs.getString("prefCustomBackgroundColor", ""));
        // A built-in background after the custom colour: the colour's swatch no longer covers it.
        assertEquals(Color.RED, shown(view, R.id.colorPrefPreview).getPixel(0, 0));
        // Choosing a built-in background after the custom colour clears the preview image.
        row(pref, 10).performClick();
        idle();
        assertNull(image(view));

        // After "yep" is stored as the premium value, a newly built row 1 has no padlock.
        prefs.edit().putString("prefIsPremium", "yep").commit();
        assertNull(padlock(row(pref, 1)));
    }

    @Test
    public void ambientAndForecastBackgroundsSaveTheRowAndThePickedColour() {
        AmbientBgListPreference ambient = new AmbientBgListPreference(activity, null);
        View view = add(ambient, "prefAmbientBackground", R.array.phone_ambient_background_entries, R.array.phone_ambient_background_values);
        // Row 1 saves "same" and row 2 opens the picker; hue 240 gives Color.BLUE.
        row(ambient, 1).performClick();
        idle();
        assertEquals("same", prefs.getString("prefAmbientBackground", ""));
        row(ambient, 2).performClick();
        pick(240, 100, 100);
        assertEquals("customColor", prefs.getString("prefAmbientBackground", ""));
        assertEquals(Integer.toString(Color.BLUE), prefs.getString("prefCustomAmbientBackgroundColor", ""));
        // The preview shows the colour picked, then black once black is chosen.
        assertEquals(Color.BLUE, shown(view, R.id.colorPrefPreview).getPixel(0, 0));
        // Row 0 clears the preview image, leaving only its background.
        row(ambient, 0).performClick();
        idle();
        assertNull(image(view));

        ForecastBackgroundImageListPreference forecast = new ForecastBackgroundImageListPreference(activity, null);
        view = add(forecast, "prefForecastBackground", R.array.phone_forecast_background_entries, R.array.phone_forecast_background_values);
        // On the forecast list, row 3 is the custom colour (hue 120 gives Color.GREEN) and row 9
        // saves "red".
        row(forecast, 3).performClick();
        pick(120, 100, 100);
        assertEquals("customColor", prefs.getString("prefForecastBackground", ""));
        assertEquals(Integer.toString(Color.GREEN), prefs.getString("prefCustomForecastBackgroundColor", ""));
        row(forecast, 9).performClick();
        idle();
        assertEquals("red", prefs.getString("prefForecastBackground", ""));
        assertNull(image(view));
    }

    @Test
    public void foregroundColourCopiesTheMatchedColourOrThePickedOne() {
        // The clock's colour, which the Match Clock row shows and copies.
        prefs.edit().putString("prefFontColor", Integer.toString(Color.RED)).commit();
        ForegroundColorListPreference pref = new ForegroundColorListPreference(activity, null);
        View view = add(pref, "prefDateFontColor");
        // With nothing stored under prefDateFontColor, the preview shows white.
        assertEquals(Color.WHITE, shown(view, R.id.colorPrefPreview).getPixel(0, 0));

        View matchClock = row(pref, 1);
        assertEquals("Match Clock", ((TextView) matchClock.findViewById(R.id.custom_list_view_row_text_view)).getText().toString());
        assertEquals(Color.RED, shown(matchClock, R.id.custom_list_view_preview_icon).getPixel(0, 0));
        // Clicking Match Clock stores the clock's colour string, red here, and the preview follows
        // it.
        matchClock.performClick();
        idle();
        assertEquals(Integer.toString(Color.RED), prefs.getString("prefDateFontColor", ""));
        assertEquals(Color.RED, shown(view, R.id.colorPrefPreview).getPixel(0, 0));

        // Row 0 opens the picker instead of copying a colour.
        row(pref, 0).performClick();
        pick(240, 100, 100);
        assertEquals(Integer.toString(Color.BLUE), prefs.getString("prefDateFontColor", ""));
    }

    @Test
    public void touchActionListsTheWatchAppsThatTheFacePublished() {
        // Registers a launcher activity and starts the watch face, so the face has an app to list.
        ComponentName compass = new ComponentName("com.example.compass", "com.example.compass.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(compass);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(compass, launcher);
        new WatchFaceHost().start();

        TouchActionPreference touch = new TouchActionPreference(activity, null);
        add(touch, "prefClockTouchAction");
        // Row 10 is the first app, after the built-in actions that take rows 0 to 9.
        assertEquals("com.example.compass", ((TextView) row(touch, 10).findViewById(R.id.touch_action_list_view_row_text_view)).getText().toString());
    }

    @Test
    public void iconPackTouchActionAndColourPreferencesSaveUnderTheirKeys() {
        IconPackListPreference icons = new IconPackListPreference(activity, null);
        add(icons, "prefIconPack", R.array.phone_icon_pack_entries, R.array.phone_icon_pack_values);
        row(icons, 2).performClick();
        idle();
        assertEquals("3", prefs.getString("prefIconPack", ""));

        // The watch's package list: apps follow the built-in actions, sorted; broken entries drop.
        prefs.edit().putString("wearPackageList", "com.b##com.b$$com.a##com.a$$com.c##$$1465000000000").commit();
        // Twelve rows are ten built-in actions plus com.a and com.b, which means the two malformed
        // entries were dropped. com.a comes first because the apps are sorted.
        TouchActionPreference touch = new TouchActionPreference(activity, null);
        add(touch, "prefClockTouchAction");
        View app = row(touch, 10);
        assertEquals(12, ((AlertDialog) touch.getDialog()).getListView().getCount());
        assertEquals("com.a", ((TextView) app.findViewById(R.id.touch_action_list_view_row_text_view)).getText().toString());
        app.performClick();
        idle();
        assertEquals("com.a", prefs.getString("prefClockTouchAction", ""));

        // A colour preference with a default persists it and previews it.
        ColorPickerPreference colour = new ColorPickerPreference(activity, null);
        // The default is a decimal int string, the same form the picker saves.
        colour.setDefaultValue(Integer.toString(Color.CYAN));
        View view = add(colour, "prefCustomBackgroundColor");
        assertEquals(Integer.toString(Color.CYAN), prefs.getString("prefCustomBackgroundColor", ""));
        assertEquals(Color.CYAN, shown(view, R.id.colorPrefPreview).getPixel(0, 0));
    }
}
