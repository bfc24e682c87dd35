package com.obvivio.weathertime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.Calendar;
import java.util.List;

public class WeatherTime extends CanvasWatchFaceService {

    private class Engine extends CanvasWatchFaceService.Engine {
        private WeatherTimePrefs wtp;
        int mnWeatherForeColor;
        int mnWeatherAmbientForeColor;
        Paint mWeatherIconPaint;
        Paint mWeatherIconPaintShadow;
        Paint mWeatherIconAmbientPaint;
        Paint mHourlyWeatherIcon1Paint;
        Paint mHourlyWeatherIcon1PaintShadow;
        Paint mHourlyWeatherIcon1AmbientPaint;
        Paint mHourlyWeatherIcon2Paint;
        Paint mHourlyWeatherIcon2PaintShadow;
        Paint mHourlyWeatherIcon2AmbientPaint;
        Paint mHourlyWeatherIcon3Paint;
        Paint mHourlyWeatherIcon3PaintShadow;
        Paint mHourlyWeatherIcon3AmbientPaint;
        private CurrentConditions m_Conditions;

        boolean mRegisteredTimeReceiver = false;

        int mnShadowColor;
        int mnShadowRadius;
        ColorFilter mcfShadowColorFilter;
        ColorFilter mcfWeatherColorFilter;
        ColorFilter mcfWeatherAmbientColorFilter;
        BitmapFactory.Options mBitmapOptions;

        /* UPCOMING CONDITIONS FIELDS */

        private float mUCHourSpacing;
        private float mUCMaxTempHeight;
        private float mUCMaxTempWidth;
        private float mUCIconHeight;
        private float mUCCurrIconHeight;
        private float mUCCurrUCSpacing;
        private float mUCIconTempSpacing;
        private float mUCWeathericonTempSpacing;
        private float mUCAvailWeatherHeight;
        private float mUCWeatherHeight;
        private float mUCCurrIconTop;
        private float mUCIconTop;
        private float mUCWidth;
        private float mUCHTempBottom;
        private float mUCDayBottom;
        private String mUCTemp;
        private Bitmap mUCCurrIcon;
        private Bitmap mUCCurrIconAmb;
        private String mUCHigh1;
        private String mUCHigh2;
        private String mUCHigh3;
        private String mUCHour1;
        private String mUCHour2;
        private String mUCHour3;
        private Bitmap mUCCurrShadowIcon;

        Paint mForecastTempTxt;
        Paint mForecastTempAmbientTxt;
        Paint mHourlyHighTxt1;
        Paint mHourlyHighAmbientTxt1;
        Paint mHourlyDayTxt1;
        Paint mHourlyDayAmbientTxt1;
        Paint mHourlyHighTxt2;
        Paint mHourlyHighAmbientTxt2;
        Paint mHourlyDayTxt2;
        Paint mHourlyDayAmbientTxt2;
        Paint mHourlyHighTxt3;
        Paint mHourlyHighAmbientTxt3;
        Paint mHourlyDayTxt3;
        Paint mHourlyDayAmbientTxt3;

        private float mFCCurrIconHeight;

        private IntentFilter INTENT_FILTER;
        float mWeatherSectionBottom;
        float mDateBottom;

        private Matrix matrix;

        /**
         * The timestamp makes every put different, so sending the same toggle value twice still
         * changes the data item.
         */
        private void sendToggleWeatherDisplay(GoogleApiClient apiClient, String toggleValue) {
            try {
                PutDataMapString(apiClient, "/weathertime/interactions/toggleWeatherDisplay", "toggleWeatherDisplay",
                        toggleValue + "|" + Long.toString(System.currentTimeMillis()));
            } catch (Exception e) {
                MyLog.e(e, "could not send start alarm message: " + e.getMessage());
            }
        }

