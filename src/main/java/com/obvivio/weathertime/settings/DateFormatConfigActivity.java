/*
 * Builds the date format chooser that the date settings screen opens. It creates one option row
 * per entry of the dateFormat string arrays, and every row shares the date format getter and
 * setter and the full map.
 */
package com.obvivio.weathertime.settings;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.NavigableMap;

public class DateFormatConfigActivity extends AbstractWeatherTimeConfigActivity {

    @Override
    public void setHeaderIconId() {
        headerIconId = R.drawable.ic_date_range_white_48dp;
    }

    @Override
    public void setHeaderText() {
        headerText = getString(R.string.pref_date_format_title);
    }

    @Override
    public void setSettingItems() {
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> prefValueMap = getPrefValueMap(
                getResources(),
                R.array.dateFormat,
                R.array.dateFormatValues
        );
        items = new ArrayList<>();
        // Map keys must run from 0 to size - 1 without gaps, because the result of get(i) is used
        // directly. A gap ends in an exception on getKey.
        for(int i = 0; i < prefValueMap.size(); i++) {
            items.add(new SettingOptionListItem(
                    -1,
                    prefValueMap.get(i).getValue(),
                    WeatherTimePrefs::getDateFormat,
                    WeatherTimePrefs::setDateFormat,
                    prefValueMap,
                    prefValueMap.get(i).getKey(),
                    false,
                    false
            ));
        }
    }
}
