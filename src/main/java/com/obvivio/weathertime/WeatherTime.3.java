package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Watch face service whose engines share one static RenderScript context for blurring.
 */
public class WeatherTime extends CanvasWatchFaceService {
    // shared renderscript used for blurring
    private static final AtomicReference<RenderScript> sRenderscript = new AtomicReference<>();

    /**
     * Each drawn element has its own Paint, usually in three variants: normal, ambient and shadow.
     * Bitmap fields stay null until assigned elsewhere.
     */
    private class Engine extends CanvasWatchFaceService.Engine {


        // predefine some bitmaps and their respective paint object
        // touch objects
        Bitmap mTouchBitmap;
        Paint mTouchPaint;
        // background image
        Bitmap mBackgroundImg;
        // background paint object
        Paint mBackgroundPaint;

        // analog tick objects
        private Bitmap mAnalogTicksBmp;
        private Paint mAnalogTicksPaint;
        private Paint mAnalogTicksShadowPaint;
        private Bitmap mAnalogTicksAmbientBmp;
        private Paint mAnalogTicksAmbientPaint;
        // hour hand objects
        private Bitmap mHourHandBmp;
        private Paint mHourHandPaint;
        private Paint mHourHandShadowPaint;
        private Bitmap mHourHandAmbientBmp;
        private Paint mHourHandAmbientPaint;
        // minute hand objects
        private Bitmap mMinuteHandBmp;
        private Paint mMinuteHandPaint;
        private Paint mMinuteHandShadowPaint;
        private Bitmap mMinuteHandAmbientBmp;
        private Paint mMinuteHandAmbientPaint;
        // second hand objects
        private Bitmap mSecondHandBmp;
        private Paint mSecondHandPaint;
        private Paint mSecondHandShadowPaint;
        // battery info objects
        private Paint mWatchBattPaint;
        private Paint mWatchBattAmbientPaint;
        private Paint mPhoneBattPaint;
        private Paint mPhoneBattAmbientPaint;
        private Paint mWatchBattPaintShadow;
        private Paint mPhoneBattPaintShadow;
        // location objects
        Paint mLocationPaint;
        Paint mLocationAmbientPaint;
        Paint mLocationPaintShadow;
        // weather icon objects
        Paint mWeatherIconPaint;
        Paint mWeatherIconAmbientPaint;
        Paint mWeatherIconPaintShadow;
        // steps objects
        Paint mStepPaint;
        Paint mStepAmbientPaint;
        Paint mStepPaintShadow;
        // cal objects
        Paint mCalPaint;
        Paint mCalAmbientPaint;
        Paint mCalPaintShadow;
        // pressure objects
        Paint mPressurePaint;
        Paint mPressureAmbientPaint;
        Paint mPressurePaintShadow;
        // humidity objects
        Paint mHumidityPaint;
        Paint mHumidityAmbientPaint;
        Paint mHumidityPaintShadow;
        // wind  objects
        Paint mWindPaint;
        Paint mWindAmbientPaint;
        Paint mWindPaintShadow;
        // hourly icon objects
        Paint mHourlyWeatherIcon1Paint;
        Paint mHourlyWeatherIcon1AmbientPaint;
        Paint mHourlyWeatherIcon1PaintShadow;
        Paint mHourlyWeatherIcon2Paint;
        Paint mHourlyWeatherIcon2AmbientPaint;
        Paint mHourlyWeatherIcon2PaintShadow;
        Paint mHourlyWeatherIcon3Paint;
        Paint mHourlyWeatherIcon3AmbientPaint;
        Paint mHourlyWeatherIcon3PaintShadow;
        // forecast icon objects
        Paint mWeatherIcon1Paint;
        Paint mWeatherIcon1AmbientPaint;
        Paint mWeatherIcon1PaintShadow;
        Paint mWeatherIcon2Paint;
        Paint mWeatherIcon2AmbientPaint;
        Paint mWeatherIcon2PaintShadow;
        Paint mWeatherIcon3Paint;
        Paint mWeatherIcon3AmbientPaint;
        Paint mWeatherIcon3PaintShadow;


