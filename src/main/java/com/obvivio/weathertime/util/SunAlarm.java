/*
 * onReceive returns at once, so any broadcast delivered here has no effect.
 */
package com.obvivio.weathertime.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SunAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
