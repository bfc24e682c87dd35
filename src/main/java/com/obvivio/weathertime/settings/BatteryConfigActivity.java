/*
 * Builds the battery settings screen from three kinds of rows: yes/no rows for showing the watch
 * and phone battery, multi-choice rows for watch battery style and battery location, and numeric
 * rows for bottom padding, indicator size and font size. Multi-choice rows pair string-array
 * resources through getPrefValueMap, and numeric rows get their choices from getNumericValueMap.
 * Each row carries its WeatherTimePrefs getter and setter plus the value wtp holds when the list
 * is built.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.ArrayList;

/**
 * Set details about battery appearance
 */
public class BatteryConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_battery_full_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_battery_title);
    }

    @Override
    public void setSettingItems() {
        items = new ArrayList<>();
        // The watch and phone battery rows are the only ones on this screen that pass true as the
        // first boolean argument.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_watch_battery_title),
                WeatherTimePrefs::getWatchBattery,
                WeatherTimePrefs::setWatchBattery,
                getYesNoBooleanValueMap(),
                "",
                true,
                false,
                wtp.getWatchBattery()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_phone_battery_title),
                WeatherTimePrefs::getPhoneBattery,
                WeatherTimePrefs::setPhoneBattery,
                getYesNoBooleanValueMap(),
                "",
                true,
                false,
                wtp.getPhoneBattery()
        ));
        // Style and location choices come from the watchBatteryStyle and batteryLocation array
        // pairs, so adding an option means editing those resources, not this method.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_watch_battery_style_title),
                WeatherTimePrefs::getWatchBatteryStyle,
                WeatherTimePrefs::setWatchBatteryStyle,
                getPrefValueMap(
                        getResources(),
                        R.array.watchBatteryStyle,
                        R.array.watchBatteryStyleValues),
                "",
                false,
                false,
                wtp.getWatchBatteryStyle()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_battery_location_title),
                WeatherTimePrefs::getBatteryLocation,
                WeatherTimePrefs::setBatteryLocation,
                getPrefValueMap(
                        getResources(),
                        R.array.batteryLocation,
                        R.array.batteryLocationValues),
                "",
                false,
                false,
                wtp.getBatteryLocation()
        ));
        // Padding passes 0, 20 and 5 and indicator size passes 30, 50 and 5. Padding is the only
        // numeric row here whose first number is 0.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_battery_bottom_padding_title),
                WeatherTimePrefs::getBatteryPadding,
                WeatherTimePrefs::setBatteryPadding,
                getNumericValueMap(0,20,5,""),
                "",
                false,
                false,
                wtp.getBatteryPadding()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_battery_size_title),
                WeatherTimePrefs::getBatteryIndicatorSize,
                WeatherTimePrefs::setBatteryIndicatorSize,
                getNumericValueMap(30,50,5,""),
                "",
                false,
                false,
                wtp.getBatteryIndicatorSize()
        ));
        // Font size passes 7, 15 and 1, making it the only numeric row on this screen whose third
        // argument is 1 rather than 5.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_battery_font_size_title),
                WeatherTimePrefs::getBatteryFontSize,
                WeatherTimePrefs::setBatteryFontSize,
                getNumericValueMap(7,15,1,""),
                "",
                false,
                false,
                wtp.getBatteryFontSize()
        ));
    }
}
