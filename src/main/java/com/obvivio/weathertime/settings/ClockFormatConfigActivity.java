/*
 * Builds the clock format chooser as one option row per entry of the clockFormat string arrays.
 * Every row is bound to the clock format getter and setter and differs only in title and key. No
 * row gets an icon or sets either boolean flag.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.NavigableMap;

/**
 * Choose the clock format
 */
public class ClockFormatConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_access_time_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_clock_format_title);
    }

    @Override
    public void setSettingItems() {
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> prefValueMap = getPrefValueMap(
                getResources(),
                R.array.clockFormat,
                R.array.clockFormatValues
        );
        items = new ArrayList<>();
        // The loop reads keys 0 to size - 1, so the map's keys must be contiguous from 0.
        // Otherwise get(i) returns null and the call on it throws.
        for(int i = 0; i < prefValueMap.size(); i++) {
            items.add(new SettingOptionListItem(
                    -1,
                    prefValueMap.get(i).getValue(),
                    WeatherTimePrefs::getClockFormat,
                    WeatherTimePrefs::setClockFormat,
                    prefValueMap,
                    prefValueMap.get(i).getKey(),
                    false,
                    false
            ));
        }
    }

}
