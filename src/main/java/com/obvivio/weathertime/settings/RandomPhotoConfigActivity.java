/*
 * Settings screen for random photos that gives the shared config base its header icon, its header
 * text and two cycling rows. The first row is the photo category, whose choices come from a label
 * array and a value array. The second is the refresh interval, whose choices come from a fixed map
 * of hour counts.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.NavigableMap;
import java.util.TreeMap;

public class RandomPhotoConfigActivity extends AbstractWeatherTimeConfigActivity {

    /**
     * Keys run from 0 to 10 without gaps because the list items look up entries by position from 0
     * to size minus 1. Each entry pairs the stored value, a number of hours as text, with its
     * label. For example, stored "6" shows as "6" followed by the hours string, and cycling from
     * "24" at position 10 wraps back to "1".
     */
    private NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> getRandPhotoIntervalValueMap() {
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> refreshValues = new TreeMap<>();
        refreshValues.put(0, new AbstractMap.SimpleEntry<>("1", "1 " + getString(R.string.hour)));
        refreshValues.put(1, new AbstractMap.SimpleEntry<>("2", "2 " + getString(R.string.hours)));
        refreshValues.put(2, new AbstractMap.SimpleEntry<>("3", "3 " + getString(R.string.hours)));
        refreshValues.put(3, new AbstractMap.SimpleEntry<>("4", "4 " + getString(R.string.hours)));
        refreshValues.put(4, new AbstractMap.SimpleEntry<>("6", "6 " + getString(R.string.hours)));
        refreshValues.put(5, new AbstractMap.SimpleEntry<>("8", "8 " + getString(R.string.hours)));
        refreshValues.put(6, new AbstractMap.SimpleEntry<>("10", "10 " + getString(R.string.hours)));
        refreshValues.put(7, new AbstractMap.SimpleEntry<>("12", "12 " + getString(R.string.hours)));
        refreshValues.put(8, new AbstractMap.SimpleEntry<>("16", "16 " + getString(R.string.hours)));
        refreshValues.put(9, new AbstractMap.SimpleEntry<>("20", "20 " + getString(R.string.hours)));
        refreshValues.put(10, new AbstractMap.SimpleEntry<>("24", "24 " + getString(R.string.hours)));
        return refreshValues;
    }

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_image_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_rand_photo_title);
    }

    @Override
    public void setSettingItems() {
        items = new ArrayList<>();
        // Each row gets its getter and setter as method references, plus the pref's current value,
        // which is read once while the list is built.
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_rand_photo_category), WeatherTimePrefs::getRandomPhotoCategory,
                WeatherTimePrefs::setRandomPhotoCategory, getPrefValueMap(getResources(), R.array.randPhotoCategory,
                R.array.randPhotoCategoryValues), "", false, false, wtp.getRandomPhotoCategory()));
        items.add(new SettingToggleOptionListItem(R.drawable.ic_cached_white_48dp, getString(R.string.pref_refresh_interval_title),
                WeatherTimePrefs::getRandomPhotoRefreshInterval, WeatherTimePrefs::setRandomPhotoRefreshInterval,
                getRandPhotoIntervalValueMap(), "", false, false, wtp.getRandomPhotoRefreshInterval()));
    }
}
