package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;

public class WeatherTime extends CanvasWatchFaceService {

    private class Engine extends CanvasWatchFaceService.Engine {
        private WeatherTimePrefs wtp;

        /* canvas width/height */
        private float mfCanvasWidth;
        private float mfCanvasHeight;

        /* weather */
        private CurrentConditions m_Conditions;

        /* steps */
        private Bitmap mStepIcon;
        private String mStrStepCount;
        private Bitmap mCondWindIcon;
        private Bitmap mCondWindShadowIcon;
        private String mCondWind;
        private Bitmap mStepShadowIcon;
        private float mStepIconHeight;

        /* text */
        Paint mStepTxt;
        Paint mTempTxt;
        Paint mTempAmbientTxt;
        Paint mLocationTxt;
        Paint mWindAmbientPaint;
        Paint mStepAmbientTxt;
        Paint mLocationAmbientTxt;

        /* paints */
        Paint mLocationPaint;
        Paint mLocationAmbientPaint;
        Paint mLocationPaintShadow;
        Paint mStepPaint;
        Paint mStepAmbientPaint;
        Paint mStepPaintShadow;
        Paint mWeatherIconPaint;
        Paint mWeatherIconAmbientPaint;
        Paint mWeatherIconPaintShadow;
        Paint mWindPaint;
        Paint mWindPaintShadow;

        /* misc */
        int mnShadowOffset;
        int mnShadowRadius;
        private String showingFeatures;
        private float mStepIconTop;
        private float mLocLocIconTop;
        private float mLocLocIconLeft;
        private float mLocLocTextBottom;
        private float mLocLocTextLeft;
        private float mLocCurrIconLeft;
        private float mStepCurrIconLeft;
        private float mStepCurrIconHeight;
        private float mLocCurrIconHeight;
        private float mLocIconTop;
        private float mLocTempTextBottom;
        private float mLocTempTextLeft;
        private float mStepTempTextBottom;
        private float mStepTempTextLeft;
        private float mStepStepTextBottom;
        private float mStepStepTextLeft;
        private float mStepStepIconTop;
        private float mStepIconLeft;
        private Rect mStepIconTouchRect;
        private Bitmap mLocationIcon;
        private Bitmap mLocationShadowIcon;
        private Bitmap mStepCurrIcon;
        private Bitmap mStepCurrIconAmb;
        private Bitmap mStepCurrShadowIcon;
        private Bitmap mLocCurrIcon;
        private Bitmap mLocCurrIconAmb;
        private Bitmap mLocCurrShadowIcon;
        private long mCurrMs;
        private long mScreenOnMs;
        private float mAnimatePercCompl;
        private String mLocTemp;
        private String mStepTemp;

