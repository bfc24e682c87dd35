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
        private float mAnimatePercCompl;
        private long mScreenOnMs,mCurrMs;
        private float mfCanvasWidth;
        private Rect mWeatherIconTouchRect;
        private Rect mTempTouchRect;
        private String mFCCurrTemp, mFCDay1Label, mFCDay2Label, mFCDay3Label;
        private String mHighDay1,mHighDay2,mHighDay3;
        private String mLowDay1,mLowDay2,mLowDay3;
        private float mFCIconTop,mFCIconTempSpacing,mFCWeatherIconTempSpacing;
        private float mFCIconHeight, mFCCurrIconHeight;
        private Bitmap mFCCurrIcon, mFCCurrIconShadow, mFCCurrIconAmb;
        private float mFCDayIconTop,mFCDaySpacing,mFCHTempBottom,mFCLTempBottom,mFCDayBottom,mFCMaxTempWidth,mFCDayTxtWidth,mFCDayWidth,mFCWidth;
        private WeatherTimePrefs wtp;
        Paint mForecastDayAmbientTxt1, mForecastDayAmbientTxt2, mForecastDayAmbientTxt3;
        Paint mForecastDayTxt1, mForecastDayTxt2, mForecastDayTxt3;
        Paint mForecastTempAmbientTxt, mForecastTempTxt;
        Paint mHighTempAmbientTxt1, mHighTempAmbientTxt2, mHighTempAmbientTxt3;
        Paint mHighTempTxt1, mHighTempTxt2, mHighTempTxt3;
        Paint mLowTempAmbientTxt1, mLowTempAmbientTxt2, mLowTempAmbientTxt3;
        Paint mLowTempTxt1, mLowTempTxt2, mLowTempTxt3;
        Paint mWeatherIcon1AmbientPaint, mWeatherIcon1Paint, mWeatherIcon1PaintShadow;
        Bitmap mWeatherIcon1Img, mWeatherIcon1ImgAmb, mWeatherIcon1ImgShadow;
        Paint mWeatherIcon2AmbientPaint, mWeatherIcon2Paint, mWeatherIcon2PaintShadow;
        Bitmap mWeatherIcon2Img, mWeatherIcon2ImgAmb, mWeatherIcon2ImgShadow;
        Paint mWeatherIcon3AmbientPaint, mWeatherIcon3Paint, mWeatherIcon3PaintShadow;
        Bitmap mWeatherIcon3Img, mWeatherIcon3ImgAmb, mWeatherIcon3ImgShadow;
        Paint mWeatherIconAmbientPaint, mWeatherIconPaint, mWeatherIconPaintShadow;
        int mnShadowOffset;
        int mnShadowRadius;

        /**
         * Draw the short-term forecast days and the current conditions, or the basic
         * weather when the peek card is shown and the weather has to fit beside it.
         *
         * @param canvas Canvas to draw on.
         * @param canvasWidth Width available for the forecast.
         */
        private void drawShortTermWeather(Canvas canvas, float canvasWidth) {
            try {
                // The basic weather replaces the forecast only when a peek card at least 10 px
                // tall is showing and the mode's preference allows it. In interactive mode the
                // fit-weather preference must be "true". In ambient mode the peek-card-hidden
                // preference must be "false". The comparisons put the literal first, so an unset
                // (null) preference never takes this path.
                if (getPeekCardPosition().height() >= 10 && ((!isInAmbientMode() && "true".equals(wtp.getFitWeather())) || (isInAmbientMode() && "false".equals(wtp.getAmbientPeekCardHidden())))) {
                    drawBasicWeather(canvas);
                    return;
                }
                // When the three-day width does not fit, only days 1 and 2 are drawn and day 3 is
                // skipped.
                if (mFCWidth > canvasWidth) {
                    // not enough room for three days, show two
                    float x1 = (canvasWidth - (mFCMaxTempWidth * 2 + mFCIconTempSpacing * 2 + mFCIconHeight * 2 + mFCDaySpacing * 1)) / 2;
                    // Each column starts one full column width plus one day gap after the previous
                    // one. With the numbers above, x2 = 60+5+50+40+10 = 165.
                    float x2 = x1 + mFCIconTempSpacing + mFCIconHeight + mFCMaxTempWidth + mFCDaySpacing;
                    // The day label is centered in the day's width, not over the icon alone.
                    float t1 = x1 + (mFCDayWidth - mFCDayTxtWidth) / 2; //label x-location
                    float t2 = x2 + (mFCDayWidth - mFCDayTxtWidth) / 2;
                    if (mWeatherIcon1Img != null) {
                        // Ambient mode uses the separate ambient bitmaps and paints, with no
                        // shadow and no animation. Only the interactive bitmap is null-checked
                        // before the ambient one is drawn.
                        if (isInAmbientMode()) {
                            canvasDrawBitmap(canvas, mWeatherIcon1ImgAmb, x1, mFCDayIconTop, mWeatherIcon1AmbientPaint);
                            canvasDrawText(canvas, mFCDay1Label, t1, mFCDayBottom, mForecastDayAmbientTxt1);
                            canvasDrawText(canvas, mHighDay1, x1 + mFCIconHeight + mFCIconTempSpacing, mFCHTempBottom, mHighTempAmbientTxt1);
                            canvasDrawText(canvas, mLowDay1, x1 + mFCIconHeight + mFCIconTempSpacing, mFCLTempBottom, mLowTempAmbientTxt1);
                        } else {
                            // The wake animation plays only during the first 250 ms after the
                            // screen turns on, and only when its preference is exactly "true".
                            // Otherwise everything is drawn at its final position.
                            if(mCurrMs-mScreenOnMs>250 || !"true".equals(wtp.getWakeAnimation())) {
                                // The shadow is drawn before the icon so the icon covers it. It is
                                // shifted by the same offset on both axes and skipped entirely
                                // when the radius is 0 or less.
                                if (mnShadowRadius > 0) {
                                    canvasDrawBitmap(canvas, mWeatherIcon1ImgShadow, mnShadowOffset + x1, mFCDayIconTop + mnShadowOffset, mWeatherIcon1PaintShadow);
                                }
                                canvasDrawBitmap(canvas, mWeatherIcon1Img, x1, mFCDayIconTop, mWeatherIcon1Paint);
                                canvasDrawText(canvas, mFCDay1Label, t1, mFCDayBottom, mForecastDayTxt1);
                                canvasDrawText(canvas, mHighDay1, x1 + mFCIconHeight + mFCIconTempSpacing, mFCHTempBottom, mHighTempTxt1);
                                canvasDrawText(canvas, mLowDay1, x1 + mFCIconHeight + mFCIconTempSpacing, mFCLTempBottom, mLowTempTxt1);
                            }else{
                                // slide in from the left while the wake animation runs
                                float fSlide = x2 + mFCIconHeight;
                                if (mnShadowRadius > 0) {
                                    // The shadow and the text get the same offset as the icon so
                                    // they stay aligned while moving.
                                    canvasDrawBitmap(canvas, mWeatherIcon1ImgShadow, mnShadowOffset + x1 - fSlide + mAnimatePercCompl * fSlide, mFCDayIconTop+mnShadowOffset, mWeatherIcon1PaintShadow);
                                }
                                canvasDrawBitmap(canvas, mWeatherIcon1Img, x1 - fSlide + mAnimatePercCompl * fSlide, mFCDayIconTop, mWeatherIcon1Paint);
                                canvasDrawText(canvas, mFCDay1Label, t1 - fSlide + mAnimatePercCompl * fSlide, mFCDayBottom, mForecastDayTxt1);
                                canvasDrawText(canvas, mHighDay1, mFCIconHeight + x1 + mFCIconTempSpacing - fSlide + mAnimatePercCompl * fSlide, mFCHTempBottom, mHighTempTxt1);
                                canvasDrawText(canvas, mLowDay1, mFCIconHeight + x1 + mFCIconTempSpacing - fSlide + mAnimatePercCompl * fSlide, mFCLTempBottom, mLowTempTxt1);
                            }
                        }
                    }
                    if (mWeatherIcon2Img != null) {
                        if (isInAmbientMode()) {
                            canvasDrawBitmap(canvas, mWeatherIcon2ImgAmb, x2, mFCDayIconTop, mWeatherIcon2AmbientPaint);
                            canvasDrawText(canvas, mFCDay2Label, t2, mFCDayBottom, mForecastDayAmbientTxt2);
                            canvasDrawText(canvas, mHighDay2, x2 + mFCIconHeight + mFCIconTempSpacing, mFCHTempBottom, mHighTempAmbientTxt2);
                            canvasDrawText(canvas, mLowDay2, x2 + mFCIconHeight + mFCIconTempSpacing, mFCLTempBottom, mLowTempAmbientTxt2);
                        } else {
                            if(mCurrMs-mScreenOnMs>250 || !"true".equals(wtp.getWakeAnimation())) {
                                if (mnShadowRadius > 0) {
                                    canvasDrawBitmap(canvas, mWeatherIcon2ImgShadow, x2 + mnShadowOffset, mFCDayIconTop+mnShadowOffset, mWeatherIcon2PaintShadow);
                                }
                                canvasDrawBitmap(canvas, mWeatherIcon2Img, x2, mFCDayIconTop, mWeatherIcon2Paint);
                                canvasDrawText(canvas, mFCDay2Label, t2, mFCDayBottom, mForecastDayTxt2);
                                canvasDrawText(canvas, mHighDay2, x2 + mFCIconHeight + mFCIconTempSpacing, mFCHTempBottom, mHighTempTxt2);
                                canvasDrawText(canvas, mLowDay2, x2 + mFCIconHeight + mFCIconTempSpacing, mFCLTempBottom, mLowTempTxt2);
                            }else{
                                // Same distance as day 1, so the two columns slide together.
                                float fSlide = x2 + mFCIconHeight;
                                if(mnShadowRadius>0){
                                    canvasDrawBitmap(canvas, mWeatherIcon2ImgShadow, mnShadowOffset + x2 - fSlide + mAnimatePercCompl * fSlide, mFCDayIconTop+mnShadowOffset, mWeatherIcon2PaintShadow);
                                }
                                canvasDrawBitmap(canvas,mWeatherIcon2Img,x2-fSlide+mAnimatePercCompl*fSlide,mFCDayIconTop,mWeatherIcon2Paint);
                                canvasDrawText(canvas,mFCDay2Label,t2-fSlide+mAnimatePercCompl*fSlide, mFCDayBottom, mForecastDayTxt2);
                                canvasDrawText(canvas,mHighDay2,mFCIconHeight+x2+mFCIconTempSpacing-fSlide+mAnimatePercCompl*fSlide,mFCHTempBottom,mHighTempTxt2);
                                canvasDrawText(canvas,mLowDay2,mFCIconHeight+x2+mFCIconTempSpacing-fSlide+mAnimatePercCompl*fSlide,mFCLTempBottom,mLowTempTxt2);
                            }
                        }
                    }
                } else {
                    // Three-day layout: the whole forecast width is centered and the columns
                    // advance by the same step as in the two-day case.
                    float x1 = (canvasWidth - mFCWidth) / 2;
                    float x2 = x1 + mFCIconTempSpacing + mFCIconHeight + mFCMaxTempWidth + mFCDaySpacing;
                    float x3 = x2 + mFCIconTempSpacing + mFCIconHeight + mFCMaxTempWidth + mFCDaySpacing;
                    float t1 = x1 + (mFCDayWidth - mFCDayTxtWidth) / 2; //label x-location
                    float t2 = x2 + (mFCDayWidth - mFCDayTxtWidth) / 2;
                    float t3 = x3 + (mFCDayWidth - mFCDayTxtWidth) / 2;
                    if (mWeatherIcon1Img != null) {
                        if (isInAmbientMode()) {
                            canvasDrawBitmap(canvas, mWeatherIcon1ImgAmb, x1, mFCDayIconTop, mWeatherIcon1AmbientPaint);
                            canvasDrawText(canvas, mFCDay1Label, t1, mFCDayBottom, mForecastDayAmbientTxt1);
                            canvasDrawText(canvas, mHighDay1, x1 + mFCIconHeight + mFCIconTempSpacing, mFCHTempBottom, mHighTempAmbientTxt1);
                            canvasDrawText(canvas, mLowDay1, x1 + mFCIconHeight + mFCIconTempSpacing, mFCLTempBottom, mLowTempAmbientTxt1);
                        } else {
                            if(mCurrMs-mScreenOnMs>250 || !"true".equals(wtp.getWakeAnimation())) {
                                if(mnShadowRadius>0) {
                                    canvasDrawBitmap(canvas, mWeatherIcon1ImgShadow, mnShadowOffset+x1, mFCDayIconTop+mnShadowOffset, mWeatherIcon1PaintShadow);
                                }
                                canvasDrawBitmap(canvas, mWeatherIcon1Img, x1, mFCDayIconTop, mWeatherIcon1Paint);
                                canvasDrawText(canvas, mFCDay1Label, t1, mFCDayBottom, mForecastDayTxt1);
                                canvasDrawText(canvas, mHighDay1, x1 + mFCIconHeight + mFCIconTempSpacing, mFCHTempBottom, mHighTempTxt1);
                                canvasDrawText(canvas, mLowDay1, x1 + mFCIconHeight + mFCIconTempSpacing, mFCLTempBottom, mLowTempTxt1);
                            }else{
                                // slide in from the left while the wake animation runs
                                float fSlide = x3 + mFCIconHeight;
                                if(mnShadowRadius>0){
                                    canvasDrawBitmap(canvas, mWeatherIcon1ImgShadow, mnShadowOffset + x1 - fSlide + mAnimatePercCompl * fSlide, mFCDayIconTop+mnShadowOffset, mWeatherIcon1PaintShadow);
                                }
                                canvasDrawBitmap(canvas,mWeatherIcon1Img,x1-fSlide+mAnimatePercCompl*fSlide,mFCDayIconTop,mWeatherIcon1Paint);
                                canvasDrawText(canvas,mFCDay1Label,t1-fSlide+mAnimatePercCompl*fSlide, mFCDayBottom, mForecastDayTxt1);
                                canvasDrawText(canvas,mHighDay1,mFCIconHeight+x1+mFCIconTempSpacing-fSlide+mAnimatePercCompl*fSlide,mFCHTempBottom,mHighTempTxt1);
                                canvasDrawText(canvas,mLowDay1,mFCIconHeight+x1+mFCIconTempSpacing-fSlide+mAnimatePercCompl*fSlide,mFCLTempBottom,mLowTempTxt1);
                            }
                        }
                    }
                    if (mWeatherIcon2Img != null) {
                        if (isInAmbientMode()) {
                            canvasDrawBitmap(canvas, mWeatherIcon2ImgAmb, x2, mFCDayIconTop, mWeatherIcon2AmbientPaint);
                            canvasDrawText(canvas, mFCDay2Label, t2, mFCDayBottom, mForecastDayAmbientTxt2);
                            canvasDrawText(canvas, mHighDay2, x2 + mFCIconHeight + mFCIconTempSpacing, mFCHTempBottom, mHighTempAmbientTxt2);
                            canvasDrawText(canvas, mLowDay2, x2 + mFCIconHeight + mFCIconTempSpacing, mFCLTempBottom, mLowTempAmbientTxt2);
                        } else {
                            if(mCurrMs-mScreenOnMs>250 || !"true".equals(wtp.getWakeAnimation())) {
                                if(mnShadowRadius>0) {
                                    canvasDrawBitmap(canvas, mWeatherIcon2ImgShadow, x2 + mnShadowOffset, mFCDayIconTop + mnShadowOffset, mWeatherIcon2PaintShadow);
                                }
                                canvasDrawBitmap(canvas, mWeatherIcon2Img, x2, mFCDayIconTop, mWeatherIcon2Paint);
                                canvasDrawText(canvas, mFCDay2Label, t2, mFCDayBottom, mForecastDayTxt2);
                                canvasDrawText(canvas, mHighDay2, x2 + mFCIconHeight + mFCIconTempSpacing, mFCHTempBottom, mHighTempTxt2);
                                canvasDrawText(canvas, mLowDay2, x2 + mFCIconHeight + mFCIconTempSpacing, mFCLTempBottom, mLowTempTxt2);
                            }else{
                                // Same distance as day 1, so the columns keep their spacing during
                                // the slide.
                                float fSlide = x3 + mFCIconHeight;
                                if(mnShadowRadius>0){
                                    canvasDrawBitmap(canvas, mWeatherIcon2ImgShadow, mnShadowOffset + x2 - fSlide + mAnimatePercCompl * fSlide, mFCDayIconTop+mnShadowOffset, mWeatherIcon2PaintShadow);
                                }
                                canvasDrawBitmap(canvas,mWeatherIcon2Img,x2-fSlide+mAnimatePercCompl*fSlide,mFCDayIconTop,mWeatherIcon2Paint);
                                canvasDrawText(canvas,mFCDay2Label,t2-fSlide+mAnimatePercCompl*fSlide, mFCDayBottom, mForecastDayTxt2);
                                canvasDrawText(canvas, mHighDay2, mFCIconHeight + x2 + mFCIconTempSpacing - fSlide + mAnimatePercCompl * fSlide, mFCHTempBottom, mHighTempTxt2);
                                canvasDrawText(canvas, mLowDay2, mFCIconHeight + x2 + mFCIconTempSpacing - fSlide + mAnimatePercCompl * fSlide, mFCLTempBottom, mLowTempTxt2);
                            }
                        }
                    }
                    if (mWeatherIcon3Img != null) {
                        if (isInAmbientMode()) {
                            canvasDrawBitmap(canvas, mWeatherIcon3ImgAmb, x3, mFCDayIconTop, mWeatherIcon3AmbientPaint);
                            canvasDrawText(canvas, mFCDay3Label, t3, mFCDayBottom, mForecastDayAmbientTxt3);
                            canvasDrawText(canvas, mHighDay3, x3 + mFCIconHeight + mFCIconTempSpacing, mFCHTempBottom, mHighTempAmbientTxt3);
                            canvasDrawText(canvas, mLowDay3, x3 + mFCIconHeight + mFCIconTempSpacing, mFCLTempBottom, mLowTempAmbientTxt3);
                        } else {
                            if(mCurrMs-mScreenOnMs>250 || !"true".equals(wtp.getWakeAnimation())) {
                                if(mnShadowRadius>0) {
                                    canvasDrawBitmap(canvas, mWeatherIcon3ImgShadow, x3 + mnShadowOffset, mFCDayIconTop + mnShadowOffset, mWeatherIcon3PaintShadow);
                                }
                                canvasDrawBitmap(canvas, mWeatherIcon3Img, x3, mFCDayIconTop, mWeatherIcon3Paint);
                                canvasDrawText(canvas, mFCDay3Label, t3, mFCDayBottom, mForecastDayTxt3);
                                canvasDrawText(canvas, mHighDay3, x3 + mFCIconHeight + mFCIconTempSpacing, mFCHTempBottom, mHighTempTxt3);
                                canvasDrawText(canvas, mLowDay3, x3 + mFCIconHeight + mFCIconTempSpacing, mFCLTempBottom, mLowTempTxt3);
                            }else{
                                // Same distance as days 1 and 2, so the columns keep their spacing
                                // during the slide.
                                float fSlide = x3 + mFCIconHeight;
                                if(mnShadowRadius>0){
                                    canvasDrawBitmap(canvas, mWeatherIcon3ImgShadow, mnShadowOffset + x3 - fSlide + mAnimatePercCompl * fSlide, mFCDayIconTop+mnShadowOffset, mWeatherIcon3PaintShadow);
                                }
                                canvasDrawBitmap(canvas,mWeatherIcon3Img,x3-fSlide+mAnimatePercCompl*fSlide,mFCDayIconTop,mWeatherIcon3Paint);
                                canvasDrawText(canvas,mFCDay3Label,t3-fSlide+mAnimatePercCompl*fSlide, mFCDayBottom, mForecastDayTxt3);
                                canvasDrawText(canvas, mHighDay3, mFCIconHeight + x3 + mFCIconTempSpacing - fSlide + mAnimatePercCompl * fSlide, mFCHTempBottom, mHighTempTxt3);
                                canvasDrawText(canvas, mLowDay3, mFCIconHeight + x3 + mFCIconTempSpacing - fSlide + mAnimatePercCompl * fSlide, mFCLTempBottom, mLowTempTxt3);
                            }
                        }
                    }
                }
                // Current conditions are drawn after the forecast days and are centered on their
                // own. The touch rectangles are refreshed only here, so while mFCCurrIcon is null
                // they keep the values from the last draw that had an icon.
                if(mFCCurrIcon!=null) {
                    int nSize = (int)mFCCurrIconHeight;
                    Rect rect = new Rect();
                    // A null mFCCurrTemp throws here. The catch below logs it, and nothing further
                    // of the current conditions is drawn in this frame.
                    mForecastTempTxt.getTextBounds(mFCCurrTemp,0,mFCCurrTemp.length(),rect);
                    // Half the difference between icon height and text height, used to center the
                    // text vertically against the icon. For example, icon 60 and text 20 give 20,
                    // so the baseline sits at top+40 and the text spans roughly top+20 to top+40.
                    int nHeightDiff = (nSize - rect.height()) / 2;
                    // Centers icon + spacing + text as one group. For example, canvas 320, text
                    // width 50, icon 60, spacing 10: group width 120, so the icon starts at 100
                    // and the text at 170.
                    float fCurrX1 = (canvasWidth - (rect.width() + nSize + mFCWeatherIconTempSpacing)) / 2;
                    float fCurrX2 = fCurrX1 + (float) nSize + mFCWeatherIconTempSpacing;
                    float fCurrY = mFCIconTop + nSize - nHeightDiff;
                    // The touch areas are recorded at the final, non-animated positions, even
                    // while the wake animation is still moving the drawing.
                    mWeatherIconTouchRect = new Rect((int)fCurrX1,(int)mFCIconTop,(int)fCurrX1+(int)mFCCurrIconHeight,(int)mFCIconTop+(int)mFCCurrIconHeight);
                    // The temperature area runs from the baseline up by the text height, matching
                    // the bounds measured above.
                    mTempTouchRect = new Rect((int)fCurrX2,(int)fCurrY-rect.height(),rect.width()+(int)fCurrX2,(int)fCurrY);
                    if (isInAmbientMode()) {
                        canvasDrawBitmap(canvas, mFCCurrIconAmb, fCurrX1, mFCIconTop, mWeatherIconAmbientPaint);
                        canvasDrawText(canvas, mFCCurrTemp, fCurrX2, fCurrY, mForecastTempAmbientTxt);
                    } else {
                        if(mCurrMs-mScreenOnMs>250 || !"true".equals(wtp.getWakeAnimation())) {
                            if(mnShadowRadius>0) {
                                canvasDrawBitmap(canvas, mFCCurrIconShadow, mnShadowOffset+fCurrX1, mFCIconTop + mnShadowOffset, mWeatherIconPaintShadow);
                            }
                            canvasDrawBitmap(canvas, mFCCurrIcon, fCurrX1, mFCIconTop, mWeatherIconPaint);
                            canvasDrawText(canvas, mFCCurrTemp, fCurrX2, fCurrY, mForecastTempTxt);
                        }else{
                            // icon slides in from the left, temperature from the right
                            float fSlide = fCurrX1 + mFCCurrIconHeight;
                            // The remaining distance from the right edge of the canvas to the
                            // temperature's final x. This uses the field mfCanvasWidth, not the
                            // canvasWidth parameter.
                            float fCurrRevX2 = mfCanvasWidth - fCurrX2;
                            if(mnShadowRadius>0) {
                                canvasDrawBitmap(canvas,mFCCurrIconShadow,mnShadowOffset+fCurrX1-fSlide+mAnimatePercCompl*fSlide, mFCIconTop + mnShadowOffset,mWeatherIconPaintShadow);
                            }
                            canvasDrawBitmap(canvas,mFCCurrIcon,fCurrX1-fSlide+mAnimatePercCompl*fSlide, mFCIconTop,mWeatherIconPaint);
                            // At progress 0 the text starts at mfCanvasWidth, at the right edge.
                            // At progress 1 it reaches mfCanvasWidth - fCurrRevX2, which is
                            // fCurrX2.
                            canvasDrawText(canvas,mFCCurrTemp,mfCanvasWidth-mAnimatePercCompl*fCurrRevX2, fCurrY, mForecastTempTxt);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception stops the rest of this method for the frame. Whatever was already
                // drawn stays on the canvas.
                MyLog.e(ex, "error drawing short term weather");
            }
        }

    }
}