        /**
         * Resets every bitmap field to null and gives each element a brand-new Paint. Any settings
         * applied to the previous Paint objects since the last call are discarded, so anything
         * that styles these paints has to run after this method. All paints filter bitmaps, which
         * smooths them when they are drawn scaled or transformed.
         */
        private void InitializePaintObjects() {
            // touch paint
            mTouchBitmap = null;
            mTouchPaint = new Paint();
            mTouchPaint.setAntiAlias(false);
            mTouchPaint.setFilterBitmap(true);

            // background paint
            mBackgroundImg = null;
            mBackgroundPaint = new Paint();
            // The background and tick paints keep anti-aliasing on. Every other paint here turns
            // it off.
            mBackgroundPaint.setAntiAlias(true);
            mBackgroundPaint.setFilterBitmap(true);

            // set analog background
            mAnalogTicksBmp = null;
            mAnalogTicksPaint = new Paint();
            mAnalogTicksPaint.setAntiAlias(true);
            mAnalogTicksPaint.setFilterBitmap(true);
            mAnalogTicksAmbientBmp = null;
            mAnalogTicksAmbientPaint = new Paint();
            mAnalogTicksAmbientPaint.setAntiAlias(true);
            mAnalogTicksAmbientPaint.setFilterBitmap(true);

            // hour hand
            mHourHandBmp = null;
            mHourHandPaint = new Paint();
            mHourHandPaint.setAntiAlias(false);
            mHourHandPaint.setFilterBitmap(true);

            mHourHandAmbientBmp = null;
            mHourHandAmbientPaint = new Paint();
            mHourHandAmbientPaint.setAntiAlias(false);
            mHourHandAmbientPaint.setFilterBitmap(true);

            // minute hand
            mMinuteHandBmp = null;
            mMinuteHandPaint = new Paint();
            mMinuteHandPaint.setAntiAlias(false);
            mMinuteHandPaint.setFilterBitmap(true);

            mMinuteHandAmbientBmp = null;
            mMinuteHandAmbientPaint = new Paint();
            mMinuteHandAmbientPaint.setAntiAlias(false);
            mMinuteHandAmbientPaint.setFilterBitmap(true);

            // second hand
            mSecondHandBmp = null;
            mSecondHandPaint = new Paint();
            mSecondHandPaint.setAntiAlias(false);
            mSecondHandPaint.setFilterBitmap(true);

            // analog ticks shadow
            mAnalogTicksShadowPaint = new Paint();
            mAnalogTicksShadowPaint.setAntiAlias(false);
            mAnalogTicksShadowPaint.setFilterBitmap(true);

            // hour hand shadow
            mHourHandShadowPaint = new Paint();
            mHourHandShadowPaint.setAntiAlias(false);
            mHourHandShadowPaint.setFilterBitmap(true);

            // minute hand shadow
            mMinuteHandShadowPaint = new Paint();
            mMinuteHandShadowPaint.setAntiAlias(false);
            mMinuteHandShadowPaint.setFilterBitmap(true);

            // second hand shadow
            mSecondHandShadowPaint = new Paint();
            mSecondHandShadowPaint.setAntiAlias(false);
            mSecondHandShadowPaint.setFilterBitmap(true);

            // watch batt
            mWatchBattPaint = new Paint();
            mWatchBattPaint.setAntiAlias(false);
            mWatchBattPaint.setFilterBitmap(true);

            // watch batt ambient
            mWatchBattAmbientPaint = new Paint();
            mWatchBattAmbientPaint.setAntiAlias(false);
            mWatchBattAmbientPaint.setFilterBitmap(true);

            // phone batt
            mPhoneBattPaint = new Paint();
            mPhoneBattPaint.setAntiAlias(false);
            mPhoneBattPaint.setFilterBitmap(true);

            // phone batt ambient
            mPhoneBattAmbientPaint = new Paint();
            mPhoneBattAmbientPaint.setAntiAlias(false);
            mPhoneBattAmbientPaint.setFilterBitmap(true);

            // watch batt shadow
            mWatchBattPaintShadow = new Paint();
            mWatchBattPaintShadow.setAntiAlias(false);
            mWatchBattPaintShadow.setFilterBitmap(true);

            // phone batt shadow
            mPhoneBattPaintShadow = new Paint();
            mPhoneBattPaintShadow.setAntiAlias(false);
            mPhoneBattPaintShadow.setFilterBitmap(true);

            // weather icon
            mWeatherIconPaint = new Paint();
            mWeatherIconPaint.setAntiAlias(false);
            mWeatherIconPaint.setFilterBitmap(true);

            // weather icon ambient
            mWeatherIconAmbientPaint = new Paint();
            mWeatherIconAmbientPaint.setAntiAlias(false);
            mWeatherIconAmbientPaint.setFilterBitmap(true);

            // weather icon shadow
            mWeatherIconPaintShadow = new Paint();
            mWeatherIconPaintShadow.setAntiAlias(false);
            mWeatherIconPaintShadow.setFilterBitmap(true);

            // location icon
            mLocationPaint = new Paint();
            mLocationPaint.setAntiAlias(false);
            mLocationPaint.setFilterBitmap(true);

            // location icon ambient
            mLocationAmbientPaint = new Paint();
            mLocationAmbientPaint.setAntiAlias(false);
            mLocationAmbientPaint.setFilterBitmap(true);

            // weather icon
            mWeatherIconPaint = new Paint();
            mWeatherIconPaint.setAntiAlias(false);
            mWeatherIconPaint.setFilterBitmap(true);

            // weather icon ambient
            mWeatherIconAmbientPaint = new Paint();
            mWeatherIconAmbientPaint.setAntiAlias(false);
            mWeatherIconAmbientPaint.setFilterBitmap(true);

            // location icon shadow
            mLocationPaintShadow = new Paint();
            mLocationPaintShadow.setAntiAlias(false);
            mLocationPaintShadow.setFilterBitmap(true);

            // weather icon shadow
            mWeatherIconPaintShadow = new Paint();
            mWeatherIconPaintShadow.setAntiAlias(false);
            mWeatherIconPaintShadow.setFilterBitmap(true);

            // steps icon
            mStepPaint = new Paint();
            mStepPaint.setAntiAlias(false);
            mStepPaint.setFilterBitmap(true);

            // steps icon ambient
            mStepAmbientPaint = new Paint();
            mStepAmbientPaint.setAntiAlias(false);
            mStepAmbientPaint.setFilterBitmap(true);

            // weather icon
            mWeatherIconPaint = new Paint();
            mWeatherIconPaint.setAntiAlias(false);
            mWeatherIconPaint.setFilterBitmap(true);

            // weather icon ambient
            mWeatherIconAmbientPaint = new Paint();
            mWeatherIconAmbientPaint.setAntiAlias(false);
            mWeatherIconAmbientPaint.setFilterBitmap(true);

            // steps icon shadow
            mStepPaintShadow = new Paint();
            mStepPaintShadow.setAntiAlias(false);
            mStepPaintShadow.setFilterBitmap(true);

            // weather icon shadow
            mWeatherIconPaintShadow = new Paint();
            mWeatherIconPaintShadow.setAntiAlias(false);
            mWeatherIconPaintShadow.setFilterBitmap(true);

            // cal icon
            mCalPaint = new Paint();
            mCalPaint.setAntiAlias(false);
            mCalPaint.setFilterBitmap(true);

            // cal icon ambient
            mCalAmbientPaint = new Paint();
            mCalAmbientPaint.setAntiAlias(false);
            mCalAmbientPaint.setFilterBitmap(true);

            // weather icon
            mWeatherIconPaint = new Paint();
            mWeatherIconPaint.setAntiAlias(false);
            mWeatherIconPaint.setFilterBitmap(true);

            // weather icon ambient
            mWeatherIconAmbientPaint = new Paint();
            mWeatherIconAmbientPaint.setAntiAlias(false);
            mWeatherIconAmbientPaint.setFilterBitmap(true);

            // cal icon shadow
            mCalPaintShadow = new Paint();
            mCalPaintShadow.setAntiAlias(false);
            mCalPaintShadow.setFilterBitmap(true);

            // weather icon shadow
            mWeatherIconPaintShadow = new Paint();
            mWeatherIconPaintShadow.setAntiAlias(false);
            mWeatherIconPaintShadow.setFilterBitmap(true);

            // pressure icon
            mPressurePaint = new Paint();
            mPressurePaint.setAntiAlias(false);
            mPressurePaint.setFilterBitmap(true);

            // pressure icon ambient
            mPressureAmbientPaint = new Paint();
            mPressureAmbientPaint.setAntiAlias(false);
            mPressureAmbientPaint.setFilterBitmap(true);

            // humidity icon
            mHumidityPaint = new Paint();
            mHumidityPaint.setAntiAlias(false);
            mHumidityPaint.setFilterBitmap(true);

            // humidity icon ambient
            mHumidityAmbientPaint = new Paint();
            mHumidityAmbientPaint.setAntiAlias(false);
            mHumidityAmbientPaint.setFilterBitmap(true);

            // wind icon
            mWindPaint = new Paint();
            mWindPaint.setAntiAlias(false);
            mWindPaint.setFilterBitmap(true);

            // wind icon ambient
            mWindAmbientPaint = new Paint();
            mWindAmbientPaint.setAntiAlias(false);
            mWindAmbientPaint.setFilterBitmap(true);

            // weather icon
            mWeatherIconPaint = new Paint();
            mWeatherIconPaint.setAntiAlias(false);
            mWeatherIconPaint.setFilterBitmap(true);

            // weather icon ambient
            mWeatherIconAmbientPaint = new Paint();
            mWeatherIconAmbientPaint.setAntiAlias(false);
            mWeatherIconAmbientPaint.setFilterBitmap(true);

            // wind icon shadow
            mWindPaintShadow = new Paint();
            mWindPaintShadow.setAntiAlias(false);
            mWindPaintShadow.setFilterBitmap(true);

            // pressure icon shadow
            mPressurePaintShadow = new Paint();
            mPressurePaintShadow.setAntiAlias(false);
            mPressurePaintShadow.setFilterBitmap(true);

            // humidity icon shadow
            mHumidityPaintShadow = new Paint();
            mHumidityPaintShadow.setAntiAlias(false);
            mHumidityPaintShadow.setFilterBitmap(true);

            // weather icon shadow
            mWeatherIconPaintShadow = new Paint();
            mWeatherIconPaintShadow.setAntiAlias(false);
            mWeatherIconPaintShadow.setFilterBitmap(true);

            // weather icon
            mWeatherIconPaint = new Paint();
            mWeatherIconPaint.setAntiAlias(false);
            mWeatherIconPaint.setFilterBitmap(true);

            // weather icon ambient
            mWeatherIconAmbientPaint = new Paint();
            mWeatherIconAmbientPaint.setAntiAlias(false);
            mWeatherIconAmbientPaint.setFilterBitmap(true);

            // weather icon shadow
            mWeatherIconPaintShadow = new Paint();
            mWeatherIconPaintShadow.setAntiAlias(false);
            mWeatherIconPaintShadow.setFilterBitmap(true);

            // wind icon
            mWindPaint = new Paint();
            mWindPaint.setAntiAlias(false);
            mWindPaint.setFilterBitmap(true);

            // wind icon ambient
            mWindAmbientPaint = new Paint();
            mWindAmbientPaint.setAntiAlias(false);
            mWindAmbientPaint.setFilterBitmap(true);

            // weather icon
            mWeatherIconPaint = new Paint();
            mWeatherIconPaint.setAntiAlias(false);
            mWeatherIconPaint.setFilterBitmap(true);

            // weather icon ambient
            mWeatherIconAmbientPaint = new Paint();
            mWeatherIconAmbientPaint.setAntiAlias(false);
            mWeatherIconAmbientPaint.setFilterBitmap(true);

            // wind icon shadow
            mWindPaintShadow = new Paint();
            mWindPaintShadow.setAntiAlias(false);
            mWindPaintShadow.setFilterBitmap(true);

            // weather icon shadow
            mWeatherIconPaintShadow = new Paint();
            mWeatherIconPaintShadow.setAntiAlias(false);
            mWeatherIconPaintShadow.setFilterBitmap(true);

            // weather icon
            mWeatherIconPaint = new Paint();
            mWeatherIconPaint.setAntiAlias(false);
            mWeatherIconPaint.setFilterBitmap(true);

            // weather icon ambient
            mWeatherIconAmbientPaint = new Paint();
            mWeatherIconAmbientPaint.setAntiAlias(false);
            mWeatherIconAmbientPaint.setFilterBitmap(true);

            // hourly weather icon 1
            mHourlyWeatherIcon1Paint = new Paint();
            mHourlyWeatherIcon1Paint.setAntiAlias(false);
            mHourlyWeatherIcon1Paint.setFilterBitmap(true);

            // hourly weather icon 1 ambient
            mHourlyWeatherIcon1AmbientPaint = new Paint();
            mHourlyWeatherIcon1AmbientPaint.setAntiAlias(false);
            mHourlyWeatherIcon1AmbientPaint.setFilterBitmap(true);

            // hourly weather icon 2
            mHourlyWeatherIcon2Paint = new Paint();
            mHourlyWeatherIcon2Paint.setAntiAlias(false);
            mHourlyWeatherIcon2Paint.setFilterBitmap(true);

            // hourly weather icon 2 ambient
            mHourlyWeatherIcon2AmbientPaint = new Paint();
            mHourlyWeatherIcon2AmbientPaint.setAntiAlias(false);
            mHourlyWeatherIcon2AmbientPaint.setFilterBitmap(true);

            // hourly weather icon 3
            mHourlyWeatherIcon3Paint = new Paint();
            mHourlyWeatherIcon3Paint.setAntiAlias(false);
            mHourlyWeatherIcon3Paint.setFilterBitmap(true);

            // hourly weather icon 3 ambient
            mHourlyWeatherIcon3AmbientPaint = new Paint();
            mHourlyWeatherIcon3AmbientPaint.setAntiAlias(false);
            mHourlyWeatherIcon3AmbientPaint.setFilterBitmap(true);

            // weather icon shadow
            mWeatherIconPaintShadow = new Paint();
            mWeatherIconPaintShadow.setAntiAlias(false);
            mWeatherIconPaintShadow.setFilterBitmap(true);

            // hourly weather icon 1 shadow
            mHourlyWeatherIcon1PaintShadow = new Paint();
            mHourlyWeatherIcon1PaintShadow.setAntiAlias(false);
            mHourlyWeatherIcon1PaintShadow.setFilterBitmap(true);

            // hourly weather icon 2 shadow
            mHourlyWeatherIcon2PaintShadow = new Paint();
            mHourlyWeatherIcon2PaintShadow.setAntiAlias(false);
            mHourlyWeatherIcon2PaintShadow.setFilterBitmap(true);

            // hourly weather icon 3 shadow
            mHourlyWeatherIcon3PaintShadow = new Paint();
            mHourlyWeatherIcon3PaintShadow.setAntiAlias(false);
            mHourlyWeatherIcon3PaintShadow.setFilterBitmap(true);

            // weather icon
            mWeatherIconPaint = new Paint();
            mWeatherIconPaint.setAntiAlias(false);
            mWeatherIconPaint.setFilterBitmap(true);

            // weather icon ambient
            mWeatherIconAmbientPaint = new Paint();
            mWeatherIconAmbientPaint.setAntiAlias(false);
            mWeatherIconAmbientPaint.setFilterBitmap(true);

            // weather icon 1
            mWeatherIcon1Paint = new Paint();
            mWeatherIcon1Paint.setAntiAlias(false);
            mWeatherIcon1Paint.setFilterBitmap(true);

            // weather icon ambient 1
            mWeatherIcon1AmbientPaint = new Paint();
            mWeatherIcon1AmbientPaint.setAntiAlias(false);
            mWeatherIcon1AmbientPaint.setFilterBitmap(true);

            // weather icon 2
            mWeatherIcon2Paint = new Paint();
            mWeatherIcon2Paint.setAntiAlias(false);
            mWeatherIcon2Paint.setFilterBitmap(true);

            // weather icon ambient 2
            mWeatherIcon2AmbientPaint = new Paint();
            mWeatherIcon2AmbientPaint.setAntiAlias(false);
            mWeatherIcon2AmbientPaint.setFilterBitmap(true);

            // weather icon 3
            mWeatherIcon3Paint = new Paint();
            mWeatherIcon3Paint.setAntiAlias(false);
            mWeatherIcon3Paint.setFilterBitmap(true);

            // weather icon ambient 3
            mWeatherIcon3AmbientPaint = new Paint();
            mWeatherIcon3AmbientPaint.setAntiAlias(false);
            mWeatherIcon3AmbientPaint.setFilterBitmap(true);

            // weather icon shadow
            mWeatherIconPaintShadow = new Paint();
            mWeatherIconPaintShadow.setAntiAlias(false);
            mWeatherIconPaintShadow.setFilterBitmap(true);

            // weather icon 1 shadow
            mWeatherIcon1PaintShadow = new Paint();
            mWeatherIcon1PaintShadow.setAntiAlias(false);
            mWeatherIcon1PaintShadow.setFilterBitmap(true);

            // weather icon 2 shadow
            mWeatherIcon2PaintShadow = new Paint();
            mWeatherIcon2PaintShadow.setAntiAlias(false);
            mWeatherIcon2PaintShadow.setFilterBitmap(true);

            // weather icon 3 shadow
            mWeatherIcon3PaintShadow = new Paint();
            mWeatherIcon3PaintShadow.setAntiAlias(false);
            mWeatherIcon3PaintShadow.setFilterBitmap(true);
        }

