/*
 * Builds the general settings screen from three option entries: hot word placement, status bar
 * placement and protection mode. Each entry wires a WeatherTimePrefs getter and setter to a
 * label/value map read from paired string-array resources, along with the current value from wtp.
 * The two header hooks set the inherited icon and title fields.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.ArrayList;

/**
 * General Configs Menu.
 */
public class GeneralConfigActivity extends AbstractWeatherTimeConfigActivity {
    @Override
    public void setSettingItems() {
        // The list is replaced on each call rather than appended to, so it holds just these three
        // entries.
        items = new ArrayList<>();
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_hotword_position_title),
                WeatherTimePrefs::getHotWordPlacement, WeatherTimePrefs::setHotWordPlacement,
                getPrefValueMap(getResources(), R.array.hotwordPlacement, R.array.hotwordPlacementValues), "", false, false, wtp.getHotWordPlacement()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_statusbar_position_title),
                WeatherTimePrefs::getStatusBarPlacement, WeatherTimePrefs::setStatusBarPlacement,
                getPrefValueMap(getResources(), R.array.statusBarPlacement, R.array.statusBarPlacementValues), "", false, false, wtp.getStatusBarPlacement()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_protect_mode_title),
                WeatherTimePrefs::getProtectionMode, WeatherTimePrefs::setProtectionMode,
                getPrefValueMap(getResources(), R.array.protectionMode, R.array.protectionModeValues), "", false, false, wtp.getProtectionMode()));
    }

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_settings_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_general_title);
    }
}
