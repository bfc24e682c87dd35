/*
 * Reads one setting's current value from the given prefs as text.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertimelib.WeatherTimePrefs;

interface SettingValueGetter {
    String get(final WeatherTimePrefs prefs);
}
