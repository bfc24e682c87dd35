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
import java.text.SimpleDateFormat;

public class WeatherTime extends CanvasWatchFaceService {

    // width to height ratio of the battery indicator images
    private static float BATTERY_IND_SIZE_RATIO = 1.33333F;

    // ==============================================================
    // Inner Classes
    // ==============================================================
    private class Engine extends CanvasWatchFaceService.Engine {

        private Bitmap mWatchImg;
        private Bitmap mWatchShadowImg;
        private Bitmap mPhoneImg;
        private Bitmap mPhoneShadowImg;
        private float mBatteryImageTop;
        private float mBatteryIndicatorSpacing;
        private float mBatteryTopOrBottomPadding;
        // Temperature text size will be calculated, blank until then
        private float mCurrBWTempSize = 0;

        Paint mTimePaint;
        Paint mH1TimePaint;
        Paint mH2TimePaint;
        Paint mM1TimePaint;
        Paint mM2TimePaint;
        Paint mS1TimePaint;
        Paint mS2TimePaint;
        Paint mTimeAmbientPaint;
        Paint mH1TimeAmbientPaint;
        Paint mH2TimeAmbientPaint;
        Paint mM1TimeAmbientPaint;
        Paint mM2TimeAmbientPaint;
        Paint mS1TimeAmbientPaint;
        Paint mS2TimeAmbientPaint;
        Paint mSecondsPaint;
        Paint mAmPmPaint;
        Paint mAmPmAmbientPaint;

        SimpleDateFormat msdfDrawDateFormat;
        int mnShadowColor;
        int mnShadowRadius;
        float mTimeTop;
        float mTimeHeight;
        float mSecondsHeight;
        private float mAmPmSpacing;
        private float mSecondSpacing;
        private float mDateTopPadding;
        private float mDateHeight;
        float mDateWidth;
        float mDateBottom;
        float mWeatherSectionBottom;
        int mnClockForeColor;
        int mnClockAmbientForeColor;
        int mnSecondsForeColor;
        int mnDateAmbientForeColor;
        int mnDateForeColor;
        int mnWeatherAmbientForeColor;
        int mnWeatherForeColor;
        int mnBatteryForeColor;
        int mnBatteryAmbientForeColor;
        private float mfCanvasWidth;
        private float mfCanvasHeight;
        private Paint mPhoneBattTxt;
        private Paint mPhoneBattAmbientTxt;
        private Paint mWatchBattTxt;
        private Paint mWatchBattAmbientTxt;
        private Paint mPhoneBattPaint;
        private Paint mWatchBattPaint;
        private Paint mPhoneBattPaintShadow;
        private Paint mWatchBattPaintShadow;
        private Paint mPhoneBattAmbientPaint;
        private Paint mWatchBattAmbientPaint;
        boolean mIsRound;
        private float mBWAvailableHeight; // height of basic weather section
        private float mBWMinHeight;
        private float mBWMaxHeight;
        private float mBWActualHeight;
        private float mBWIconLeft;
        private float mBWIconTop;
        private float mBattWidth;
        private float mBattHeight;
        private CurrentConditions m_Conditions;
        private Bitmap mBWIcon;
        private Bitmap mBWIconAmb;
        private Bitmap mBWShadowIcon;
        private float mBWtempTextLeft;
        private float mBWtempTextBottom;
        private Paint mBWTempTxt;
        private Paint mBWTempAmbientTxt;
        private float mBWWeatherIconTempSpacing;
        private String mBWTemp;
        private Rect mWeatherIconTouchRect;
        private Rect mTempTouchRect;
        private WeatherTimePrefs wtp;
        ColorFilter mcfShadowColorFilter;
        ColorFilter mcfWeatherColorFilter;
        ColorFilter mcfWeatherAmbientColorFilter;
        ColorFilter mcfBatteryAmbientColorFilter;
        ColorFilter mcfBatteryColorFilter;
        Paint mDatePaint;
        Paint mDateAmbientPaint;
        Paint mWeatherIconPaintShadow;
        Paint mWeatherIconPaint;

        Paint mWeatherIconAmbientPaint;
        private Matrix matrix;

