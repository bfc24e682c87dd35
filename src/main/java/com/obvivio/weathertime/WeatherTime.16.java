package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;

public class WeatherTime extends CanvasWatchFaceService {

    private class Engine extends CanvasWatchFaceService.Engine {

        private WeatherTimePrefs wtp;
        boolean mIsRound;

        // bitmaps and paints used for analog clock hands
        private Bitmap mAnalogTicksBmp;
        private Bitmap mAnalogTicksAmbientBmp;
        private Bitmap mHourHandBmp;
        private Paint mHourHandPaint;
        private Bitmap mMinuteHandBmp;
        private Bitmap mHourHandAmbientBmp;
        private Bitmap mMinuteHandAmbientBmp;
        private Bitmap mSecondHandBmp;
        private Paint mMinuteHandPaint;
        private Paint mSecondHandPaint;
        private Paint mAnalogTicksPaint;

        // paints used for shadows, bitmap offsets, and blur amount
        int mnShadowOffset;
        int mnShadowRadius;
        private Paint mAnalogTicksShadowPaint;
        private Paint mHourHandShadowPaint;
        private Paint mMinuteHandShadowPaint;
        private Paint mSecondHandShadowPaint;
        BitmapFactory.Options mBitmapOptionsTrans;

        // width and height of watch face canvas
        private int mScreenHeight;
        private float mfCanvasWidth;

        // other shadow fields
        ColorFilter mcfShadowColorFilter;

