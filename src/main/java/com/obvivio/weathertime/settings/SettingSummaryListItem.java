/*
 * Setting row that labels a stored value, holding the map of stored values to labels and a getter
 * that reads the current value from prefs.
 */
package com.obvivio.weathertime.settings;

import android.content.Intent;

import java.util.AbstractMap;
import java.util.NavigableMap;

class SettingSummaryListItem extends SettingListItem {
    NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> values;
    SettingValueGetter getterMethod;

    SettingSummaryListItem(final int iconId, final String title, final Intent intent, SettingValueGetter getterMethod,
                           final NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> values) {
        super(iconId, title, intent);
        this.values = values;
        this.getterMethod = getterMethod;
    }

    /**
     * Checks positions 0 to size minus 1 and returns the label whose stored value equals key. It
     * returns an empty string when the map is null or nothing matches; for example, "6" in the
     * random photo map yields its 6-hour label.
     */
    String getDisplayableValue(final String key) {
        if(values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i) != null && values.get(i).getKey() != null) {
                    if (values.get(i).getKey().equals(key)) {
                        return values.get(i).getValue();
                    }
                }
            }
        }
        return "";
    }

    public Intent getIntent() {
        return intent;
    }
}
