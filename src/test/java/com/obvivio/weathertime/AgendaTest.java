/*
 * Checks the agenda screen against what the data layer holds. The test writes default settings and
 * an agenda array through its own client, opens the screen and reads the rows it built. It then
 * writes an empty agenda, cycles pause and resume, and expects the list rebuilt with the none row.
 * Last, it checks that stopping the screen disconnects its client. The default zone is fixed to
 * UTC so dates and times are stable, and it is put back after each test.
 */
package com.obvivio.weathertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataLayerStore;
import com.google.android.gms.wearable.Wearable;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The agenda screen as the face's "wtAgenda" tap opens it, fed by the phone's agenda item. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
    /**
     * Saved when the test object is created, before the test changes the default zone, and
     * restored in restoreZone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThePhonesEventsAndTheNoneRowWhenItSentNone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DataLayerStore.reset();
        Context context = RuntimeEnvironment.getApplication();
        GoogleApiClient phone = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        phone.blockingConnect(1, TimeUnit.SECONDS);
        DataApiUtils.putSettings(new WeatherTimePrefs(), phone);
        // As the phone writes it: start, end, all day, zone, title, colour; then "phone" and the time.
        String lunch = "1717427100000#WTAF#1717430700000#WTAF#0#WTAF#UTC#WTAF#Lunch#WTAF#-16776961#WTAF#";
        String holiday = "1717459200000#WTAF#1717545600000#WTAF#1#WTAF#UTC#WTAF#Holiday#WTAF#-65536#WTAF#";
        DataApiUtils.putDataMapStringArray("/weathertime/stats/agendaArray", "agendaArray",
                new String[]{lunch + "#WTA#" + holiday, "phone", "1000"}, phone);

        // setup runs create, start and resume. Idling the main looper then lets the data layer
        // callbacks finish before the rows are read.
        ActivityController<Agenda> controller = Robolectric.buildActivity(Agenda.class, new Intent(context, Agenda.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout agenda = controller.get().findViewById(R.id.agenda_layout);
        // The title and its rule, the two events, the padding row.
        assertEquals(5, agenda.getChildCount());
        // Children 0 and 1 are the title and the rule, so the events start at index 2.
        View lunchRow = agenda.getChildAt(2);
        assertEquals("Lunch", text(lunchRow, R.id.agenda_title));
        assertEquals("Monday, June 3", text(lunchRow, R.id.agenda_date));
        // With the zone set to UTC the instants print unshifted; end minus start is 3,600,000 ms,
        // one hour.
        assertEquals("3:05 PM - 4:05 PM", text(lunchRow, R.id.agenda_time));
        assertEquals(0xFF0000FF, ((ColorDrawable) lunchRow.findViewById(R.id.colored_bar).getBackground()).getColor());
        View holidayRow = agenda.getChildAt(3);
        assertEquals("Holiday", text(holidayRow, R.id.agenda_title));
        assertEquals("Tuesday, June 4", text(holidayRow, R.id.agenda_date));
        assertEquals("All day", text(holidayRow, R.id.agenda_time));

        // The phone found no events; the list is rebuilt when the user comes back to it.
        DataApiUtils.putDataMapStringArray("/weathertime/stats/agendaArray", "agendaArray", new String[]{"", "phone", "2000"}, phone);
        // The array now carries a later time, 2000 instead of 1000, and pause then resume makes
        // the screen read it again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Three children: the title, the rule and the none row at index 2.
        assertEquals(3, agenda.getChildCount());
        assertEquals(context.getString(R.string.agenda_none), ((TextView) agenda.getChildAt(2)).getText().toString());

        // Leaving the screen lets go of its data layer connection.
        controller.pause().stop();
        // The client field is private, so reflection reads it to confirm it was disconnected on
        // stop.
        Field client = Agenda.class.getDeclaredField("weatherDataApiClient");
        client.setAccessible(true);
        assertFalse(((GoogleApiClient) client.get(controller.get())).isConnected());
    }
}
