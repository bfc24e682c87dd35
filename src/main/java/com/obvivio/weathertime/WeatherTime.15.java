package com.obvivio.weathertime;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.provider.AlarmClock;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.widget.Toast;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Watch face service; the Engine below draws the face and maps taps on the face to actions.
 */
public class WeatherTime extends CanvasWatchFaceService {

    /**
     * Engine state: the latest conditions (m_Conditions), the user preferences (wtp), the parsed
     * forecasts and step count, and the touch rectangles used for hit testing.
     */
    private class Engine extends CanvasWatchFaceService.Engine {

 		private CurrentConditions m_Conditions;
        private WeatherTimePrefs wtp;

        private List<ForecastDetail> mForecastDetails;        // populated from forecast strings and icons
        private List<ForecastDetail> mHourlyForecastDetails;  // populated from forecast strings and icons
        private String mStrStepCount;    // populated from step count

        long mTapAnimationStart;

        private Rect mTempTouchRect;
        private Rect mWeatherIconTouchRect;
        private Rect mDateTouchRect;
        private Rect mClockTouchRect;
        private Rect mCalendarIconTouchRect;
        private Rect mStepIconTouchRect;

        private int mDndStartHour;
        private int mDndStartMin;
        private int mDndEndHour;
        private int mDndEndMin;

