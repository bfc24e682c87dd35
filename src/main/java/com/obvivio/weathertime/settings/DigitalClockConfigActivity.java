/*
 * Builds the digital clock settings screen. setSettingItems fills the inherited items list with
 * one summary entry that opens ClockFormatConfigActivity and six option entries. Each option entry
 * is bound to a WeatherTimePrefs getter and setter plus a map of choices. The choice maps come
 * from paired string-array resources, from shared helpers, or from getSecondsIntervalValueMap
 * defined here. Option entries also receive the current value, read from the inherited wtp object
 * when the list is built, and the two header hooks fill the inherited icon and title fields.
 */
package com.obvivio.weathertime.settings;

import android.content.Intent;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Digital Clock Menu.
 */
public class DigitalClockConfigActivity extends AbstractWeatherTimeConfigActivity {
    @Override
    public void setSettingItems() {
        // A fresh list replaces any earlier one on every call, so rebuilding never leaves
        // duplicate entries, and the order of the adds below is the order of the list.
        items = new ArrayList<>();
        // The summary entry carries an Intent to the clock format screen and the clock format
        // getter, with choices built by pairing the clockFormat labels against the
        // clockFormatValues array.
        items.add(new SettingSummaryListItem(R.drawable.ic_access_time_white_48dp, getString(R.string.pref_clock_format_title),
                new Intent(this, ClockFormatConfigActivity.class),
                WeatherTimePrefs::getClockFormat,
                getPrefValueMap(getResources(), R.array.clockFormat, R.array.clockFormatValues)));
        // Getter and setter are unbound method references, so the item has to be handed a
        // WeatherTimePrefs instance before it can read or write; the last argument is the value
        // read right now through wtp.
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_clock_animation_title),
                WeatherTimePrefs::getClockAnimation, WeatherTimePrefs::setClockAnimation,
                getPrefValueMap(getResources(), R.array.clockAnimation, R.array.clockAnimationValues), "", true, false, wtp.getClockAnimation()));
        // Uses the local seconds map instead of a resource pair, because its labels are built from
        // a number plus a localized unit string.
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_seconds_interval_title),
                WeatherTimePrefs::getSecondsInterval, WeatherTimePrefs::setSecondsInterval,
                getSecondsIntervalValueMap(), "", false, false, wtp.getSecondsInterval()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_small_seconds_title),
                WeatherTimePrefs::getSmallSeconds, WeatherTimePrefs::setSmallSeconds,
                getYesNoBooleanValueMap(), "", false, false, wtp.getSmallSeconds()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_clock_font_size_title),
                WeatherTimePrefs::getClockFontSize, WeatherTimePrefs::setClockFontSize,
                getNumericValueMap(25, 55, 5, ""), "", false, false, wtp.getClockFontSize()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_clock_top_padding_title),
                WeatherTimePrefs::getClockTopPadding, WeatherTimePrefs::setClockTopPadding,
                getNumericValueMap(5, 40, 5, ""), "", false, false, wtp.getClockTopPadding()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_clock_horizontal_align_title),
                WeatherTimePrefs::getClockHorizontalAlign, WeatherTimePrefs::setClockHorizontalAlign,
                getPrefValueMap(getResources(), R.array.clockHorizontalAlign, R.array.clockHorizontalAlignValues), "", false, false, wtp.getClockHorizontalAlign()));
    }
    
    /**
     * Keys 0 to 8 are list positions, which the TreeMap keeps in ascending order, and each value
     * pairs the string stored in preferences with the label shown. Only the first label uses the
     * singular unit. The steps are uneven: position 5 stores "6" but position 6 stores "10", so
     * picking position 6 yields the pair "10" and "10 " followed by the plural seconds string.
     */
    protected NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> getSecondsIntervalValueMap(){
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> valueMap = new TreeMap<>();
        valueMap.put(0, new AbstractMap.SimpleEntry<String, String>("1", "1 " + getString(R.string.second)));
        valueMap.put(1, new AbstractMap.SimpleEntry<String, String>("2", "2 " + getString(R.string.seconds)));
        valueMap.put(2, new AbstractMap.SimpleEntry<String, String>("3", "3 " + getString(R.string.seconds)));
        valueMap.put(3, new AbstractMap.SimpleEntry<String, String>("4", "4 " + getString(R.string.seconds)));
        valueMap.put(4, new AbstractMap.SimpleEntry<String, String>("5", "5 " + getString(R.string.seconds)));
        valueMap.put(5, new AbstractMap.SimpleEntry<String, String>("6", "6 " + getString(R.string.seconds)));
        valueMap.put(6, new AbstractMap.SimpleEntry<String, String>("10", "10 " + getString(R.string.seconds)));
        valueMap.put(7, new AbstractMap.SimpleEntry<String, String>("15", "15 " + getString(R.string.seconds)));
        valueMap.put(8, new AbstractMap.SimpleEntry<String, String>("20", "20 " + getString(R.string.seconds)));
        return valueMap;
    }

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_access_time_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_clock_title);
    }
}
