/*
 * Builds the background chooser as one option row per entry of the background string arrays, all
 * bound to the same background preference. For each entry, the key serves as the row's option
 * value and selects a preview drawable, and the value becomes the row title. Both boolean flags on
 * each row are derived from that key.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.NavigableMap;

/**
 * Set details about background photo or color
 */
public class BackgroundConfigActivity extends AbstractWeatherTimeConfigActivity {
    /**
     * Maps a background key to its preview drawable by exact, case-sensitive comparison. The
     * argument must not be null, because equals is called on it. Both changeAnimated and change
     * return the same scenic preview. Any key not listed here, such as a new entry added to the
     * arrays, returns -1.
     */
    private int getBackgroundImage(String watchBackgroundPreference) {
        if(watchBackgroundPreference.equals("partlyCloudy")) {
            return R.drawable.bg_partly_cloudy_2_preview;
        }
        if (watchBackgroundPreference.equals("scrollingClouds")) {
            return R.drawable.bg_scrolling_partly_cloudy_preview;
        }
        if (watchBackgroundPreference.equals("scrollingCloudy")) {
            return R.drawable.bg_scrolling_cloudy_preview;
        }
        if(watchBackgroundPreference.equals("changeAnimated")) {
            return R.drawable.bg_change_preview_scenic;
        }
        if (watchBackgroundPreference.equals("change")) {
            return R.drawable.bg_change_preview_scenic;
        }
        if (watchBackgroundPreference.equals("changeBasic")) {
            return R.drawable.bg_change_preview;
        }
        if (watchBackgroundPreference.equals("customPhoto")) {
            return R.drawable.ic_camera_alt_white_48dp;
        }
        if (watchBackgroundPreference.equals("randomPhoto")) {
            return R.drawable.ic_image_white_48dp;
        }
        if (watchBackgroundPreference.equals("customColor")) {
            return R.drawable.rainbow;
        }
        if (watchBackgroundPreference.equals("black")) {
            return R.drawable.bg_black_preview;
        }
        if (watchBackgroundPreference.equals("blue")) {
            return R.drawable.bg_blue_preview;
        }
        if (watchBackgroundPreference.equals("purple")) {
            return R.drawable.bg_purple_preview;
        }
        if (watchBackgroundPreference.equals("green")) {
            return R.drawable.bg_green_preview;
        }
        if (watchBackgroundPreference.equals("orange")) {
            return R.drawable.bg_orange_preview;
        }
        if (watchBackgroundPreference.equals("red")) {
            return R.drawable.bg_red_preview;
        } else {
            return -1;
        }
    }

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_wallpaper_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_background_title);
    }

    @Override
    public void setSettingItems() {
        // The loop below reads keys 0 to size - 1, so this map must hold contiguous integer keys
        // starting at 0. Otherwise get(i) returns null and getKey throws.
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> prefValueMap = getPrefValueMap(
                getResources(),
                R.array.background,
                R.array.backgroundValues
        );
        items = new ArrayList<>();
        for(int i = 0; i < prefValueMap.size(); i++) {
            // Every row gets the whole map and the same getter and setter, so rows differ only in
            // key, icon, title and flags. The first flag is true for the change, photo and
            // scrolling keys; the second is true only for customPhoto and customColor.
            items.add(new SettingOptionListItem(
                    getBackgroundImage(prefValueMap.get(i).getKey()),
                    prefValueMap.get(i).getValue(),
                    WeatherTimePrefs::getBackground,
                    WeatherTimePrefs::setBackground,
                    prefValueMap,
                    prefValueMap.get(i).getKey(),
                    "change".equals(prefValueMap.get(i).getKey()) ||
                            "changeBasic".equals(prefValueMap.get(i).getKey()) ||
                            "changeAnimated".equals(prefValueMap.get(i).getKey()) ||
                            "customPhoto".equals(prefValueMap.get(i).getKey()) ||
                            "randomPhoto".equals(prefValueMap.get(i).getKey()) ||
                            "scrollingClouds".equals(prefValueMap.get(i).getKey()) ||
                            "scrollingCloudy".equals(prefValueMap.get(i).getKey()),
                    "customPhoto".equals(prefValueMap.get(i).getKey()) || "customColor".equals(prefValueMap.get(i).getKey())
            ));
        }
    }
}
