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

/**
 * Watch face service; all drawing state lives in the inner Engine.
 */
public class WeatherTime extends CanvasWatchFaceService {

    /**
     * Each prep method fills in the paints, text and scaled bitmaps for one layout, so drawing
     * only has to read fields.
     */
    private class Engine extends CanvasWatchFaceService.Engine {

        private float mCalCurrIconHeight, mCalCalIconHeight, mCalMaxCalWidth, mCalWeatherIconTempSpacing, mCalCurrCalSpacing, mCalAvailWeatherHeight;
        private Bitmap  mCalShadowIcon, mCalCurrShadowIcon, mCalCurrIcon, mCalCurrIconAmb, mCalIcon;
        private String mCalCurrTemp;
        private String mFCCurrTemp;

        Paint mForecastTempTxt, mForecastTempAmbientTxt;
        Paint mHighLowTxt, mHighLowAmbientTxt;
        Paint mHighLowLocCurrTempTxt, mHighLowLocCurrTempAmbientTxt;

        Paint mHighLowLocHighLowTempTxt, mHighLowLocHighLowTempAmbientTxt;

        Paint mForecastDayTxt1, mForecastDayAmbientTxt1, mForecastDayTxt2, mForecastDayAmbientTxt2, mForecastDayTxt3, mForecastDayAmbientTxt3;
        Paint mHighTempTxt1, mHighTempAmbientTxt1, mLowTempTxt1, mLowTempAmbientTxt1;
        Paint mHighTempTxt2, mHighTempAmbientTxt2, mLowTempTxt2, mLowTempAmbientTxt2;
        Paint mHighTempTxt3, mHighTempAmbientTxt3, mLowTempTxt3, mLowTempAmbientTxt3;

        private float mCurrFCSpacing, mFCIconTop, mFCDayIconTop, mFCHTempBottom, mFCLTempBottom, mFCDayBottom, mFCWeatherIconTempSpacing, mFCAvailWeatherHeight;
        private float mFCCurrIconHeight, mFCWeatherHeight;
        private float mFCDayTxtHeight, mFCDayTxtWidth, mFCMaxTempHeight, mFCMaxTempWidth, mFCDayWidth, mFCWidth, mFCIconTempSpacing, mFCDaySpacing, mFCIconHeight;
        private Bitmap mFCCurrIcon, mFCCurrIconAmb, mFCCurrIconShadow;

        private Rect mFCDayTextBounds;

        private Matrix matrix;
        Bitmap mTouchBitmap;

        BitmapFactory.Options mBitmapOptions;

        Paint mCalTimeTxt, mCalTitleTxt, mCalAmbientPaint, mCalTimeAmbientTxt, mCalTitleAmbientTxt, mCalPaint, mCalPaintShadow;
        Paint mWeatherIconPaint, mWeatherIconPaintShadow, mWeatherIconAmbientPaint, mWeatherIcon1Paint, mWeatherIcon1PaintShadow, mWeatherIcon1AmbientPaint;
        Paint mWeatherIcon2Paint, mWeatherIcon2PaintShadow, mWeatherIcon2AmbientPaint, mWeatherIcon3Paint, mWeatherIcon3PaintShadow, mWeatherIcon3AmbientPaint;

        private int mForecastStartDay;
        private String mFCDay1Label, mFCDay2Label, mFCDay3Label;
        private String mHighDay1, mHighDay2, mHighDay3;
        private String mLowDay1, mLowDay2, mLowDay3;

        float mDateBottom, mWeatherSectionBottom;

        ColorFilter mcfWeatherColorFilter, mcfWeatherAmbientColorFilter, mcfShadowColorFilter;
        int mnWeatherForeColor, mnWeatherAmbientForeColor, mnShadowColor, mnShadowRadius;

        /**
         * Current weather; the prep methods read its temperature, unit and provider and format the
         * temperature for display.
         */
        private CurrentConditions m_Conditions;
        private WeatherTimePrefs wtp;

