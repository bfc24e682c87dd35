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
 * Watch face service whose Engine precomputes weather layout, paints and scaled bitmaps so drawing
 * only has to read fields.
 */
public class WeatherTime extends CanvasWatchFaceService {

   /**
    * Holds paints, colour filters and layout results for two weather layouts. Both prep methods
    * write mWeatherIconTouchRect and mTempTouchRect, so the touch areas match whichever layout was
    * prepared last.
    */
   private class Engine extends CanvasWatchFaceService.Engine {
      BitmapFactory.Options         mBitmapOptions;
      private CurrentConditions        m_Conditions;

      Paint mLocationPaintShadow;
      Paint mLocationPaint;
      Paint mLocationAmbientPaint;
      Paint mLocationTxt;
      Paint mLocationAmbientTxt;
      Paint mPressurePaintShadow;
      Paint mPressurePaint;
      Paint mPressureTxt;
      Paint mPressureAmbientPaint;
      Paint mPressureAmbientTxt;
      Paint mHumidityPaintShadow;
      Paint mHumidityPaint;
      Paint mHumidityTxt;
      Paint mHumidityAmbientPaint;
      Paint mHumidityAmbientTxt;
      Paint mWindPaintShadow;
      Paint mWindPaint;
      Paint mWindTxt;
      Paint mWindAmbientPaint;
      Paint mWindAmbientTxt;
      Paint mWeatherIconPaintShadow;
      Paint mWeatherIconPaint;
      Paint mWeatherIconAmbientPaint;
      Paint mForecastTempTxt;
      Paint mForecastTempAmbientTxt;

      private WeatherTimePrefs wtp;
      Paint mTempTxt;
      Paint mTempAmbientTxt;
      private float mfCanvasWidth;
      float mDateBottom;
      float mWeatherSectionBottom;

      private float mLocCurrIconHeight;
      private float mLocIconHeight;
      private float mLocCurrLocSpacing;
      private float mLocWeatherIconTempSpacing;
      private float mLocAvailWeatherHeight;
      private float mLocIconTop;
      private float mLocWeatherHeight;
      private String mLocTemp;
      private Bitmap mLocationIcon;
      private Bitmap mLocCurrIcon;
      private float mLocTempTextLeft;
      private float mLocLocIconLeft;
      private float mLocLocTextLeft;
      private float mLocCurrIconLeft;
      private float mLocLocIconTop;
      private Bitmap mLocCurrIconAmb;
      private Rect mTempTouchRect;
      private Rect mWeatherIconTouchRect;
      private float mLocLocTextBottom;
      private float mLocTempTextBottom;
      private Bitmap mLocationShadowIcon;
      private Bitmap mLocCurrShadowIcon;


      private float mCondCurrIconHeight;
      private float mCondCondIconHeight;
      private float mCondIconVertSpacing;
      private Rect mCondTempTextBounds;

      private float mCondCurrCondSpacing;

      private String mCondTemp;
      private Bitmap mCondCurrIcon;
      private float mCondTempTextLeft;
      private float mCondCurrIconLeft;
      private float mCondAvailWeatherHeight;
      private float mCondCurrIconTop;
      private float mCond1Top;
      private float mCond2Top;
      private float mCond3Top;
      private Bitmap mCondPressIcon;
      private String mCondPressure;
      private Bitmap mCondWindIcon;
      private String mCondWind;
      private Bitmap mCondHumIcon;
      private String mCondHumidity;
      private float mCondTempTextBottom;
      private Bitmap mCondCurrIconAmb;
      private float mCondIconTextSpacing;
      private Bitmap mCondHumShadowIcon;
      private Bitmap mCondWindShadowIcon;
      private Bitmap mCondPressShadowIcon;
      private Bitmap mCondCurrShadowIcon;
      private float mCondText1Bottom;
      private float mCondText2Bottom;
      private float mCondText3Bottom;
      private float mCondCondIconLeft;
      private float mCondCondTextLeft;
      private float mCondTempTextWidth;
      String[] msaDrawConConditions;
      private float mCondHeight;
      private float mCondMaxTextWidth;
      private float mCondMaxTextHeight;

