/*
 * Offers one row per ambient background value listed in resources. Each is an option row tied to
 * the ambient background getter and setter, with a preview picture chosen by its stored value.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.NavigableMap;

/**
 * Choose the background shown in ambient mode: black, the same as the interactive background, or
 * a custom colour (picked on the phone).
 */
public class AmbientBackgroundConfigActivity extends AbstractWeatherTimeConfigActivity {

    /**
     * "black" and "customColor" have their own pictures; any other stored value falls back to the
     * wallpaper icon.
     */
    private int getAmbientBackgroundImage(String ambientBackgroundPreference) {
        if ("black".equals(ambientBackgroundPreference)) {
            return R.drawable.bg_black_preview;
        }
        if ("customColor".equals(ambientBackgroundPreference)) {
            return R.drawable.rainbow;
        }
        return R.drawable.ic_wallpaper_white_48dp;
    }

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_wallpaper_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_amb_background_title);
    }

    @Override
    public void setSettingItems() {
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> prefValueMap = getPrefValueMap(
                getResources(),
                R.array.ambientBackground,
                R.array.ambientBackgroundValues
        );
        items = new ArrayList<>();
        // The map's keys run from 0 to n-1, so get(i) walks the values in array order. Each row's
        // valueKey is its stored value, and the final flag is set only on the customColor row.
        for (int i = 0; i < prefValueMap.size(); i++) {
            items.add(new SettingOptionListItem(
                    getAmbientBackgroundImage(prefValueMap.get(i).getKey()),
                    prefValueMap.get(i).getValue(),
                    WeatherTimePrefs::getAmbientBackground,
                    WeatherTimePrefs::setAmbientBackground,
                    prefValueMap,
                    prefValueMap.get(i).getKey(),
                    false,
                    "customColor".equals(prefValueMap.get(i).getKey())
            ));
        }
    }
}
