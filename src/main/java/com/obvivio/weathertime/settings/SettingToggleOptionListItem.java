/*
 * Option row that steps through its value map one entry per toggle; toggleValue holds the pref's
 * current value as read when the config screen built the list.
 */
package com.obvivio.weathertime.settings;

import java.util.AbstractMap;
import java.util.NavigableMap;

public class SettingToggleOptionListItem extends SettingOptionListItem {
    String toggleValue;

    public SettingToggleOptionListItem(final int iconId, final String title, SettingValueGetter getterMethod,
                                       SettingValueSetter setter, final NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> values,
                                       final String defaultValue, final boolean isPremium, final boolean requiresPhone, final String toggleValue) {
        super(iconId, title, getterMethod, setter, values, defaultValue, isPremium, requiresPhone);
        this.toggleValue = toggleValue;
    }

    /**
     * Finds the position of currentKey and returns the stored value at the next higher key,
     * wrapping to the first entry after the last. An unknown key also yields the first entry, and
     * a null map returns currentKey. Example: "20" at position 9 gives "24", and "24" gives "1".
     */
    String getNextValue(final String currentKey) {
        Integer currentIndex = -1;

        if(values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).getKey().equals(currentKey)) {
                    currentIndex = i;
                }
            }
            if (currentIndex >= 0) {
                if (values.higherEntry(currentIndex) != null) {
                    return values.higherEntry(currentIndex).getValue().getKey();
                } else {
                    return values.firstEntry().getValue().getKey();
                }
            } else {
                return values.firstEntry().getValue().getKey();
            }
        }

        return currentKey;
    }
}