        BitmapFactory.Options mBitmapOptions;

        /**
         * Builds one paint per time field, sized as in prepClockLayout. Reads the battery
         * position, so prepBatteryLayout must run first. Any exception, such as a non-numeric font
         * size, is logged and leaves the remaining fields as they were.
         */
        private void prepAnimatedClockLayout() {
            try {
                float fClockTextSize = convertDpToPixel(Float.parseFloat(wtp.getClockFontSize()), WeatherTime.this);

                // am/pm is smaller text
                float fClockAmPmTextSize = fClockTextSize - 30f;

                //determine size of seconds text
                float fSecondsTextSize;
                if ("true".equals(wtp.getSmallSeconds())) {
                    // "true" halves the seconds, so 90 px gives 45 px. Any other value keeps them
                    // at the clock size.
                    fSecondsTextSize = fClockTextSize / 2f;
                } else {
                    fSecondsTextSize = fClockTextSize;
                }

                mH1TimePaint = createTextPaint(fClockTextSize, mnClockForeColor);
                mH2TimePaint = createTextPaint(fClockTextSize, mnClockForeColor);
                mM1TimePaint = createTextPaint(fClockTextSize, mnClockForeColor);
                mM2TimePaint = createTextPaint(fClockTextSize, mnClockForeColor);
                mS1TimePaint = createTextPaint(fSecondsTextSize, mnSecondsForeColor);
                mS2TimePaint = createTextPaint(fSecondsTextSize, mnSecondsForeColor);
                mH1TimeAmbientPaint = createTextPaint(fClockTextSize, mnClockAmbientForeColor);
                mH2TimeAmbientPaint = createTextPaint(fClockTextSize, mnClockAmbientForeColor);
                mM1TimeAmbientPaint = createTextPaint(fClockTextSize, mnClockAmbientForeColor);
                mM2TimeAmbientPaint = createTextPaint(fClockTextSize, mnClockAmbientForeColor);
                // Seconds in ambient use the clock ambient color, not a separate seconds color.
                // These paints come from createTextPaint, unlike the AM/PM ambient paint.
                mS1TimeAmbientPaint = createTextPaint(fSecondsTextSize, mnClockAmbientForeColor);
                mS2TimeAmbientPaint = createTextPaint(fSecondsTextSize, mnClockAmbientForeColor);
                mAmPmPaint = createTextPaint(fClockAmPmTextSize, mnClockForeColor);
                mAmPmAmbientPaint = createAmbientTextPaint(fClockAmPmTextSize, mnClockAmbientForeColor);

                // determine Y offset of time
                if ("top".equals(wtp.getBatteryLocation()))
                {
                    // Clock top is measured from mBatteryImageTop and mBattHeight, so
                    // prepBatteryLayout must run first when the battery is at the top. Only the
                    // "0" setting adds the fixed 5 gap. A custom padding replaces that gap and is
                    // converted from dp.
                    if ("0".equals(wtp.getClockTopPadding()))
                    {
                        mTimeTop = mBatteryImageTop + mBattHeight + 5; // 5pt spacing
                    }
                    else {
                        mTimeTop = mBatteryImageTop + mBattHeight;
                        mTimeTop += convertDpToPixel(Float.parseFloat(wtp.getClockTopPadding()), WeatherTime.this);
                    }
                }
                else
                {
                    if ("0".equals(wtp.getClockTopPadding()))
                    {
                        if (mIsRound)
                        {
                            // Round screens take the top_padding dimension. Square screens use a
                            // fixed 10 px.
                            mTimeTop = getDimension(R.dimen.top_padding);
                        } else
                        {
                            mTimeTop = 10;
                        }
                    } else
                    {
                        // With the battery at the bottom, the padding is measured from the canvas
                        // top, not from the battery row.
                        mTimeTop = convertDpToPixel(Float.parseFloat(wtp.getClockTopPadding()), WeatherTime.this);
                    }
                }

                // AM/PM spacing
                mAmPmSpacing = getDimension(R.dimen.ampm_spacing);

                // time/seconds spacing (only applicable if showing seconds)
                mSecondSpacing = getDimension(R.dimen.second_spacing);

                // set height of current time & seconds
                Rect bounds = new Rect();
                // A digits-only sample, so the height does not change with the current time. All
                // four clock paints share one size, so one measurement covers them.
                mH1TimePaint.getTextBounds("11:11", 0, 5, bounds);
                mTimeHeight = bounds.height();

                mS1TimePaint.getTextBounds("11", 0, 2, bounds);
                mSecondsHeight = bounds.height();

            } catch (Exception ex) {
                MyLog.e(ex, "error prepping animated clock layout: " + ex.getMessage());
            }
        }

