package com.obvivio.weathertime.settings;

import android.content.Intent;

/**
 * A setting row with an icon (-1 for none) and a title. A row with an Intent opens that screen
 * when tapped.
 */
class SettingListItem {
    int iconId;
    String title;
    Intent intent;

    SettingListItem(final int iconId, final String title, final Intent intent) {
        this.iconId = iconId;
        this.title = title;
        this.intent = intent;
    }
}
