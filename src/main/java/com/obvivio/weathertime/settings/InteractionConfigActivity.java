/*
 * Builds the touch interaction settings screen: one yes/no entry for touch events and six entries
 * that choose what a tap on each screen element does. All six action entries offer the same
 * choices, built by getTouchActionValueMap, but each stores its choice through its own
 * WeatherTimePrefs setter, so different elements can be given different actions. Every entry also
 * gets its current value from the inherited wtp object, and the header hooks set the inherited
 * icon and title.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Interaction Configs Menu.
 */
public class InteractionConfigActivity extends AbstractWeatherTimeConfigActivity {
    @Override
    public void setSettingItems() {
        // Starting from a new list means a repeated call rebuilds the screen instead of adding a
        // second copy of each entry; the adds fix the order of the list.
        items = new ArrayList<>();
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_touch_title),
                WeatherTimePrefs::getTouchEvents, WeatherTimePrefs::setTouchEvents,
                getYesNoBooleanValueMap(), "", true, false, wtp.getTouchEvents()));
        // Each action entry calls getTouchActionValueMap afresh, so every entry holds its own map
        // instance rather than sharing one.
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.touch_action_clock_title),
                WeatherTimePrefs::getClockTouchAction, WeatherTimePrefs::setClockTouchAction,
                getTouchActionValueMap(), "", true, false, wtp.getClockTouchAction()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.touch_action_date_title),
                WeatherTimePrefs::getDateTouchAction, WeatherTimePrefs::setDateTouchAction,
                getTouchActionValueMap(), "", true, false, wtp.getDateTouchAction()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.touch_action_weather_icon_title),
                WeatherTimePrefs::getWeatherIconTouchAction, WeatherTimePrefs::setWeatherIconTouchAction,
                getTouchActionValueMap(), "", true, false, wtp.getWeatherIconTouchAction()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.touch_action_temp_title),
                WeatherTimePrefs::getTempTouchAction, WeatherTimePrefs::setTempTouchAction,
                getTouchActionValueMap(), "", true, false, wtp.getTempTouchAction()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.touch_action_cal_icon_title),
                WeatherTimePrefs::getCalIconTouchAction, WeatherTimePrefs::setCalIconTouchAction,
                getTouchActionValueMap(), "", true, false, wtp.getCalIconTouchAction()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.touch_action_step_icon_title),
                WeatherTimePrefs::getStepIconTouchAction, WeatherTimePrefs::setStepIconTouchAction,
                getTouchActionValueMap(), "", true, false, wtp.getStepIconTouchAction()));
    }

    /**
     * Position keys 0 to 9 sort in ascending order in the TreeMap, and each value pairs a fixed
     * token with a localized label. Because the token is the first element of each pair, what gets
     * stored stays the same in any display language. Picking position 3, for example, gives the
     * token "alarm" with the alarm label.
     */
    private NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> getTouchActionValueMap(){
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> valueMap = new TreeMap<>();
        valueMap.put(0, new AbstractMap.SimpleEntry<String, String>("nothing", getString(R.string.touch_action_nothing)));
        valueMap.put(1, new AbstractMap.SimpleEntry<String, String>("wtAgenda", getString(R.string.touch_action_wt_agenda)));
        valueMap.put(2, new AbstractMap.SimpleEntry<String, String>("wearAgenda", getString(R.string.touch_action_wear_genda)));
        valueMap.put(3, new AbstractMap.SimpleEntry<String, String>("alarm", getString(R.string.touch_action_alarm)));
        valueMap.put(4, new AbstractMap.SimpleEntry<String, String>("stopwatch", getString(R.string.touch_action_stopwatch)));
        valueMap.put(5, new AbstractMap.SimpleEntry<String, String>("timer", getString(R.string.touch_action_timer)));
        valueMap.put(6, new AbstractMap.SimpleEntry<String, String>("flashlight", getString(R.string.touch_action_flashlight)));
        valueMap.put(7, new AbstractMap.SimpleEntry<String, String>("forecast", getString(R.string.touch_action_forecast)));
        valueMap.put(8, new AbstractMap.SimpleEntry<String, String>("cycleWeatherDisplay", getString(R.string.touch_action_cycle_weather_display)));
        valueMap.put(9, new AbstractMap.SimpleEntry<String, String>("fit", getString(R.string.touch_action_fit)));
        return valueMap;
    }

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_touch_app_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_touch_title);
    }
}