      ColorFilter mcfWeatherColorFilter;
      ColorFilter mcfWeatherAmbientColorFilter;
      ColorFilter mcfShadowColorFilter;
      private Matrix matrix;
      int mnShadowColor;
      int mnWeatherForeColor;
      int mnWeatherAmbientForeColor;
      int mnShadowRadius;

      /**
       * Lays out the current-weather icon with the temperature beside it, and the location pin
       * with the station name centred below. It needs the paints, wtp, m_Conditions,
       * mfCanvasWidth, mDateBottom and mWeatherSectionBottom set first. Any exception is only
       * logged, leaving a mix of new and old field values.
       */
      private void prepTempLocationWeather() {
         try {
            // Each channel is multiplied by the shadow colour and then has it added. Used only for
            // shadows of non-default icon packs.
            LightingColorFilter filter = new LightingColorFilter(mnShadowColor, mnShadowColor);
            ColorMatrix cm = new ColorMatrix();
            // Zero saturation gives a greyscale matrix for ambient icons of other packs.
            cm.setSaturation(0);
            ColorMatrixColorFilter cmFilter = new ColorMatrixColorFilter(cm);

            mLocationTxt = createTextPaint(getDimension(R.dimen.location_text_size), mnWeatherForeColor);
            mLocationAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.location_text_size), mnWeatherAmbientForeColor);
            mTempTxt = createTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherForeColor);
            mTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherAmbientForeColor);

            // Ambient icons are greyscaled only for non-default icon packs with the greyscale option on
            mLocationAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
            if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient())) {
               mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
            }
            // If the pack is not "1" and the greyscale setting is neither "true" nor "false",
            // neither branch runs and the previous ambient filter stays.
            if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient())) {
               mWeatherIconAmbientPaint.setColorFilter(cmFilter);
            }
            mLocationPaint.setColorFilter(mcfWeatherColorFilter);
            // colorize the icons of the default icon pack
            if ("1".equals(wtp.getIconPack())) {

               mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
            }
            mLocationPaintShadow.setColorFilter(mcfShadowColorFilter);
            if ("1".equals(wtp.getIconPack())) {
               mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
            } else {
               mWeatherIconPaintShadow.setColorFilter(filter);
            }

            // Sizes in pixels. The 25 must match the hard-coded 25x25 pin bitmaps below.
            mLocCurrIconHeight = 60f;
            mLocIconHeight = 25f;
            mLocCurrLocSpacing = WeatherTime.this.getResources().getDimension(R.dimen.curr_forecast_spacing);
            mLocWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);


            // Centres the icon block vertically between the date and the section bottom. Example:
            // date bottom 100, section bottom 220, spacing 10 gives 120 available, 95 needed and a
            // top of 112.5. If the block is taller than the space, the top moves above
            // mDateBottom.
            mLocAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;
            mLocWeatherHeight = mLocCurrIconHeight + mLocIconHeight + mLocCurrLocSpacing;
            mLocIconTop = ((mLocAvailWeatherHeight - mLocWeatherHeight) / 2) + mDateBottom;


            // location&temp icons/text
            mLocTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(),
                    m_Conditions.getProvider());
            int nLocWidth = getTextWidth(m_Conditions.getStationName(), mLocationTxt);
            int nLocHeight = getTextHeight(m_Conditions.getStationName(), mLocationTxt);

            // The pin row starts below the current icon and spacing. The name is centred in the
            // 25px row: text height 15 gives a bottom of top + 5 + 15.
            mLocLocIconTop = mLocIconTop + mLocCurrIconHeight + mLocCurrLocSpacing;
            mLocLocTextBottom = mLocLocIconTop + (mLocIconHeight - nLocHeight) / 2 + nLocHeight;
            // The pin is square, so its height also serves as its width. Example: canvas 320, name
            // width 95 gives a total of 120, pin left 100 and text left 125.
            float fLocTotLocWidth = nLocWidth + mLocIconHeight;
            mLocLocIconLeft = (mfCanvasWidth - fLocTotLocWidth) / 2;
            mLocLocTextLeft = mLocLocIconLeft + mLocIconHeight;

            Rect rectTemp = new Rect();
            // If getTemp returns null, length() throws and the catch ends the preparation here.
            mTempTxt.getTextBounds(mLocTemp, 0, mLocTemp.length(), rectTemp);

            float fTotTempIconWidth = (int) mLocCurrIconHeight + rectTemp.width() + mLocWeatherIconTempSpacing;
            mLocCurrIconLeft = (mfCanvasWidth - fTotTempIconWidth) / 2;
            mLocTempTextLeft = mLocCurrIconLeft + (int) mLocCurrIconHeight + mLocWeatherIconTempSpacing;
            // The int subtraction makes /2 truncate. Example: icon 60, text height 35 gives (25)/2
            // = 12, so the bottom is top + 48.
            mLocTempTextBottom = mLocIconTop + (int) mLocCurrIconHeight - ((int) mLocCurrIconHeight - rectTemp.height()) / 2;

            // Touch areas are truncated to whole pixels. The temperature area spans the measured
            // text bounds above its baseline.
            mWeatherIconTouchRect = new Rect((int) mLocCurrIconLeft, (int) mLocIconTop, (int) mLocCurrIconLeft + (int) mLocCurrIconHeight, (int) mLocIconTop + (int) mLocCurrIconHeight);
            mTempTouchRect = new Rect((int) mLocTempTextLeft, (int) mLocTempTextBottom - rectTemp.height(), (int) mLocTempTextLeft + rectTemp.width(), (int) mLocTempTextBottom);

            // Shadow bitmaps are rebuilt only for a positive radius. Otherwise the shadow fields
            // keep whatever they held before.
            if (mnShadowRadius > 0) {
               // The blur runs on the decoded bitmap before scaling to the display size.
               mLocCurrShadowIcon = Bitmap.createScaledBitmap(blur(BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mLocCurrIconHeight,false), mBitmapOptions), mnShadowRadius), (int) mLocCurrIconHeight, (int) mLocCurrIconHeight, true);
               mLocationShadowIcon = Bitmap.createScaledBitmap(blur(BitmapFactory.decodeResource(getResources(), R.drawable.location_pin_25, mBitmapOptions), mnShadowRadius), 25, 25, true);

            }
            mLocCurrIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mLocCurrIconHeight,false), mBitmapOptions), (int) mLocCurrIconHeight, (int) mLocCurrIconHeight, true);
            // Ambient mode has its own icon image, selected by the true flag.
            mLocCurrIconAmb = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mLocCurrIconHeight, true), mBitmapOptions), (int) mLocCurrIconHeight, (int) mLocCurrIconHeight, true);

            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.location_pin_25, mBitmapOptions);
            mLocationIcon = Bitmap.createScaledBitmap(bm, 25, 25, true);
            recycleBitmap(bm);
         } catch (Exception e) {
            MyLog.e(e, "error prepping temp location layout");
         }
      }

      /**
       * Lays out the current icon with the temperature below it, beside three rows of 25px
       * condition icons with text. It has the same preconditions as the location layout, and any
       * exception is likewise only logged.
       */
      private void prepTempConditionsWeather() {
         try {
            LightingColorFilter filter = new LightingColorFilter(mnShadowColor, mnShadowColor);
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter cmFilter = new ColorMatrixColorFilter(cm);
            mCondCurrIconHeight = 50f;
            mCondCondIconHeight = 25f;
            mCondIconVertSpacing = 5f;
            mCondIconTextSpacing = 5f;
            mCondCurrCondSpacing = 10f;

            mHumidityTxt = createTextPaint(getDimension(R.dimen.conditions_text_size), mnWeatherForeColor);
            mHumidityAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.conditions_text_size), mnWeatherAmbientForeColor);
            mPressureTxt = createTextPaint(getDimension(R.dimen.conditions_text_size), mnWeatherForeColor);
            mPressureAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.conditions_text_size), mnWeatherAmbientForeColor);
            mWindTxt = createTextPaint(getDimension(R.dimen.conditions_text_size), mnWeatherForeColor);
            mWindAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.conditions_text_size), mnWeatherAmbientForeColor);
            mForecastTempTxt = createTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size), mnWeatherForeColor);
            mForecastTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size), mnWeatherAmbientForeColor);


            // Set ambient colorfilter for grayscale mode
            mPressureAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
            mHumidityAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
            mWindAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
            if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient())) {
               mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
            }
            if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient())) {
               mWeatherIconAmbientPaint.setColorFilter(cmFilter);
            }
            mPressurePaint.setColorFilter(mcfWeatherColorFilter);
            mHumidityPaint.setColorFilter(mcfWeatherColorFilter);
            mWindPaint.setColorFilter(mcfWeatherColorFilter);
            // colorize the icons of the default icon pack
            if ("1".equals(wtp.getIconPack())) {

               mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
            }
            mPressurePaintShadow.setColorFilter(mcfShadowColorFilter);
            mWindPaintShadow.setColorFilter(mcfShadowColorFilter);
            mHumidityPaintShadow.setColorFilter(mcfShadowColorFilter);
            if ("1".equals(wtp.getIconPack())) {
               mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
            } else {
               mWeatherIconPaintShadow.setColorFilter(filter);
            }

            mCondAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;
            // Three rows plus two gaps: 25*3 + 5*2 = 85. With 120 available, the block starts 17.5
            // below mDateBottom.
            mCondHeight = (mCondCondIconHeight * 3) + (mCondIconVertSpacing * 2);
            mCondCurrIconTop = mDateBottom + ((mCondAvailWeatherHeight - mCondHeight) / 2);
            mCond1Top = mCondCurrIconTop;
            // Rows sit 30 apart: top, top + 30, top + 60.
            mCond2Top = mCond1Top + mCondCondIconHeight + mCondIconVertSpacing;
            mCond3Top = mCond2Top + mCondCondIconHeight + mCondIconVertSpacing;

            mCondTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(),
                    m_Conditions.getProvider());
            mCondHumidity = m_Conditions.getHumidity() + "%";
            mCondPressure = WeatherUtils.getPressure(m_Conditions.getPressure(), m_Conditions.getPressureUnit(),
                    wtp.getPressureUnit());
            mCondWind = WeatherUtils.getWind(m_Conditions.getWindSpeed(), m_Conditions.getWindDir(),
                    m_Conditions.getWindUnit(), wtp.getWindUnit());

           // All three condition paints share conditions_text_size, so measuring them with
           // mWindTxt gives one width and height for every row.
           msaDrawConConditions = new String[]{mCondHumidity, mCondPressure, mCondWind};
            mCondMaxTextHeight = getMaxTextHeight(msaDrawConConditions, mWindTxt);
            mCondMaxTextWidth = getMaxTextWidth(msaDrawConConditions, mWindTxt);

            // Centres icon, gap, condition icon, gap and widest text as one unit. Example: canvas
            // 320, widest text 60 gives a total of 150, icon left 85, condition icon left 145 and
            // text left 175.
            mCondCurrIconLeft = (mfCanvasWidth - (mCondCurrIconHeight + mCondCurrCondSpacing + mCondMaxTextWidth +
                    mCondIconTextSpacing + mCondCondIconHeight)) / 2;
            mCondCondIconLeft = mCondCurrIconLeft + mCondCurrIconHeight + mCondCurrCondSpacing;
            mCondCondTextLeft = mCondCondIconLeft + mCondCondIconHeight + mCondIconTextSpacing;

            mWeatherIconTouchRect = new Rect((int) mCondCurrIconLeft, (int) mCondCurrIconTop, (int) mCondCurrIconLeft + (int) mCondCurrIconHeight, (int) mCondCurrIconTop + (int) mCondCurrIconHeight);
            // Text is centred in each 25px row. Shorter text is raised 2px further (height 15:
            // bottom = top + 18). Taller text overhangs evenly (height 31: bottom = top + 28).
            if (mCondMaxTextHeight < mCondCondIconHeight) {
               mCondText1Bottom = mCond1Top + mCondMaxTextHeight + ((mCondCondIconHeight - mCondMaxTextHeight)/2) - 2;
               mCondText2Bottom = mCond2Top + mCondMaxTextHeight + ((mCondCondIconHeight - mCondMaxTextHeight)/2) - 2;
               mCondText3Bottom = mCond3Top + mCondMaxTextHeight + ((mCondCondIconHeight - mCondMaxTextHeight)/2) - 2;
            } else {
               mCondText1Bottom = mCond1Top - ((mCondMaxTextHeight - mCondCondIconHeight) / 2) + mCondMaxTextHeight;
               mCondText2Bottom = mCond2Top - ((mCondMaxTextHeight - mCondCondIconHeight) / 2) + mCondMaxTextHeight;
               mCondText3Bottom = mCond3Top - ((mCondMaxTextHeight - mCondCondIconHeight) / 2) + mCondMaxTextHeight;
            }

            mCondTempTextBounds = new Rect();
            mForecastTempTxt.getTextBounds(mCondTemp, 0, mCondTemp.length(), mCondTempTextBounds);

            // The temperature baseline sits at the bottom of the 85px block, under the 50px icon.
            mCondTempTextBottom = mCondCurrIconTop + mCondHeight;
            mCondTempTextWidth = mCondTempTextBounds.width();
            // Both branches equal iconLeft + (iconHeight - width)/2, centring the text on the
            // icon. A width of 70 gives iconLeft - 10.
            if (mCondTempTextBounds.width() > mCondCurrIconHeight) {
               mCondTempTextLeft = mCondCurrIconLeft - (mCondTempTextBounds.width() - mCondCurrIconHeight) / 2;
            } else {
               mCondTempTextLeft = mCondCurrIconLeft + (mCondCurrIconHeight - mCondTempTextBounds.width()) / 2;
            }
            mTempTouchRect = new Rect((int) mCondTempTextLeft, (int) mCondTempTextBottom - mCondTempTextBounds.height(), (int) mCondTempTextLeft + mCondTempTextBounds.width(), (int) mCondTempTextBottom);

            if (mnShadowRadius > 0) {
               mCondCurrShadowIcon = Bitmap.createScaledBitmap(blur(BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mCondCurrIconHeight, false), mBitmapOptions), mnShadowRadius), (int) mCondCurrIconHeight, (int) mCondCurrIconHeight, true);
               mCondHumShadowIcon = Bitmap.createScaledBitmap(blur(BitmapFactory.decodeResource(getResources(), R.drawable.humidity2_25, mBitmapOptions), mnShadowRadius), 25, 25, true);
               mCondWindShadowIcon = Bitmap.createScaledBitmap(blur(BitmapFactory.decodeResource(getResources(), R.drawable.compass2_25, mBitmapOptions), mnShadowRadius), 25, 25, true);
               mCondPressShadowIcon = Bitmap.createScaledBitmap(blur(BitmapFactory.decodeResource(getResources(), R.drawable.pressure2_25, mBitmapOptions), mnShadowRadius), 25, 25, true);
            }
            mCondCurrIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mCondCurrIconHeight, false), mBitmapOptions), (int) mCondCurrIconHeight, (int) mCondCurrIconHeight, true);
            mCondCurrIconAmb = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mCondCurrIconHeight, true), mBitmapOptions), (int) mCondCurrIconHeight, (int) mCondCurrIconHeight, true);
            mCondPressIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pressure2_25, mBitmapOptions), 25, 25, true);
            mCondWindIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.compass2_25, mBitmapOptions), 25, 25, true);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.humidity2_25, mBitmapOptions);
            mCondHumIcon = Bitmap.createScaledBitmap(bm, 25, 25, true);
            recycleBitmap(bm);
         } catch (Exception e) {
            MyLog.e(e, "error prepping temp conditions layout");
         }
      }

   }
   }