        /**
         * Sends one string value under key at path to the Wearable data layer. This is fire and
         * forget: the PendingResult from putDataItem is dropped, so the method returns before
         * delivery and delivery failures are not seen here. Any exception thrown while building or
         * sending is logged and swallowed, never passed to the caller.
         */
        private void PutDataMapString(GoogleApiClient client, String path, String key, String value) {
            try {
                PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
                try {
                    // Each setUrgent call has its own try, so a failure there only loses the
                    // priority hint and the item is still built and sent.
                    putDataMapRequest = putDataMapRequest.setUrgent();
                } catch (Exception e) {
                    MyLog.e(e, "error setting priority of data map request: " + e.getMessage());
                }

                // The value must be put before asPutDataRequest, because that call builds the
                // request from the map's contents at that moment.
                putDataMapRequest.getDataMap().putString(key, value);
                PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
                try {
                    // Urgency is also requested on the built request itself, the object actually
                    // passed to putDataItem.
                    putDataRequest = putDataRequest.setUrgent();
                } catch (Exception e) {
                    MyLog.e(e, "error setting priority of data request: " + e.getMessage());
                }
                Wearable.DataApi.putDataItem(client, putDataRequest);
            } catch (Exception e) {
                MyLog.e(e, "Error putting data map string " + e.getMessage());
            }
        }