        /**
         * Draws the location icon and station name, then the current-conditions icon and
         * temperature. The second parameter is not read here. Any exception is logged, and
         * whatever was not yet drawn is skipped for this frame.
         */
        private void drawTempLocationWeather(Canvas canvas, float fbatPW) {
            try {
                Rect peekCardRect = getPeekCardPosition();
                // A peek card 10 px or taller counts as showing. The basic weather layout then
                // replaces this one, either in interactive mode when the fit-weather preference is
                // "true", or in ambient mode when the ambient peek card is not hidden. Since
                // "true".equals is used, a null preference never counts as true.
                if (peekCardRect.height() >= 10) {
                    // peek card is showing
                    if ((!isInAmbientMode() && "true".equals(wtp.getFitWeather()))
                            || (isInAmbientMode() && "false".equals(wtp.getAmbientPeekCardHidden()))) {
                        drawBasicWeather(canvas);
                        return;
                    }
                }

                if ( !isInAmbientMode() ) {
                    // The wake animation runs only in interactive mode, for the first 250 ms after
                    // the screen comes on, and only if the preference is "true". mAnimatePercCompl
                    // goes from 0 (start) to 1 (rest position).
                    if ( (mCurrMs - mScreenOnMs) <= 250L && "true".equals(wtp.getWakeAnimation()) ) {
                        float fLocLocIconDelta = mfCanvasHeight - mLocLocIconTop;
                        float fLocTextDelta = mLocLocTextBottom + fLocLocIconDelta;
                        // The icon rises from the bottom edge to its resting top. For a height of
                        // 320 and a top of 200, the delta is 120, so at 0.5 the icon is at 260 and
                        // at 1 it is at 200.
                        float fAnimatedLocLocIconTop = mfCanvasHeight - fLocLocIconDelta * mAnimatePercCompl;
                        // The text starts the same distance below its baseline and moves by the
                        // same amount, so the icon and text rise together.
                        float fAnimatedLocTextTop = fLocTextDelta - fLocLocIconDelta * mAnimatePercCompl;
                        // The shadow is drawn first so the icon covers it. It is skipped entirely
                        // when the radius is 0.
                        if ( mnShadowRadius>0 ) {
                            canvasDrawBitmap(canvas, mLocationShadowIcon, mLocLocIconLeft + mnShadowOffset, fAnimatedLocLocIconTop + mnShadowOffset, mLocationPaintShadow);
                        }

                        canvasDrawBitmap(canvas, mLocationIcon, mLocLocIconLeft, fAnimatedLocLocIconTop, mLocationPaint);
                        canvasDrawText(canvas, m_Conditions.getStationName(), mLocLocTextLeft, fAnimatedLocTextTop, mLocationTxt);
                    } else {
                        if ( mnShadowRadius>0 ) {
                            canvasDrawBitmap(canvas, mLocationShadowIcon, mLocLocIconLeft + mnShadowOffset, mLocLocIconTop + mnShadowOffset, mLocationPaintShadow);
                        }
                        canvasDrawBitmap(canvas, mLocationIcon, mLocLocIconLeft, mLocLocIconTop, mLocationPaint);
                        canvasDrawText(canvas, m_Conditions.getStationName(), mLocLocTextLeft, mLocLocTextBottom, mLocationTxt);

                    }
                } else {
                    canvasDrawBitmap(canvas, mLocationIcon, mLocLocIconLeft, mLocLocIconTop, mLocationAmbientPaint);
                    canvasDrawText(canvas, m_Conditions.getStationName(), mLocLocTextLeft, mLocLocTextBottom, mLocationAmbientTxt);
                }

                // Without a current-conditions icon, neither that icon nor the temperature is
                // drawn.
                if (mLocCurrIcon != null) {
                    if (isInAmbientMode()) {
                        // Ambient mode uses a separate ambient bitmap rather than the interactive
                        // one.
                        canvasDrawBitmap(canvas, mLocCurrIconAmb, mLocCurrIconLeft, mLocIconTop, mWeatherIconAmbientPaint);
                        canvasDrawText(canvas, mLocTemp, mLocTempTextLeft, mLocTempTextBottom, mTempAmbientTxt);
                    } else if ( (mCurrMs - mScreenOnMs) <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
                        // The icon slides in from off the left edge, using its height as its
                        // width. With a left of 40 and a height of 60, the delta is 100, so at 0
                        // it sits at -60, at 0.5 at -10, and at 1 at 40.
                        float fLocMapMoveDelta = mLocCurrIconLeft + mLocCurrIconHeight;
                        float fMoveToPosition = fLocMapMoveDelta * mAnimatePercCompl;
                        float fLocAnimCurrIconLeft = fMoveToPosition - mLocCurrIconHeight;
                        float fLocFaderDelta = mfCanvasWidth - mLocTempTextLeft;
                        // The temperature slides in from the right edge. At 0 it sits at the
                        // canvas width, and at 1 it sits at mLocTempTextLeft.
                        float fAnimatedLocFaderPosition = mfCanvasWidth - fLocFaderDelta * mAnimatePercCompl;

                        if ( mnShadowRadius>0 ) {
                            canvasDrawBitmap(canvas, mLocCurrShadowIcon, fLocAnimCurrIconLeft+ mnShadowOffset, mLocIconTop+ mnShadowOffset, mWeatherIconPaintShadow);
                        }
                        canvasDrawBitmap(canvas, mLocCurrIcon, fLocAnimCurrIconLeft, mLocIconTop, mWeatherIconPaint);
                        canvasDrawText(canvas, mLocTemp, fAnimatedLocFaderPosition, mLocTempTextBottom, mTempTxt);
                    } else {

                        if ( mnShadowRadius>0 ) {
                            canvasDrawBitmap(canvas, mLocCurrShadowIcon, mLocCurrIconLeft+ mnShadowOffset, mLocIconTop+ mnShadowOffset, mWeatherIconPaintShadow);
                         }

                        canvasDrawBitmap(canvas, mLocCurrIcon, mLocCurrIconLeft, mLocIconTop, mWeatherIconPaint);
                        canvasDrawText(canvas, mLocTemp, mLocTempTextLeft, mLocTempTextBottom, mTempTxt);
                    }
                }
            } catch (Exception weatherException) {
                MyLog.e(weatherException, "error drawing temp location weather");
            }
        }

