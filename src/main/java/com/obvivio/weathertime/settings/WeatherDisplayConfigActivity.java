/*
 * Weather display choice screen that builds one option row for each entry in the weatherDisplay
 * map.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.NavigableMap;

public class WeatherDisplayConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        this.headerIconId = R.drawable.ic_cloud_white_48dp;
    }

    @Override
    public void setHeaderText() {
        this.headerText = getString(R.string.pref_weather_display_title);
    }

    @Override
    public void setSettingItems() {
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> values = getPrefValueMap(getResources(), R.array.weatherDisplay, R.array.weatherDisplayValues);
        items = new ArrayList<>();
        // Walks positions 0 to size minus 1. Each row takes the entry's label as its title and its
        // stored value as valueKey, and all rows share the same map, getter and setter. Every row
        // except the one whose value is "temp" is flagged premium.
        for(int i= 0; i < values.size(); i++) {
            items.add(new SettingOptionListItem(-1, values.get(i).getValue(), WeatherTimePrefs::getWeatherDisplay,
                    WeatherTimePrefs::setWeatherDisplay, values, values.get(i).getKey(),
                    !values.get(i).getKey().equals("temp"), false));
        }
    }
}
