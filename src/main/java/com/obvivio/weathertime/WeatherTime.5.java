package com.obvivio.weathertime;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.text.format.DateFormat;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import java.util.Calendar;
import java.util.Date;

public class WeatherTime extends CanvasWatchFaceService {

    /**
     * Besides setting the frame rate, this value sets the step for rounding seconds at 417. It
     * must be at least 1000.
     */
    private long NORMAL_UPDATE_RATE_MS = 1000L;

    private class Engine extends CanvasWatchFaceService.Engine {

        Paint mH1TimePaint;
        Paint mH1TimeAmbientPaint;
        Paint mH2TimePaint;
        Paint mH2TimeAmbientPaint;
        Paint mM1TimePaint;
        Paint mM1TimeAmbientPaint;
        Paint mM2TimePaint;
        Paint mM2TimeAmbientPaint;
        Paint mS1TimePaint;
        Paint mS2TimePaint;
        Paint mAmPmPaint;
        Paint mAmPmAmbientPaint;

        long mAnimateClockMs = 0;
        int mnAnimateClockFadeAlpha = 0;
        float mfAnimateClockRotate = 0;
        float mfAnimateClockClockSizepx = 0;
        float mfAnimateClockSecSizepx = 0;
        float mfAnimateClockClockSizeZoompx = 0;
        float mfAnimateClockSecSizeZoompx = 0;
        String msAnimateClockH1;
        float mfAnimateClockH1Left;
        float mfAnimateClockH1Angle = 0;
        String msAnimateClockH2;
        float mfAnimateClockH2Left;
        float mfAnimateClockH2Angle = 0;
        float mfAnimateClockM1Left;
        float mfAnimateClockM1Angle = 0;
        float mfAnimateClockM2Left;
        float mfAnimateClockM2Angle = 0;
        float mfAnimateClockS1Left;
        float mfAnimateClockS1Angle = 0;
        float mfAnimateClockS2Left;
        float mfAnimateClockS2Angle = 0;
        String msAnimateClockM1;
        String msAnimateClockM2;
        String msAnimateClockS1;
        String msAnimateClockS2;
        Calendar calDigital;
        Date mdtDrawDate;
        private float mfCanvasWidth;

        String msDrawDateTime;
        String msDrawDateAmPm;
        String msDrawDateSecs;
        float mfDrawDateTimeLeft;
        float mfDrawDateTimeWidth;
        float mfDrawDateAmPmWidth;
        float mfDrawDateSecWidth;
        int mnDrawDateSecs;
        int mnDrawDateRem;
        long mlDrawDateInterval;

        private long mCurrMs;
        private long mScreenOnMs;
        private float mAnimatePercCompl;
        private Rect mClockTouchRect;

        float mTimeTop;
        float mTimeHeight;
        float mSecondsHeight;

        private float mAmPmSpacing;
        private float mSecondSpacing;

        private WeatherTimePrefs wtp;

