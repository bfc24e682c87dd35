/*
 * Builds the date settings screen: a summary row that opens DateFormatConfigActivity, then numeric
 * rows for date font size and top padding. The summary row gets the date format getter and the
 * same dateFormat array pair the chooser screen reads. Both screens therefore describe the formats
 * alike only as long as they keep reading the same resources.
 */
package com.obvivio.weathertime.settings;

import android.content.Intent;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.ArrayList;

/**
 * Set details about date text appearance
 */
public class DateConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_date_range_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_screen_date_title);
    }

    @Override
    public void setSettingItems() {
        items = new ArrayList<>();
        // Unlike the other rows, this one passes an icon and an Intent, and it takes only a getter
        // with no setter.
        items.add(new SettingSummaryListItem(
                R.drawable.ic_date_range_white_48dp,
                getString(R.string.pref_date_format_title),
                new Intent(this, DateFormatConfigActivity.class),
                WeatherTimePrefs::getDateFormat,
                getPrefValueMap(getResources(), R.array.dateFormat, R.array.dateFormatValues)
        ));
        // Font size passes 10, 20 and 2 to getNumericValueMap, and top padding below passes 2, 24
        // and 2.
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_date_font_size_title),
                WeatherTimePrefs::getDateFontSize,
                WeatherTimePrefs::setDateFontSize,
                getNumericValueMap(10,20,2,""),
                "",
                false,
                false,
                wtp.getDateFontSize()
        ));
        items.add(new SettingToggleOptionListItem(
                -1,
                getString(R.string.pref_date_top_padding_title),
                WeatherTimePrefs::getDateTopPadding,
                WeatherTimePrefs::setDateTopPadding,
                getNumericValueMap(2,24,2,""),
                "",
                false,
                false,
                wtp.getDateTopPadding()
        ));
    }
}