        /**
         * Same layout as the location variant, but with the step icon and count in the upper slot.
         * The step row is laid out again on every call because its width depends on the current
         * count text.
         */
        private void drawTempStepsWeather(Canvas canvas, float fbatPW) {
            try {
                Rect peekCardRect = getPeekCardPosition();
                if (peekCardRect.height() >= 10) {
                    if ((!isInAmbientMode() && "true".equals(wtp.getFitWeather())) || (isInAmbientMode() && "false".equals(wtp.getAmbientPeekCardHidden()))) {
                        drawBasicWeather(canvas);
                        return;
                    }
                }

                // In feature-showcase mode, a fixed sample count replaces the real one.
                if ("true".equals(showingFeatures)) {
                    mStrStepCount = "9,345";
                }

                int intStepTxtWidth = getTextWidth(mStrStepCount, mStepTxt);
                int intStepTxtHeight = getTextHeight(mStrStepCount, mStepTxt);
                // Centres the text vertically against the icon. With an icon of 40 and text of 20,
                // the offset is 10, so the baseline lands at icon top + 30.
                float fStepIconTextOffset = (mStepIconHeight - intStepTxtHeight) / 2.0f;
                mStepStepTextBottom = intStepTxtHeight + (fStepIconTextOffset + mStepStepIconTop);
                // The icon is treated as square, with a 15 px gap before the text.
                float fTotalStepsWidth = intStepTxtWidth + mStepIconHeight + 15.0f;
                // Centres icon, gap and text as one row. On a 320 canvas with text 100 wide and an
                // icon of 40, the total is 155, so the icon left is 82.5 and the text left is
                // 137.5.
                mStepIconLeft = ((mfCanvasWidth - fTotalStepsWidth) / 2.0f);
                mStepStepTextLeft = mStepIconLeft + mStepIconHeight + 15.0f;
                // The touch area is the icon padded by 5 px on each side. It is rebuilt here, so
                // it follows the icon whenever the count width changes.
                mStepIconTouchRect = new Rect((int) mStepIconLeft - 5, (int) mStepStepIconTop - 5,
                        (int) mStepIconLeft + (int) mStepIconHeight + 5, (int) mStepStepIconTop + (int) mStepIconHeight + 5);
                if ( !isInAmbientMode() ) {
                    if ( (mCurrMs - mScreenOnMs) <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
                        float fLocStepIconDelta = mfCanvasHeight - mStepStepIconTop;
                        float fTextDelta = mStepStepTextBottom + fLocStepIconDelta;
                        // Rises from the bottom edge exactly like the location icon.
                        float fAnimatedLocStepIconTop = mfCanvasHeight - fLocStepIconDelta * mAnimatePercCompl;
                        float fAnimatedLocStepTextTop = fTextDelta - fLocStepIconDelta * mAnimatePercCompl;

                        if ( mnShadowRadius>0 ) {
                            canvasDrawBitmap(canvas, mStepShadowIcon, mStepIconLeft + mnShadowOffset, fAnimatedLocStepIconTop + mnShadowOffset, mStepPaintShadow);
                        }
                        canvasDrawBitmap(canvas, mStepIcon, mStepIconLeft, fAnimatedLocStepIconTop, mStepPaint);
                        canvasDrawText(canvas, mStrStepCount, mStepStepTextLeft, fAnimatedLocStepTextTop, mStepTxt);
                    } else {

                        if ( mnShadowRadius>0 ) {
                            canvasDrawBitmap(canvas, mStepShadowIcon, mStepIconLeft + mnShadowOffset, mStepStepIconTop + mnShadowOffset, mStepPaintShadow);
                        }
                        canvasDrawBitmap(canvas, mStepIcon, mStepIconLeft, mStepStepIconTop, mStepPaint);
                        canvasDrawText(canvas, mStrStepCount, mStepStepTextLeft, mStepStepTextBottom, mStepTxt);
                     }
                } else {
                    canvasDrawBitmap(canvas, mStepIcon, mStepIconLeft, mStepStepIconTop, mStepAmbientPaint);
                    canvasDrawText(canvas, mStrStepCount, mStepStepTextLeft, mStepStepTextBottom, mStepAmbientTxt);
                }

                if (mStepCurrIcon != null) {
                    if (!isInAmbientMode()) {
                        if ( (mCurrMs - mScreenOnMs) <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
                            // Same left-edge slide-in as the location conditions icon, using the
                            // step row's positions.
                            float fLocStepMoveDelta = mStepCurrIconLeft + mStepCurrIconHeight;
                            float fMoveToPosition = fLocStepMoveDelta * mAnimatePercCompl;
                            float fLocAnimCurrIconLeft = fMoveToPosition - mStepCurrIconHeight;
                            float fLocFaderDelta = mfCanvasWidth - mStepTempTextLeft;
                            float fAnimatedLocFaderPosition = mfCanvasWidth - fLocFaderDelta * mAnimatePercCompl;
                            if ( mnShadowRadius>0 ) {
                                canvasDrawBitmap(canvas, mStepCurrShadowIcon, fLocAnimCurrIconLeft + mnShadowOffset, mStepIconTop + mnShadowOffset, mWeatherIconPaintShadow);
                            }
                            canvasDrawBitmap(canvas, mStepCurrIcon, fLocAnimCurrIconLeft, mStepIconTop, mWeatherIconPaint);
                            canvasDrawText(canvas, mStepTemp, fAnimatedLocFaderPosition, mStepTempTextBottom, mTempTxt);
                        } else {

                            if ( mnShadowRadius>0 ) {
                                canvasDrawBitmap(canvas, mStepCurrShadowIcon, mStepCurrIconLeft + mnShadowOffset, mStepIconTop + mnShadowOffset, mWeatherIconPaintShadow);
                            }
                            canvasDrawBitmap(canvas, mStepCurrIcon, mStepCurrIconLeft, mStepIconTop, mWeatherIconPaint);
                            canvasDrawText(canvas, mStepTemp, mStepTempTextLeft, mStepTempTextBottom, mTempTxt);
                         }
                    } else {
                        canvasDrawBitmap(canvas, mStepCurrIconAmb, mStepCurrIconLeft, mStepIconTop, mWeatherIconAmbientPaint);
                        canvasDrawText(canvas, mStepTemp, mStepTempTextLeft, mStepTempTextBottom, mTempAmbientTxt);
                    }
                }
            } catch (Exception weatherException) {
                MyLog.e(weatherException, "error drawing temp steps weather");
            }
        }