        /**
         * Draws the digital clock one digit at a time so that each digit can fade, zoom or rotate
         * on its own around second boundaries. It mutates the shared digit paints every frame.
         */
        private void drawAnimatedClock(Canvas canvas, float mXOffset) {
            //don't show time if disabled for ambient
            if (isInAmbientMode() && "false".equals(wtp.getAmbVisClock())) {
                return;
            }

                // One snapshot is taken per frame so that every digit comes from the same instant.
                calDigital = Calendar.getInstance();
                mdtDrawDate = calDigital.getTime();

                // This is the position within the current second, 0 to 999. It is read from a
                // separate clock call from calDigital above.
                mAnimateClockMs = System.currentTimeMillis() % 1000;
                // Every frame starts with all angles and offsets at zero. A digit that no branch
                // below touches is drawn unrotated.
                mnAnimateClockFadeAlpha = 0;
                mfAnimateClockRotate = 0;
                msAnimateClockH1 = "";
                msAnimateClockH2 = "";
                mfAnimateClockClockSizepx = 0;
                mfAnimateClockSecSizepx = 0;
                mfAnimateClockClockSizeZoompx = 0;
                mfAnimateClockSecSizeZoompx = 0;
                mfAnimateClockH1Angle = 0;
                mfAnimateClockH2Angle = 0;
                mfAnimateClockM1Angle = 0;
                mfAnimateClockM2Angle = 0;
                mfAnimateClockS1Angle = 0;
                mfAnimateClockS2Angle = 0;
                mfAnimateClockH1Left = 0;
                mfAnimateClockH2Left = 0;
                mfAnimateClockM1Left = 0;
                mfAnimateClockM2Left = 0;
                mfAnimateClockS1Left = 0;
                mfAnimateClockS2Left = 0;

                if (wtp.getClockFormat().contains("24")) {
                    // "HH" and "hh" always give two digits, so both substrings are in range. Any
                    // format containing "24" is treated as 24-hour.
                    msAnimateClockH1 = DateFormat.format("HH", mdtDrawDate).toString().substring(0, 1);
                    msAnimateClockH2 = DateFormat.format("HH", mdtDrawDate).toString().substring(1, 2);
                } else {
                    msAnimateClockH1 = DateFormat.format("hh", mdtDrawDate).toString().substring(0, 1);
                    msAnimateClockH2 = DateFormat.format("hh", mdtDrawDate).toString().substring(1, 2);
                }

                msAnimateClockM1 = DateFormat.format("mm", mdtDrawDate).toString().substring(0, 1);
                msAnimateClockM2 = DateFormat.format("mm", mdtDrawDate).toString().substring(1, 2);
                msAnimateClockS1 = DateFormat.format("ss", mdtDrawDate).toString().substring(0, 1);
                msAnimateClockS2 = DateFormat.format("ss", mdtDrawDate).toString().substring(1, 2);

                // Two animation windows are used: the outgoing digits during 750 to 999 ms, and
                // the incoming digits during 0 to 250 ms. Outside both windows everything is drawn
                // at normal size, alpha and angle.
                if (mAnimateClockMs >= 750 && mAnimateClockMs <= 1000) { //animate last .25 second
                    if ("fade".equals(wtp.getClockAnimation())) {
                        // Fade out over the last quarter second: 750 ms gives alpha 255, 875 ms
                        // gives 127, and 999 ms gives 1.
                        mnAnimateClockFadeAlpha = (int) ((1000 - mAnimateClockMs) / 250f * 255);

                        mS2TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        // Digits cascade like an odometer. A digit animates only when every digit
                        // to its right is at its last value (9, 5, 9, 5, 9), so at 12:59:59 the
                        // M1, M2, S1 and S2 digits animate and the hours stay still. Digits that
                        // do not animate are set back to full alpha.
                        if ("9".equals(msAnimateClockS2)) {
                            mS1TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        } else {
                            mS1TimePaint.setAlpha(255);
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1)) {
                            mM2TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        } else {
                            mM2TimePaint.setAlpha(255);
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1) && "9".equals(msAnimateClockM2)) {
                            mM1TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        } else {
                            mM1TimePaint.setAlpha(255);
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1) && "9".equals(msAnimateClockM2) && "5".equals(msAnimateClockM1)) {
                            mH2TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        } else {
                            mH2TimePaint.setAlpha(255);
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1) && "9".equals(msAnimateClockM2) && "5".equals(msAnimateClockM1) && "9".equals(msAnimateClockH2)) {
                            mH1TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        } else {
                            mH1TimePaint.setAlpha(255);
                        }
                    } else if ("zoom".equals(wtp.getClockAnimation())) {
                        // A font size preference that is not numeric throws here. This happens
                        // before the try block below, so that block does not catch it.
                        mfAnimateClockClockSizepx = convertDpToPixel(Float.parseFloat(wtp.getClockFontSize()), WeatherTime.this);
                        // Small seconds are drawn at half the clock size.
                        if ("true".equals(wtp.getSmallSeconds())) {
                            mfAnimateClockSecSizepx = mfAnimateClockClockSizepx / 2;
                        } else {
                            mfAnimateClockSecSizepx = mfAnimateClockClockSizepx;
                        }
                        // Zoom out shrinks the text linearly to nothing. At 875 ms a 40 px clock
                        // size becomes 20 px, and the int cast truncates to whole pixels.
                        mfAnimateClockClockSizeZoompx = (int) ((1000 - mAnimateClockMs) / 250f * mfAnimateClockClockSizepx);
                        mfAnimateClockSecSizeZoompx = (int) ((1000 - mAnimateClockMs) / 250f * mfAnimateClockSecSizepx);

                        if ("true".equals(wtp.getSmallSeconds())) {
                            mS2TimePaint.setTextSize(mfAnimateClockSecSizeZoompx);
                        } else {
                            mS2TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                        }
                        if ("9".equals(msAnimateClockS2)) {
                            if ("true".equals(wtp.getSmallSeconds())) {
                                mS1TimePaint.setTextSize(mfAnimateClockSecSizeZoompx);
                            } else {
                                mS1TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                            }
                        } else {
                            if ("true".equals(wtp.getSmallSeconds())) {
                                mS1TimePaint.setTextSize(mfAnimateClockSecSizepx);
                            } else {
                                mS1TimePaint.setTextSize(mfAnimateClockClockSizepx);
                            }
                        }

                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1)) {
                            mM2TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                        } else {
                            mM2TimePaint.setTextSize(mfAnimateClockClockSizepx);
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1) && "9".equals(msAnimateClockM2)) {
                            mM1TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                        } else {
                            mM1TimePaint.setTextSize(mfAnimateClockClockSizepx);
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1) && "9".equals(msAnimateClockM2) && "5".equals(msAnimateClockM1)) {
                            mH2TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                        } else {
                            mH2TimePaint.setTextSize(mfAnimateClockClockSizepx);
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1) && "9".equals(msAnimateClockM2) && "5".equals(msAnimateClockM1) && "9".equals(msAnimateClockH2)) {
                            mH1TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                        } else {
                            mH1TimePaint.setTextSize(mfAnimateClockClockSizepx);
                        }
                    } else if ("rotate".equals(wtp.getClockAnimation())) {
                        // This alpha is computed but is not applied to any paint in the rotate
                        // branch. Rotating digits keep their current alpha.
                        mnAnimateClockFadeAlpha = (int) ((1000 - mAnimateClockMs) / 250f * 255);
                        // The angle runs from the raw millisecond value, not from the 750 start,
                        // so it sweeps 540 to about 719 degrees. That is 180 to 360 modulo 360: at
                        // 875 ms it is 630, which is 270 once reduced.
                        mfAnimateClockRotate = (mAnimateClockMs) / 250f * 180;
                        mfAnimateClockS2Angle = mfAnimateClockRotate;
                        if ("9".equals(msAnimateClockS2)) {
                            mfAnimateClockS1Angle = mfAnimateClockRotate;
                        } else {
                            mS1TimePaint.setAlpha(255);
                            mfAnimateClockS1Angle = 0;
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1)) {
                            mfAnimateClockM2Angle = mfAnimateClockRotate;
                        } else {
                            mM2TimePaint.setAlpha(255);
                            mfAnimateClockM2Angle = 0;
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1) && "9".equals(msAnimateClockM2)) {
                            mfAnimateClockM1Angle = mfAnimateClockRotate;
                        } else {
                            mM1TimePaint.setAlpha(255);
                            mfAnimateClockM1Angle = 0;
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1) && "9".equals(msAnimateClockM2) && "5".equals(msAnimateClockM1)) {
                            mfAnimateClockH2Angle = mfAnimateClockRotate;
                        } else {
                            mH2TimePaint.setAlpha(255);
                            mfAnimateClockH2Angle = 0;
                        }
                        if ("9".equals(msAnimateClockS2) && "5".equals(msAnimateClockS1) && "9".equals(msAnimateClockM2) && "5".equals(msAnimateClockM1) && "9".equals(msAnimateClockH2)) {
                            mfAnimateClockH1Angle = mfAnimateClockRotate;
                        } else {
                            mH1TimePaint.setAlpha(255);
                            mfAnimateClockH1Angle = 0;
                        }
                    }
                } else if (mAnimateClockMs >= 0 && mAnimateClockMs <= 250) { //animate initial .25 second
                    if ("fade".equals(wtp.getClockAnimation())) {
                        // Fade in over the first quarter second: 0 ms gives alpha 0, 125 ms gives
                        // 127, and 250 ms gives 255.
                        mnAnimateClockFadeAlpha = (int) ((mAnimateClockMs) / 250f * 255);
                        mS2TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        if ("0".equals(msAnimateClockS2)) {
                            mS1TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        } else {
                            mS1TimePaint.setAlpha(255);
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1)) {
                            mM2TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        } else {
                            mM2TimePaint.setAlpha(255);
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1) && "0".equals(msAnimateClockM2)) {
                            mM1TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        } else {
                            mM1TimePaint.setAlpha(255);
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1) && "0".equals(msAnimateClockM2) && "0".equals(msAnimateClockM1)) {
                            mH2TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        } else {
                            mH2TimePaint.setAlpha(255);
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1) && "0".equals(msAnimateClockM2) && "0".equals(msAnimateClockM1) && "0".equals(msAnimateClockH2)) {
                            mH1TimePaint.setAlpha(mnAnimateClockFadeAlpha);
                        } else {
                            mH1TimePaint.setAlpha(255);
                        }
                    } else if ("zoom".equals(wtp.getClockAnimation())) {
                        mfAnimateClockClockSizepx = convertDpToPixel(Float.parseFloat(wtp.getClockFontSize()), WeatherTime.this);
                        if ("true".equals(wtp.getSmallSeconds())) {
                            mfAnimateClockSecSizepx = mfAnimateClockClockSizepx / 2;
                        } else {
                            mfAnimateClockSecSizepx = mfAnimateClockClockSizepx;
                        }
                        // Zoom in grows the text from 0 at 0 ms to full size at 250 ms.
                        mfAnimateClockClockSizeZoompx = (int) ((mAnimateClockMs) / 250f * mfAnimateClockClockSizepx);
                        mfAnimateClockSecSizeZoompx = (int) ((mAnimateClockMs) / 250f * mfAnimateClockSecSizepx);

                        if ("true".equals(wtp.getSmallSeconds())) {
                            mS2TimePaint.setTextSize(mfAnimateClockSecSizeZoompx);
                        } else {
                            mS2TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                        }
                        if ("0".equals(msAnimateClockS2)) {
                            if ("true".equals(wtp.getSmallSeconds())) {
                                mS1TimePaint.setTextSize(mfAnimateClockSecSizeZoompx);
                            } else {
                                mS1TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                            }
                        } else {
                            if ("true".equals(wtp.getSmallSeconds())) {
                                mS1TimePaint.setTextSize(mfAnimateClockSecSizepx);
                            } else {
                                mS1TimePaint.setTextSize(mfAnimateClockClockSizepx);
                            }
                        }

                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1)) {
                            mM2TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                        } else {
                            mM2TimePaint.setTextSize(mfAnimateClockClockSizepx);
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1) && "0".equals(msAnimateClockM2)) {
                            mM1TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                        } else {
                            mM1TimePaint.setTextSize(mfAnimateClockClockSizepx);
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1) && "0".equals(msAnimateClockM2) && "0".equals(msAnimateClockM1)) {
                            mH2TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                        } else {
                            mH2TimePaint.setTextSize(mfAnimateClockClockSizepx);
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1) && "0".equals(msAnimateClockM2) && "0".equals(msAnimateClockM1) && "0".equals(msAnimateClockH2)) {
                            mH1TimePaint.setTextSize(mfAnimateClockClockSizeZoompx);
                        } else {
                            mH1TimePaint.setTextSize(mfAnimateClockClockSizepx);
                        }
                    } else if ("rotate".equals(wtp.getClockAnimation())) {
                        mnAnimateClockFadeAlpha = (int) ((mAnimateClockMs) / 250f * 255);
                        // Incoming digits turn from 180 degrees (upside down) at 0 ms to 360
                        // (upright) at 250 ms. At 125 ms the angle is 270.
                        mfAnimateClockRotate = ((mAnimateClockMs) / 250f * 180) + 180;
                        mfAnimateClockS2Angle = mfAnimateClockRotate;
                        if ("0".equals(msAnimateClockS2)) {
                            mfAnimateClockS1Angle = mfAnimateClockRotate;
                        } else {
                            mS1TimePaint.setAlpha(255);
                            mfAnimateClockS1Angle = 0;
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1)) {
                            mfAnimateClockM2Angle = mfAnimateClockRotate;
                        } else {
                            mM2TimePaint.setAlpha(255);
                            mfAnimateClockM2Angle = 0;
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1) && "0".equals(msAnimateClockM2)) {
                            mfAnimateClockM1Angle = mfAnimateClockRotate;
                        } else {
                            mM1TimePaint.setAlpha(255);
                            mfAnimateClockM1Angle = 0;
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1) && "0".equals(msAnimateClockM2) && "0".equals(msAnimateClockM1)) {
                            mfAnimateClockH2Angle = mfAnimateClockRotate;
                        } else {
                            mH2TimePaint.setAlpha(255);
                            mfAnimateClockH2Angle = 0;
                        }
                        if ("0".equals(msAnimateClockS2) && "0".equals(msAnimateClockS1) && "0".equals(msAnimateClockM2) && "0".equals(msAnimateClockM1) && "0".equals(msAnimateClockH2)) {
                            mfAnimateClockH1Angle = mfAnimateClockRotate;
                        } else {
                            mH1TimePaint.setAlpha(255);
                            mfAnimateClockH1Angle = 0;
                        }
                    }
                } else { // not animating, make sure sizes and fade (alpha) are back to normal
                    mH1TimePaint.setAlpha(255);
                    mH2TimePaint.setAlpha(255);
                    mM1TimePaint.setAlpha(255);
                    mM2TimePaint.setAlpha(255);
                    mS1TimePaint.setAlpha(255);
                    mS2TimePaint.setAlpha(255);
                    mfAnimateClockClockSizepx = convertDpToPixel(Float.parseFloat(wtp.getClockFontSize()), WeatherTime.this);
                    if ("true".equals(wtp.getSmallSeconds())) {
                        mfAnimateClockSecSizepx = mfAnimateClockClockSizepx / 2;
                    } else {
                        mfAnimateClockSecSizepx = mfAnimateClockClockSizepx;
                    }

                    mH1TimePaint.setTextSize(mfAnimateClockClockSizepx);
                    mH2TimePaint.setTextSize(mfAnimateClockClockSizepx);
                    mM1TimePaint.setTextSize(mfAnimateClockClockSizepx);
                    mM2TimePaint.setTextSize(mfAnimateClockClockSizepx);
                    mS1TimePaint.setTextSize(mfAnimateClockSecSizepx);
                    mS2TimePaint.setTextSize(mfAnimateClockSecSizepx);
                    mfAnimateClockH1Angle = 0;
                    mfAnimateClockH2Angle = 0;
                    mfAnimateClockM1Angle = 0;
                    mfAnimateClockM2Angle = 0;
                    mfAnimateClockS1Angle = 0;
                    mfAnimateClockS2Angle = 0;
                }
                msDrawDateTime = "";
                msDrawDateAmPm = "";
                msDrawDateSecs = "";
                try {
                    // AM/PM text is produced only for the formats "12" and "120AM". Calendar.AM_PM
                    // is 0 for AM.
                    if ("12".equals(wtp.getClockFormat()) || "120AM".equals(wtp.getClockFormat())) {
                        if (calDigital.get(Calendar.AM_PM) == 0) {
                            msDrawDateAmPm = "AM";
                        } else {
                            msDrawDateAmPm = "PM";
                        }
                    }
                    mfDrawDateTimeWidth = 0;
                    // Widths come from the paints' current sizes. During a zoom the layout
                    // therefore shifts frame by frame. The colon is measured and drawn with the H1
                    // paint, so it follows the H1 size and alpha.
                    float fH1 = mH1TimePaint.measureText(msAnimateClockH1);
                    float fH2 = mH2TimePaint.measureText(msAnimateClockH2);
                    float fC = mH1TimePaint.measureText(":");
                    float fM1 = mM1TimePaint.measureText(msAnimateClockM1);
                    float fM2 = mM2TimePaint.measureText(msAnimateClockM2);
                    float fS1 = mS1TimePaint.measureText(msAnimateClockS1);
                    float fS2 = mS2TimePaint.measureText(msAnimateClockS2);

                    // Java binds && before ||, so the leading hour digit is kept unless the format
                    // contains "NO0" or is exactly "12" and that digit is "0". For example, 09:15
                    // in format "12" is laid out as "9:15", while "120AM" keeps "09:15". The same
                    // test at 438, 460, 487, 556 and 582 must stay identical to this one, or
                    // widths and positions will disagree.
                    if (!wtp.getClockFormat().contains("NO0") && !wtp.getClockFormat().equals("12") || !"0".equals(msAnimateClockH1)) {
                        mfDrawDateTimeWidth = fH1;
                    }
                    mfDrawDateTimeWidth += fH2;
                    mfDrawDateTimeWidth += fC;
                    mfDrawDateTimeWidth += fM1;
                    mfDrawDateTimeWidth += fM2;

                    mfDrawDateTimeLeft = 0;
                    //if seconds are exposed, round down and remove partial second dependant on interval
                    if (wtp.getClockFormat().contains("SS")) {
                        // Seconds are rounded down to a multiple of the update interval. With a 1
                        // s interval the remainder is always 0; with a 5 s interval, 37 would
                        // become 35. The widths fS1 and fS2 were measured from the digits before
                        // rounding.
                        mnDrawDateSecs = Integer.parseInt(msAnimateClockS1 + msAnimateClockS2);
                        // Long division turns milliseconds into whole seconds, so 1000 gives 1. A
                        // rate below 1000 ms gives 0, and the modulo below then throws
                        // ArithmeticException, which the catch at the end logs.
                        mlDrawDateInterval = NORMAL_UPDATE_RATE_MS / 1000;
                        mnDrawDateRem = mnDrawDateSecs % (int) mlDrawDateInterval;
                        mnDrawDateSecs -= mnDrawDateRem;
                        msAnimateClockS1 = String.format("%02d", mnDrawDateSecs).substring(0, 1);
                        msAnimateClockS2 = String.format("%02d", mnDrawDateSecs).substring(1, 2);
                    }

                    // The order of these branches matters. Large seconds take priority, then
                    // "centerLarge" centres only the hours and minutes. Small seconds and AM/PM
                    // are considered only after those.
                    if (wtp.getClockFormat().contains("SS") && "false".equals(wtp.getSmallSeconds())) {//large seconds
                        mfDrawDateSecWidth = fS1 + fS2;
                        // The large-seconds width adds a second colon of width fC between the
                        // minutes and the seconds.
                        mfDrawDateTimeLeft = (mfCanvasWidth - (mfDrawDateTimeWidth + fC + mfDrawDateSecWidth)) / 2;
                    } else if ("centerLarge".equals(wtp.getClockHorizontalAlign())) {
                        mfDrawDateTimeLeft = (mfCanvasWidth - (mfDrawDateTimeWidth)) / 2;
                    } else if (wtp.getClockFormat().contains("SS")) {
                        mfDrawDateSecWidth = fS1 + fS2;
                        mfDrawDateTimeLeft = (mfCanvasWidth - (mfDrawDateTimeWidth + mSecondSpacing + mfDrawDateSecWidth)) / 2;
                    } else if (!"".equals(msDrawDateAmPm)) {
                        mfDrawDateAmPmWidth = mAmPmPaint.measureText(msDrawDateAmPm);
                        mfDrawDateTimeLeft = (mfCanvasWidth - (mfDrawDateTimeWidth + mAmPmSpacing + mfDrawDateAmPmWidth)) / 2;
                    } else {
                        // With no seconds and no AM/PM, the time is centred in mXOffset rather
                        // than in the canvas width.
                        mfDrawDateTimeLeft = (mXOffset - mfDrawDateTimeWidth) / 2;
                    }
                    if (!wtp.getClockFormat().contains("NO0") && !wtp.getClockFormat().equals("12") || !"0".equals(msAnimateClockH1)) {
                        mfAnimateClockH1Left = mfDrawDateTimeLeft;
                        mfAnimateClockH2Left = mfAnimateClockH1Left + fH1;
                    } else {
                        // When the leading zero is suppressed, the layout starts at the H2 digit
                        // and H1Left stays 0.
                        mfAnimateClockH2Left = mfDrawDateTimeLeft;
                    }

                    mfAnimateClockM1Left = mfAnimateClockH2Left + fH2 + fC;
                    mfAnimateClockM2Left = mfAnimateClockM1Left + fM1;

                    if ("true".equals(wtp.getSmallSeconds())) {//small seconds
                        // Small seconds follow the minutes after mSecondSpacing. Large seconds
                        // leave room for the colon width instead.
                        mfAnimateClockS1Left = mfDrawDateTimeLeft + mfDrawDateTimeWidth + mSecondSpacing;
                    } else {
                        mfAnimateClockS1Left = mfDrawDateTimeLeft + mfDrawDateTimeWidth + fC;
                    }

                    mfAnimateClockS2Left = mfAnimateClockS1Left + fS1;

                    // The touch rectangle covers the hours and minutes only, not the seconds or
                    // AM/PM. Each term is truncated to int separately.
                    mClockTouchRect.set((int) mfDrawDateTimeLeft, (int) mTimeTop, (int) mfDrawDateTimeLeft + (int) mfDrawDateTimeWidth, (int) mTimeTop + (int) mTimeHeight);

                    // Wake animation: for the first 250 ms after the screen turns on, the baseline
                    // is scaled by mAnimatePercCompl so the time slides down into place. For
                    // example, a 200 px baseline at 0.5 draws at 100. The AM/PM text is not
                    // scaled.
                    if ((mCurrMs - mScreenOnMs <= 250) && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
                        float yPrcnt = (mTimeTop + mTimeHeight) * mAnimatePercCompl;
                        if (!wtp.getClockFormat().contains("NO0") && !wtp.getClockFormat().equals("12") || !"0".equals(msAnimateClockH1)) {
                            canvasDrawText(canvas, msAnimateClockH1, mfDrawDateTimeLeft, yPrcnt, mH1TimePaint);
                            canvasDrawText(canvas, msAnimateClockH2, mfDrawDateTimeLeft + fH1, yPrcnt, mH2TimePaint);
                            canvasDrawText(canvas, ":", mfDrawDateTimeLeft + fH1 + fH2, yPrcnt, mH1TimePaint);
                            canvasDrawText(canvas, msAnimateClockM1, mfDrawDateTimeLeft + fH1 + fH2 + fC, yPrcnt, mM1TimePaint);
                            canvasDrawText(canvas, msAnimateClockM2, mfDrawDateTimeLeft + fH1 + fH2 + fC + fM1, yPrcnt, mM2TimePaint);
                        } else {
                            canvasDrawText(canvas, msAnimateClockH2, mfDrawDateTimeLeft, yPrcnt, mH2TimePaint);
                            canvasDrawText(canvas, ":", mfDrawDateTimeLeft + fH2, yPrcnt, mH1TimePaint);
                            canvasDrawText(canvas, msAnimateClockM1, mfDrawDateTimeLeft + fH2 + fC, yPrcnt, mM1TimePaint);
                            canvasDrawText(canvas, msAnimateClockM2, mfDrawDateTimeLeft + fH2 + fC + fM1, yPrcnt, mM2TimePaint);
                        }
                        if (wtp.getClockFormat().contains("SS")) {
                            if ("false".equals(wtp.getSmallSeconds())) {
                                canvasDrawText(canvas, ":", mfDrawDateTimeLeft + mfDrawDateTimeWidth, yPrcnt, mH1TimePaint);
                                canvasDrawText(canvas, msAnimateClockS1, mfDrawDateTimeLeft + mfDrawDateTimeWidth + fC + mSecondSpacing, yPrcnt, mS1TimePaint);
                                canvasDrawText(canvas, msAnimateClockS2, mfDrawDateTimeLeft + mfDrawDateTimeWidth + fC + mSecondSpacing + fS1, yPrcnt, mS2TimePaint);
                            } else {
                                canvasDrawText(canvas, msAnimateClockS1, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mSecondSpacing, yPrcnt, mS1TimePaint);
                                canvasDrawText(canvas, msAnimateClockS2, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mSecondSpacing + fS1, yPrcnt, mS2TimePaint);
                            }
                        } else if (!"".equals(msDrawDateAmPm)) {
                            canvasDrawText(canvas, msDrawDateAmPm, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mAmPmSpacing, mTimeTop + mTimeHeight, mAmPmPaint);
                        }
                    } else if (!isInAmbientMode()) {
                        //regular animations
                        if ("rotate".equals(wtp.getClockAnimation())) {
                            if (!wtp.getClockFormat().contains("NO0") && !wtp.getClockFormat().equals("12") || !"0".equals(msAnimateClockH1)) {
                                // Each digit gets its own save/rotate/restore so one digit's
                                // rotation never carries over to the next. The pivot is the
                                // digit's horizontal centre at the middle of the time row.
                                canvas.save();
                                canvas.rotate(mfAnimateClockH1Angle, mfAnimateClockH1Left + fH1 / 2, mTimeTop + mTimeHeight / 2);
                                canvasDrawText(canvas, msAnimateClockH1, mfAnimateClockH1Left, mTimeTop + mTimeHeight, mH1TimePaint);
                                canvas.restore();

                                canvas.save();
                                canvas.rotate(mfAnimateClockH2Angle, mfAnimateClockH2Left + fH2 / 2, mTimeTop + mTimeHeight / 2);
                                canvasDrawText(canvas, msAnimateClockH2, mfAnimateClockH2Left, mTimeTop + mTimeHeight, mH2TimePaint);
                                canvas.restore();
                                canvasDrawText(canvas, ":", mfAnimateClockH2Left + fH2, mTimeTop + mTimeHeight, mH1TimePaint);

                                canvas.save();
                                canvas.rotate(mfAnimateClockM1Angle, mfAnimateClockM1Left + fM1 / 2, mTimeTop + mTimeHeight / 2);
                                canvasDrawText(canvas, msAnimateClockM1, mfAnimateClockM1Left, mTimeTop + mTimeHeight, mM1TimePaint);
                                canvas.restore();

                                canvas.save();
                                canvas.rotate(mfAnimateClockM2Angle, mfAnimateClockM2Left + fM2 / 2, mTimeTop + mTimeHeight / 2);
                                canvasDrawText(canvas, msAnimateClockM2, mfAnimateClockM2Left, mTimeTop + mTimeHeight, mM2TimePaint);
                                canvas.restore();
                                //same as above but without the first hour digit when its leading zero is suppressed
                            } else {
                                canvas.save();
                                canvas.rotate(mfAnimateClockH2Angle, mfAnimateClockH2Left + fH2 / 2, mTimeTop + mTimeHeight / 2);
                                // In this branch mfDrawDateTimeLeft equals mfAnimateClockH2Left,
                                // so the pivot and the text line up.
                                canvasDrawText(canvas, msAnimateClockH2, mfDrawDateTimeLeft, mTimeTop + mTimeHeight, mH2TimePaint);
                                canvas.restore();

                                canvasDrawText(canvas, ":", mfAnimateClockH2Left + fH2, mTimeTop + mTimeHeight, mH1TimePaint);

                                canvas.save();
                                canvas.rotate(mfAnimateClockM1Angle, mfAnimateClockM1Left + fM1 / 2, mTimeTop + mTimeHeight / 2);
                                canvasDrawText(canvas, msAnimateClockM1, mfAnimateClockM1Left, mTimeTop + mTimeHeight, mM1TimePaint);
                                canvas.restore();

                                canvas.save();
                                canvas.rotate(mfAnimateClockM2Angle, mfAnimateClockM2Left + fM2 / 2, mTimeTop + mTimeHeight / 2);
                                canvasDrawText(canvas, msAnimateClockM2, mfAnimateClockM2Left, mTimeTop + mTimeHeight, mM2TimePaint);
                                canvas.restore();
                            }
                            if (wtp.getClockFormat().contains("SS")) {
                                if ("false".equals(wtp.getSmallSeconds())) {
                                    canvasDrawText(canvas, ":", mfDrawDateTimeLeft + mfDrawDateTimeWidth, mTimeTop + mTimeHeight, mH1TimePaint);
                                    canvas.save();
                                    canvas.rotate(mfAnimateClockS1Angle, mfAnimateClockS1Left + fS1 / 2, mTimeTop + mTimeHeight / 2);
                                    canvasDrawText(canvas, msAnimateClockS1, mfAnimateClockS1Left, mTimeTop + mTimeHeight, mS1TimePaint);
                                    canvas.restore();

                                    canvas.save();
                                    canvas.rotate(mfAnimateClockS2Angle, mfAnimateClockS2Left + fS2 / 2, mTimeTop + mTimeHeight / 2);
                                    canvasDrawText(canvas, msAnimateClockS2, mfAnimateClockS2Left, mTimeTop + mTimeHeight, mS2TimePaint);
                                    canvas.restore();
                                } else {
                                    //small seconds rotate around their own vertical center
                                    canvas.save();
                                    // The pivot sits mSecondsHeight/2 above the shared baseline,
                                    // which is the centre of the smaller digits.
                                    canvas.rotate(mfAnimateClockS1Angle, mfAnimateClockS1Left + fS1 / 2, mTimeTop + mTimeHeight - mSecondsHeight / 2);
                                    canvasDrawText(canvas, msAnimateClockS1, mfAnimateClockS1Left, mTimeTop + mTimeHeight, mS1TimePaint);
                                    canvas.restore();

                                    canvas.save();
                                    canvas.rotate(mfAnimateClockS2Angle, mfAnimateClockS2Left + fS2 / 2, mTimeTop + mTimeHeight - mSecondsHeight / 2);
                                    canvasDrawText(canvas, msAnimateClockS2, mfAnimateClockS2Left, mTimeTop + mTimeHeight, mS2TimePaint);
                                    canvas.restore();
                                }
                            } else if (!"".equals(msDrawDateAmPm)) {
                                canvasDrawText(canvas, msDrawDateAmPm, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mAmPmSpacing, mTimeTop + mTimeHeight, mAmPmPaint);
                            }
                            //draw plain if animation is none/fade/zoom
                        } else {
                            if (!wtp.getClockFormat().contains("NO0") && !wtp.getClockFormat().equals("12") || !"0".equals(msAnimateClockH1)) {
                                canvasDrawText(canvas, msAnimateClockH1, mfDrawDateTimeLeft, mTimeTop + mTimeHeight, mH1TimePaint);
                                canvasDrawText(canvas, msAnimateClockH2, mfDrawDateTimeLeft + fH1, mTimeTop + mTimeHeight, mH2TimePaint);
                                canvasDrawText(canvas, ":", mfDrawDateTimeLeft + fH1 + fH2, mTimeTop + mTimeHeight, mH1TimePaint);
                                canvasDrawText(canvas, msAnimateClockM1, mfDrawDateTimeLeft + fH1 + fH2 + fC, mTimeTop + mTimeHeight, mM1TimePaint);
                                canvasDrawText(canvas, msAnimateClockM2, mfDrawDateTimeLeft + fH1 + fH2 + fC + fM1, mTimeTop + mTimeHeight, mM2TimePaint);
                            } else {
                                canvasDrawText(canvas, msAnimateClockH2, mfDrawDateTimeLeft, mTimeTop + mTimeHeight, mH2TimePaint);
                                canvasDrawText(canvas, ":", mfDrawDateTimeLeft + fH2, mTimeTop + mTimeHeight, mH1TimePaint);
                                canvasDrawText(canvas, msAnimateClockM1, mfDrawDateTimeLeft + fH2 + fC, mTimeTop + mTimeHeight, mM1TimePaint);
                                canvasDrawText(canvas, msAnimateClockM2, mfDrawDateTimeLeft + fH2 + fC + fM1, mTimeTop + mTimeHeight, mM2TimePaint);
                            }
                            if (wtp.getClockFormat().contains("SS")) {
                                if ("false".equals(wtp.getSmallSeconds())) {
                                    canvasDrawText(canvas, ":", mfDrawDateTimeLeft + mfDrawDateTimeWidth, mTimeTop + mTimeHeight, mH1TimePaint);
                                    canvasDrawText(canvas, msAnimateClockS1, mfDrawDateTimeLeft + mfDrawDateTimeWidth + fC + mSecondSpacing, mTimeTop + mTimeHeight, mS1TimePaint);
                                    canvasDrawText(canvas, msAnimateClockS2, mfDrawDateTimeLeft + mfDrawDateTimeWidth + fC + mSecondSpacing + fS1, mTimeTop + mTimeHeight, mS2TimePaint);
                                } else {
                                    canvasDrawText(canvas, msAnimateClockS1, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mSecondSpacing, mTimeTop + mTimeHeight, mS1TimePaint);
                                    canvasDrawText(canvas, msAnimateClockS2, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mSecondSpacing + fS1, mTimeTop + mTimeHeight, mS2TimePaint);
                                }
                            } else if (!"".equals(msDrawDateAmPm)) {
                                canvasDrawText(canvas, msDrawDateAmPm, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mAmPmSpacing, mTimeTop + mTimeHeight, mAmPmPaint);
                            }
                        }
                    } else {
                        if (!wtp.getClockFormat().contains("NO0") && !wtp.getClockFormat().equals("12") || !"0".equals(msAnimateClockH1)) {
                            canvasDrawText(canvas, msAnimateClockH1, mfDrawDateTimeLeft, mTimeTop + mTimeHeight, mH1TimeAmbientPaint);
                            canvasDrawText(canvas, msAnimateClockH2, mfDrawDateTimeLeft + fH1, mTimeTop + mTimeHeight, mH2TimeAmbientPaint);
                            canvasDrawText(canvas, ":", mfDrawDateTimeLeft + fH1 + fH2, mTimeTop + mTimeHeight, mH1TimeAmbientPaint);
                            canvasDrawText(canvas, msAnimateClockM1, mfDrawDateTimeLeft + fH1 + fH2 + fC, mTimeTop + mTimeHeight, mM1TimeAmbientPaint);
                            canvasDrawText(canvas, msAnimateClockM2, mfDrawDateTimeLeft + fH1 + fH2 + fC + fM1, mTimeTop + mTimeHeight, mM2TimeAmbientPaint);
                        } else {
                            canvasDrawText(canvas, msAnimateClockH2, mfDrawDateTimeLeft, mTimeTop + mTimeHeight, mH2TimeAmbientPaint);
                            canvasDrawText(canvas, ":", mfDrawDateTimeLeft + fH2, mTimeTop + mTimeHeight, mH1TimeAmbientPaint);
                            canvasDrawText(canvas, msAnimateClockM1, mfDrawDateTimeLeft + fH2 + fC, mTimeTop + mTimeHeight, mM1TimeAmbientPaint);
                            canvasDrawText(canvas, msAnimateClockM2, mfDrawDateTimeLeft + fH2 + fC + fM1, mTimeTop + mTimeHeight, mM2TimeAmbientPaint);
                        }
                        if (!"".equals(msDrawDateAmPm)) {
                            canvasDrawText(canvas, msDrawDateAmPm, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mAmPmSpacing, mTimeTop + mTimeHeight, mAmPmAmbientPaint);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in layout or drawing, such as a bad seconds parse or a zero
                    // interval, is logged and the rest of the frame's clock is skipped.
                    MyLog.e(e, "error drawing animated digial clock");
                }
            }
    }
}
