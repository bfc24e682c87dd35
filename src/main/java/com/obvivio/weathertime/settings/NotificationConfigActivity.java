/*
 * Builds the notification settings screen as a list of option entries. Most are yes/no switches
 * for peek card appearance, the unread count, and vibration on temperature change, phone
 * disconnect, the hour and low battery. Each is bound to a WeatherTimePrefs getter and setter,
 * with its current value read from the inherited wtp object. The last entry, for do-not-disturb,
 * stores nothing of its own, and the header hooks set the inherited icon and title fields.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Notification Configs Menu.
 */
public class NotificationConfigActivity extends AbstractWeatherTimeConfigActivity {
    @Override
    public void setSettingItems() {
        // A fresh list on each call keeps entries from piling up across rebuilds; the adds below
        // set its order.
        items = new ArrayList<>();
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_fit_weather_card_title),
                WeatherTimePrefs::getFitWeather, WeatherTimePrefs::setFitWeather,
                getYesNoBooleanValueMap(), "", false, false, wtp.getFitWeather()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_short_cards_title),
                WeatherTimePrefs::getUseShortPeekCard, WeatherTimePrefs::setUseShortPeekCard,
                getYesNoBooleanValueMap(), "", false, false, wtp.getUseShortPeekCard()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_translucent_cards_title),
                WeatherTimePrefs::getUseTranslucentPeekCard, WeatherTimePrefs::setUseTranslucentPeekCard,
                getYesNoBooleanValueMap(), "", false, false, wtp.getUseTranslucentPeekCard()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_hide_cards_amb_title),
                WeatherTimePrefs::getAmbientPeekCardHidden, WeatherTimePrefs::setAmbientPeekCardHidden,
                getYesNoBooleanValueMap(), "", false, false, wtp.getAmbientPeekCardHidden()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_show_unread_count_title),
                WeatherTimePrefs::getUnreadCount, WeatherTimePrefs::setUnreadCount,
                getYesNoBooleanValueMap(), "", false, false, wtp.getUnreadCount()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_vib_temp_change_title),
                WeatherTimePrefs::getVibTempChange, WeatherTimePrefs::setVibTempChange,
                getYesNoBooleanValueMap(), "", true, false, wtp.getVibTempChange()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_vib_phone_disconnect_title),
                WeatherTimePrefs::getVibPhoneDisconnect, WeatherTimePrefs::setVibPhoneDisconnect,
                getYesNoBooleanValueMap(), "", true, false, wtp.getVibPhoneDisconnect()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_vib_on_hour_title),
                WeatherTimePrefs::getHourlyChime, WeatherTimePrefs::setHourlyChime,
                getYesNoBooleanValueMap(), "", true, false, wtp.getHourlyChime()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_vib_on_low_batt_title),
                WeatherTimePrefs::getLowBatt, WeatherTimePrefs::setLowBatt,
                getYesNoBooleanValueMap(), "", true, false, wtp.getLowBatt()));
        // The low battery threshold is stored apart from the low battery vibration switch just
        // above; this entry supplies only its numeric choices, its setter and its current value.
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_vib_on_low_batt_threshold_title),
                WeatherTimePrefs::getLowBattThreshold, WeatherTimePrefs::setLowBattThreshold,
                getNumericValueMap(5, 50, 5, ""), "", true, false, wtp.getLowBattThreshold()));
        // Do-not-disturb entry: its getter always yields an empty string, its setter does nothing
        // and its choice map is empty, so it changes no preference through these accessors.
        items.add(new SettingOptionListItem(-1, getString(R.string.pref_dnd_title),
                prefs -> "", (prefs, value) -> {
        }, new TreeMap<>(), "", false, true));
    }

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_vibration_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_notification_title);
    }
}
