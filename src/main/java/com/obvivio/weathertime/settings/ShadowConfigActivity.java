/*
 * Text shadow settings screen with a color row plus two cycling rows for shadow offset and radius,
 * each wired to its WeatherTimePrefs getter and setter.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.ArrayList;
import java.util.TreeMap;

public class ShadowConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        this.headerIconId = R.drawable.ic_group_white_48dp;
    }

    @Override
    public void setHeaderText() {
        this.headerText = getString(R.string.pref_screen_shadow_title);
    }

    @Override
    public void setSettingItems() {
        items = new ArrayList<>();
        // The color row reads nothing, writes nothing and has an empty map, so its summary label
        // is empty; it is the only row here with the phone flag set.
        items.add(new SettingOptionListItem(R.drawable.ic_color_lens_white_48dp, getString(R.string.pref_font_shadow_color_title),
                prefs -> "", (prefs, value) -> {}, new TreeMap<>(), "", false, true));
        // The offset and radius choices both come from the base's numeric map, built from the
        // arguments 0, 5 and 1.
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_font_shadow_offset_title), WeatherTimePrefs::getFontShadowOffset,
                WeatherTimePrefs::setFontShadowOffset, getNumericValueMap(0, 5, 1, ""), "", false, false, wtp.getFontShadowOffset()));
        items.add(new SettingToggleOptionListItem(-1, getString(R.string.pref_font_shadow_radius_title), WeatherTimePrefs::getFontShadowRadius,
                WeatherTimePrefs::setFontShadowRadius, getNumericValueMap(0, 5, 1, ""), "", false, false, wtp.getFontShadowRadius()));
    }
}
