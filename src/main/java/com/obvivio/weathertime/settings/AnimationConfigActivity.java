/*
 * Builds the weather animation settings screen: a yes/no row for the wake animation, then a frame
 * rate row, then a speed row and an opacity row for each of cloud, rain and snow. Numeric rows
 * take their choices from getNumericValueMap, called with different arguments for each kind of
 * setting, while the wake row uses the yes/no map. Each row carries its WeatherTimePrefs getter
 * and setter as method references and the value wtp holds when the list is built.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.ArrayList;

/**
 * Set details about weather animation including speed and opacity
 */
public class AnimationConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_theaters_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_animation);
    }

    @Override
    public void setSettingItems() {
        items = new ArrayList<>();
        // The wake animation row is the only one on this screen that passes true as the first
        // boolean argument. The rows after it all pass false for both flags.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_wake_animation_title),
                WeatherTimePrefs::getWakeAnimation,
                WeatherTimePrefs::setWakeAnimation,
                getYesNoBooleanValueMap(),
                "",
                true,
                false,
                wtp.getWakeAnimation()
        ));
        // getNumericValueMap receives three numbers and an empty string. The frame rate row passes
        // 15, 60 and 5, the speed rows pass 5, 80 and 5, and the opacity rows pass 10, 100 and 5.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_animation_frame_rate),
                WeatherTimePrefs::getFrameRate,
                WeatherTimePrefs::setFrameRate,
                getNumericValueMap(15,60,5,""),
                "",
                false,
                false,
                wtp.getFrameRate()
        ));
        // The cloud, rain and snow speed rows all pass identical arguments, as do the three
        // opacity rows, so the three weather kinds offer matching choices. Change all three
        // together to keep them aligned.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_animation_cloud_speed),
                WeatherTimePrefs::getCloudSpeed,
                WeatherTimePrefs::setCloudSpeed,
                getNumericValueMap(5,80,5,""),
                "",
                false,
                false,
                wtp.getCloudSpeed()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_animation_cloud_opacity),
                WeatherTimePrefs::getCloudOpac,
                WeatherTimePrefs::setCloudOpac,
                getNumericValueMap(10,100,5,""),
                "",
                false,
                false,
                wtp.getCloudOpac()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_animation_rain_speed),
                WeatherTimePrefs::getRainSpeed,
                WeatherTimePrefs::setRainSpeed,
                getNumericValueMap(5,80,5,""),
                "",
                false,
                false,
                wtp.getRainSpeed()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_animation_rain_opacity),
                WeatherTimePrefs::getRainOpac,
                WeatherTimePrefs::setRainOpac,
                getNumericValueMap(10,100,5,""),
                "",
                false,
                false,
                wtp.getRainOpac()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_animation_snow_speed),
                WeatherTimePrefs::getSnowSpeed,
                WeatherTimePrefs::setSnowSpeed,
                getNumericValueMap(5,80,5,""),
                "",
                false,
                false,
                wtp.getSnowSpeed()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_animation_snow_opacity),
                WeatherTimePrefs::getSnowOpac,
                WeatherTimePrefs::setSnowOpac,
                getNumericValueMap(10,100,5,""),
                "",
                false,
                false,
                wtp.getSnowOpac()
        ));
    }
}
