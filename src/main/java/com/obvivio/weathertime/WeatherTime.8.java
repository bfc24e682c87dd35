package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.text.format.DateFormat;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Watch face class for Weather Time
 *   Draws clock, date and hands and calls function to draw weather
 */

public class WeatherTime extends CanvasWatchFaceService {
    /* ************************************************ ******************************** *
     * **************************** BEGIN CLASS MEMBER VARIABLES **** ******************************
     * *************************************************** ********************************* */

    private long NORMAL_UPDATE_RATE_MS = 1000;

    private class Engine extends CanvasWatchFaceService.Engine {
        /* ************************************************ ******************************** *
         * ******************************* BEGIN CLASS ENGINE VARIABLES **** ******************************
         * *************************************************** ********************************* */

        Paint mHighLowAmbientTxt, mHighLowTxt, mTempTxt, mTempAmbientTxt, mSecondsPaint, mAmPmPaint, mAmPmAmbientPaint, mTimeAmbientPaint;

        String msDrawDate, msDrawDateTime, msDrawDateSecs, msDrawDateAmPm;
        private float mAmPmSpacing, mSecondSpacing;
        float mfDrawDateWidth, mfDrawDateLeft, mfDrawDateTimeLeft, mfDrawDateTimeWidth, mfDrawDateSecWidth, mfDrawDateAmPmWidth;
        Paint mTimePaint, mDatePaint, mDateAmbientPaint, mWeatherIconPaint, mWeatherIconPaintShadow, mWeatherIconAmbientPaint;
        private float mfCanvasWidth;
        float mTimeHeight, mTimeTop, mDateBottom;
        private float mDateTopPadding, mDateHeight;
        int mnDrawDateSecs, mnDrawDateRem, mnShadowRadius, mnShadowOffset;
        private Paint mMinuteHandAmbientPaint, mMinuteHandPaint;
        private Paint mHourHandAmbientPaint, mHourHandPaint;
        private Bitmap mHourHandBmp, mHourHandAmbientBmp, mMinuteHandBmp, mMinuteHandAmbientBmp;
        private float mHLTempTextBottom, mHLTempTextLeft, mHLHLTempTextBottom, mHLHLTempTextLeft, mHLIconTop, mHLIconLeft;
        private String mHLTemp, mHLHLTemp;
        private float mHLAvailableHeight, mHLMinHeight, mHLHeight;
        private int mScreenHeight;
        Calendar calDigital;
        Date mDate, mdtDrawDate;
        SimpleDateFormat msdfDrawDateFormat;
        long mlDrawDateInterval;
        private Bitmap mHLCurrIcon, mHLCurrIconAmb, mHLCurrShadowIcon;

        //Wake Animation progress
        private float mAnimatePercCompl;

        private Rect mClockTouchRect, mDateTouchRect;
        private WeatherTimePrefs wtp;

        /**
         * Frames drawn within 250 ms of the screen turning on use the wake animation.
         */
        private long mScreenOnMs, mCurrMs;

