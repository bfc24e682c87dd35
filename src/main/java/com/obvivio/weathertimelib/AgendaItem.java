/*
 * Builds one agenda entry from string fields, parsing each field in its own try block so that one
 * bad value leaves only that field at its default.
 */
package com.obvivio.weathertimelib;

import android.graphics.Color;

import java.util.Calendar;

/**
 * Describes structure of each agenda item.
 */
public class AgendaItem {

    private String mTitle = "";
    private Calendar mStart = null;
    private Calendar mEnd = null;
    private boolean mAllDay = false;
    private String mTimezone = "";
    private int mColor = Color.WHITE;

    /**
     * Constructor instantiates an instance from fields given as strings.
     * Values that can't be parsed keep their defaults.
     */
    public AgendaItem(String title, String startMillis, String endMillis, String timezone, String isAllDay, String colorStr) {
        mTitle = title;
        mTimezone = timezone;
        // "1" marks an all-day item
        try {
            mAllDay = "1".equals(isAllDay);
        } catch (Exception e) {
            // nothing needed
        }
        try {
            // Expects a signed decimal ARGB int, e.g. "-16777216" gives opaque black; a
            // non-numeric or null string keeps white.
            mColor = Integer.parseInt(colorStr);
        } catch (Exception e) {
            // nothing needed
        }
        try {
            // The Calendar uses the device's default time zone, but the instant comes from the
            // epoch millis; if parsing fails, mStart stays null.
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis( Long.parseLong(startMillis) );
            mStart = startCal;
        } catch (Exception e) {

        }
        try {
            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis( Long.parseLong(endMillis) );
            mEnd = endCal;
        } catch (Exception e) {

        }
    }
    public String getTitle() {
        return mTitle;
    }

    /**
     * May return null when the start string was not a valid long.
     */
    public Calendar getStart() {
        return mStart;
    }

    public Calendar getEnd() {
        return mEnd;
    }

    public boolean isAllDay() {
        return mAllDay;
    }
    public int getColor() { return mColor; }
}
