// Stand-in for the device's calendar provider (authority com.android.calendar): only the Instances
// query CurrentWeatherCheckerAlarm makes for the agenda. Register it with
// Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY).
package com.obvivio.weathertime.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Events are inserted on any Uri of the authority (e.g. CalendarContract.Events.CONTENT_URI) with
 * title, dtstart, dtend, eventTimezone, allDay and, flattened from their calendar, calendar_color
 * and visible (1 unless given). A query on Instances.CONTENT_URI/BEGIN/END answers every event that
 * overlaps BEGIN..END as one instance (begin = dtstart, end = dtend) in the projection's columns,
 * sorted by begin; selection and sort order are not read.
 */
public class CalendarProvider extends ContentProvider {
    private final List<ContentValues> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        events.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, events.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // instances/when/BEGIN/END
        long begin = Long.parseLong(uri.getPathSegments().get(2));
        long end = Long.parseLong(uri.getPathSegments().get(3));
        List<ContentValues> instances = new ArrayList<>();
        for (ContentValues event : events) {
            if (event.getAsLong("dtstart") <= end && event.getAsLong("dtend") >= begin) {
                instances.add(event);
            }
        }
        instances.sort(Comparator.comparingLong(event -> event.getAsLong("dtstart")));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues event : instances) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = "begin".equals(projection[i]) ? "dtstart" : "end".equals(projection[i]) ? "dtend" : projection[i];
                row[i] = "visible".equals(column) && !event.containsKey(column) ? 1 : event.get(column);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