        /**
         * Builds the time, seconds and AM/PM strings from the chosen clock format and centers
         * them. It also records the clock's touch area and draws the text for the current mode.
         */
        private void drawClock(Canvas canvas, float canvasWidth){

            //make sure we are only showing the digital clock in ambient mode if configured
            if(!isInAmbientMode() || !"false".equals(wtp.getAmbVisClock())) {

                //get the current time and clear the time strings every time we draw
                calDigital = Calendar.getInstance();
                mdtDrawDate = calDigital.getTime();

                // These are reset every frame so that seconds or AM/PM from a previous format or
                // mode never linger.
                msDrawDateTime = "";
                msDrawDateAmPm = "";
                msDrawDateSecs = "";

                try {
                    // A clock format that matches none of these values leaves the time empty, so
                    // it measures 0 and nothing visible is drawn.
                    if ("24".equals(wtp.getClockFormat())) {
                        msDrawDateTime = DateFormat.format("HH:mm", mdtDrawDate).toString();
                    } else if ("24SS".equals(wtp.getClockFormat())) {
                        if (isInAmbientMode() && "false".equals(wtp.getSecondsInAmbient())) {
                            msDrawDateTime = DateFormat.format("HH:mm", mdtDrawDate).toString();
                        } else {
                            if ("true".equals(wtp.getSmallSeconds())) {
                                //show seconds in small font
                                msDrawDateTime = DateFormat.format("HH:mm", mdtDrawDate).toString();
                                msDrawDateSecs = DateFormat.format("ss", mdtDrawDate).toString();
                            } else {
                                //show seconds in normal font
                                msDrawDateTime = DateFormat.format("HH:mm:", mdtDrawDate).toString();
                                msDrawDateSecs = DateFormat.format("ss", mdtDrawDate).toString();
                            }
                        }
                    } else if ("12".equals(wtp.getClockFormat()) || "12NO0".equals(wtp.getClockFormat())) {
                        msDrawDateTime = DateFormat.format("h:mm", mdtDrawDate).toString(); //get the hours & minutes (12)
                    } else if ("12NO0SS".equals(wtp.getClockFormat())) {
                        if (isInAmbientMode() && "false".equals(wtp.getSecondsInAmbient())) {
                            msDrawDateTime = DateFormat.format("h:mm", mdtDrawDate).toString();
                        } else {
                            if ("true".equals(wtp.getSmallSeconds())) {
                                //show seconds in small font
                                msDrawDateTime = DateFormat.format("h:mm", mdtDrawDate).toString();
                                msDrawDateSecs = DateFormat.format("ss", mdtDrawDate).toString();
                            } else {
                                //show seconds in normal font
                                msDrawDateTime = DateFormat.format("h:mm:", mdtDrawDate).toString();
                                msDrawDateSecs = DateFormat.format("ss", mdtDrawDate).toString();
                            }
                        }
                    } else if ("24NO0".equals(wtp.getClockFormat())) {
                        msDrawDateTime = DateFormat.format("H:mm", mdtDrawDate).toString(); //get the hours & minutes (24)
                    } else if ("24NO0SS".equals((wtp.getClockFormat()))) {
                        if (isInAmbientMode() && "false".equals(wtp.getSecondsInAmbient())) {
                            msDrawDateTime = DateFormat.format("H:mm", mdtDrawDate).toString();
                        } else {
                            if ("true".equals(wtp.getSmallSeconds())) {
                                //show seconds in small font
                                msDrawDateTime = DateFormat.format("H:mm", mdtDrawDate).toString();
                                msDrawDateSecs = DateFormat.format("ss", mdtDrawDate).toString();
                            } else {
                                //show seconds in normal font
                                msDrawDateTime = DateFormat.format("H:mm:", mdtDrawDate).toString();
                                msDrawDateSecs = DateFormat.format("ss", mdtDrawDate).toString();
                            }
                        }
                    } else if ("120AM".equals(wtp.getClockFormat()) || "120".equals(wtp.getClockFormat())) {
                        msDrawDateTime = DateFormat.format("hh:mm", mdtDrawDate).toString();
                    } else if ("120SS".equals(wtp.getClockFormat())) {
                        if (isInAmbientMode() && "false".equals(wtp.getSecondsInAmbient())) {
                            msDrawDateTime = DateFormat.format("hh:mm", mdtDrawDate).toString();
                        } else {
                            if ("true".equals(wtp.getSmallSeconds())) {
                                //show seconds in small font
                                msDrawDateTime = DateFormat.format("hh:mm", mdtDrawDate).toString();
                                msDrawDateSecs = DateFormat.format("ss", mdtDrawDate).toString();
                            } else {
                                //show seconds in normal font
                                msDrawDateTime = DateFormat.format("hh:mm:", mdtDrawDate).toString();
                                msDrawDateSecs = DateFormat.format("ss", mdtDrawDate).toString();
                            }
                        }
                    }

                    //Determine if  we need to get am/pm
                    if ("12".equals(wtp.getClockFormat()) || "120AM".equals(wtp.getClockFormat())) {
                        // Only the "12" and "120AM" formats get an AM/PM marker; the other 12-hour
                        // formats show none.
                        if (calDigital.get(Calendar.AM_PM) == Calendar.AM)
                            msDrawDateAmPm = "AM";
                        else
                            msDrawDateAmPm = "PM";
                    }

                    mfDrawDateTimeWidth = mTimePaint.measureText(msDrawDateTime);

                    //round the seconds down to a multiple of the update interval
                    mfDrawDateTimeLeft = 0;
                    // An empty seconds string means the chosen format shows no seconds here.
                    if (!"".equals(msDrawDateSecs)) {
                        mnDrawDateSecs = Integer.parseInt(msDrawDateSecs);
                        // Seconds are rounded down to a multiple of the update interval in whole
                        // seconds. With 1000 ms the interval is 1 and nothing changes; with 5000
                        // ms, 37 becomes 35. A rate under 1000 ms makes the interval 0, and the
                        // modulo throws into the catch below, so no clock is drawn.
                        mlDrawDateInterval = NORMAL_UPDATE_RATE_MS / 1000;
                        mnDrawDateRem = mnDrawDateSecs % (int) mlDrawDateInterval;
                        mnDrawDateSecs = mnDrawDateSecs - mnDrawDateRem;            // make sure we converge at a whole number for seconds
                        msDrawDateSecs = String.format("%02d", mnDrawDateSecs);
                    }

                    // Large seconds are centered as one group with the time before centerLarge is
                    // checked, so centerLarge has no effect in that case. With small seconds,
                    // centerLarge centers only the hours and minutes and lets the seconds hang to
                    // the right.
                    if (!"".equals(msDrawDateSecs) && "false".equals(wtp.getSmallSeconds())) {
                        //we are showing seconds in large font and should center
                        mfDrawDateSecWidth = mSecondsPaint.measureText(msDrawDateSecs);
                        mfDrawDateTimeLeft = ((mfCanvasWidth - (mfDrawDateTimeWidth + mSecondSpacing + mfDrawDateSecWidth)) / 2);
                    } else if ("centerLarge".equals(wtp.getClockHorizontalAlign())) {
                        mfDrawDateTimeLeft = (mfCanvasWidth - mfDrawDateTimeWidth) / 2;
                    } else if (!"".equals(msDrawDateSecs)) {
                        mfDrawDateSecWidth = mSecondsPaint.measureText(msDrawDateSecs);
                        mfDrawDateTimeLeft = ((mfCanvasWidth - (mfDrawDateTimeWidth + mSecondSpacing + mfDrawDateSecWidth)) / 2);
                    } else if (!"".equals(msDrawDateAmPm)) {
                        mfDrawDateAmPmWidth = mAmPmPaint.measureText(msDrawDateAmPm);
                        mfDrawDateTimeLeft = ((mfCanvasWidth - (mfDrawDateTimeWidth + mAmPmSpacing + mfDrawDateAmPmWidth)) / 2);
                    } else {
                        mfDrawDateTimeLeft = (canvasWidth - mfDrawDateTimeWidth) / 2;
                    }

                    //touch area of the clock
                    mClockTouchRect.set((int)mfDrawDateTimeLeft, (int)mTimeTop, (int)mfDrawDateTimeLeft + (int)mfDrawDateTimeWidth, (int)mTimeTop + (int)mTimeHeight);

                    // For the first 250 ms after the screen turns on, the baseline is scaled by
                    // mAnimatePercCompl. The text slides down from the top edge to its resting
                    // place.
                    if (mCurrMs - mScreenOnMs <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
                        canvasDrawText(canvas, msDrawDateTime, mfDrawDateTimeLeft, (mTimeTop + mTimeHeight) * mAnimatePercCompl, mTimePaint);

                        if (!"".equals(msDrawDateSecs)) {
                            canvasDrawText(canvas, msDrawDateSecs, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mSecondSpacing, (mTimeTop + mTimeHeight) * mAnimatePercCompl, mSecondsPaint);
                        } else if (!"".equals(msDrawDateAmPm)) {
                            canvasDrawText(canvas, msDrawDateAmPm, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mAmPmSpacing, (mTimeTop + mTimeHeight) * mAnimatePercCompl, mAmPmPaint);
                        }
                    } else if (!isInAmbientMode()) {
                        canvasDrawText(canvas, msDrawDateTime, mfDrawDateTimeLeft, mTimeTop + mTimeHeight, mTimePaint);

                        if (!"".equals(msDrawDateSecs)) {
                            canvasDrawText(canvas, msDrawDateSecs, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mSecondSpacing, mTimeTop + mTimeHeight, mSecondsPaint);
                        } else if (!"".equals(msDrawDateAmPm)) {
                            canvasDrawText(canvas, msDrawDateAmPm, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mAmPmSpacing, mTimeTop + mTimeHeight, mAmPmPaint);
                        }
                    } else {
                        // Ambient mode never draws seconds, even when the seconds string was built
                        // because SecondsInAmbient is not "false". Only the AM/PM marker follows
                        // the time.
                        canvasDrawText(canvas, msDrawDateTime, mfDrawDateTimeLeft, mTimeTop + mTimeHeight, mTimeAmbientPaint);

                        if (!"".equals(msDrawDateAmPm)) {
                            canvasDrawText(canvas, msDrawDateAmPm, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mAmPmSpacing, mTimeTop + mTimeHeight, mAmPmAmbientPaint);
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(e, "error drawing digital clock");
                }
            }
        }

        /**
         * Draws the centered date below the time and records a padded touch area around it.
         * mDateBottom is set here for layout that follows.
         */
        private void drawDate(Canvas canvas, float canvasWidth){
            //make sure we are only showing date in ambient mode if configured
            if(!isInAmbientMode() || !"false".equals(wtp.getAmbVisDate())) {

                // clear string
                msDrawDate = "";

                try {

                    //format the data into a string
                    if (msdfDrawDateFormat != null)
                        msDrawDate = msdfDrawDateFormat.format(mDate);

                    mfDrawDateWidth = mDatePaint.measureText(msDrawDate);
                    // The date's baseline is stacked under the time: time bottom, then padding,
                    // then the date's height.
                    mDateBottom = mTimeTop + mTimeHeight + mDateTopPadding + mDateHeight;
                    mfDrawDateLeft = (canvasWidth - mfDrawDateWidth) / 2;
                    // The touch area is padded by 5 px on every side beyond the measured text.
                    mDateTouchRect.set((int) mfDrawDateLeft - 5, (int) mDateBottom - (int) mDateHeight - 5, (int) mfDrawDateLeft + (int) mfDrawDateWidth + 5, (int) mDateBottom + 5);

                    // This is the same 250 ms wake slide as the clock, using the date's own bottom
                    // as the end point.
                    if (mCurrMs - mScreenOnMs <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
                        canvasDrawText(canvas, msDrawDate, mfDrawDateLeft, mDateBottom * mAnimatePercCompl, mDatePaint);
                    } else if (!isInAmbientMode())
                        canvasDrawText(canvas, msDrawDate, mfDrawDateLeft, mDateBottom, mDatePaint);
                    else
                        canvasDrawText(canvas, msDrawDate, mfDrawDateLeft, mDateBottom, mDateAmbientPaint);
                } catch (Exception e) {
                    MyLog.e(e, "error drawing date");
                    // After a failure the date height is left out, so layout that reads
                    // mDateBottom closes up the space the date would have used.
                    mDateBottom = mTimeTop + mTimeHeight + mDateTopPadding;
                }
            }
        }

        /**
         * Draws compact weather when a peek card takes up the bottom of the screen. Otherwise it
         * draws the icon and the two temperature lines, sliding them in during the wake animation.
         * Any failure is logged and the frame continues.
         */
        private void drawHighLowWeather(Canvas canvas, float canvasWidth){
            try {

                //see if we are taking up too much space at the bottom
                //check to see if we have content in peek card - if we are in ambient mode, make sure the weather should still draw OR the watch is in interactive mode
                if(getPeekCardPosition().height() >= 10 && ((!isInAmbientMode() && "true".equals(wtp.getFitWeather())) || (isInAmbientMode() && "false".equals(wtp.getAmbientPeekCardHidden())))){
                    //Then draw basic weather info
                    drawBasicWeather(canvas);
                } else if(mHLAvailableHeight >= mHLMinHeight && mHLCurrIcon != null){
                    //Then we have room to draw the fun stuff

                    if(!isInAmbientMode()) {
                        if (mCurrMs - mScreenOnMs <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {

                            //Animated version of drawing high-low weather

                            float fIconLeft = (mHLIconLeft + mHLHeight) * mAnimatePercCompl - mHLHeight;
                            float fTempTextOffset, fHLTempTextOffset;

                            //slide the high-low weather text in from the right
                            float fTempTextLeft;
                            float fHLTempTextLeft;

                            // The offset is taken from whichever text line starts further left, so
                            // that line begins exactly at the right edge at 0%. Both lines use the
                            // same offset and keep their spacing. For example, with a canvas of
                            // 320 and lefts of 200 and 180, the offset is 140 and the lines start
                            // at 340 and 320.
                            if(mHLTempTextLeft < mHLHLTempTextLeft)
                                fTempTextOffset = mfCanvasWidth - mHLTempTextLeft;
                            else
                                fTempTextOffset = mfCanvasWidth - mHLHLTempTextLeft;

                            fTempTextLeft = mHLTempTextLeft + fTempTextOffset - fTempTextOffset * mAnimatePercCompl;
                            fHLTempTextLeft = mHLHLTempTextLeft + fTempTextOffset - fTempTextOffset * mAnimatePercCompl;

                            // The shadow is drawn first and offset, so the icon covers it.
                            if (mnShadowRadius > 0)
                                canvasDrawBitmap(canvas, mHLCurrShadowIcon, fIconLeft + mnShadowOffset, mHLIconTop + mnShadowOffset, mWeatherIconPaintShadow);
                            canvasDrawBitmap(canvas, mHLCurrIcon, fIconLeft, mHLIconTop, mWeatherIconPaint);

                            canvasDrawText(canvas, mHLTemp, fTempTextLeft, mHLTempTextBottom, mTempTxt);
                            canvasDrawText(canvas, mHLHLTemp, fHLTempTextLeft, mHLHLTempTextBottom, mHighLowTxt);
                        } else {
                            //Then we have plenty of room to draw whatever else we want with the high-low weather
                            if (mnShadowRadius > 0)
                                canvasDrawBitmap(canvas, mHLCurrShadowIcon, mHLIconLeft + mnShadowOffset, mHLIconTop + mnShadowOffset, mWeatherIconPaintShadow);
                            canvasDrawBitmap(canvas, mHLCurrIcon, mHLIconLeft, mHLIconTop, mWeatherIconPaint);

                            canvasDrawText(canvas, mHLTemp, mHLTempTextLeft, mHLTempTextBottom, mTempTxt);

                            canvasDrawText(canvas, mHLHLTemp, mHLHLTempTextLeft, mHLHLTempTextBottom, mHighLowTxt);
                        }
                    } else {

                        //Ambient mode
                        canvasDrawBitmap(canvas, mHLCurrIconAmb, mHLIconLeft, mHLIconTop, mWeatherIconAmbientPaint);

                        canvasDrawText(canvas, mHLTemp, mHLTempTextLeft, mHLTempTextBottom, mTempAmbientTxt);
                        canvasDrawText(canvas, mHLHLTemp, mHLHLTempTextLeft, mHLHLTempTextBottom, mHighLowAmbientTxt);
                    }
                }
            } catch (Exception e) {
                MyLog.e(e, "error drawing High low weather");
            }
        }

        /**
         * Draws the hour-hand bitmap centered on the screen and rotated by the given angle in
         * degrees, in ambient or interactive style.
         */
        private void drawHourHand(float hourHandAngle, float canvasWidth, Canvas canvas){
            // The rotation is undone by restore() below, so it does not carry over into later
            // drawing.
            canvas.save();

            // The hand turns about the center of the screen, not the center of the bitmap.
            canvas.rotate(hourHandAngle, (canvasWidth / 2.0f), (mScreenHeight / 2.0f));
            // The bitmap top is (screen height - bitmap height) / 2 in both branches. A taller
            // bitmap gets a negative top, e.g. -40 for a 480 px hand on a 400 px screen, with the
            // overflow split evenly above and below.
            if (isInAmbientMode()){
                //center the hand bitmap on the screen
                if(mHourHandAmbientBmp.getHeight() > mScreenHeight)
                    canvasDrawBitmap(canvas, mHourHandAmbientBmp, ((canvasWidth - mHourHandAmbientBmp.getWidth())/2.0f), (0f - ((float)mHourHandAmbientBmp.getHeight() - mScreenHeight)/2.0f), mHourHandAmbientPaint);
                else
                    canvasDrawBitmap(canvas, mHourHandAmbientBmp, ((canvasWidth - mHourHandAmbientBmp.getWidth())/2.0f), (((float)mScreenHeight - mHourHandAmbientBmp.getHeight())/2.0f), mHourHandAmbientPaint);
            }
            else{
                if(mHourHandBmp.getHeight() > mScreenHeight)
                    canvasDrawBitmap(canvas, mHourHandBmp, ((canvasWidth - mHourHandBmp.getWidth())/2.0f), (0f - ((float)mHourHandBmp.getHeight() - mScreenHeight)/2.0f), mHourHandPaint);
                else
                    canvasDrawBitmap(canvas, mHourHandBmp, ((canvasWidth - mHourHandBmp.getWidth())/2.0f), (((float)mScreenHeight - mHourHandBmp.getHeight())/2.0f), mHourHandPaint);
            }



            canvas.restore();
        }

        private void drawMinuteHand(float minuteHandAngle, float canvasWidth, Canvas canvas){
            canvas.save();
            // This rotates about the screen center, the same as the hour hand, so both hands share
            // one pivot.
            canvas.rotate(minuteHandAngle, (canvasWidth / 2.0f), (mScreenHeight / 2.0f));
            if (isInAmbientMode()){
                //center the hand bitmap on the screen
                if(mMinuteHandAmbientBmp.getHeight() > mScreenHeight)
                    canvasDrawBitmap(canvas, mMinuteHandAmbientBmp, ((canvasWidth - mMinuteHandAmbientBmp.getWidth())/2.0f), (0f - ((float)mMinuteHandAmbientBmp.getHeight() - mScreenHeight)/2.0f), mMinuteHandAmbientPaint);
                else
                    canvasDrawBitmap(canvas, mMinuteHandAmbientBmp, ((canvasWidth - mMinuteHandAmbientBmp.getWidth())/2.0f), (((float)mScreenHeight - mMinuteHandAmbientBmp.getHeight())/2.0f), mMinuteHandAmbientPaint);
            }
            else{
                if(mMinuteHandBmp.getHeight() > mScreenHeight)
                    canvasDrawBitmap(canvas, mMinuteHandBmp, ((canvasWidth - mMinuteHandBmp.getWidth())/2.0f), (0f - ((float)mMinuteHandBmp.getHeight() - mScreenHeight)/2.0f), mMinuteHandPaint);
                else
                    canvasDrawBitmap(canvas, mMinuteHandBmp, ((canvasWidth - mMinuteHandBmp.getWidth())/2.0f), (((float)mScreenHeight - mMinuteHandBmp.getHeight())/2.0f), mMinuteHandPaint);
            }
            canvas.restore();
        }

    }
}
