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

public class WeatherTime extends CanvasWatchFaceService {

    private class Engine extends CanvasWatchFaceService.Engine {
        private WeatherTimePrefs wtp;
        private CurrentConditions m_Conditions;

        private float mfCanvasWidth;

        private String mCondWind;
        private Bitmap mCondWindIcon;
        private Bitmap mCondWindShadowIcon;
        private Rect mWeatherIconTouchRect;

        private String mLocTemp;
        private float mLocTempTextBottom;
        private float mLocTempTextLeft;
        private float mLocCurrIconLeft;
        private float mLocCurrIconHeight;
        private float mLocWeatherIconTempSpacing;
        private float mLocWeatherHeight;
        private float mLocIconHeight;
        private float mLocIconTop;
        private float mLocAvailWeatherHeight;
        private float mLocCurrLocSpacing;
        private float mLocLocIconTop;
        private float mLocLocTextBottom;
        private float mLocLocIconLeft;
        private float mLocLocTextLeft;
        private Bitmap mLocCurrIcon;
        private Bitmap mLocCurrIconAmb;
        private Bitmap mLocCurrShadowIcon;
        Paint mTempTxt;
        Paint mTempAmbientTxt;
        private Rect mTempTouchRect;

        private String mStepTemp;
        private float mStepStepIconTop;
        private float mStepWeatherHeight;
        private float mStepIconHeight;
        private float mStepCurrStepSpacing;
        private float mStepTempTextLeft;
        private float mStepIconTop;
        private float mStepCurrIconHeight;
        private float mStepWeatherIconTempSpacing;
        private float mStepTempTextBottom;
        private float mStepAvailWeatherHeight;
        Paint mStepPaint;
        Paint mStepTxt;
        Paint mStepAmbientPaint;
        Paint mStepAmbientTxt;
        Paint mWindPaint;
        Paint mWindAmbientPaint;
        Paint mWindPaintShadow;
        Paint mStepPaintShadow;
        Paint mLocationTxt;
        Paint mLocationAmbientTxt;
        Paint mWeatherIconPaint;
        Paint mWeatherIconPaintShadow;
        Paint mWeatherIconAmbientPaint;

        private Bitmap mStepIcon;
        private Bitmap mStepShadowIcon;

        private Matrix matrix;

        ColorFilter mcfWeatherColorFilter;
        ColorFilter mcfShadowColorFilter;
        ColorFilter mcfWeatherAmbientColorFilter;

        int mnWeatherForeColor;
        int mnWeatherAmbientForeColor;
        int mnShadowColor;
        int mnShadowRadius;
        float mWeatherSectionBottom;
        float mDateBottom;

        BitmapFactory.Options mBitmapOptions;

        private Bitmap mStepCurrIcon;
        private Bitmap mStepCurrIconAmb;
        private Bitmap mStepCurrShadowIcon;

        private float mStepCurrIconLeft;


