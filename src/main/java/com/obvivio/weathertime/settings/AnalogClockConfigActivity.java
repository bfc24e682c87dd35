/*
 * Builds the analog clock settings screen from three kinds of rows: multi-choice rows for tick
 * mark style, hand style and second hand type; yes/no rows for the second hand, the minute hand
 * and hands-on-top; and four opacity rows. Multi-choice rows get their options from paired
 * string-array resources through getPrefValueMap, yes/no rows use getYesNoBooleanValueMap, and
 * opacity rows use getPercentageBy5sValueMap. Every row carries its WeatherTimePrefs getter and
 * setter as method references plus the value wtp holds when the list is built, so each getter
 * appears twice: once unevaluated and once already applied.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.ArrayList;

/**
 * Set details about tick marks and hand appearance
 */
public class AnalogClockConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_access_time_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_analog_clock_title);
    }

    @Override
    public void setSettingItems() {
        // Replacing the list rather than adding to it means a repeated call starts from an empty
        // screen.
        items = new ArrayList<>();
        // Only the tick mark style and hand style rows pass true as the first boolean argument.
        // Every other row on this screen passes false, including the similar second hand type
        // choice.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_tick_mark_style),
                WeatherTimePrefs::getTickMarkStyle,
                WeatherTimePrefs::setTickMarkStyle,
                getPrefValueMap(
                        getResources(),
                        R.array.tickStyle,
                        R.array.tickStyleValues),
                "",
                true,
                false,
                wtp.getTickMarkStyle()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_hand_style),
                WeatherTimePrefs::getHandStyle,
                WeatherTimePrefs::setHandStyle,
                getPrefValueMap(
                        getResources(),
                        R.array.handStyle,
                        R.array.handStyleValues),
                "",
                true,
                false,
                wtp.getHandStyle()
        ));
        // Showing the second hand is a separate preference from the second hand type chosen below,
        // with its own getter and setter pair.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_show_second_hand),
                WeatherTimePrefs::getShowSecondHand,
                WeatherTimePrefs::setShowSecondHand,
                getYesNoBooleanValueMap(),
                "",
                false,
                false,
                wtp.getShowSecondHand()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_show_minute_hand),
                WeatherTimePrefs::getShowMinuteHand,
                WeatherTimePrefs::setShowMinuteHand,
                getYesNoBooleanValueMap(),
                "",
                false,
                false,
                wtp.getShowMinuteHand()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_hands_on_top),
                WeatherTimePrefs::getHandsOnTop,
                WeatherTimePrefs::setHandsOnTop,
                getYesNoBooleanValueMap(),
                        "",
                false,
                false,
                wtp.getHandsOnTop()
        ));
        // The choices for this row come from the secondsType and secondsTypeValues resources, not
        // from this code.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_second_hand_type),
                WeatherTimePrefs::getSecondsType,
                WeatherTimePrefs::setSecondsType,
                getPrefValueMap(
                        getResources(),
                        R.array.secondsType,
                        R.array.secondsTypeValues),
                "",
                false,
                false,
                wtp.getSecondsType()
        ));
        // All four opacity rows share one percentage map, so tick marks and each hand are offered
        // the same choices, and changing that helper changes all four at once.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_tick_mark_opacity),
                WeatherTimePrefs::getTickMarkOpacity,
                WeatherTimePrefs::setTickMarkOpacity,
                getPercentageBy5sValueMap(),
                "",
                false,
                false,
                wtp.getTickMarkOpacity()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_hour_hand_opacity),
                WeatherTimePrefs::getHourHandOpacity,
                WeatherTimePrefs::setHourHandOpacity,
                getPercentageBy5sValueMap(),
                "",
                false,
                false,
                wtp.getHourHandOpacity()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_minute_hand_opacity),
                WeatherTimePrefs::getMinuteHandOpacity,
                WeatherTimePrefs::setMinuteHandOpacity,
                getPercentageBy5sValueMap(),
                "",
                false,
                false,
                wtp.getMinuteHandOpacity()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_second_hand_opacity),
                WeatherTimePrefs::getSecondHandOpacity,
                WeatherTimePrefs::setSecondHandOpacity,
                getPercentageBy5sValueMap(),
                "",
                false,
                false,
                wtp.getSecondHandOpacity()
        ));
    }
}
