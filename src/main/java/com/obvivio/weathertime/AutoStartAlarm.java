/*
 * Handles broadcasts by registering a PowerConnectionReceiver for battery-change broadcasts
 * through the application context, and after boot it asks CurrentWeatherCheckerAlarm to set its
 * next alarm.
 */
package com.obvivio.weathertime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AutoStartAlarm extends BroadcastReceiver
{
    CurrentWeatherCheckerAlarm alarm = new CurrentWeatherCheckerAlarm();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A failed registration is swallowed, so the boot check below still runs.
        try
        {
            // A manifest receiver's own context may not register receivers; the application's may.
            context.getApplicationContext().registerReceiver(new PowerConnectionReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        catch (Exception ex)
        {

        }


        // Only the boot action schedules an alarm; any other broadcast just registers the power
        // receiver.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
        {
            alarm.SetNextAlarm(context);
        }
    }
}