        /**
         * Accepts null. A failed recycle is logged and not rethrown.
         */
        private void recycleBitmap(Bitmap bmp) {
            if (bmp != null) {
                try {
                    bmp.recycle();
                } catch (Exception e) {
                    MyLog.e(e, "error recycling bitmap");
                }
            }
        }

        /**
         * Builds paints, filters, layout positions and icon bitmaps for the upcoming-conditions
         * view. mDateBottom, mWeatherSectionBottom and the icon paints must already be set. Any
         * exception is only logged, so every field after the failing step keeps its earlier value.
         */
        private void prepUpcomingWeather() {
            try {
                // shadow color filter
                LightingColorFilter lcfTempHighLow = new LightingColorFilter(mnShadowColor, mnShadowColor);

                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 turns the ambient icons grey.
                cm.setSaturation(0);
                ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(cm);

                // text paints for the current and hourly forecast labels
                mForecastTempTxt = createTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size), mnWeatherForeColor);
                mForecastTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size), mnWeatherAmbientForeColor);

                mHourlyHighTxt1 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHourlyHighAmbientTxt1 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherAmbientForeColor);

                mHourlyHighTxt2 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHourlyHighAmbientTxt2 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherAmbientForeColor);

                mHourlyHighTxt3 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHourlyHighAmbientTxt3 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherAmbientForeColor);

                mHourlyDayTxt1 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                mHourlyDayAmbientTxt1 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherAmbientForeColor);

                mHourlyDayTxt2 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                mHourlyDayAmbientTxt2 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherAmbientForeColor);

                mHourlyDayTxt3 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                mHourlyDayAmbientTxt3 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherAmbientForeColor);

                // ambient icon filters: tinted or greyscale
                if (("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient()))) {
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mHourlyWeatherIcon1AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mHourlyWeatherIcon2AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mHourlyWeatherIcon3AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                }
                if ((!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient()))) {
                    mWeatherIconAmbientPaint.setColorFilter(grayFilter);
                    mHourlyWeatherIcon1AmbientPaint.setColorFilter(grayFilter);
                    mHourlyWeatherIcon2AmbientPaint.setColorFilter(grayFilter);
                    mHourlyWeatherIcon3AmbientPaint.setColorFilter(grayFilter);
                }

                // Only icon pack "1" is tinted in interactive mode. Other packs keep whatever
                // filter the paints already had.
                if ("1".equals(wtp.getIconPack())) {
                    mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                    mHourlyWeatherIcon1Paint.setColorFilter(mcfWeatherColorFilter);
                    mHourlyWeatherIcon2Paint.setColorFilter(mcfWeatherColorFilter);
                    mHourlyWeatherIcon3Paint.setColorFilter(mcfWeatherColorFilter);
                }

                // shadow filters depend on the icon pack
                if ("1".equals(wtp.getIconPack())) {
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                    mHourlyWeatherIcon1PaintShadow.setColorFilter(mcfShadowColorFilter);
                    mHourlyWeatherIcon2PaintShadow.setColorFilter(mcfShadowColorFilter);
                    mHourlyWeatherIcon3PaintShadow.setColorFilter(mcfShadowColorFilter);
                } else {
                    mWeatherIconPaintShadow.setColorFilter(lcfTempHighLow);
                    mHourlyWeatherIcon1PaintShadow.setColorFilter(lcfTempHighLow);
                    mHourlyWeatherIcon2PaintShadow.setColorFilter(lcfTempHighLow);
                    mHourlyWeatherIcon3PaintShadow.setColorFilter(lcfTempHighLow);
                }

                // Fixed sizes rather than dimension resources. They are cast to int and used as
                // bitmap sizes below.
                mUCCurrIconHeight = 50;
                mUCIconHeight = 40;
                mUCCurrUCSpacing = getResources().getDimension(R.dimen.curr_forecast_spacing);
                mUCIconTempSpacing = getResources().getDimension(R.dimen.forecast_icon_temp_spacing);
                mUCHourSpacing = getResources().getDimension(R.dimen.forecast_day_spacing);

                mUCWeathericonTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);

                mUCAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;
                mUCWeatherHeight = mUCCurrIconHeight + mUCIconHeight + mUCCurrUCSpacing;

                // Centres the block (current icon, spacing, hourly icons) between the date and the
                // bottom of the weather section. Example: date bottom 100, section bottom 250,
                // block 50+40+10=100 gives a top of 100+(150-100)/2=125. A block taller than the
                // space starts above the date bottom.
                mUCCurrIconTop = mDateBottom + ((mUCAvailWeatherHeight - mUCWeatherHeight) / 2);

                // get high temps and hours from store
                mUCHigh1 = getHourlyForecastHighTemp(1);
                mUCHigh2 = getHourlyForecastHighTemp(2);
                mUCHigh3 = getHourlyForecastHighTemp(3);

                mUCHour1 = getHourlyForecastHour(1);
                mUCHour2 = getHourlyForecastHour(2);
                mUCHour3 = getHourlyForecastHour(3);

                // Passes the reading's own unit, the user's preferred unit and the provider to
                // WeatherUtils.getTemp.
                mUCTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());

                String[] hourlyTempsMAX = {mUCHigh1, mUCHigh2, mUCHigh3};
                String[] hourlyLabelsMAX = {mUCHour1, mUCHour2, mUCHour3};

                // Both use the largest of the three hourly columns, so all columns share one size.
                mUCMaxTempHeight = getMaxHourlyForecastLabelHeight(hourlyTempsMAX, hourlyLabelsMAX);
                mUCMaxTempWidth = getMaxHourlyForecastLabelWidth(hourlyTempsMAX, hourlyLabelsMAX);

                // Each hourly column stacks a temperature over an hour label, so it needs twice
                // the tallest label. The icon is 40 high, so labels up to 19 high take the first
                // branch.
                float fHMxHgt = 2.0f * mUCMaxTempHeight;
                float fHMnHgt = mUCIconHeight;
                if (fHMxHgt < fHMnHgt) {
                    // labels fit within the icon height
                    mUCIconTop = mUCCurrIconTop + mUCCurrIconHeight + mUCCurrUCSpacing;
                    mUCHTempBottom = mUCIconTop + mUCIconHeight;
                    mUCDayBottom   = mUCIconTop + mUCMaxTempHeight;
                } else {
                    // center temps and days vertically
                    mUCIconTop = mUCCurrIconTop + mUCCurrIconHeight + mUCCurrUCSpacing + ((fHMxHgt-fHMnHgt)/2);
                    mUCHTempBottom = mUCIconTop + mUCIconHeight + ((fHMxHgt-fHMnHgt)/2) + 2;
                    mUCDayBottom   = mUCIconTop + mUCMaxTempHeight - ((fHMxHgt-fHMnHgt)/2) - 2;
                }

                // Three columns of label, icon-temp gap and icon, with two gaps between columns.
                // Example: label 30, gap 4, icon 40, hour spacing 10 gives 90+12+120+20=242.
                mUCWidth = mUCMaxTempWidth * 3 + mUCIconTempSpacing * 3 + mUCIconHeight * 3 + mUCHourSpacing * 2;

                // With no shadow radius the shadow bitmap is not rebuilt, so it keeps its previous
                // value, or null.
                if (mnShadowRadius > 0) {
                    Bitmap currIcon = BitmapFactory.decodeResource(WeatherTime.this.getResources(), getWeatherIconImage((int) mFCCurrIconHeight, false), mBitmapOptions);
                    currIcon = blur(currIcon, mnShadowRadius);

                    mUCCurrShadowIcon = Bitmap.createScaledBitmap(currIcon, (int) mUCCurrIconHeight, (int) mUCCurrIconHeight, true);
                }

                Bitmap currIcon = BitmapFactory.decodeResource(WeatherTime.this.getResources(), getWeatherIconImage((int) mUCCurrIconHeight, false), mBitmapOptions);
                mUCCurrIcon = Bitmap.createScaledBitmap(currIcon, (int) mUCCurrIconHeight, (int) mUCCurrIconHeight, true);

                Bitmap currIconAmb = BitmapFactory.decodeResource(WeatherTime.this.getResources(), getWeatherIconImage((int) mUCCurrIconHeight, true), mBitmapOptions);
                mUCCurrIconAmb = Bitmap.createScaledBitmap(currIconAmb, (int) mUCCurrIconHeight, (int) mUCCurrIconHeight, true);

                recycleBitmap(currIconAmb);
            } catch (Exception e) {
                MyLog.e(e, "error prepping temp upcoming layout");
            }
        }

        /**
         * Rebuilds the calendar and date whenever one of the INTENT_FILTER broadcasts arrives.
         */
        private BroadcastReceiver mTimeInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mCalendar = Calendar.getInstance();
                mDate = mCalendar.getTime();
            }
        };

        /**
         * The flag is set before registering, so repeated calls never register the receivers
         * twice.
         */
        private void registerReceiver() {
            if (mRegisteredTimeReceiver) {
                return;
            }
            mRegisteredTimeReceiver = true;
            WeatherTime.this.registerReceiver(mTimeInfoReceiver, INTENT_FILTER);
            WeatherTime.this.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        /**
         * Stores [state, timestamp] and also updates lastWatchfaceCheckMs with a second put.
         */
        private void putChargingState(GoogleApiClient apiClient, boolean bCharging) {
            try {
                String dataString[] = new String[2];

                if (bCharging) {
                    dataString[0] = "true";
                } else {
                    dataString[0] = "false";
                }
                dataString[1] = Long.toString(System.currentTimeMillis());
                DataApiUtils.putDataMapStringArray("/weathertime/stats/chargingStateArray", "chargingStateArray", dataString, apiClient);
                PutDataMapString(apiClient, "/weathertime/stats/lastWatchfaceCheckMs", "lastWatchfaceCheckMs", Long.toString(System.currentTimeMillis()));
            } catch (Exception e) {
                MyLog.e(e, "could not set last watchface check: " + e.getMessage());
            }
        }

        private void putLastWatchfaceCheck(GoogleApiClient apiClient) {
            try {
                PutDataMapString(apiClient, "/weathertime/stats/lastWatchfaceCheckMs", "lastWatchfaceCheckMs", Long.toString(System.currentTimeMillis()));
            } catch (Exception e) {
                MyLog.e(e, "could not set last watchface check: " + e.getMessage());
            }
        }

        /**
         * Calendar time in milliseconds is the same epoch value as System.currentTimeMillis().
         */
        private void sendAlarmStartMessage(GoogleApiClient apiClient) {
            try {
                PutDataMapString(apiClient, "/weathertime/stats/startAlarm", "startAlarm", Long.toString(Calendar.getInstance().getTimeInMillis()));
            } catch (Exception e) {
                MyLog.e(e, "could not send start alarm message: " + e.getMessage());
            }
        }

        /**
         * Format: "name##launchPackage$$" for each launchable app, then a timestamp. With no
         * launchable apps only the timestamp is sent. Any exception means nothing is sent.
         */
        private void sendPackageList(GoogleApiClient apiClient) {
            try {
                String packageList = "";
                PackageManager packageManager = getPackageManager();
                List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

                for (ApplicationInfo applicationInfo : applications) {
                    // only packages that have a launch intent
                    Intent intent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
                    // Apps without a launch intent are skipped.
                    if (intent == null) {
                        continue;
                    } else {
                        packageList = packageList + applicationInfo.packageName + "##" + intent.getPackage() + "$$";
                    }
                }
                packageList = packageList + Long.toString(System.currentTimeMillis());
                PutDataMapString(apiClient, "/weathertime/stats/packageInfo", "packageInfo", packageList);
            } catch (Exception e) {
                MyLog.e(e, "error getting package list");
            }
        }
    }
}