        /**
         * Lays out the weather icon and temperature between mDateBottom and mWeatherSectionBottom,
         * so prepBatteryLayout and prepDateLayout must run first.
         */
        private void prepBasicWeather() {
            try {
                Rect bounds;

                // Multiplies each channel by the shadow color and then adds it, tinting a color
                // icon toward the shadow color. Solid icons use mcfShadowColorFilter instead.
                LightingColorFilter lcfShadow = new LightingColorFilter(mnShadowColor, mnShadowColor);

                // Bounds for icon and tmp text
                mBWMinHeight = 25;
                mBWMaxHeight = 75;

                // if Weather text hasn't been calculated (e.g. this is first time called), calculate
                // the size of the temp text along with the width/height/location of the icon
                if (mCurrBWTempSize == 0){
                    // If first time, create Temp Paints with default size
                    mBWTempTxt = createTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherForeColor);
                    mBWTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherAmbientForeColor);
                }
                else {
                    // else use last calculated size
                    mBWTempTxt = createTextPaint(mCurrBWTempSize, mnWeatherForeColor);
                    mBWTempAmbientTxt = createAmbientTextPaint(mCurrBWTempSize, mnWeatherAmbientForeColor);
                }

                // configure ambient icon colors
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient())) {
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                }

                // if gs icons, set to grayscale
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient())) {
                    ColorMatrix cm = new ColorMatrix();
                    // Zero saturation maps every color to gray and leaves alpha untouched, so
                    // transparent icon edges stay transparent.
                    cm.setSaturation(0);
                    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                    mWeatherIconAmbientPaint.setColorFilter(f);
                }

                // Icon pack "1" is single-color, so both the icon and its shadow are tinted by the
                // configured filters. Other packs keep their own colors and only the shadow is
                // tinted.
                if ("1".equals(wtp.getIconPack())){
                    // solid color icon
                    mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                }
                else {
                    // color icon
                    mWeatherIconPaintShadow.setColorFilter(lcfShadow);
                }

                // mWeatherSectionBottom comes from prepBatteryLayout and mDateBottom from
                // prepDateLayout, so both must be current before this runs. Example: a section
                // bottom of 300 and a date bottom of 220 leave 80.
                mBWAvailableHeight = mWeatherSectionBottom - mDateBottom;

                // figure out the spacing between the icon/temp
                mBWWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);

                // Get icon resource for the maximum height; a negative id means there is no icon
                int resourceId = getWeatherIconImage((int) mBWMaxHeight, false);

                // Format temperature. Do this here since we need its width to factor into the
                // final size of the icon/temperature text
                mBWTemp = "";
                if (null != m_Conditions) {
                    try {
                        // On failure the temperature stays empty, so the icon is still laid out
                        // and centered on its own with a zero-width text.
                        mBWTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(),
                                wtp.getTempUnit(), m_Conditions.getProvider());
                    } catch (Exception ex) {
                        MyLog.e(ex, "error getting temp");
                    }
                }

                // display weather ONLY if we have a valid resource id and have enough room to display it
                if ((mBWAvailableHeight >= mBWMinHeight) && (resourceId >= 0)) {

                    // calculate actual values to use for drawing icon and text (these will be adjusted
                    // if height of text box exceeds the maximum specified above)
                    if (mBWAvailableHeight > mBWMaxHeight) {
                        // Clamped to the 25..75 range checked above: 80 available gives 75, and 60
                        // gives 60. Below 25, or with no icon, this block is skipped, and the
                        // icons, text position and touch rects keep their values from the previous
                        // call.
                        mBWActualHeight = mBWMaxHeight;
                    } else {
                        mBWActualHeight = mBWAvailableHeight;
                    }

                    // The temp text is slightly smaller than the height of the icon - the whole point of
                    // all the calculations above is to get the correct text size for the temp text
                    // which will be displayed next to the 1:1 aspect ratio icon
                    mBWTempTxt.setTextSize(mBWActualHeight * 0.75f);

                    // this was the size we ended up with
                    mCurrBWTempSize = mBWTempTxt.getTextSize();

                    getWeatherIconImage((int) mBWActualHeight, isInAmbientMode());

                    // Centers the icon vertically in the free band below the date. Available 80,
                    // actual 75 and date bottom 220 give 222.5.
                    mBWIconTop = ((mBWAvailableHeight - mBWActualHeight) / 2) + mDateBottom;

                    // get bounds of the temperature
                    bounds = new Rect();
                    mBWTempTxt.getTextBounds(mBWTemp, 0, mBWTemp.length(), bounds);

                    // Centers icon, gap and text as one row. Example: canvas 320, icon 75, text 60
                    // and spacing 10 give (320 - 145) / 2 = 87.5.
                    mBWIconLeft = ( mfCanvasWidth - (
                                        (int)mBWActualHeight + // width of icon
                                         bounds.width() + // width of temp text
                                         mBWWeatherIconTempSpacing // space between
                                       ) ) / 2;

                    // setup touch rect for weather icon
                    mWeatherIconTouchRect = new Rect(   (int) mBWIconLeft,
                                                        (int) mBWIconTop,
                                                        (int) mBWIconLeft + (int)mBWActualHeight,
                                                        (int) mBWIconTop + (int)mBWActualHeight
                                                    );

                    // Calculate the left and bottom edge of the temperature text
                    mBWtempTextLeft = mBWIconLeft + ((int)mBWActualHeight) + mBWWeatherIconTempSpacing;
                    // The subtraction and halving are int arithmetic, so odd differences round
                    // down. An icon of 75 and a text height of 40 give (75 - 40) / 2 = 17, and
                    // with an icon top of 222.5 the baseline lands at 222.5 + 75 - 17 = 280.5.
                    mBWtempTextBottom = mBWIconTop + ((int)mBWActualHeight) - (((int)mBWActualHeight - bounds.height() ) / 2);

                    // setup touch rect for temperature
                    mTempTouchRect = new Rect(  (int)mBWtempTextLeft,
                                                (int)mBWtempTextBottom - bounds.height(),
                                                bounds.width() + (int)mBWtempTextLeft,
                                                (int)mBWtempTextBottom
                    );

                    // Draw shadow
                    if (mnShadowRadius > 0) {
                        // With a radius of 0, mBWShadowIcon keeps its previous bitmap. The
                        // full-size icon is blurred before it is scaled down.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                getWeatherIconImage((int) mBWActualHeight, false), mBitmapOptions);
                        Bitmap bShadow = blur(bitmap, (float) mnShadowRadius);
                        mBWShadowIcon = Bitmap.createScaledBitmap(bShadow, (int) mBWActualHeight, (int) mBWActualHeight, true);
                    }

                    // regular icon
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            getWeatherIconImage((int) mBWActualHeight, false), mBitmapOptions);
                    // Icons are square: width and height are both the truncated actual height.
                    mBWIcon = Bitmap.createScaledBitmap(bitmap, (int) mBWActualHeight, (int) mBWActualHeight, true);

                    // icon for ambient
                    bitmap = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mBWActualHeight, true), mBitmapOptions);
                    mBWIconAmb = Bitmap.createScaledBitmap(bitmap, (int) mBWActualHeight, (int) mBWActualHeight, true);
                    recycleBitmap(bitmap);
                }

            }
            catch (Exception ex) {
                MyLog.e(ex,"Error prepping basic weather");
            }
        }

        // prepares the battery text & images
        private void prepBatteryLayout() {
            // Must run before the clock layout when the battery is at the top, and before the
            // weather layout, which reads mWeatherSectionBottom.
            try {
                // Temporary bitmap so they can be recycled immediately
                Bitmap bitmap = null;

                // initialize battery layout
                float fBatteryTextSize = convertDpToPixel(Float.parseFloat(wtp.getBatteryFontSize()), WeatherTime.this);
                mPhoneBattTxt = createTextPaint(fBatteryTextSize, mnBatteryForeColor);
                mPhoneBattAmbientTxt = createAmbientTextPaint( fBatteryTextSize, mnBatteryAmbientForeColor);
                mWatchBattTxt = createTextPaint(fBatteryTextSize, mnBatteryForeColor);
                mWatchBattAmbientTxt = createAmbientTextPaint(fBatteryTextSize, mnBatteryAmbientForeColor);

                // battery indicator colors
                if (wtp.getAmbientBatteryFontColor() != null && !"".equals(wtp.getAmbientBatteryFontColor())) {
                    mWatchBattAmbientPaint.setColorFilter(mcfBatteryAmbientColorFilter);
                    mPhoneBattAmbientPaint.setColorFilter(mcfBatteryAmbientColorFilter);
                }

                if (wtp.getBatteryFontColor() != null && !"".equals(wtp.getBatteryFontColor())) {
                    mWatchBattPaint.setColorFilter(mcfBatteryColorFilter);
                    mPhoneBattPaint.setColorFilter(mcfBatteryColorFilter);
                }

                mBatteryIndicatorSpacing = getDimension(R.dimen.battery_indicator_spacing);

                // Battery padding is used as raw pixels, while font sizes and the clock padding go
                // through convertDpToPixel.
                mBatteryTopOrBottomPadding = Float.parseFloat(wtp.getBatteryPadding());
                // Must be an integer string. Anything else throws, the outer catch logs it, and
                // every field below keeps its old value. Example: 30 gives a width of 30 * 1.33333
                // = 39.9999, which is rounded to 40 when scaling.
                mBattHeight = Integer.parseInt(wtp.getBatteryIndicatorSize());
                mBattWidth = mBattHeight * BATTERY_IND_SIZE_RATIO;

                mWatchBattTxt.setTextAlign(Paint.Align.CENTER);
                mPhoneBattTxt.setTextAlign(Paint.Align.CENTER);
                mWatchBattAmbientTxt.setTextAlign(Paint.Align.CENTER);
                mPhoneBattAmbientTxt.setTextAlign(Paint.Align.CENTER);

                // Determine height of weather section
                if ("top".equals(wtp.getBatteryLocation()))
                {
                    // mBatteryImageTop is set here, and in the bottom branch only when no peek
                    // card cuts the section. With the battery at the bottom and a peek card
                    // showing, it keeps its previous value.
                    mBatteryImageTop = mBatteryTopOrBottomPadding;

                    // If the peek card is visible, end the weather section at the top of the card
                    if (getPeekCardPosition().height() > 10 &&
                            (
                                    (!isInAmbientMode() && "true".equals(wtp.getFitWeather())) ||
                                    (isInAmbientMode() && "false".equals(wtp.getAmbientPeekCardHidden()))
                            )
                        ) {
                        mWeatherSectionBottom = getPeekCardPosition().top;
                    }
                    else {
                        mWeatherSectionBottom = mfCanvasHeight;
                    }
                }
                else
                {
                    // If the peek card is visible, end the weather section at the top of the card
                    if (getPeekCardPosition().height() > 10 &&
                            (
                                    (!isInAmbientMode() && "true".equals(wtp.getFitWeather())) ||
                                    (isInAmbientMode() && "false".equals(wtp.getAmbientPeekCardHidden()))
                                    )
                            ) {
                        mWeatherSectionBottom = getPeekCardPosition().top;
                    }
                    else {
                        mBatteryImageTop = mfCanvasHeight - mBatteryTopOrBottomPadding - mBattHeight;

                        // With no battery indicator enabled, the weather section runs to the
                        // canvas bottom instead of stopping at the battery row.
                        if ("true".equals(wtp.getPhoneBattery()) || "true".equals(wtp.getWatchBattery()))
                        {
                            mWeatherSectionBottom = mBatteryImageTop;
                        }
                        else
                        {
                            mWeatherSectionBottom = mfCanvasHeight;
                        }
                    }
                }

                if (mnShadowRadius > 0)
                {
                    if ("true".equals(wtp.getPhoneBattery()))
                    {
                        mPhoneBattPaintShadow.setColorFilter(mcfShadowColorFilter);

                        // create phone shadow image
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phone_60, this.mBitmapOptions);
                        // The shadow is blurred at the decoded size and only then scaled to the
                        // indicator size.
                        bitmap = WeatherTime.this.blur(bitmap, mnShadowRadius);
                        mPhoneShadowImg = Bitmap.createScaledBitmap(bitmap,
                                Math.round(mBattWidth),
                                Math.round(mBattHeight),
                                true);
                    }

                    if ("true".equals(wtp.getWatchBattery()))
                    {
                        mWatchBattPaintShadow.setColorFilter(mcfShadowColorFilter);

                        // create watch shadow image
                        if ((mIsRound && "auto".equals(wtp.getWatchBatteryStyle())) || "round".equals(wtp.getWatchBatteryStyle())) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watch_60, mBitmapOptions);
                        }
                        else {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watch_square_60, mBitmapOptions);
                        }
                        bitmap = WeatherTime.this.blur(bitmap, mnShadowRadius);
                        mWatchShadowImg = Bitmap.createScaledBitmap(bitmap,
                                Math.round(mBattWidth),
                                Math.round(mBattHeight),
                                true);
                    }
                }

                // A separate try, so a failure while building the images still reaches the recycle
                // call below and keeps the text paints and section bounds set above.
                try
                {
                    // create watch non-shadow image
                    if ("true".equals(wtp.getWatchBattery()))
                    {
                        if ((mIsRound && "auto".equals(wtp.getWatchBatteryStyle())) || "round".equals(wtp.getWatchBatteryStyle())) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watch_60, mBitmapOptions);
                        }
                        else {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watch_square_60, mBitmapOptions);
                        }

                        mWatchImg = Bitmap.createScaledBitmap(bitmap, Math.round(mBattWidth), Math.round(mBattHeight),true);
                    }

                    // create phone non-shadow image
                    if ("true".equals(wtp.getPhoneBattery()))
                    {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phone_60, mBitmapOptions);
                        mPhoneImg = Bitmap.createScaledBitmap(bitmap, Math.round(mBattWidth), Math.round(mBattHeight), true);
                    }
                }
                catch (Exception ex){
                    MyLog.e(ex, "error creating battery images: ");
                }
                recycleBitmap(bitmap);

            }
            catch (Exception ex) {
                MyLog.e(ex, "error prepping battery layout");
            }
        }

        // prepares the clock font, height, etc
        private void prepClockLayout() {

            try
            {
                float fClockTextSize = convertDpToPixel(Float.parseFloat(wtp.getClockFontSize()), WeatherTime.this);

                // am/pm is smaller text
                float fClockAmPmTextSize = fClockTextSize - 30f;

                //determine size of seconds text
                float fSecondsTextSize;
                if ("true".equals(wtp.getSmallSeconds())) {
                    fSecondsTextSize = fClockTextSize / 2f;
                } else {
                    fSecondsTextSize = fClockTextSize;
                }

                mTimePaint = createTextPaint(fClockTextSize, mnClockForeColor);
                mTimeAmbientPaint = createAmbientTextPaint(fClockTextSize, mnClockAmbientForeColor);
                mAmPmPaint = createTextPaint(fClockAmPmTextSize, mnClockForeColor);
                mAmPmAmbientPaint = createAmbientTextPaint(fClockAmPmTextSize, mnClockAmbientForeColor);
                mSecondsPaint = createTextPaint(fSecondsTextSize, mnSecondsForeColor);

                // determine Y offset of time
                if ("top".equals(wtp.getBatteryLocation()))
                {
                    // Clock top is measured from mBatteryImageTop and mBattHeight, so
                    // prepBatteryLayout must run first when the battery is at the top. Only the
                    // "0" setting adds the fixed 5 gap.
                    if ("0".equals(wtp.getClockTopPadding()))
                    {
                        mTimeTop = mBatteryImageTop + mBattHeight + 5; // 5pt spacing
                    }
                    else {
                        mTimeTop = mBatteryImageTop + mBattHeight;
                        mTimeTop += convertDpToPixel(Float.parseFloat(wtp.getClockTopPadding()), WeatherTime.this);
                    }
                }
                else
                {
                    if ("0".equals(wtp.getClockTopPadding()))
                    {
                        if (mIsRound)
                        {
                            mTimeTop = getDimension(R.dimen.top_padding);
                        } else
                        {
                            mTimeTop = 10;
                        }
                    } else
                    {
                        mTimeTop = convertDpToPixel(Float.parseFloat(wtp.getClockTopPadding()), WeatherTime.this);
                    }
                }

                // AM/PM spacing
                mAmPmSpacing = getDimension(R.dimen.ampm_spacing);

                // time/seconds spacing (only applicable if showing seconds)
                mSecondSpacing = getDimension(R.dimen.second_spacing);

                // set height of current time & seconds
                Rect bounds = new Rect();
                mTimePaint.getTextBounds("11:11", 0, 5, bounds);
                mTimeHeight = bounds.height();

                mSecondsPaint.getTextBounds("11", 0, 2, bounds);
                mSecondsHeight = bounds.height();
            }
            catch (Exception ex) {
                MyLog.e(ex, "error prepping clock layout: " + ex.getMessage());
            }
        }

        /**
         * A bad font size or padding string is logged and stops the layout at that step, leaving
         * later fields unchanged.
         */
        private void prepDateLayout() {
            try
            {
                // initialize date layout
                float fDateTextSize = convertDpToPixel(Float.parseFloat(wtp.getDateFontSize()), WeatherTime.this);
                mDatePaint = createTextPaint(fDateTextSize, mnDateForeColor);
                mDateAmbientPaint = createAmbientTextPaint(fDateTextSize, mnDateAmbientForeColor);

                // determine date padding
                if ("0".equals(wtp.getDateTopPadding()))
                {
                    // "0" selects the date_top_padding dimension. Any other value is taken as raw
                    // pixels, without dp conversion.
                    mDateTopPadding = getDimension(R.dimen.date_top_padding);
                }
                else
                {
                    mDateTopPadding = Float.parseFloat(wtp.getDateTopPadding());
                }

                // drawText uses bottom left of bounds to draw text, so we need the text bounds to
                //   calculate where to put these
                Rect dateBounds = new Rect();
                String strDate = getDateString();
                mDatePaint.getTextBounds(strDate, 0, strDate.length()-1, dateBounds);
                float fDateWidth = mDatePaint.measureText(strDate);
                float fDateHeight = dateBounds.height();

                // These values are used for population (and positioning) of later sections
                mDateWidth = fDateWidth;
                mDateHeight = fDateHeight;
                // Reads mTimeTop and mTimeHeight, so prepClockLayout or prepAnimatedClockLayout
                // must run before this, and prepBasicWeather then reads mDateBottom. Example: time
                // top 40, time height 60, padding 8 and date height 20 give a date bottom of 128.
                mDateBottom = mTimeTop + mTimeHeight + mDateTopPadding + fDateHeight;

                // A null or empty pattern falls back to weekday, month name and day, and
                // "localeDefault" takes the locale's default pattern. Anything else is used as the
                // pattern itself. An invalid one throws, is logged, and leaves the previous format
                // in place.
                if (wtp.getDateFormat() == null || "".equals(wtp.getDateFormat()))
                {
                    msdfDrawDateFormat = new SimpleDateFormat("EEEE, MMMM d");
                }
                else
                {
                    if ("localeDefault".equals(wtp.getDateFormat()))
                    {
                        msdfDrawDateFormat = new SimpleDateFormat();
                    }
                    else {
                        msdfDrawDateFormat = new SimpleDateFormat(wtp.getDateFormat());
                    }
                }
            }
            catch (Exception ex) {
                MyLog.e(ex, "error prepping date layout");
            }
        }

    }
}
