/*
 * Weather settings screen. Its first row is a summary that opens the weather display screen and
 * labels the current display choice. The other rows cycle in place through provider, refresh
 * interval, and temperature, wind and pressure units. Each cycling row gets its pref getter and
 * setter, a map built from a label array and a value array, and the pref's current value read from
 * wtp.
 */
package com.obvivio.weathertime.settings;

import android.content.Intent;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.ArrayList;

public class WeatherConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        this.headerIconId = R.drawable.ic_brightness_low_white_48dp;
    }

    @Override
    public void setHeaderText() {
        this.headerText = getString(R.string.pref_weather_settings);
    }

    @Override
    public void setSettingItems() {
        items = new ArrayList<>();
        // Uses the same weatherDisplay arrays that WeatherDisplayConfigActivity reads, so the
        // label shown here matches the row chosen on that screen.
        items.add(new SettingSummaryListItem(R.drawable.ic_cloud_white_48dp, getString(R.string.pref_weather_display_title),
                new Intent(this, WeatherDisplayConfigActivity.class), WeatherTimePrefs::getWeatherDisplay,
                getPrefValueMap(getResources(), R.array.weatherDisplay, R.array.weatherDisplayValues)));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_provider_title), WeatherTimePrefs::getProvider,
                WeatherTimePrefs::setProvider, getPrefValueMap(getResources(), R.array.provider, R.array.providerValues),
                "", false, false, wtp.getProvider()));
        // Refresh interval is the only row on this screen with the premium flag set.
        items.add(new SettingToggleOptionListItem(R.drawable.ic_cached_white_48dp, getString(R.string.pref_refresh_interval_title),
                WeatherTimePrefs::getRefreshInterval, WeatherTimePrefs::setRefreshInterval,
                getPrefValueMap(getResources(), R.array.refreshInterval, R.array.refreshIntervalValues),
                "", true, false, wtp.getRefreshInterval()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_temp_units_title), WeatherTimePrefs::getTempUnit,
                WeatherTimePrefs::setTempUnit, getPrefValueMap(getResources(), R.array.unit, R.array.unitValues),
                "", false, false, wtp.getTempUnit()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_wind_units_title), WeatherTimePrefs::getWindUnit,
                WeatherTimePrefs::setWindUnit, getPrefValueMap(getResources(), R.array.windUnit, R.array.windUnitValues),
                "", false, false, wtp.getWindUnit()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_press_units_title), WeatherTimePrefs::getPressureUnit,
                WeatherTimePrefs::setPressureUnit, getPrefValueMap(getResources(), R.array.pressureUnit, R.array.pressureUnitValues),
                "", false, false, wtp.getPressureUnit()));
    }
}