        /**
         * The bold or italic style only applies to the final fallback. The bundled asset fonts are
         * returned as loaded, whatever the style preference.
         */
        private Typeface getTypeface () {
            int style = Typeface.NORMAL;
            if ("bold".equals(wtp.getFontStyle())) {
                style = Typeface.BOLD;
            }
            if ("italic".equals(wtp.getFontStyle())) {
                style = Typeface.ITALIC;
            }

            if ("bigfoot".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "big_foot.ttf");
            } else if ("yikes".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "YIKES.TTF");
            } else if ("gasalt".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "Gasalt-Regular.ttf");
            } else if ("marcus".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "MarcusFont.ttf");
            } else if ("atvice".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "ATViCE.ttf");
            } else if ("masiode".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "msd_rounded_Regular.otf");
            } else if ("reckoner".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "Reckoner.ttf");
            } else if ("asgalt".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "Asgalt-Regular.ttf");
            } else if ("repetition".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "RepetitionScrolling.ttf");
            } else if ("bpdots".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "BPdotsUnicaseBold.otf");
            } else if ("acbrodie".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "AC_Brodie.otf");
            } else if ("egoistcorbeau".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "Egoist Corbeau.ttf");
            } else {
                // Any name not matched above is passed to Typeface.create as a family name.
                return Typeface.create(wtp.getFont(), style);
            }
        }

        /**
         * Always uses the OWM icon mapping, whatever the current provider is. The time of day
         * comes from the forecast time against today's sunrise and sunset.
         */
        private int getUpcomingWeatherIconImage(String time, int weatherCode, int size, boolean isAmbient) {
            return getOwmWeatherIcon(
                    WeatherUtils.getHourlyTimeOfDay(m_Conditions.getSunrise(), m_Conditions.getSunset(), time),
                    weatherCode, size, isAmbient);
        }

        /**
         * Returns -1 when the provider is unknown or its data is unusable, so callers must treat
         * -1 as "no icon".
         */
        private int getWeatherIcon (int weatherTimeOfDay, int weatherCode, int size, boolean isAmbient) {

            // determine weather provider and use appropriate method for getting the icon
            if ("noaa".equals(m_Conditions.getProvider()) && ! "".equals(m_Conditions.getNoaaSummary())) {
                return getNoaaWeatherIcon(weatherTimeOfDay, m_Conditions.getNoaaSummary(), size, isAmbient);
            } else if ("yahoo".equals(m_Conditions.getProvider()) && weatherCode >= 0) {
                return getYahooWeatherIcon(weatherTimeOfDay, weatherCode, size, isAmbient);
            } else if ("owm".equals(m_Conditions.getProvider()) && weatherCode > 0) {
                return getOwmWeatherIcon(weatherTimeOfDay, weatherCode, size, isAmbient);
            }
            return -1; // error in weather data
        }

        /**
         * Returns -1 when there are no conditions yet. A weather code that is not numeric makes
         * parseInt throw NumberFormatException out of this method.
         */
        private int getWeatherIconImage(int iconSize, boolean isAmbient) {
            int weatherIcon = -1;
            if (m_Conditions != null) {
                int timeOfDay = WeatherUtils.getTimeOfDayNew(m_Conditions.getSunrise(), m_Conditions.getSunset());
                String weatherCode = "-1"; // no weather code for other providers
                if ("owm".equals(m_Conditions.getProvider())) {
                    weatherCode = m_Conditions.getWeatherCode(); // get icon from OWM
                } else if ("yahoo".equals(m_Conditions.getProvider())) {
                    weatherCode = m_Conditions.getYahooWeatherCode(); // get icon from yahoo
                }
                weatherIcon = getWeatherIcon(timeOfDay, Integer.parseInt(weatherCode), iconSize, isAmbient);
            }
            return weatherIcon;
        }

        /**
         * In ambient mode, icon pack 1 is forced unless pack 1 is already chosen or ambient icons
         * are enabled ("false" is the only value that forces it). The icon pack preference must be
         * numeric.
         */
        private int getYahooWeatherIcon (int timeOfDay, int conditionCode, int size, boolean isAmbient) {

            // get settings for icons and set and return the icon
            if (isAmbient && !"1".equals(wtp.getIconPack()) && "false".equals(wtp.getGSIconsAmbient())) {
                return WeatherUtils.getYahooIconImage(timeOfDay, conditionCode, size, 1);
            } else {
                return WeatherUtils.getYahooIconImage(timeOfDay, conditionCode, size, Integer.parseInt(wtp.getIconPack()));
            }
        }

        /**
         * Any failure, including a missing target activity, is logged by the outer catch and the
         * tap is otherwise ignored. Only the unknown-package branch shows a toast.
         */
        private void handleTap(String tapAction) {
            try {
                // Set before invalidate() so the redraw it triggers sees the new animation start
                // time.
                mTapAnimationStart = System.currentTimeMillis();
                invalidate();
                touchVibrate();
                // open the approprate app based on user pref
                if ("stopwatch".equals(tapAction)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.google.android.deskclock",
                            "com.google.android.deskclock.StopwatchActivity"));
                    // Activities are started from the service context, not from an activity, so
                    // each intent needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("timer".equals(tapAction)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.google.android.deskclock",
                            "com.google.android.deskclock.SetTimerActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("flashlight".equals(tapAction)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.google.android.clockwork.flashlight",
                            "com.google.android.clockwork.flashlight.FlashlightActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("alarm".equals(tapAction)) { // android stock alarm
                    Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("wtAgenda".equals(tapAction)) { // weathertime agenda activity
                    Intent intent = new Intent(WeatherTime.this, Agenda.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("wearAgenda".equals(tapAction)) { // wear stock agenda listing
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.google.android.wearable.app",
                            "com.google.android.clockwork.home.calendar.AgendaActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("fit".equals(tapAction)) { // google fit
                    // open app
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.fitness");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("forecast".equals(tapAction)) { // Weathertime Forecast Activity
                    Intent intent = new Intent(WeatherTime.this, forecast.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("wearWeather".equals(tapAction)) { // Google"s weather card
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.google.android.wearable.app",
                            "com.google.android.clockwork.home.search.apps.weather.WeatherActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                } else if ("cycleWeatherDisplay".equals(tapAction)) {
                    new BackgroundTasks().execute("TOGGLE_WEATHER_DISPLAY");
                } else { // some intent we dont know..
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(tapAction);
                        startActivity(intent);
                    } catch (Exception e) {
                        MyLog.e(e, "error opening activity: " + tapAction);
                        Toast.makeText(WeatherTime.this, "Error opening " + tapAction, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                MyLog.e(e, "error handling tap action: " + e.getMessage());
            }
        }

        private void hourlyChime () {
            // No initial delay, then one 1000 ms vibration.
            vibrate(new long[] { 0, 1000 });
        }

        /**
         * The touch tests below share one rule: touch events must be "true" and the action set to
         * something other than empty or "nothing". Only then is the rectangle consulted, so it
         * must be non-null once touches are enabled.
         */
        private boolean isCalIconTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getCalIconTouchAction()) &&
                    ! "".equals(wtp.getCalIconTouchAction())) {
                return mCalendarIconTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private boolean isClockTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getClockTouchAction()) &&
                    ! "".equals(wtp.getClockTouchAction())) {
                return mClockTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private boolean isDateTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getDateTouchAction()) &&
                    ! "".equals(wtp.getDateTouchAction())) {
                return mDateTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private boolean isStepIconTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getStepIconTouchAction()) &&
                    ! "".equals(wtp.getStepIconTouchAction())) {
                return mStepIconTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private boolean isTempTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getTempTouchAction()) &&
                    ! "".equals(wtp.getTempTouchAction())) {
                return mTempTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private boolean isWeatherIconTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getWeatherIconTouchAction()) &&
                    ! "".equals(wtp.getWeatherIconTouchAction())) {
                return mWeatherIconTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private void lowBattVibrate() {
            // The pattern alternates wait and vibrate times, starting with a 0 ms wait. 100 ms
            // pulses are short and 300 ms pulses are long, giving three short, three long, three
            // short. It lasts 2300 ms in total.
            long[] vibrationPattern = new long[]{
                    0, 100, 100, 100, 100, 100, 100, 300, 100, 300, 100,
                    300, 100, 100, 100, 100, 100, 100
            }; // SOS in morse
            vibrate(vibrationPattern);
        }

        private void parseDndTimes() {
            // stat/end of dnd
            mDndStartHour = -1;
            mDndStartMin = -1;
            mDndEndHour = -1;
            mDndEndMin = -1;
            // Expects "H:M". On a bad value, such as one with no colon or non-numeric parts, the
            // fields parsed before the failure keep their values and the rest stay -1. For
            // example, "22:xx" sets only the start hour to 22.
            try {
                if ( ! "".equals(wtp.getDndStart())) {
                    String[] dndStart = wtp.getDndStart().split(":");
                    mDndStartHour = Integer.parseInt(dndStart[0]);
                    mDndStartMin = Integer.parseInt(dndStart[1]);
                }
                if ( ! "".equals(wtp.getDndEnd())) {
                    String[] dndEnd= wtp.getDndEnd().split(":");
                    mDndEndHour = Integer.parseInt(dndEnd[0]);
                    mDndEndMin = Integer.parseInt(dndEnd[1]);
                }
            } catch (Exception e) {
                MyLog.e(e, "error parsing DND times: " + e.getMessage());
            }
        }

        private void parseStepCount (String steps) {
            try {
                // Null, empty and "NA" all display as "NA". A value that cannot be parsed also
                // becomes "NA" in the catch.
                if (steps == null || "".equals(steps) || "NA".equals(steps)) {
                    mStrStepCount = "NA";
                } else {
                    long stepCount = Long.parseLong(steps); // daily step count

                    // if too high display is problematic
                    if (stepCount < 100000) {
                        // Groups digits by the default locale, e.g. 12345 gives "12,345".
                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        mStrStepCount = formatter.format(stepCount);
                    }
                }
            } catch (Exception e) {
                MyLog.e(e, "Error parsing step count");
                mStrStepCount = "NA";
            }
        }

        /**
         * Skips empty forecast strings, so the list is compacted. It holds at most 5 entries:
         * forecast 6 is only added when one of 1 to 5 was empty. m_Conditions must be non-null.
         */
        private void populateForecastDetails() {
            mForecastDetails = new ArrayList<>();
            // count <= 4 before each add caps the list at 5.
            int count = 0; // count to ensure we dont get more than 5 forecasts, even if more in array

            if (! "".equals(m_Conditions.getForecast1())) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast1()));
                count++; // 1
            }

            if (! "".equals(m_Conditions.getForecast2()) && count <= 4) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast2()));
                count++; // 2
            }

            if (! "".equals(m_Conditions.getForecast3()) && count <= 4) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast3()));
                count++; // 3
            }

            if (! "".equals(m_Conditions.getForecast4()) && count <= 4) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast4()));
                count++; // 4
            }

            if (! "".equals(m_Conditions.getForecast5()) && count <= 4) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast5()));
                count++; // 5
            }

            if (! "".equals(m_Conditions.getForecast6()) && count <= 4) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast6()));
            }

            // Must run after the list is built, because icons are assigned from its entries.
            setForecastIcons();
        }

        /**
         * Same compaction as the daily forecasts, but count < 3 caps the list at 3 entries.
         * Entries 4 and 5 are only used when earlier ones are empty.
         */
        private void populateHourlyForecastDetails() {
            mHourlyForecastDetails = new ArrayList<>();
            int count = 0; // count to ensure we dont get more than 3 forecasts, even if more in array

            if (! "".equals(m_Conditions.getHourlyForecast1())) {
                mHourlyForecastDetails.add(getForecastFromString(m_Conditions.getHourlyForecast1()));
                count++; // 1
            }

            if (! "".equals(m_Conditions.getHourlyForecast2()) && count < 3) {
                mHourlyForecastDetails.add(getForecastFromString(m_Conditions.getHourlyForecast2()));
                count++; // 2
            }

            if (! "".equals(m_Conditions.getHourlyForecast3()) && count < 3) {
                mHourlyForecastDetails.add(getForecastFromString(m_Conditions.getHourlyForecast3()));
                count++; // 3
            }

            if (! "".equals(m_Conditions.getHourlyForecast4()) && count < 3) {
                mHourlyForecastDetails.add(getForecastFromString(m_Conditions.getHourlyForecast4()));
                count++; // 4
            }

            if (! "".equals(m_Conditions.getHourlyForecast5()) && count < 3) {
                mHourlyForecastDetails.add(getForecastFromString(m_Conditions.getHourlyForecast5()));
            }

            // Runs after the list is complete so every entry gets an icon.
            setHourlyForecastIcons();
        }

    } // end: inner engine class
}