        /**
         * Sets up the short term forecasts paints
         */
        private void prepShortTermWeather() {
            // Any exception is logged and swallowed, so fields assigned before the failure keep
            // their new values and the rest keep their old ones.
            try {

                // LightingColorFilter gives each channel src*mul/255 + add, clamped to 255, and
                // leaves alpha alone. With the shadow color as both terms, a shadow channel of 0
                // gives 0, so the icon becomes a solid silhouette that keeps its shape.
                LightingColorFilter lcfShadowColorFilter = new LightingColorFilter(mnShadowColor, mnShadowColor);
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 turns the matrix into a grayscale conversion.
                cm.setSaturation(0);

                ColorMatrixColorFilter cmFilter = new ColorMatrixColorFilter(cm);


                mForecastTempTxt = createTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size), mnWeatherForeColor);
                mForecastTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size),mnWeatherAmbientForeColor);

                mHighLowTxt = createTextPaint(getDimension(R.dimen.high_low_temp_text_size), mnWeatherForeColor);
                mHighLowAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.high_low_temp_text_size),mnWeatherAmbientForeColor);

                mHighLowLocCurrTempTxt = createTextPaint(getDimension(R.dimen.high_low_curr_temp_text_size), mnWeatherForeColor);
                mHighLowLocCurrTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.high_low_curr_temp_text_size),mnWeatherAmbientForeColor);

                mHighLowLocHighLowTempTxt = createTextPaint(getDimension(R.dimen.high_low_temp_text_size), mnWeatherForeColor);
                mHighLowLocHighLowTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.high_low_temp_text_size),mnWeatherAmbientForeColor);

                mForecastDayTxt1 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                // Day labels are underlined in both interactive and ambient modes.
                mForecastDayTxt1.setUnderlineText(true);
                mForecastDayAmbientTxt1 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size),mnWeatherAmbientForeColor);
                mForecastDayAmbientTxt1.setUnderlineText(true);
                mForecastDayTxt2 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                mForecastDayTxt2.setUnderlineText(true);
                mForecastDayAmbientTxt2 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size),mnWeatherAmbientForeColor);
                mForecastDayAmbientTxt2.setUnderlineText(true);
                mForecastDayTxt3 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                mForecastDayTxt3.setUnderlineText(true);
                mForecastDayAmbientTxt3 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size),mnWeatherAmbientForeColor);
                mForecastDayAmbientTxt3.setUnderlineText(true);

                mHighTempTxt1 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHighTempAmbientTxt1 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                mLowTempTxt1 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mLowTempAmbientTxt1 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                mHighTempTxt2 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHighTempAmbientTxt2 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                mLowTempTxt2 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mLowTempAmbientTxt2 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                mHighTempTxt3 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHighTempAmbientTxt3 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                mLowTempTxt3 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mLowTempAmbientTxt3 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                // Darken the weather icons in ambient
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient())) {
                    // This branch and the grayscale branch below exclude each other. If the icon
                    // pack is not "1" and the setting is neither "true" nor "false", neither runs
                    // and the ambient paints keep their previous filter.
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mWeatherIcon1AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mWeatherIcon2AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mWeatherIcon3AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                }
                // Grayscale the icons in ambient
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient())) {
                    mWeatherIconAmbientPaint.setColorFilter(cmFilter);
                    mWeatherIcon1AmbientPaint.setColorFilter(cmFilter);
                    mWeatherIcon2AmbientPaint.setColorFilter(cmFilter);
                    mWeatherIcon3AmbientPaint.setColorFilter(cmFilter);

                }
                // Puts the weather icons the right color
                if ("1".equals(wtp.getIconPack())) {
                    //normal weather
                    mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);

                    // Only icon pack "1" gets the weather color filter; other packs draw with
                    // their own colors.
                    mWeatherIcon1Paint.setColorFilter(mcfWeatherColorFilter);
                    mWeatherIcon2Paint.setColorFilter(mcfWeatherColorFilter);
                    mWeatherIcon3Paint.setColorFilter(mcfWeatherColorFilter);
                }

                // + top 1 weather icon color/shadow
                if ("1".equals(wtp.getIconPack())) {
                    // Icon pack "1" uses the shared shadow filter; other packs get the lighting
                    // filter built above.
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);

                    // + other 3 weather icon color/shadow
                    mWeatherIcon1PaintShadow.setColorFilter(mcfShadowColorFilter);
                    mWeatherIcon2PaintShadow.setColorFilter(mcfShadowColorFilter);
                    mWeatherIcon3PaintShadow.setColorFilter(mcfShadowColorFilter);
                }
                else {
                    mWeatherIconPaintShadow.setColorFilter(lcfShadowColorFilter);

                    // + other 3 weather icon color/shadow
                    mWeatherIcon1PaintShadow.setColorFilter(lcfShadowColorFilter);
                    mWeatherIcon2PaintShadow.setColorFilter(lcfShadowColorFilter);
                    mWeatherIcon3PaintShadow.setColorFilter(lcfShadowColorFilter);
                }

                // The three forecast columns show consecutive days starting here, for example 2, 3
                // and 4.
                mForecastStartDay = getForecastStartDay();

                mFCDay1Label = getForecastDay(mForecastStartDay);
                mFCDay2Label = getForecastDay(mForecastStartDay + 1);
                mFCDay3Label = getForecastDay(mForecastStartDay + 2);

                mHighDay1 = getForecastHighTemp(mForecastStartDay);
                mHighDay2 = getForecastHighTemp(mForecastStartDay + 1);
                mHighDay3 = getForecastHighTemp(mForecastStartDay + 2);

                mLowDay1 = getForecastLowTemp(mForecastStartDay);
                mLowDay2 = getForecastLowTemp(mForecastStartDay + 1);
                mLowDay3 = getForecastLowTemp(mForecastStartDay + 2);

                // Need to calculate the mFCDayTxtHeight
                Rect dayTextBounds = new Rect();
                // Only the first day label is measured, with the first day paint, so all three
                // labels are laid out with its height. A null label throws here and ends the whole
                // method through the catch.
                mForecastDayTxt1.getTextBounds(mFCDay1Label,0, mFCDay1Label.length(),dayTextBounds);
                mFCDayTextBounds = dayTextBounds;

                mFCDayTxtHeight = mFCDayTextBounds.height();
                mFCDayTxtWidth = mFCDayTextBounds.width();

                // Icon sizes are fixed pixel counts, not dimension resources, so they do not scale
                // with screen density.
                mFCCurrIconHeight = 50;
                mFCIconHeight = 40;

                mCurrFCSpacing = WeatherTime.this.getResources().getDimension(R.dimen.curr_forecast_spacing);
                mFCIconTempSpacing = WeatherTime.this.getResources().getDimension(R.dimen.forecast_icon_temp_spacing);
                mFCDaySpacing = WeatherTime.this.getResources().getDimension(R.dimen.forecast_day_spacing);
                mFCWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);
                // Vertical space between the bottom of the date and the bottom of the weather
                // section.
                mFCAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;


                // calculate size of whole block
                mFCWeatherHeight = mFCCurrIconHeight + mFCIconHeight + mCurrFCSpacing + mFCDayTxtHeight;

                // finds top of block
                mFCIconTop = mDateBottom + ((mFCAvailWeatherHeight - mFCWeatherHeight) / 2);

                // Converts the provider's temperature into the user's chosen unit.
                mFCCurrTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());

                String[] strInput = {mHighDay1,mHighDay2,mHighDay3,mLowDay1,mLowDay2,mLowDay3};
                // All high and low paints use the same text size, so measuring with the first high
                // paint covers all six strings.
                mFCMaxTempHeight = getMaxTextHeight(strInput, mHighTempTxt1);
                mFCMaxTempWidth = getMaxTextWidth(strInput, mHighTempTxt1);

                // determine where to put the rest of the block
                // compare the 2 vertical bars to the icon bar
                if ((mFCMaxTempHeight*2) < mFCIconHeight) {
                    // just center in the icon bar
                    mFCDayIconTop = mFCIconTop + mFCCurrIconHeight + mCurrFCSpacing + mFCDayTxtHeight;
                    mFCHTempBottom =  mFCDayIconTop + mFCMaxTempHeight;
                    mFCLTempBottom = mFCDayIconTop + mFCIconHeight;
                }
                else {
                    // add space above and below the icons
                    mFCDayIconTop = mFCIconTop + mFCCurrIconHeight + mCurrFCSpacing + mFCDayTxtHeight + ((mFCMaxTempHeight*2) - mFCIconHeight)/2;
                    mFCHTempBottom = mFCDayIconTop + mFCMaxTempHeight -( ((mFCMaxTempHeight*2)-mFCIconHeight)/2) - 2;
                    mFCLTempBottom = mFCDayIconTop + mFCIconHeight + ( ((mFCMaxTempHeight*2)-mFCIconHeight)/2) + 2;
                }
                // Put the day name just above the bars
                mFCDayBottom = mFCHTempBottom - mFCMaxTempHeight - 5;


                // Three columns of temperature, spacing and icon, plus two gaps between days. For
                // example, width 30, spacing 4, icon 40 and day spacing 10 give 90 + 12 + 120 + 20
                // = 242.
                mFCWidth = (mFCMaxTempWidth * 3)
                                + (mFCIconTempSpacing * 3)
                                + (mFCIconHeight * 3)
                                + (mFCDaySpacing * 2);
                // Step from one column's left edge to the next. With the numbers above it is 84,
                // so the third column starts 168 in.
                mFCDayWidth = (mFCIconTempSpacing + mFCIconHeight + mFCMaxTempWidth + mFCDaySpacing);

                // With no shadow radius the shadow bitmap is not rebuilt and keeps whatever it
                // held before.
                if (mnShadowRadius > 0) {
                    Bitmap currIconShadow = BitmapFactory.decodeResource(getResources(),
                            getWeatherIconImage((int) mFCCurrIconHeight, false), mBitmapOptions);

                    // The blur is applied at the decoded resolution, before scaling, so the
                    // visible blur also changes with the source image size.
                    currIconShadow = blur(currIconShadow, mnShadowRadius);

                    mFCCurrIconShadow = Bitmap.createScaledBitmap(currIconShadow, (int) mFCCurrIconHeight, (int) mFCCurrIconHeight, true);
                }

                //And I need to scale the weather icon
                Bitmap currIcon = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mFCCurrIconHeight, false), mBitmapOptions);
                mFCCurrIcon = Bitmap.createScaledBitmap(currIcon, (int) mFCCurrIconHeight, (int) mFCCurrIconHeight, true);

                Bitmap ambIcon = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mFCCurrIconHeight, true), mBitmapOptions);
                mFCCurrIconAmb = Bitmap.createScaledBitmap(ambIcon, (int) mFCCurrIconHeight, (int) mFCCurrIconHeight, true);
                recycleBitmap(ambIcon);

            } catch (Exception e) {
                MyLog.e(e,"error prepping temp upcoming layout");
            }
        }

        /**
         * prep the tap indicator
         */
        private void prepTapAnimation() {
            // Decoded with the same options as the weather icons.
            mTouchBitmap  = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_touch_indicator, mBitmapOptions);
        }


        /*
        A big temperature at the top of the screen, and the calendar entries
        below it.
         */
        private void prepTempCalendarWeather() {
            try {
                LightingColorFilter lcfShadowColorFilter = new LightingColorFilter(mnShadowColor, mnShadowColor);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);

                ColorMatrixColorFilter cmFilter = new ColorMatrixColorFilter(cm);

                mCalTimeTxt = createTextPaint(getDimension(R.dimen.calendar_time_text_size), mnWeatherForeColor);
                mCalTimeAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.calendar_time_text_size), mnWeatherAmbientForeColor);

                mCalTitleTxt = createTextPaint(getDimension(R.dimen.calendar_title_text_size), mnWeatherForeColor);
                mCalTitleAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.calendar_title_text_size), mnWeatherAmbientForeColor);

                // The same forecast temperature paints are rebuilt here, so whichever prep method
                // runs last sets them.
                mForecastTempTxt = createTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size), mnWeatherForeColor);
                mForecastTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size),mnWeatherAmbientForeColor);

                // ambient color for the calendar icon
                mCalAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);

                // Darken the weather icons in ambient
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient())) {
                    // In this layout only the single current-weather icon paint is changed.
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                }
                // Grayscale the icons in ambient
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient())) {
                    mWeatherIconAmbientPaint.setColorFilter(cmFilter);

                }

                mCalPaint.setColorFilter(mcfWeatherColorFilter);

                // Puts the weather icons the right color
                if ("1".equals(wtp.getIconPack())) {
                    //normal weather
                    mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                }

                // + shadow
                mCalPaintShadow.setColorFilter(mcfShadowColorFilter);

                // + top 1 weather icon color/shadow
                if ("1".equals(wtp.getIconPack())) {
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                } else {
                    mWeatherIconPaintShadow.setColorFilter(lcfShadowColorFilter);
                }

                // Fixed pixel sizes: a 50 px current icon, a 20 px calendar icon and a 200 px
                // limit on calendar width.
                mCalCurrIconHeight = 50;
                mCalCalIconHeight = 20;
                mCalMaxCalWidth = 200;

                mCalCurrCalSpacing = WeatherTime.this.getResources().getDimension(R.dimen.curr_forecast_spacing);
                mCalWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);
                mCalAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;

                mCalCurrTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());


                // The shadows for both the weather icon and the calendar icon are rebuilt only
                // when the radius is positive.
                if (mnShadowRadius > 0) {
                    Bitmap currIconShadow = BitmapFactory.decodeResource(getResources(),
                            getWeatherIconImage((int) mCalCurrIconHeight, false), mBitmapOptions);

                    currIconShadow = blur(currIconShadow, mnShadowRadius);

                    mCalCurrShadowIcon = Bitmap.createScaledBitmap(currIconShadow, (int) mCalCurrIconHeight, (int) mCalCurrIconHeight, true);

                    Bitmap calIconShadow = BitmapFactory.decodeResource(getResources(),
                            R.drawable.calendar_20, mBitmapOptions);

                    calIconShadow = blur(calIconShadow, mnShadowRadius);

                    mCalShadowIcon = Bitmap.createScaledBitmap(calIconShadow, (int) mCalCalIconHeight, (int) mCalCalIconHeight, true);
                }

                //And I need to scale the weather icon
                Bitmap currIcon = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mCalCurrIconHeight, false), mBitmapOptions);
                mCalCurrIcon = Bitmap.createScaledBitmap(currIcon, (int) mCalCurrIconHeight, (int) mCalCurrIconHeight, true);

                Bitmap currAmbIcon = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mCalCurrIconHeight, true), mBitmapOptions);
                mCalCurrIconAmb = Bitmap.createScaledBitmap(currAmbIcon, (int) mCalCurrIconHeight, (int) mCalCurrIconHeight, true);

                // The calendar icon is decoded from the same drawable as its shadow, so the two
                // line up.
                Bitmap calIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.calendar_20, mBitmapOptions);

                mCalIcon = Bitmap.createScaledBitmap(calIcon, (int) mCalCalIconHeight, (int) mCalCalIconHeight, true);
                recycleBitmap(calIcon);

            } catch (Exception e) {
                MyLog.e(e,"error prepping temp calendar layout");
            }
        }




    }
}
