package com.obvivio.weathertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherTime extends CanvasWatchFaceService {

    private long NORMAL_UPDATE_RATE_MS = 1000;

    private class Engine extends CanvasWatchFaceService.Engine {
        int mnCurrSecOfMin;
        int mnCurrHour;
        int mnCurrMinuteOfHour;
        int mnCurrMsOfSec;
        int mnCurrClockMins;
        private AlarmManager mChimeAlarmManager;
        private PendingIntent mChimePendingIntent;

        long timeHandlerMs;
        long timeHandlerDelayMs;
        long mInteractiveUpdateRateMs = NORMAL_UPDATE_RATE_MS;

        /**
         * The no-argument Handler binds to the looper of the thread that creates the engine.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only message 0 drives the tick loop; each tick posts the next, and other codes
                // are ignored.
                switch (message.what) {
                    case 0:
                        doTimeTickStuff();
                        // Read the clock after doTimeTickStuff so time spent there is absorbed
                        // into this delay rather than pushing later ticks off the boundary.
                        timeHandlerMs = System.currentTimeMillis();
                        // Schedule the next tick on the next whole update interval
                        timeHandlerDelayMs =
                                mInteractiveUpdateRateMs - (timeHandlerMs % mInteractiveUpdateRateMs);
                        // Example: at 12345 ms with a 1000 ms rate the delay is 1000 - 345 = 655,
                        // so the next tick lands at 13000. On an exact boundary the delay is a
                        // full interval, never zero.
                        mUpdateTimeHandler.sendEmptyMessageDelayed(0, timeHandlerDelayMs);
                        break;
                }
            }
        };

        int mnClockForeColor;
        int mnSecondsForeColor;
        int mnDateForeColor;
        int mnBatteryForeColor;
        int mnWeatherForeColor;
        int mnClockAmbientForeColor;
        int mnDateAmbientForeColor;
        int mnBatteryAmbientForeColor;
        int mnWeatherAmbientForeColor;

        int mnShadowColor;
        int mnShadowOffset;
        int mnShadowRadius;
        float mnDrawBWShadowOffset;
        float mnDrawBWShadowRadius;

        int mnDrawCondShadowOffset;
        int mnDrawCondShadowRadius;
        float mnDrawBattShadowOffset;
        float mnDrawBattShadowRadius;

        float mfSecDeg;
        float mfMinDeg;
        float mfHourDeg;
        float mfAnimateClockH1Angle = 0;
        private float mfCanvasWidth;
        private float mfCanvasHeight;

        String msAnimateClockS1;
        String msAnimateClockS2;
        String msAnimateClockM1;
        String msAnimateClockM2;
        String msAnimateClockH1;
        String msAnimateClockH2;

        int mnAnimateClockFadeAlpha;

        private String[] NO_WEATHER_NOTIFICATION = {getString(R.string.no_weather_1), getString(R.string.no_weather_2)};
        private String[] BAD_FIXED_LOCATION_NOTIFICATION = {getString(R.string.bad_location_1), "''",
                getString(R.string.bad_location_2), getString(R.string.bad_location_3)};

        float mfDrawBattWatchBattTextHeight;
        float mfDrawBattPhoneBattTextHeight;
        float mfDrawBattWatchTextYOffset;
        float mfDrawBattPhoneTextYOffset;
        float mfDrawBattWatchLeft;
        float mfDrawBattPhoneLeft;

        float mfDrawCondCondTextLeft;
        float mfDrawCondTempTextLeft;
        float mfDrawCondCondIconLeft;
        float mfDrawCondCurrIconLeft;
        float mfDrawCondCondTextAnimLength;
        float mfDrawCondCondIconAnimLength;
        float mfDrawCondCurrIconAnimLength;
        float mfDrawCondCurrTempAnimLength;

        SimpleDateFormat msdfDrawDateFormat;
        Calendar mCalendar;
        Date mDate;

        String msDrawDate;
        String msDrawDateTime;
        String msDrawDateAmPm;
        String msDrawDateSecs;
        int mnDrawDateSecs;
        int mnDrawDateRem;
        float mfDrawDateTimeLeft;
        float mfDrawDateWidth;
        float mfDrawDateTimeWidth;
        float mfDrawDateAmPmWidth;
        float mfDrawDateSecWidth;
        float mfDrawDateLeft;
        String[] msaDrawConConditions;

        long mlDrawDateInterval;

        boolean mRegisteredTimeReceiver = false;
        boolean mIsVisible = false;

        private WeatherTimePrefs wtp;
        private String showingFeatures;
        private String watchBattery;
        private String phoneBattery;
        private boolean phoneConnected;

        private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keep the old reading before overwriting it, since the threshold check needs both
                // sides of the change.
                String previousWatchBattery = watchBattery;
                updateChargingState(intent);
                // A missing level extra reads as 0.
                watchBattery = String.valueOf(intent.getIntExtra("level", 0));
                try {
                    if ("true".equals(wtp.getLowBatt()) &&
                            !"".equals(previousWatchBattery)) {
                        // Vibrate only when the level drops across the threshold
                        int prev = Integer.parseInt(previousWatchBattery);
                        int curr = Integer.parseInt(watchBattery);
                        int limit = Integer.parseInt(wtp.getLowBattThreshold());
                        // With a limit of 15, going from 16 to 15 vibrates, but 15 to 14 does not,
                        // so each drop below the limit vibrates once.
                        if (prev > limit && curr <= limit) lowBattVibrate();
                    }
                } catch (Exception e) {
                    MyLog.e(e, "error vibrating for low battery");
                }

                invalidate();
            }
        };

        private BroadcastReceiver mTimeInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Take a fresh instance instead of reusing the old one so it reflects the current
                // default time zone and time.
                mCalendar = Calendar.getInstance();
                mDate = mCalendar.getTime();
            }
        };

        private BroadcastReceiver chimeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each step has its own try so a chime failure still lets the ping run and the
                // alarm get re-armed; setExact fires once, so skipping the re-arm would stop all
                // later chimes.
                try {
                    if ("true".equals(wtp.getHourlyChime())) hourlyChime();
                } catch (Exception e) {
                    MyLog.e(e, "error with hourly chime");
                }
                try {
                    new BackgroundTasks().execute("PING");
                } catch (Exception e) {
                    MyLog.e(e, "error executing ping background task");
                }
                // Re-arm the alarm for the next full hour
                mChimeAlarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getMsTillNextHour(), mChimePendingIntent);
            }
        };

        private Engine() {
            super();
        }
    }
}