        /**
         * Rebuilds forecast-driven state in a fixed order and ends with invalidate. Invalidate
         * only asks for a redraw, so keeping it last means the next frame sees all four updates.
         */
        private void alarmDataRefresh() {
            populateForecastDetails();
            populateHourlyForecastDetails();
            prepLayouts();
            setBackgroundImage();
            invalidate();
        }


        /**
         * Returns a new ARGB_8888 bitmap the same size as image, blurred with twice in_radius;
         * image itself is only read. Returns null when image is null or recycled, or when any step
         * throws, so callers must accept null.
         */
        private Bitmap blur(Bitmap image, float in_radius) {
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so in_radius must lie in (0,
            // 12.5]. For example, 5 becomes 10 and works, while 13 becomes 26 and ends in the
            // catch with null.
            try {
                // check for nulls; an out-of-range radius is rejected by setRadius and caught below
                float radius = in_radius * 2;
                if (image == null) {
                    return null;
                }

                if (image.isRecycled()) {
                    return null;
                }

                // create a starting render script
                RenderScript renderScript = sRenderscript.get();
                // The context is created lazily and kept in a static reference, so all engines of
                // the service reuse one context instead of each building its own.
                if (renderScript == null) {
                    AtomicReference<RenderScript> ref = sRenderscript;
                    renderScript = RenderScript.create(WeatherTime.this);
                    // Two threads can both see null and both create a context. compareAndSet lets
                    // only the first store win; the loser destroys its own context and adopts the
                    // stored one, so only one is ever kept.
                    if (!ref.compareAndSet(null, renderScript)) {
                        if (renderScript != null) {
                            renderScript.destroy();
                        }
                        renderScript = sRenderscript.get();
                    }
                }

                // prepare the bitmaps for being used
                Bitmap tmp_image = image;
                // The blur script is created with Element.U8_4, four bytes per pixel, so the input
                // allocation must come from an ARGB_8888 bitmap. Any other config, or a null
                // config, is copied first. If the copy fails it returns null, createFromBitmap
                // then throws, and the method returns null from the catch.
                if (tmp_image.getConfig() != Bitmap.Config.ARGB_8888) {
                    tmp_image = image.copy(Bitmap.Config.ARGB_8888, true);
                }

                // place to put the image
                Bitmap output = Bitmap.createBitmap(
                        image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

                // set up the renderscript
                Allocation input = Allocation.createFromBitmap(renderScript, tmp_image);
                // The output allocation takes the input's type, so dimensions and element match.
                // copyTo then needs a destination of the same size and config, which is why output
                // is created with image's width and height in ARGB_8888.
                Allocation output_alloc = Allocation.createTyped(renderScript, input.getType());
                ScriptIntrinsicBlur blur_script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

                // run the script
                blur_script.setRadius(radius);
                blur_script.setInput(input);
                // The script writes blurred pixels only into output_alloc; the input allocation is
                // read, not changed.
                blur_script.forEach(output_alloc);
                output_alloc.copyTo(output);

                // finish it off
                return output;
            } catch (Exception e) {
                // Every failure, including an out-of-range radius or a context that could not be
                // created, is logged and turned into null instead of propagating.
                MyLog.e(e, "error creating blur");
                return null;
            }
        }

        /**
         * Skips a null canvas or null bitmap without logging, so a null result from blur or an
         * unassigned bitmap field can be passed straight in. paint may be null, in which case
         * Canvas draws with default settings.
         */
        private void canvasDrawBitmap(Canvas canvas, Bitmap bitmap, float left, float top, Paint paint) {
            if (canvas == null || bitmap == null) {
                return;
            }

            // Drawing a recycled bitmap throws; the catch logs it so one bad bitmap does not stop
            // the caller's remaining draws.
            try {
                canvas.drawBitmap(bitmap, left, top, paint);
            } catch (Exception e) {
                MyLog.e(e, "error drawing bitmap on canvas");
            }
        }
    }
}
