package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;

public class WeatherTime extends CanvasWatchFaceService {

    private class Engine extends CanvasWatchFaceService.Engine {

        /**
         * Draws the watch and/or phone battery image with its level text, at the top or bottom of
         * the face. Position, shadow and paint depend on ambient mode and the wake animation.
         */
        private void drawBatteryLevels(Canvas canvas, float FACE_WIDTH) {

            // Only the exact string "false" hides the battery in ambient mode. Any other value,
            // including null, keeps it visible, because equals is called on the literal.
            if (isInAmbientMode() && "false".equals(wtp.getAmbVisBattery()))
                return;

            // These fields outlive the call, so the text heights are reset first. Shadow offset
            // and radius both come from mnShadowOffset, so shadows are drawn only when it is above
            // 0.
            mfDrawBattWatchBattTextHeight = mfDrawBattPhoneBattTextHeight = 0;
            mnDrawBattShadowOffset = mnDrawBattShadowRadius = mnShadowOffset;
            try {
                mfDrawBattWatchBattTextHeight = getBatteryTextHeight(mWatchBattTxt);
                mfDrawBattPhoneBattTextHeight = getBatteryTextHeight(mPhoneBattTxt);
                mbDrawBattVisible = false;
                // The indicators are shown only for the location values "top" or "bottom". Any
                // other value leaves them hidden.
                if ("top".equals(wtp.getBatteryLocation())) {
                    mbDrawBattVisible = true;
                } else if  ("bottom".equals(wtp.getBatteryLocation())) {
                    // A peek card under 10 pixels tall counts as absent. In ambient mode, the
                    // "hide peek card" preference also frees the bottom slot.
                    if (getPeekCardPosition().height() < 10 || (isInAmbientMode() && "true".equals(wtp.getAmbientPeekCardHidden())))
                        mbDrawBattVisible = true;
                }

                // Branch order matters. Both indicators need a connected phone. If the phone is
                // disconnected, the watch-only branch still runs whenever its preference is
                // "true".
                if (phoneConnected &&
                        "true".equals(wtp.getPhoneBattery()) &&
                        "true".equals(wtp.getWatchBattery()) &&
                        mbDrawBattVisible) {
                    // This centres the pair plus the gap between them. Example: width 320, image
                    // 60, spacing 10 give a watch left of (320 - 130) / 2 = 95 and a phone left of
                    // 95 + 60 + 10 = 165.
                    mfDrawBattWatchLeft = (FACE_WIDTH - (mBattWidth * 2 + mBatteryIndicatorSpacing)) / 2;
                    mfDrawBattPhoneLeft = mfDrawBattWatchLeft + mBattWidth + mBatteryIndicatorSpacing;

                    if (!isInAmbientMode()) {
                        // wake animation: slide the indicators in from the top or bottom edge
                        if (mCurrMs - mScreenOnMs <= 250L && "true".equals(wtp.getWakeAnimation())) {
                            float t;
                            if ("top".equals(wtp.getBatteryLocation()))
                                t = (mBatteryImageTop + mBattHeight) * mAnimatePercCompl - mBattHeight;
                            else
                                t = mfCanvasHeight - (mfCanvasHeight - mBatteryImageTop) * mAnimatePercCompl ;
                            if (mnDrawBattShadowRadius > 0) {
                                canvasDrawBitmap(canvas, mWatchShadowImg, mfDrawBattWatchLeft + mnDrawBattShadowOffset, t + mnDrawBattShadowOffset, mWatchBattPaintShadow);
                                canvasDrawBitmap(canvas, mPhoneShadowImg, mfDrawBattPhoneLeft + mnDrawBattShadowOffset, t + mnDrawBattShadowOffset, mPhoneBattPaintShadow);
                            }
                            canvasDrawBitmap(canvas, mWatchImg, mfDrawBattWatchLeft, t, mWatchBattPaint);
                            canvasDrawBitmap(canvas, mPhoneImg, mfDrawBattPhoneLeft, t, mPhoneBattPaint);
                        } else {
                            if (mnDrawBattShadowRadius > 0) {
                                canvasDrawBitmap(canvas, mWatchShadowImg, mfDrawBattWatchLeft + mnDrawBattShadowOffset, mBatteryImageTop + mnDrawBattShadowOffset, mWatchBattPaintShadow);
                                canvasDrawBitmap(canvas, mPhoneShadowImg, mfDrawBattPhoneLeft + mnDrawBattShadowOffset, mBatteryImageTop + mnDrawBattShadowOffset, mPhoneBattPaintShadow);
                            }
                            canvasDrawBitmap(canvas, mWatchImg, mfDrawBattWatchLeft, mBatteryImageTop, mWatchBattPaint);
                            canvasDrawBitmap(canvas, mPhoneImg, mfDrawBattPhoneLeft, mBatteryImageTop, mPhoneBattPaint);
                        }
                    } else {
                        // In ambient mode no shadow is drawn and the ambient paints are used.
                        canvasDrawBitmap(canvas, mWatchImg, mfDrawBattWatchLeft, mBatteryImageTop, mWatchBattAmbientPaint);
                        canvasDrawBitmap(canvas, mPhoneImg, mfDrawBattPhoneLeft, mBatteryImageTop, mPhoneBattAmbientPaint);
                    }

                    // The baseline ends at mBatteryImageTop + (mBattHeight + text height) / 2,
                    // which centres the text height inside the image. Example: height 40 and text
                    // 16 give an offset of 12, so the baseline sits 28 below the top.
                    mfDrawBattWatchTextYOffset = (mBattHeight - mfDrawBattWatchBattTextHeight) / 2;
                    mfDrawBattPhoneTextYOffset = (mBattHeight - mfDrawBattPhoneBattTextHeight) / 2;

                    if (!isInAmbientMode()) {
                        if (mCurrMs - mScreenOnMs <= 250L && "true".equals(wtp.getWakeAnimation())) {
                            float startY = mfCanvasHeight - mBatteryImageTop;
                            float t;
                            if ("top".equals(wtp.getBatteryLocation()))
                                t = (mBatteryImageTop + mBattHeight - mfDrawBattWatchTextYOffset) * mAnimatePercCompl;
                            else
                                t = mBatteryImageTop + mBattHeight - mfDrawBattWatchTextYOffset + startY - startY * mAnimatePercCompl;
                            canvasDrawText(canvas, watchBattery, mfDrawBattWatchLeft + mBattWidth / 2, t, mWatchBattTxt);
                            canvasDrawText(canvas, phoneBattery, mfDrawBattPhoneLeft + mBattWidth / 2, t, mPhoneBattTxt);
                        } else {
                            canvasDrawText(canvas, watchBattery, mfDrawBattWatchLeft + mBattWidth / 2, mBatteryImageTop + mBattHeight - mfDrawBattWatchTextYOffset, mWatchBattTxt);
                            canvasDrawText(canvas, phoneBattery, mfDrawBattPhoneLeft + mBattWidth / 2, mBatteryImageTop + mBattHeight - mfDrawBattPhoneTextYOffset, mPhoneBattTxt);
                        }
                    } else {
                        canvasDrawText(canvas, watchBattery, mfDrawBattWatchLeft + mBattWidth / 2, mBatteryImageTop + mBattHeight - mfDrawBattWatchTextYOffset, mWatchBattAmbientTxt);
                        canvasDrawText(canvas, phoneBattery, mfDrawBattPhoneLeft + mBattWidth / 2, mBatteryImageTop + mBattHeight - mfDrawBattPhoneTextYOffset, mPhoneBattAmbientTxt);
                    }
                } else if (phoneConnected &&
                        "true".equals(wtp.getPhoneBattery()) &&
                        mbDrawBattVisible) {
                    // With a single indicator, its image is centred on the face width.
                    mfDrawBattPhoneLeft = (FACE_WIDTH - mBattWidth) / 2;

                    if (!isInAmbientMode()) {
                        if (mCurrMs - mScreenOnMs <= 250L && "true".equals(wtp.getWakeAnimation())) {
                            float t;
                            if ("top".equals(wtp.getBatteryLocation()))
                                t = (mBatteryImageTop + mBattHeight) * mAnimatePercCompl - mBattHeight;
                            else
                                t = mfCanvasHeight - (mfCanvasHeight - mBatteryImageTop) * mAnimatePercCompl;
                            if (mnDrawBattShadowRadius > 0)
                                canvasDrawBitmap(canvas, mPhoneShadowImg, mfDrawBattPhoneLeft + mnDrawBattShadowOffset, t + mnDrawBattShadowOffset, mPhoneBattPaintShadow);
                            canvasDrawBitmap(canvas, mPhoneImg, mfDrawBattPhoneLeft, t, mPhoneBattPaint);
                        } else {
                            if (mnDrawBattShadowRadius > 0)
                                canvasDrawBitmap(canvas, mPhoneShadowImg, mfDrawBattPhoneLeft + mnDrawBattShadowOffset, mBatteryImageTop + mnDrawBattShadowOffset, mPhoneBattPaintShadow);
                            canvasDrawBitmap(canvas, mPhoneImg, mfDrawBattPhoneLeft, mBatteryImageTop, mPhoneBattPaint);
                        }
                    } else {
                        canvasDrawBitmap(canvas, mPhoneImg, mfDrawBattPhoneLeft, mBatteryImageTop, mPhoneBattAmbientPaint);
                    }

                    mfDrawBattPhoneTextYOffset = (mBattHeight - mfDrawBattPhoneBattTextHeight) / 2;
                    if (mCurrMs - mScreenOnMs <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
                        float startY = mfCanvasHeight - mBatteryImageTop;
                        float t;
                        if ("top".equals(wtp.getBatteryLocation()))
                            t = (mBatteryImageTop + mBattHeight - mfDrawBattPhoneTextYOffset) * mAnimatePercCompl;
                        else
                            t = mBatteryImageTop + mBattHeight - mfDrawBattPhoneTextYOffset + startY - startY * mAnimatePercCompl;
                        canvasDrawText(canvas, phoneBattery, mfDrawBattPhoneLeft + mBattWidth / 2, t, mPhoneBattTxt);
                    } else {
                        canvasDrawText(canvas, phoneBattery, mfDrawBattPhoneLeft + mBattWidth / 2, mBatteryImageTop + mBattHeight - mfDrawBattPhoneTextYOffset, mPhoneBattTxt);
                    }

                } else if ("true".equals(wtp.getWatchBattery()) && mbDrawBattVisible) {
                    mfDrawBattWatchLeft = (FACE_WIDTH - mBattWidth) / 2;

                    if (!isInAmbientMode()) {
                        if (mCurrMs - mScreenOnMs <= 250L && "true".equals(wtp.getWakeAnimation())) {
                            float t;
                            if ("top".equals(wtp.getBatteryLocation()))
                                t = (mBatteryImageTop + mBattHeight) * mAnimatePercCompl - mBattHeight;
                            else
                                t = mfCanvasHeight - (mfCanvasHeight - mBatteryImageTop) * mAnimatePercCompl;
                            if (mnDrawBattShadowRadius > 0)
                                canvasDrawBitmap(canvas, mWatchShadowImg, mfDrawBattWatchLeft + mnDrawBattShadowOffset, t + mnDrawBattShadowOffset, mWatchBattPaintShadow);
                            canvasDrawBitmap(canvas, mWatchImg, mfDrawBattWatchLeft, t, mWatchBattPaint);
                        } else {
                            if (mnDrawBattShadowRadius > 0)
                                canvasDrawBitmap(canvas, mWatchShadowImg, mfDrawBattWatchLeft + mnDrawBattShadowOffset, mBatteryImageTop + mnDrawBattShadowOffset, mWatchBattPaintShadow);
                            canvasDrawBitmap(canvas, mWatchImg, mfDrawBattWatchLeft, mBatteryImageTop, mWatchBattPaint);
                        }
                    } else {
                        canvasDrawBitmap(canvas, mWatchImg, mfDrawBattWatchLeft, mBatteryImageTop, mWatchBattAmbientPaint);
                    }

                    mfDrawBattWatchTextYOffset = (mBattHeight - mfDrawBattWatchBattTextHeight) / 2;
                    if (mCurrMs - mScreenOnMs <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
                        float startY = mfCanvasHeight - mBatteryImageTop;
                        float t;
                        if ("top".equals(wtp.getBatteryLocation()))
                            t = (mBatteryImageTop + mBattHeight - mfDrawBattWatchTextYOffset) * mAnimatePercCompl;
                        else
                            t = mBatteryImageTop + mBattHeight - mfDrawBattWatchTextYOffset + startY - startY * mAnimatePercCompl;
                        canvasDrawText(canvas, watchBattery, mfDrawBattWatchLeft + mBattWidth / 2, t, mWatchBattTxt);
                    } else {
                        canvasDrawText(canvas, watchBattery, mfDrawBattWatchLeft + mBattWidth / 2, mBatteryImageTop + mBattHeight - mfDrawBattWatchTextYOffset, mWatchBattTxt);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as in measuring text height, skips the rest of the battery
                // drawing for this frame. It is logged and not rethrown, so the caller's frame
                // goes on.
                MyLog.e(e, "error drawing battery levels");
            }

        }

        private WeatherTimePrefs wtp;

        private long mCurrMs;
        private long mScreenOnMs;
        /**
         * This is the wake-animation progress factor. A value of 1 puts the indicators at their
         * resting positions.
         */
        private float mAnimatePercCompl;
        private float mfCanvasHeight;

        private float mBattHeight;
        private float mBattWidth;
        private float mBatteryImageTop;
        private float mBatteryIndicatorSpacing;

        private boolean phoneConnected;
        private String phoneBattery;
        private String watchBattery;
        private Bitmap mWatchImg, mPhoneImg;
        private Bitmap mWatchShadowImg, mPhoneShadowImg;
        private Paint mWatchBattPaint, mPhoneBattPaint;
        private Paint mWatchBattPaintShadow, mPhoneBattPaintShadow;
        private Paint mWatchBattTxt, mPhoneBattTxt;
        private Paint mWatchBattAmbientPaint, mPhoneBattAmbientPaint;
        private Paint mWatchBattAmbientTxt, mPhoneBattAmbientTxt;

        /**
         * These are scratch values for drawBatteryLevels, reused on every frame.
         */
        boolean mbDrawBattVisible;
        float mfDrawBattPhoneBattTextHeight;
        float mfDrawBattPhoneLeft;
        float mfDrawBattPhoneTextYOffset;
        float mfDrawBattWatchBattTextHeight;
        float mfDrawBattWatchLeft;
        float mfDrawBattWatchTextYOffset;
        float mnDrawBattShadowOffset;
        float mnDrawBattShadowRadius;
        int mnShadowOffset;

    }
	
}