        /**
         * Rebuilds every analog-clock bitmap from the current preferences and canvas size. Any
         * failure, such as a preference string that does not parse or a resource that cannot be
         * decoded, is logged and stops the rest of the build. Fields assigned before the failure
         * keep their new values, and the rest keep whatever they held before.
         */
        private void prepAnalogClockLayout(){
            // time to initialize the hand bitmaps and paints!
            Bitmap _bitmapTemp = null;
            Bitmap _bitmapTemp2 = null;
            Bitmap _bitmapTemp3 = null;
            Bitmap _bitmapTemp4 = null;
            Bitmap _bitmapTemp5 = null;
            Bitmap _bitmapTemp6 = null;
            Bitmap _bitmapTemp7 = null;
            try {

                // get hypotenuse of the canvas to compute hand height
                double nHandHeight = Math.sqrt(
                        Math.pow(mScreenHeight, 2) + Math.pow(mfCanvasWidth, 2));
                // Hand widths are scaled against a 600-pixel reference width. On a 400-pixel
                // canvas the factor is about 0.667, so a 30-pixel-wide hand becomes 20 pixels. The
                // hypotenuse above is about 565.7 for a 400x400 canvas; it is used only as the
                // height of edge-style hands.
                float fScale = mfCanvasWidth / (float) 600;

                // set custom tick mark color
                if (wtp.getTickMarkColor() != null && !"".equals(wtp.getTickMarkColor()) && !"-1".equals(wtp.getTickMarkColor())) {
                    // The color multiplies each channel of the tick bitmap and adds nothing. It is
                    // parsed as a decimal int, and an empty string or "-1" leaves the filter
                    // unset.
                    mAnalogTicksPaint.setColorFilter(
                            new LightingColorFilter(Integer.parseInt(wtp.getTickMarkColor()), 0x000000));
                }
                // Opacity is a percentage string mapped onto 0-255. For example, "50" gives 0.5 *
                // 255 = 127.5, which truncates to 127. A value that does not parse throws and
                // abandons the rest of the layout.
                mAnalogTicksPaint.setAlpha((int) ((Float.parseFloat(wtp.getTickMarkOpacity()) / 100) * 255)); // tick mark opacity

                // Analog clock hand opacity
                mHourHandPaint.setAlpha((int) ((Float.parseFloat(wtp.getHourHandOpacity()) / 100) * 255));
                mMinuteHandPaint.setAlpha((int) ((Float.parseFloat(wtp.getMinuteHandOpacity()) / 100) * 255));
                mSecondHandPaint.setAlpha((int) ((Float.parseFloat(wtp.getSecondHandOpacity()) / 100) * 255));

                // set analog clock color filter for shadows
                mAnalogTicksShadowPaint.setColorFilter(mcfShadowColorFilter);
                mHourHandShadowPaint.setColorFilter(mcfShadowColorFilter);
                mMinuteHandShadowPaint.setColorFilter(mcfShadowColorFilter);
                mSecondHandShadowPaint.setColorFilter(mcfShadowColorFilter);

                // load the drawable to use for tick marks
                int nDrawableId = 0;

                // Round screens fall back to the 12-tick round image when the style matches none
                // of the names below. "none" also keeps this id, but the tick block further down
                // skips drawing for it.
                if (mIsRound) { // round
                    nDrawableId = R.drawable.bg_analog_ticks_trad_12_round; // default
                    if ("12ticks".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_trad_12_round;
                    } else if ("4ticks".equals(wtp.getTickMarkStyle())) {
                        // The 4-tick and 4-dot images are shared by round and square screens.
                        nDrawableId = R.drawable.bg_analog_ticks_trad_4_both;
                    } else if ("12dots".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_dots_12_round;
                    } else if ("4dots".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_dots_4_both;
                    } else if ("112".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_112_round;
                    } else if ("12369".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_12369_round;
                    } else if ("rn112".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_roman_numerals_all_round;
                    } else if ("rn12369".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_roman_numerals_12369_round;
                    }
                } else { // square
                    // Square screens use the same style names and the same fallback, but with
                    // square images.
                    nDrawableId = R.drawable.bg_analog_ticks_trad_12_square;
                    if ("12ticks".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_trad_12_square;
                    } else if ("4ticks".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_trad_4_both;
                    } else if ("12dots".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_dots_12_square;
                    } else if ("4dots".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_dots_4_both;
                    } else if ("112".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_112_square;
                    } else if ("12369".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_12369_square;
                    } else if ("rn112".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_roman_numerals_all_square;
                    } else if ("rn12369".equals(wtp.getTickMarkStyle())) {
                        nDrawableId = R.drawable.bg_analog_ticks_roman_numerals_12369_square;
                    }
                }

                // set the hand drawable ids
                int nSecHandDrawableId = -1;
                // Each id stays -1 when the hand style matches none of the four names.
                int nMinuteHandDrawableId = -1;
                int nHourHandDrawableId = -1;
                int nHourHandAmbientDrawableId = -1;
                int nMinuteHandAmbientDrawableId = -1;

                // The traditional and rounded styles use the floating images in ambient mode,
                // while edge keeps its own images.
                if ("traditional".equals(wtp.getHandStyle())) {
                    nSecHandDrawableId = R.drawable.bg_second_hand_trad;
                    nMinuteHandDrawableId = R.drawable.bg_minute_hand_trad;
                    nHourHandDrawableId = R.drawable.bg_hour_hand_trad;
                    nHourHandAmbientDrawableId = R.drawable.bg_hour_hand_floating;
                    nMinuteHandAmbientDrawableId = R.drawable.bg_minute_hand_floating;
                } else if ("rounded".equals(wtp.getHandStyle())) {
                    nSecHandDrawableId = R.drawable.bg_second_hand_rounded;
                    nMinuteHandDrawableId = R.drawable.bg_minute_hand_rounded;
                    nHourHandDrawableId = R.drawable.bg_hour_hand_rounded;
                    nHourHandAmbientDrawableId = R.drawable.bg_hour_hand_floating; // use floating for ambient
                    nMinuteHandAmbientDrawableId = R.drawable.bg_minute_hand_floating;
                } else if ("floating".equals(wtp.getHandStyle())) {
                    nSecHandDrawableId = R.drawable.bg_second_hand_floating;
                    nMinuteHandDrawableId = R.drawable.bg_minute_hand_floating;
                    nHourHandDrawableId = R.drawable.bg_hour_hand_floating;
                    nHourHandAmbientDrawableId = R.drawable.bg_hour_hand_floating;
                    nMinuteHandAmbientDrawableId = R.drawable.bg_minute_hand_floating;
                } else if ("edge".equals(wtp.getHandStyle())) {
                    nSecHandDrawableId = R.drawable.bg_second_hand_edge;
                    nMinuteHandDrawableId = R.drawable.bg_minute_hand_edge;
                    nHourHandDrawableId = R.drawable.bg_hour_hand_edge;
                    nHourHandAmbientDrawableId = R.drawable.bg_hour_hand_edge;
                    nMinuteHandAmbientDrawableId = R.drawable.bg_minute_hand_edge;
                }

                // tick marks
                if (!"none".equals(wtp.getTickMarkStyle()) && nDrawableId != -1) {

                    // A radius of zero or less means shadows are off, so the tick image is used as
                    // decoded.
                    if (mnShadowRadius <= 0) { // shadows turned off
                        _bitmapTemp = BitmapFactory.decodeResource(getResources(), nDrawableId, mBitmapOptionsTrans);
                    } else { // shadows turned on

                        // apply shadow to paint for future blurring
                        mAnalogTicksShadowPaint.setColorFilter(mcfShadowColorFilter);

                        // decode the bitmap and blur it
                        _bitmapTemp3 = BitmapFactory.decodeResource(getResources(), nDrawableId, mBitmapOptionsTrans);
                        // The blurred copy becomes the shadow layer. A second decode below gives
                        // an unblurred top layer to draw over it at mnShadowOffset.
                        _bitmapTemp3 = blur(_bitmapTemp3, mnShadowRadius);

                        // decode a fresh bitmap for the top layer
                        _bitmapTemp = BitmapFactory.decodeResource(getResources(), nDrawableId, mBitmapOptionsTrans);

                        // combine the blurred shadow with the top layer
                        _bitmapTemp = combineBitmaps(_bitmapTemp3, _bitmapTemp, mnShadowOffset, mAnalogTicksShadowPaint);

                    }

                    // scaled our analog clock ticks to fit
                    mAnalogTicksBmp = Bitmap.createScaledBitmap(_bitmapTemp, (int)(mfCanvasWidth), mScreenHeight, true);
                } else {
                    mAnalogTicksBmp = null;
                }
                // ambient tick marks
                if (!"none".equals(wtp.getTickMarkStyle()) && nDrawableId != -1 && "true".equals(wtp.getAmbVisAnalogClock()) && "true".equals(wtp.getAmbVisTickMarks())){
                    // scaled our analog clock ticks to fit
                    _bitmapTemp = BitmapFactory.decodeResource(getResources(), nDrawableId, mBitmapOptionsTrans);
                    // Ambient ticks never get a shadow. They are built only when both the analog
                    // clock and the tick marks are set visible in ambient mode.
                    mAnalogTicksAmbientBmp = Bitmap.createScaledBitmap(_bitmapTemp, (int)(mfCanvasWidth), mScreenHeight, true);
                } else {
                    mAnalogTicksAmbientBmp = null;
                }

                // hour hand
                _bitmapTemp4 = BitmapFactory.decodeResource(getResources(), nHourHandDrawableId, mBitmapOptionsTrans);
                // The hour hand is always built; unlike the minute and second hands it has no
                // visibility preference. Both colors are read here so the shadow pass can colorize
                // again with the same values.
                int nHourHandColor = Integer.parseInt(wtp.getHourHandColor());
                int nHourHandColor2 = Integer.parseInt(wtp.getHourHandColor2());

                // colorize !!
                _bitmapTemp4 = colorize(_bitmapTemp4, nHourHandColor, nHourHandColor2);

                // ambient hour hand
                if ("true".equals(wtp.getAmbVisAnalogClock())){
                    // The ambient hour hand is built only when the analog clock is set visible in
                    // ambient mode.
                    _bitmapTemp6 = BitmapFactory.decodeResource(getResources(), nHourHandAmbientDrawableId, mBitmapOptionsTrans);
                    int nHourHandColorAmb = Integer.parseInt(wtp.getAmbientHourHandColor());
                    int nHourHandColor2Amb = Integer.parseInt(wtp.getAmbientHourHandColor2());

                    // colorize !!
                    _bitmapTemp6 = colorize(_bitmapTemp6, nHourHandColorAmb, nHourHandColor2Amb);
                }

                // minute hand
                if ("true".equals(wtp.getShowMinuteHand())){
                    _bitmapTemp5 = BitmapFactory.decodeResource(getResources(), nMinuteHandDrawableId, mBitmapOptionsTrans);
                    int nMinuteHandColor = Integer.parseInt(wtp.getMinuteHandColor());
                    int nMinuteHandColor2 = Integer.parseInt(wtp.getMinuteHandColor2());

                    // colorize !!
                    _bitmapTemp5 = colorize(_bitmapTemp5, nMinuteHandColor, nMinuteHandColor2);

                    // ambient minute hand
                    if ("true".equals(wtp.getAmbVisAnalogClock())){
                        // The ambient minute hand sits inside the show-minute-hand check, so
                        // hiding the minute hand also means no ambient minute hand.
                        _bitmapTemp7 = BitmapFactory.decodeResource(getResources(), nMinuteHandAmbientDrawableId, mBitmapOptionsTrans);
                        int nMinuteHandColorAmb = Integer.parseInt(wtp.getAmbientMinuteHandColor());
                        int nMinuteHandColor2Amb = Integer.parseInt(wtp.getAmbientMinuteHandColor2());

                        // colorize !!
                        _bitmapTemp7 = colorize(_bitmapTemp7, nMinuteHandColorAmb, nMinuteHandColor2Amb);
                    }
                }

                // second hand
                if ("true".equals(wtp.getShowSecondHand())){
                    _bitmapTemp2 = BitmapFactory.decodeResource(getResources(), nSecHandDrawableId, mBitmapOptionsTrans);
                    int nSecHandColor = Integer.parseInt(wtp.getSecondHandColor());
                    int nSecHandColor2 = Integer.parseInt(wtp.getSecondHandColor2());

                    // colorize !!
                    _bitmapTemp2 = colorize(_bitmapTemp2, nSecHandColor, nSecHandColor2);
                }

                ////////////////////////
                // we have our colorized bitmaps
                // shadows

                if (mnShadowRadius <= 0) { // shadows turned off
                    // do nothing
                } else { // shadows turned on

                    // hour hand shadow
                    if (nHourHandDrawableId != -1 && _bitmapTemp4 != null) {

                        // apply shadow to paint for future blurring
                        mHourHandShadowPaint.setColorFilter(mcfShadowColorFilter);

                        // create the bitmaps
                        _bitmapTemp = BitmapFactory.decodeResource(getResources(), nHourHandDrawableId, mBitmapOptionsTrans);
                        // The shadow is blurred from the raw hand image, before colorizing. A
                        // fresh decode is colorized again for the top layer, and the combined
                        // result replaces the hand colorized earlier.
                        _bitmapTemp = blur(_bitmapTemp, mnShadowRadius);
                        _bitmapTemp4 = BitmapFactory.decodeResource(getResources(), nHourHandDrawableId, mBitmapOptionsTrans);
                        _bitmapTemp4 = colorize(_bitmapTemp4, nHourHandColor, nHourHandColor2);

                        // combine the shadow with the hand
                        _bitmapTemp4 = combineBitmaps(_bitmapTemp, _bitmapTemp4, mnShadowOffset, mHourHandShadowPaint);
                    }

                    // minute hand shadow
                    if ("true".equals(wtp.getShowMinuteHand()) && nMinuteHandDrawableId != -1 && _bitmapTemp5 != null) {

                        // apply shadow to paint for future blurring
                        mMinuteHandShadowPaint.setColorFilter(mcfShadowColorFilter);

                        // create the bitmaps
                        _bitmapTemp = BitmapFactory.decodeResource(getResources(), nMinuteHandDrawableId, mBitmapOptionsTrans);
                        _bitmapTemp = blur(_bitmapTemp, mnShadowRadius);
                        _bitmapTemp5 = BitmapFactory.decodeResource(getResources(), nMinuteHandDrawableId, mBitmapOptionsTrans);
                        // The colors are parsed again from the preferences rather than reused, so
                        // they must still parse here.
                        _bitmapTemp5 = colorize(_bitmapTemp5, Integer.parseInt(wtp.getMinuteHandColor()), Integer.parseInt(wtp.getMinuteHandColor2()));

                        // combine the shadow with the hand
                        _bitmapTemp5 = combineBitmaps(_bitmapTemp, _bitmapTemp5, mnShadowOffset, mMinuteHandShadowPaint);
                    }

                    // second hand shadow
                    if ("true".equals(wtp.getShowSecondHand()) && nSecHandDrawableId != -1 && _bitmapTemp2 != null) {

                        // apply shadow to paint for future blurring
                        mSecondHandShadowPaint.setColorFilter(mcfShadowColorFilter);

                        // create the bitmaps
                        _bitmapTemp = BitmapFactory.decodeResource(getResources(), nSecHandDrawableId, mBitmapOptionsTrans);
                        _bitmapTemp = blur(_bitmapTemp, mnShadowRadius);
                        // Same pattern as the hour hand: blurred raw image underneath, freshly
                        // colorized hand on top.
                        _bitmapTemp2 = BitmapFactory.decodeResource(getResources(), nSecHandDrawableId, mBitmapOptionsTrans);
                        _bitmapTemp2 = colorize(_bitmapTemp2, Integer.parseInt(wtp.getSecondHandColor()), Integer.parseInt(wtp.getSecondHandColor2()));

                        // combine the shadow with the hand
                        _bitmapTemp2 = combineBitmaps(_bitmapTemp, _bitmapTemp2, mnShadowOffset, mSecondHandShadowPaint);
                    }

                }

                ////////////////////////////

                // create scaled final bitmaps
                if (_bitmapTemp4 != null) {
                    // Non-edge hands are stretched to the full screen height. Edge hands are
                    // stretched to the screen diagonal, about 565 pixels on a 400x400 canvas. The
                    // width is scaled only by fScale, so height and width change independently.
                    if (!"edge".equals(wtp.getHandStyle())) {
                        mHourHandBmp = Bitmap.createScaledBitmap(_bitmapTemp4, (int) (_bitmapTemp4.getWidth() * fScale), mScreenHeight, true);
                    } else {
                        mHourHandBmp = Bitmap.createScaledBitmap(_bitmapTemp4, (int) (_bitmapTemp4.getWidth() * fScale), (int) nHandHeight, true);
                    }
                }
                // Ambient hands get no shadow; only the colorized image is scaled.
                if (_bitmapTemp6 != null) {
                    if (!"edge".equals(wtp.getHandStyle())) {
                        mHourHandAmbientBmp = Bitmap.createScaledBitmap(_bitmapTemp6, (int) (_bitmapTemp6.getWidth() * fScale), mScreenHeight, true);
                    } else {
                        mHourHandAmbientBmp = Bitmap.createScaledBitmap(_bitmapTemp6, (int) (_bitmapTemp6.getWidth() * fScale), (int) nHandHeight, true);
                    }
                }
                if (_bitmapTemp5 != null) {
                    if (!"edge".equals(wtp.getHandStyle())) {
                        mMinuteHandBmp = Bitmap.createScaledBitmap(_bitmapTemp5, (int) (_bitmapTemp5.getWidth() * fScale), mScreenHeight, true);
                    } else {
                        mMinuteHandBmp = Bitmap.createScaledBitmap(_bitmapTemp5, (int) (_bitmapTemp5.getWidth() * fScale), (int) nHandHeight, true);
                    }
                }
                if (_bitmapTemp7 != null) {
                    if (!"edge".equals(wtp.getHandStyle())) {
                        mMinuteHandAmbientBmp = Bitmap.createScaledBitmap(_bitmapTemp7, (int) (_bitmapTemp7.getWidth() * fScale), mScreenHeight, true);
                    } else {
                        mMinuteHandAmbientBmp = Bitmap.createScaledBitmap(_bitmapTemp7, (int) (_bitmapTemp7.getWidth() * fScale), (int) nHandHeight, true);
                    }
                }
                if (_bitmapTemp2 != null) {
                    if (!"edge".equals(wtp.getHandStyle())) {
                        mSecondHandBmp = Bitmap.createScaledBitmap(_bitmapTemp2, (int) (_bitmapTemp2.getWidth() * fScale), mScreenHeight, true);
                    } else {
                        mSecondHandBmp = Bitmap.createScaledBitmap(_bitmapTemp2, (int) (_bitmapTemp2.getWidth() * fScale), (int) nHandHeight, true);
                    }
                }

            } catch (Exception e) {
                // Errors are logged rather than rethrown, so the face keeps drawing with whatever
                // bitmaps the fields hold.
                MyLog.e(e, "error prepping analog clock");
            } finally {

                // release the temporary bitmaps
                recycleBitmap(_bitmapTemp4);
                recycleBitmap(_bitmapTemp5);
                recycleBitmap(_bitmapTemp2);
                recycleBitmap(_bitmapTemp6);
                recycleBitmap(_bitmapTemp7);
                recycleBitmap(_bitmapTemp);
                recycleBitmap(_bitmapTemp3);
            }

        }
    }
}
