/*
 * Stores a text value for one setting into the given prefs.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertimelib.WeatherTimePrefs;

interface SettingValueSetter {
    void set(final WeatherTimePrefs prefs, final String value);
}
