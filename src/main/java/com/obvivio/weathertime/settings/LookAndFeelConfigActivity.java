/*
 * Builds the look and feel settings screen from four kinds of entries. Summary entries show a
 * stored value and open a sub-screen. Plain links open sub-screens such as the digital and analog
 * clock screens. Option entries are bound to WeatherTimePrefs getters and setters, and one option
 * entry has no stored value at all. Option entries read their current value from the inherited wtp
 * object when the list is built, and the header hooks set the inherited icon and title fields.
 */
package com.obvivio.weathertime.settings;

import android.content.Intent;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Look and Feel Configs Menu.
 */
public class LookAndFeelConfigActivity extends AbstractWeatherTimeConfigActivity {
    @Override
    public void setSettingItems() {
        // Rebuilt from empty on each call, so the adds below alone set the contents and order of
        // the list.
        items = new ArrayList<>();

        // Background and ambient background each pair an Intent to their own sub-screen with the
        // getter whose value is looked up in the label/value map from the matching resource
        // arrays.
        items.add(new SettingSummaryListItem(R.drawable.ic_wallpaper_white_48dp, getString(R.string.pref_background_title),
                new Intent(this, BackgroundConfigActivity.class), WeatherTimePrefs::getBackground,
                getPrefValueMap(getResources(), R.array.background, R.array.backgroundValues)));

        items.add(new SettingSummaryListItem(R.drawable.ic_wallpaper_white_48dp, getString(R.string.pref_amb_background_title),
                new Intent(this, AmbientBackgroundConfigActivity.class), WeatherTimePrefs::getAmbientBackground,
                getPrefValueMap(getResources(), R.array.ambientBackground, R.array.ambientBackgroundValues)));

        // Plain link entries carry only an icon, a title and an Intent, with no preference getter
        // or setter.
        items.add(new SettingListItem(R.drawable.ic_image_white_48dp, getString(R.string.pref_screen_rand_photo_title),
                new Intent(this, RandomPhotoConfigActivity.class)));

        items.add(new SettingListItem(R.drawable.ic_brightness_3_white_48dp, getString(R.string.pref_screen_ambient_visibility_title),
                new Intent(this, AmbientModeConfigActivity.class)));

        // This entry's getter always returns an empty string, its setter ignores the value it
        // gets, and its choice map is empty, so it reads and writes no preference and offers no
        // options; unlike the other option entries, it passes true as its last flag.
        items.add(new SettingOptionListItem(R.drawable.ic_color_lens_white_48dp, getString(R.string.pref_screen_foreground_colors_title),
                prefs -> "", (prefs, value) -> {
        }, new TreeMap<>(), "", false, true));

        items.add(new SettingListItem(R.drawable.ic_group_white_48dp, getString(R.string.pref_screen_shadow_title),
                new Intent(this, ShadowConfigActivity.class)));

        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_icon_pack_title),
                WeatherTimePrefs::getIconPack, WeatherTimePrefs::setIconPack,
                getPrefValueMap(getResources(), R.array.iconPack, R.array.iconPackValues), "", true, false, wtp.getIconPack()));

        // Clock type is chosen here, while the two links that follow open the separate digital and
        // analog clock screens.
        items.add(new SettingToggleOptionListItem(R.drawable.ic_access_time_white_48dp, getString(R.string.pref_clock_type),
                WeatherTimePrefs::getClockType, WeatherTimePrefs::setClockType,
                getPrefValueMap(getResources(), R.array.clockType, R.array.clockTypeValues), "", false, false, wtp.getClockType()));

        items.add(new SettingListItem(R.drawable.ic_access_time_white_48dp, getString(R.string.pref_screen_clock_title),
                new Intent(this, DigitalClockConfigActivity.class)));

        items.add(new SettingListItem(R.drawable.ic_access_time_white_48dp, getString(R.string.pref_screen_analog_clock_title),
                new Intent(this, AnalogClockConfigActivity.class)));

        items.add(new SettingListItem(R.drawable.ic_date_range_white_48dp, getString(R.string.pref_screen_date_title),
                new Intent(this, DateConfigActivity.class)));

        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_font_title),
                WeatherTimePrefs::getFont, WeatherTimePrefs::setFont,
                getPrefValueMap(getResources(), R.array.font, R.array.fontValues), "", false, false, wtp.getFont()));

        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_font_style_title),
                WeatherTimePrefs::getFontStyle, WeatherTimePrefs::setFontStyle,
                getPrefValueMap(getResources(), R.array.fontStyle, R.array.fontStyleValues), "", false, false, wtp.getFontStyle()));

        items.add(new SettingListItem(R.drawable.ic_battery_full_white_48dp, getString(R.string.pref_screen_battery_title),
                new Intent(this, BatteryConfigActivity.class)));

        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_screen_timeout_title),
                WeatherTimePrefs::getScreenTimeout, WeatherTimePrefs::setScreenTimeout,
                getYesNoBooleanValueMap(), "", true, false, wtp.getScreenTimeout()));

        // The timeout length is stored through its own setter, apart from the yes/no timeout
        // switch just above, and its choices come from the shared numeric map helper.
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_screen_timeout_length_title),
                WeatherTimePrefs::getScreenTimeoutLength, WeatherTimePrefs::setScreenTimeoutLength,
                getNumericValueMap(5, 30, 5, ""), "", true, false, wtp.getScreenTimeoutLength()));

        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_ignore_all_day_events_title),
                WeatherTimePrefs::getIgnoreAllDayEvents, WeatherTimePrefs::setIgnoreAllDayEvents,
                getYesNoBooleanValueMap(), "", false, false, wtp.getIgnoreAllDayEvents()));
    }

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_remove_red_eye_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_look_feel_title);
    }
}