        /**
         * The wind icon and speed take the location icon's slot, using the same left and top
         * positions and the same text paints.
         */
        private void drawTempWindWeather(Canvas canvas) {
            try {
                Rect peekCardRect = getPeekCardPosition();
                if (peekCardRect.height() >= 10) {
                    if ((!isInAmbientMode() && "true".equals(wtp.getFitWeather())) || (isInAmbientMode() && "false".equals(wtp.getAmbientPeekCardHidden()))) {
                        drawBasicWeather(canvas);
                        return;
                    }
                }

                // Only read on the animated path.
                float fAltLocMoveDelta = 0;
                float fAltLocMapTop;
                float fAltLocMapShadowTop;
                float fAltLocMapShadowLeft;

                float fAltLocCurrIconLeft;
                float fAltTextTop;

                float fAltWeatherFaderPosition;
                float fAltTextLeft;
                float fDelta;

                // The positions are worked out once here and shared by the wind row and the
                // conditions row below.
                if ( (mCurrMs - mScreenOnMs) <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
                    fDelta = mfCanvasHeight - mLocLocIconTop;
                    fAltLocMoveDelta = mLocCurrIconLeft + mLocCurrIconHeight;
                    // This is a distance from the right edge, not a position.
                    fAltWeatherFaderPosition = mfCanvasWidth - mLocTempTextLeft;

                    // This equals the resting top plus the part of the rise still remaining. At 0
                    // it is delta below the top, and at 1 it is exactly the top.
                    fAltLocMapTop = mLocLocIconTop + fDelta - fDelta * mAnimatePercCompl;
                    fAltLocMapShadowTop = mLocLocIconTop+mnShadowOffset + fDelta - fDelta * mAnimatePercCompl;

                    fAltTextTop = mLocLocTextBottom + fDelta - fDelta * mAnimatePercCompl;

                    fAltLocCurrIconLeft = mLocCurrIconHeight*(-1) + fAltLocMoveDelta * mAnimatePercCompl;
                    fAltLocMapShadowLeft = mnShadowOffset + (mLocCurrIconHeight*(-1) + fAltLocMoveDelta * mAnimatePercCompl);

                    fAltTextLeft = mLocTempTextLeft + fAltWeatherFaderPosition - fAltWeatherFaderPosition * mAnimatePercCompl;
                } else {
                    // The resting positions. These are also what ambient mode uses, because the
                    // animated branch is never taken in ambient mode.
                    fAltLocCurrIconLeft = mLocCurrIconLeft;
                    fAltLocMapTop = mLocLocIconTop;
                    fAltLocMapShadowTop = mLocLocIconTop + mnShadowOffset;
                    fAltTextTop = mLocLocTextBottom;
                    fAltLocMapShadowLeft = mLocCurrIconLeft + mnShadowOffset;
                    fAltTextLeft = mLocTempTextLeft;
                }

                if ( !isInAmbientMode() ) {
                    if ( (mCurrMs - mScreenOnMs) <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
                        float fAltLocWindIconDelta = mfCanvasHeight - fAltLocMapTop;
                        float fAltLocWindTextDelta = fAltTextTop + fAltLocWindIconDelta;
                        float fAnimatedLocWindIconTop = mfCanvasHeight - fAltLocWindIconDelta * mAnimatePercCompl;
                        float fAnimatedLocWindTextTop = fAltLocWindTextDelta - fAltLocWindIconDelta * mAnimatePercCompl;
                        if ( mnShadowRadius>0 ) {
                            canvasDrawBitmap(canvas, mCondWindShadowIcon, mLocLocIconLeft + mnShadowOffset, fAnimatedLocWindIconTop + mnShadowOffset, mWindPaintShadow);
                        }

                        canvasDrawBitmap(canvas, mCondWindIcon, mLocLocIconLeft, fAnimatedLocWindIconTop, mWindPaint);
                        canvasDrawText(canvas, mCondWind, mLocLocTextLeft, fAnimatedLocWindTextTop, mLocationTxt);
                    } else {

                        if ( mnShadowRadius>0 ) {
                            canvasDrawBitmap(canvas, mCondWindShadowIcon, mLocLocIconLeft + mnShadowOffset, fAltLocMapShadowTop, mWindPaintShadow);
                         }
                        canvasDrawBitmap(canvas, mCondWindIcon, mLocLocIconLeft, fAltLocMapTop, mWindPaint);
                        canvasDrawText(canvas, mCondWind, mLocLocTextLeft, fAltTextTop, mLocationTxt);
                    }
                } else {
                    // Ambient mode draws the wind icon with its ambient paint and no shadow.
                    canvasDrawBitmap(canvas, mCondWindIcon, mLocLocIconLeft, fAltLocMapTop, mWindAmbientPaint);
                    canvasDrawText(canvas, mCondWind, mLocLocTextLeft, fAltTextTop, mLocationAmbientTxt);
                }

                if (mLocCurrIcon != null) {
                    if (!isInAmbientMode()) {
                        if ( (mCurrMs - mScreenOnMs) <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
                            float fLocAnimCurrIconPosition = fAltLocCurrIconLeft + mLocCurrIconHeight;
                            float fLocFaderDelta = mfCanvasWidth - fAltTextLeft;
                            float fMoveToPosition = fLocAnimCurrIconPosition * mAnimatePercCompl;
                            float fAnimatedLocCurrIconPosition = fMoveToPosition - mLocCurrIconHeight;
                            fLocFaderDelta = mfCanvasWidth - fLocFaderDelta * mAnimatePercCompl;

                            if ( mnShadowRadius>0 ) {
                                canvasDrawBitmap(canvas, mLocCurrShadowIcon, fAnimatedLocCurrIconPosition + mnShadowOffset, mLocIconTop + mnShadowOffset, mWeatherIconPaintShadow);
                             }
                            canvasDrawBitmap(canvas, mLocCurrIcon, fAnimatedLocCurrIconPosition, mLocIconTop, mWeatherIconPaint);
                            canvasDrawText(canvas, mLocTemp, fLocFaderDelta, mLocTempTextBottom, mTempTxt);
                        } else {

                            if ( mnShadowRadius>0 ) {
                                canvasDrawBitmap(canvas, mLocCurrShadowIcon, fAltLocMapShadowLeft, mLocIconTop + mnShadowOffset, mWeatherIconPaintShadow);
                            }
                            canvasDrawBitmap(canvas, mLocCurrIcon, fAltLocCurrIconLeft, mLocIconTop, mWeatherIconPaint);
                            canvasDrawText(canvas, mLocTemp, fAltTextLeft, mLocTempTextBottom, mTempTxt);
                         }
                    } else {
                        // Uses the precomputed resting left positions. Ambient mode never sees the
                        // animated values.
                        canvasDrawBitmap(canvas, mLocCurrIconAmb, fAltLocCurrIconLeft, mLocIconTop, mWeatherIconAmbientPaint);
                        canvasDrawText(canvas, mLocTemp, fAltTextLeft, mLocTempTextBottom, mTempAmbientTxt);
                    }
                }
            } catch (Exception weatherException) {
                MyLog.e(weatherException, "error drawing wind weather");
            }
        }

    }
}