        /**
         * Lays out the current-weather icon, the temperature and the footsteps row, and loads
         * their bitmaps. It reads the canvas width, the date and section bottoms, the colors and
         * the paints, so those must be set before it is called.
         */
        private void prepTempStepsWeather(){
            try {
                // Per channel, multiplies by the shadow color and then adds it, clamped at 255.
                // This tints full-color pack icons into a shadow silhouette.
                LightingColorFilter lcfShadowColorFilter = new LightingColorFilter(mnShadowColor, mnShadowColor);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter cmfAmbientColorFilter = new ColorMatrixColorFilter(cm);

                mStepTxt = createTextPaint(getDimension(R.dimen.step_text_size), mnWeatherForeColor);
                mStepAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.step_text_size), mnWeatherAmbientForeColor);
                mTempTxt = createTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherForeColor);
                mTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherAmbientForeColor);

                mStepAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                // The two conditions cover icon pack "1", or the grayscale setting "false" or
                // "true". If the setting holds any other value with a different pack, the ambient
                // icon paint keeps its previous filter.
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient()))
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient()))
                    mWeatherIconAmbientPaint.setColorFilter(cmfAmbientColorFilter);
                mStepPaint.setColorFilter(mcfWeatherColorFilter);
                if ("1".equals(wtp.getIconPack())) mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                mStepPaintShadow.setColorFilter(mcfShadowColorFilter);
                if ("1".equals(wtp.getIconPack()))
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                else mWeatherIconPaintShadow.setColorFilter(lcfShadowColorFilter);

                mStepCurrIconHeight = 60;
                mStepIconHeight = 25;
                mStepCurrStepSpacing = getResources().getDimension(R.dimen.curr_forecast_spacing);
                mStepWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);
                mStepAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;
                mStepWeatherHeight = mStepCurrIconHeight + mStepIconHeight + mStepCurrStepSpacing;
                // Centers the icon block in the band between the date and the bottom of the
                // weather section. Example: date bottom 100, section bottom 220, spacing 10 gives
                // a block of 95 and a top of 112.5. If the block is taller than the band, the top
                // lands above the date bottom.
                mStepIconTop = (mStepAvailWeatherHeight - mStepWeatherHeight) / 2.0f + mDateBottom;

                mStepTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());

                // The footsteps row sits below the 60-pixel icon plus spacing. With the example
                // above its top is 112.5+60+10=182.5.
                mStepStepIconTop = mStepIconTop + mStepCurrIconHeight + mStepCurrStepSpacing;

                Rect rct = new Rect();
                mTempTxt.getTextBounds(mStepTemp, 0, mStepTemp.length(), rct);
                // Centers the icon-plus-temperature row horizontally. Example: canvas 320, text
                // width 50, spacing 8 gives a row of 60+50+8=118 and a left edge of
                // (320-118)/2=101.
                mStepCurrIconLeft = (mfCanvasWidth - ((int)mStepCurrIconHeight + rct.width() + mStepWeatherIconTempSpacing)) / 2.0f;

                mStepTempTextLeft = mStepCurrIconLeft + (int)mStepCurrIconHeight + mStepWeatherIconTempSpacing;
                // Centers the text vertically against the 60-pixel icon using integer division.
                // Example: text height 25 gives (60-25)/2=17, so the bottom is the icon top plus
                // 43.
                mStepTempTextBottom = mStepIconTop + (int)mStepCurrIconHeight - (((int)mStepCurrIconHeight - rct.height()) / 2);
                // Both layout methods write these same touch rectangles, so the hit areas come
                // from whichever method ran last.
                mWeatherIconTouchRect = new Rect((int) mStepCurrIconLeft, (int) mStepIconTop, (int) mStepCurrIconLeft + (int) mStepCurrIconHeight, (int) mStepIconTop + (int) mStepCurrIconHeight);
                mTempTouchRect = new Rect((int) mStepTempTextLeft, (int) mStepTempTextBottom - rct.height(), (int) mStepTempTextLeft + rct.width(), (int) mStepTempTextBottom);

                // Shadow bitmaps are rebuilt only when there is a blur radius. At radius 0 they
                // keep whatever they held before. Blurring happens at the decoded size, before
                // scaling down.
                if (mnShadowRadius > 0) {
                    Bitmap b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mStepCurrIconHeight, false), mBitmapOptions);
                    mStepCurrShadowIcon = Bitmap.createScaledBitmap(blur(b,mnShadowRadius), (int) mStepCurrIconHeight, (int) mStepCurrIconHeight, true);

                    b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_footsteps, mBitmapOptions);
                    mStepShadowIcon = Bitmap.createScaledBitmap(blur(b, mnShadowRadius), 25, 25, true);
                }
                Bitmap b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mStepCurrIconHeight, false), mBitmapOptions);
                mStepCurrIcon = Bitmap.createScaledBitmap(b, (int) mStepCurrIconHeight, (int) mStepCurrIconHeight, true);
                // The second image lookup asks for the ambient variant of the icon.
                b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mStepCurrIconHeight, true), mBitmapOptions);
                mStepCurrIconAmb = Bitmap.createScaledBitmap(b, (int) mStepCurrIconHeight, (int) mStepCurrIconHeight, true);

                b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_footsteps, mBitmapOptions);
                // The size of 25 matches mStepIconHeight, and the two must change together.
                mStepIcon = Bitmap.createScaledBitmap(b, 25, 25, true);
                recycleBitmap(b);
            } catch (Exception e) {
                MyLog.e(e,"error prepping temp steps layout");
            }
        }
        /**
         * Does the same layout as prepTempStepsWeather, but the second row shows the wind text and
         * a compass icon instead of steps. It has the same preconditions.
         */
        private void prepTempWindWeather(){
            try {
                LightingColorFilter lcfShadowColorFilter = new LightingColorFilter(mnShadowColor, mnShadowColor);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter cmfAmbientColorFilter = new ColorMatrixColorFilter(cm);

                mTempTxt = createTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherForeColor);
                mTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherAmbientForeColor);
                mLocationTxt = createTextPaint(getDimension(R.dimen.location_text_size), mnWeatherForeColor);
                mLocationAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.location_text_size), mnWeatherAmbientForeColor);
                mWindAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient()))
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient()))
                    mWeatherIconAmbientPaint.setColorFilter(cmfAmbientColorFilter);
                mWindPaint.setColorFilter(mcfWeatherColorFilter);
                if ("1".equals(wtp.getIconPack())) mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                mWindPaintShadow.setColorFilter(mcfShadowColorFilter);
                if ("1".equals(wtp.getIconPack()))
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                else mWeatherIconPaintShadow.setColorFilter(lcfShadowColorFilter);
                mLocCurrIconHeight = 60;
                mLocIconHeight = 25;
                mLocCurrLocSpacing = getResources().getDimension(R.dimen.curr_forecast_spacing);
                mLocWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);
                mLocAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;
                mLocWeatherHeight = mLocCurrIconHeight + mLocIconHeight + mLocCurrLocSpacing;
                mLocIconTop = (mLocAvailWeatherHeight - mLocWeatherHeight) / 2.0f + mDateBottom;

                mLocTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());
                mCondWind = WeatherUtils.getWind(m_Conditions.getWindSpeed(), m_Conditions.getWindDir(), m_Conditions.getWindUnit(), wtp.getWindUnit());

                int nLocWidth = getTextWidth(mCondWind, mLocationTxt);
                int nLocHeight = getTextHeight(mCondWind, mLocationTxt);
                mLocLocIconTop = mLocIconTop + mLocCurrIconHeight + mLocCurrLocSpacing;
                // Centers the wind text against the 25-pixel compass icon using float division.
                // Example: text height 15 gives a bottom of 15+5 below the icon top.
                mLocLocTextBottom = nLocHeight + (((mLocIconHeight - nLocHeight) / 2.0f) + mLocLocIconTop);
                float fIconTextWidth = nLocWidth + mLocIconHeight;
                // Centers the icon plus the wind text as one unit. The text starts right after the
                // icon with no gap.
                mLocLocIconLeft = (mfCanvasWidth - fIconTextWidth) / 2.0f;
                mLocLocTextLeft = mLocLocIconLeft + mLocIconHeight;


                Rect rct = new Rect();
                mTempTxt.getTextBounds(mLocTemp, 0, mLocTemp.length(), rct);
                mLocCurrIconLeft = (mfCanvasWidth - ((int)mLocCurrIconHeight + rct.width() + mLocWeatherIconTempSpacing)) / 2.0f;

                mLocTempTextLeft = mLocCurrIconLeft + (int)mLocCurrIconHeight + mLocWeatherIconTempSpacing;
                mLocTempTextBottom = mLocIconTop + (int)mLocCurrIconHeight - (((int)mLocCurrIconHeight - rct.height()) / 2);
                mWeatherIconTouchRect = new Rect((int) mLocCurrIconLeft, (int) mLocIconTop, (int) mLocCurrIconLeft + (int) mLocCurrIconHeight, (int) mLocIconTop + (int) mLocCurrIconHeight);
                mTempTouchRect = new Rect((int)mLocTempTextLeft, (int)mLocTempTextBottom - rct.height(), (int)mLocTempTextLeft + rct.width(), (int)mLocTempTextBottom);


                if (mnShadowRadius > 0) {
                    Bitmap b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mLocCurrIconHeight, false), mBitmapOptions);
                    mLocCurrShadowIcon = Bitmap.createScaledBitmap(blur(b, mnShadowRadius), (int) mLocCurrIconHeight, (int) mLocCurrIconHeight, true);

                    b = BitmapFactory.decodeResource(getResources(), R.drawable.compass2_25, mBitmapOptions);
                    mCondWindShadowIcon = Bitmap.createScaledBitmap(blur(b, mnShadowRadius), 25, 25, true);
                }
                Bitmap b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mLocCurrIconHeight, false), mBitmapOptions);
                mLocCurrIcon = Bitmap.createScaledBitmap(b, (int) mLocCurrIconHeight, (int) mLocCurrIconHeight, true);
                b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mLocCurrIconHeight, true), mBitmapOptions);
                mLocCurrIconAmb = Bitmap.createScaledBitmap(b, (int) mLocCurrIconHeight, (int) mLocCurrIconHeight, true);
                b = BitmapFactory.decodeResource(getResources(), R.drawable.compass2_25, mBitmapOptions);
                // The size of 25 matches mLocIconHeight, and the two must change together.
                mCondWindIcon = Bitmap.createScaledBitmap(b, 25, 25, true);
                recycleBitmap(b);
            } catch (Exception e) {
                MyLog.e(e, "error prepping temp wind layout");
            }
        }


    }
}
