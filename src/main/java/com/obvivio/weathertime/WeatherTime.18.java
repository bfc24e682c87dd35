package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import java.util.List;

public class WeatherTime extends CanvasWatchFaceService {

    private class Engine extends CanvasWatchFaceService.Engine {
        int mnShadowColor;
        int mnShadowRadius;
        //high low media
        private float mHLHeight;
        private float mHLMaxHeight;
        private float mHLMinHeight;
        private float mHLAvailableHeight;
        private float mHLIconLeft;
        private float mHLIconTop;
        private String mHLHTemp;
        private String mHLLTemp;
        private String mHLHLTemp;
        private float mHLTempTextLeft;
        private Rect mHLTempTextBounds;
        private Rect mHLHLTempTextBounds;
        private float mHLTempTextBottom;
        private float mHLHLTempTextLeft;
        private float mHLHLTempTextBottom;
        private Rect mWeatherIconTouchRect;
        private Rect mTempTouchRect;
        private Bitmap mHLCurrIcon;
        private Bitmap mHLCurrShadowIcon;
        private Bitmap mHLCurrIconAmb;

        private float mHLCurrHighLowTempSpacing;
        private float mHLWeatherIconTempSpacing;
        private String mHLTemp;
        private List<ForecastDetail> mForecastDetails;

        private CurrentConditions m_Conditions;

        //shadow pieces
        ColorFilter mcfShadowColorFilter;
        Paint  mWeatherIconPaintShadow;

        //h/l pieces
        Paint mTempTxt;
        Paint mHighLowTxt;
        Paint mWeatherIconPaint;
        ColorFilter mcfWeatherColorFilter;

        //ambient mode
        Paint mHighLowAmbientTxt;
        Paint mTempAmbientTxt;
        int mnWeatherAmbientForeColor;
        ColorFilter mcfWeatherAmbientColorFilter;
        Paint mWeatherIconAmbientPaint;

        //objects shared between
        private WeatherTimePrefs wtp;
        private float mfCanvasWidth;
        private Matrix matrix;
        BitmapFactory.Options mBitmapOptions;

        float mDateBottom;
        int mnWeatherForeColor;

        float mWeatherSectionBottom;

