/*
 * Setting row that adds a value setter, a value key and premium and phone flags to a summary row;
 * it passes a null intent to the parent. Cycling rows pass an empty value key, and the weather
 * display rows pass one stored value per row.
 */
package com.obvivio.weathertime.settings;

import java.util.AbstractMap;
import java.util.NavigableMap;

public class SettingOptionListItem extends SettingSummaryListItem {

    String valueKey;
    boolean isPremium;
    boolean requiresPhone;
    SettingValueSetter setterMethod;

    public SettingOptionListItem(final int iconId, final String title, SettingValueGetter getterMethod,
                                 SettingValueSetter setterMethod,
                                 final NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> values,
                                 final String valueKey, final boolean isPremium, final boolean requiresPhone) {
        super(iconId, title, null, getterMethod, values);
        this.valueKey = valueKey;
        this.isPremium = isPremium;
        this.requiresPhone = requiresPhone;
        this.setterMethod = setterMethod;
    }
}
