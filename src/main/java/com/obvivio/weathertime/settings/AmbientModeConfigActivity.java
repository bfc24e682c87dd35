/*
 * Builds the ambient-mode settings screen as six yes/no toggle rows: digital clock, analog clock,
 * tick marks, date, weather and battery. The three overridden hooks only fill the inherited header
 * icon, header text and item list, and the base activity decides when they run and how the rows
 * are shown. Each row pairs a WeatherTimePrefs getter and setter, given as method references, with
 * the shared yes/no value map and the value wtp holds when the list is built.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.ArrayList;

/**
 * Set details about how your Watch Face functions in ambient (or low power) mode
 */
public class AmbientModeConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_brightness_3_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_ambient_visibility_title);
    }

    @Override
    public void setSettingItems() {
        // A fresh list is assigned on every call, so running this hook again discards the earlier
        // rows instead of appending duplicates.
        items = new ArrayList<>();
        // Row order in this list is the on-screen order. Every row here passes -1 where the
        // background screen passes an icon resource id, and -1 is also what getBackgroundImage
        // returns for an unknown background.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_ambient_visibility_clock_title),
                WeatherTimePrefs::getAmbVisClock,
                WeatherTimePrefs::setAmbVisClock,
                getYesNoBooleanValueMap(),
                "",
                false,
                false,
                wtp.getAmbVisClock()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_ambient_visibility_analog_clock_title),
                WeatherTimePrefs::getAmbVisAnalogClock,
                WeatherTimePrefs::setAmbVisAnalogClock,
                getYesNoBooleanValueMap(),
                "",
                false,
                false,
                wtp.getAmbVisAnalogClock()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_ambient_visibility_tick_marks_title),
                WeatherTimePrefs::getAmbVisTickMarks,
                WeatherTimePrefs::setAmbVisTickMarks,
                getYesNoBooleanValueMap(),
                "",
                false,
                false,
                wtp.getAmbVisTickMarks()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_ambient_visibility_date_title),
                WeatherTimePrefs::getAmbVisDate,
                WeatherTimePrefs::setAmbVisDate,
                getYesNoBooleanValueMap(),
                "",
                false,
                false,
                wtp.getAmbVisDate()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_ambient_visibility_weather_title),
                WeatherTimePrefs::getAmbVisWeather,
                WeatherTimePrefs::setAmbVisWeather,
                getYesNoBooleanValueMap(),
                "",
                false,
                false,
                wtp.getAmbVisWeather()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_ambient_visibility_battery_title),
                WeatherTimePrefs::getAmbVisBattery,
                WeatherTimePrefs::setAmbVisBattery,
                getYesNoBooleanValueMap(),
                "",
                false,
                false,
                wtp.getAmbVisBattery()
        ));
    }
}
