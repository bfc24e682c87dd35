/*
 * Top-level settings menu whose rows each carry an Intent that opens one sub-screen: weather, look
 * and feel, notifications, touch, animation and general. The header uses the settings icon and
 * label, and each row is built from only an icon, a title and an Intent.
 */
package com.obvivio.weathertime.settings;

import android.content.Intent;

import com.obvivio.weathertime.R;

import java.util.ArrayList;

public class WeatherTimeConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        this.headerIconId = R.drawable.ic_settings_white_48dp;
    }

    @Override
    public void setHeaderText() {
        this.headerText = getString(R.string.settings_label);
    }

    @Override
    public void setSettingItems() {
        items = new ArrayList<>();
        // The weather row uses the same icon as the header of WeatherConfigActivity, and the
        // general row reuses this screen's own settings icon.
        items.add(new SettingListItem(R.drawable.ic_brightness_low_white_48dp, getString(R.string.pref_weather_settings), new Intent(this, WeatherConfigActivity.class)));
        items.add(new SettingListItem(R.drawable.ic_remove_red_eye_white_48dp, getString(R.string.pref_screen_look_feel_title), new Intent(this, LookAndFeelConfigActivity.class)));
        items.add(new SettingListItem(R.drawable.ic_vibration_white_48dp, getString(R.string.pref_screen_notification_title), new Intent(this, NotificationConfigActivity.class)));
        items.add(new SettingListItem(R.drawable.ic_touch_app_white_48dp, getString(R.string.pref_screen_touch_title), new Intent(this, InteractionConfigActivity.class)));
        items.add(new SettingListItem(R.drawable.ic_theaters_white_48dp, getString(R.string.pref_screen_animation), new Intent(this, AnimationConfigActivity.class)));
        items.add(new SettingListItem(R.drawable.ic_settings_white_48dp, getString(R.string.pref_screen_general_title), new Intent(this, GeneralConfigActivity.class)));
    }
}
