/*
 * Checks the two dialog classes on a plain activity. For the rate dialog, it checks each button's
 * effect on shared preferences or on the next started activity; for the info dialog, its text.
 * Every button press must close its dialog.
 */
package com.obvivio.weathertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Shows the dialog first so its views exist, presses the button and expects the dialog
     * dismissed.
     */
    private static void click(Dialog dialog, int id) {
        dialog.show();
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateButtonsOpenTheStoreOrRecordTheChoiceAndClose() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        click(new RateDialog(activity, false), R.id.rate_yes);
        assertTrue(prefs.getBoolean("hasBeenRated", false));
        assertEquals("market://details?id=com.obvivio.weathertime", shadowOf(activity).getNextStartedActivity().getDataString());
        // With true, the same button opens the other store's scheme instead.
        click(new RateDialog(activity, true), R.id.rate_yes);
        assertEquals("amzn://apps/android?p=com.obvivio.weathertime", shadowOf(activity).getNextStartedActivity().getDataString());

        click(new RateDialog(activity, false), R.id.rate_later);
        long next = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(prefs.getString("nextRateCheck", "")).getTime();
        // Later stores a time four days ahead, 345,600,000 ms, as local text with one-second
        // precision. The one-minute tolerance covers that truncation and the test's own run time.
        assertEquals(4 * 24 * 3600 * 1000L, next - System.currentTimeMillis(), 60 * 1000);

        click(new RateDialog(activity, false), R.id.rate_never);
        assertTrue(prefs.getBoolean("neverRate", false));
    }

    @Test
    public void infoShowsTitleAndMessageAndOkCloses() {
        InfoDialog info = new InfoDialog(activity, "Location", "Set a fixed location first.");
        info.show();
        assertEquals("Location", ((TextView) info.findViewById(R.id.info_dialog_title)).getText().toString());
        assertEquals("Set a fixed location first.", ((TextView) info.findViewById(R.id.info_dialog_message)).getText().toString());
        click(info, R.id.info_dialog_ok);
    }
}