        /**
         * Lays out the high/low mode: a square weather icon with the current temperature above the
         * "high / low" line, centred together in the band between the date and the weather section
         * bottom. Any exception is only logged, so fields set before the failure keep their new
         * values.
         */
        private void prepHighLowWeather() {
            try {
                ColorFilter l_cf = new LightingColorFilter(mnShadowColor, mnShadowColor);
                ColorMatrix l_cm = new ColorMatrix();
                // Saturation 0 turns the icon grey, which is used for ambient mode when grey icons
                // are on.
                l_cm.setSaturation(0);
                ColorFilter l_cfSat = new ColorMatrixColorFilter(l_cm);
                //text setup
                mTempTxt = createTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherForeColor);
                mTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherAmbientForeColor);
                mHighLowTxt = createTextPaint(getDimension(R.dimen.high_low_temp_text_size), mnWeatherForeColor);
                mHighLowAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.high_low_temp_text_size), mnWeatherAmbientForeColor);

                //color filters
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient())) {
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                }
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient())) {
                    mWeatherIconAmbientPaint.setColorFilter(l_cfSat);
                }
                if ("1".equals(wtp.getIconPack())) {
                    mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                }
                if ("1".equals(wtp.getIconPack())) {
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                } else {
                    // Icon packs other than "1" draw the shadow with a lighting filter built from
                    // the shadow color.
                    mWeatherIconPaintShadow.setColorFilter(l_cf);
                }



                mHLMinHeight = 25.0f;
                mHLMaxHeight = 90.0f;

                mHLAvailableHeight = mWeatherSectionBottom - mDateBottom;
                mHLCurrHighLowTempSpacing = getDimension(R.dimen.curr_high_low_temp_spacing);
                mHLWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);

                //get temps
                mHLTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());
                mHLHTemp = "";
                mHLLTemp = "";
                mHLHLTemp = "";
                // With no forecast, the high/low line stays "". If only one value is present, it
                // still shows the " / " separator.
                if (m_Conditions != null && mForecastDetails.size() > 0) {
                    if (!"".equals(mForecastDetails.get(0).getTempMax())) {
                        mHLHTemp = WeatherUtils.getTemp(mForecastDetails.get(0).getTempMax(),
                                mForecastDetails.get(0).getTempUnit(), wtp.getTempUnit(), mForecastDetails.get(0).getProvider());
                    }
                    if (!"".equals(mForecastDetails.get(0).getTempMin())) {
                        mHLLTemp = WeatherUtils.getTemp(mForecastDetails.get(0).getTempMin(),
                                mForecastDetails.get(0).getTempUnit(), wtp.getTempUnit(), mForecastDetails.get(0).getProvider());
                    }
                    mHLHLTemp = mHLHTemp + " / " + mHLLTemp;
                }

                //determine height
                if (mHLAvailableHeight > mHLMaxHeight) {
                    mHLHeight = mHLMaxHeight;
                } else {
                    mHLHeight = mHLAvailableHeight;
                }

                //top
                mHLIconTop = ((mHLAvailableHeight - mHLHeight) / 2) + mDateBottom;


                //get text metrics
                mHLTempTextBounds = new Rect();
                mTempTxt.getTextBounds(mHLTemp, 0, mHLTemp.length(), mHLTempTextBounds);
                mHLHLTempTextBounds = new Rect();
                mHighLowTxt.getTextBounds(mHLHLTemp, 0, mHLHLTemp.length(), mHLHLTempTextBounds);


                // positions for icon and text
                mHLIconLeft = 0;
                mHLTempTextLeft = 0;
                mHLTempTextBottom = 0;
                mHLHLTempTextLeft = 0;
                mHLHLTempTextBottom = 0;

                // The block is icon side + spacing + the wider text line, centred on the canvas.
                // The narrower line is centred under or over the wider one. Example: canvas 320,
                // side 90, spacing 10, text 100 gives icon left 60 and text left 160.
                if (mHLHLTempTextBounds.width() > mHLTempTextBounds.width()) {
                    mHLIconLeft = (mfCanvasWidth - ((int) mHLHeight + mHLHLTempTextBounds.width() +
                            mHLWeatherIconTempSpacing)) / 2;
                    mHLHLTempTextLeft = mHLIconLeft + (int) mHLHeight + mHLWeatherIconTempSpacing;
                    mHLTempTextLeft = mHLHLTempTextLeft + ((mHLHLTempTextBounds.width() - mHLTempTextBounds.width()) / 2);
                } else {
                    mHLIconLeft = (mfCanvasWidth - ((int) mHLHeight + mHLTempTextBounds.width() +
                            mHLWeatherIconTempSpacing)) / 2;
                    mHLTempTextLeft = mHLIconLeft + (int) mHLHeight + mHLWeatherIconTempSpacing;
                    mHLHLTempTextLeft = mHLTempTextLeft + ((mHLTempTextBounds.width() - mHLHLTempTextBounds.width()) / 2);

                }
                // Centres the two-line text block (temp height + spacing + high/low height) within
                // the icon square. Equivalent to top + (side + tempH - hlH - spacing) / 2.
                // Example: side 90, tempH 40, hlH 20, spacing 10 gives top + 50.
                mHLTempTextBottom = mHLIconTop + (int) mHLHeight -
                        (((int) mHLHeight - mHLTempTextBounds.height() + mHLHLTempTextBounds.height() + mHLCurrHighLowTempSpacing) / 2);
                mHLHLTempTextBottom = mHLTempTextBottom + mHLCurrHighLowTempSpacing + mHLHLTempTextBounds.height();
                // Tap targets are the icon square and the current-temperature text box.
                mWeatherIconTouchRect = new Rect((int) mHLIconLeft, (int) mHLIconTop, (int) mHLIconLeft + (int) mHLHeight, (int) mHLIconTop + (int) mHLHeight);
                mTempTouchRect = new Rect((int) mHLTempTextLeft, (int) mHLTempTextBottom - mHLTempTextBounds.height(),
                        (int) mHLTempTextLeft + mHLTempTextBounds.width(), (int) mHLTempTextBottom);

                //icon setup
                if (mnShadowRadius > 0) {
                    Bitmap l_bmpShadow = (Bitmap.createScaledBitmap(blur(BitmapFactory.decodeResource(getResources(),
                            getWeatherIconImage((int) mHLHeight, false), mBitmapOptions), mnShadowRadius),
                            (int) mHLHeight, (int) mHLHeight, true));
                    mHLCurrShadowIcon = l_bmpShadow;
                }
                Bitmap l_bmp = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mHLHeight, false), mBitmapOptions);
                mHLCurrIcon = (Bitmap.createScaledBitmap(l_bmp, (int) mHLHeight, (int) mHLHeight, true));

                // The ambient icon is a separate image scaled to the same square.
                Bitmap l_bmp1 = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mHLHeight, true), mBitmapOptions);
                mHLCurrIconAmb = (Bitmap.createScaledBitmap(l_bmp1, (int) mHLHeight, (int) mHLHeight, true));

                recycleBitmap(l_bmp1);
            } catch (Exception ex) {
                MyLog.e(ex, "error prepping temp h/l layout");
            }

        }

        /**
         * Sections that read earlier results must run after them. For example, the high/low layout
         * uses mDateBottom from prepDateLayout, so the weather layouts come last.
         */
        private void prepLayouts() {
            if ("analog".equals(wtp.getClockType()) || "both".equals(wtp.getClockType())) {
                prepAnalogClockLayout();
            }
            // The battery layout runs first when it sits at the top and last otherwise.
            if ("top".equals(wtp.getBatteryLocation())) {
                prepBatteryLayout();
                prepClockLayout();
                prepAnimatedClockLayout();
                prepDateLayout();
            } else {
                prepClockLayout();
                prepAnimatedClockLayout();
                prepDateLayout();
                prepBatteryLayout();
            }
            prepBasicWeather();
            // An unrecognised weather display value gets only the basic weather layout.
            if ("tempConditions".equals(wtp.getWeatherDisplay())) {
                prepTempConditionsWeather();
            } else if ("tempLocation".equals(wtp.getWeatherDisplay())) {
                prepTempLocationWeather();
            } else if ("tempSteps".equals(wtp.getWeatherDisplay())) {
                prepTempStepsWeather();
            } else if ("tempCalendar".equals(wtp.getWeatherDisplay())) {
                prepTempCalendarWeather();
            } else if ("highLow".equals(wtp.getWeatherDisplay())) {
                prepHighLowWeather();
            } else if ("tempWind".equals(wtp.getWeatherDisplay())) {
                prepTempWindWeather();
            } else if ("upcoming".equals(wtp.getWeatherDisplay())) {
                prepUpcomingWeather();
            } else if ("forecast".equals(wtp.getWeatherDisplay())) {
                prepShortTermWeather();
            }

            if ("true".equals(wtp.getTouchEvents())) {
                prepTapAnimation();
            }

        }




    }

}
