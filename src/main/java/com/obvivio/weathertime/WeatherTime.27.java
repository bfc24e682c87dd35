package com.obvivio.weathertime;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.SurfaceHolder;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class WeatherTime extends CanvasWatchFaceService {

    /**
     * 60,000 ms, used whenever nothing on screen needs faster updates.
     */
    private static final long MUTE_UPDATE_RATE_MS = TimeUnit.MINUTES.toMillis(1L);
    private long NORMAL_UPDATE_RATE_MS = 1000L;
    /**
     * 10.5 seconds between frames while the step count is shown.
     */
    private long STEP_UPDATE_RATE_MS = 10500L;

    private class Engine extends CanvasWatchFaceService.Engine {
        private WeatherTimePrefs wtp;

        AnimationSet mAnimations;
        Calendar mCalendar;
        private PowerManager mPowerManager;
        private PowerManager.WakeLock mWakeLock;

        private long mScreenOnMs;
        private long mScrollCurrMs;
        private long mScrollStartMs;
        private long mScrollStoppedMs;

        boolean mIsVisible = false;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            // RGB_565 has no alpha and uses 2 bytes per pixel, so a 320x320 surface needs 204,800
            // bytes.
            mMyCanvasBitmap = Bitmap.createBitmap(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height(), Bitmap.Config.RGB_565);
            mMyCanvas = new Canvas(mMyCanvasBitmap);

            mfCanvasWidth = holder.getSurfaceFrame().width();
            mScreenHeight = holder.getSurfaceFrame().height();
        }

        /**
         * Starts at one second until setInteractiveUpdateRateMs picks a rate.
         */
        long mInteractiveUpdateRateMs = NORMAL_UPDATE_RATE_MS;

        int mTapX;
        int mTapY;

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // when touch events are enabled, handle taps ourselves using our own touch regions
            if ("true".equals(wtp.getTouchEvents())) {
                switch (tapType) {
                    case WatchFaceService.TAP_TYPE_TAP:

                        // The user has completed the tap gesture.
                        // Check for each view so the user can tap on different parts of the UI

                        mTapX = x;  // remember where the user tapped
                        mTapY = y;

                        // weather icon
                        if (isWeatherIconTouch(x, y))
                            handleTap(wtp.getWeatherIconTouchAction());

                            // weather temp
                        else if (isTempTouch(x, y))
                            handleTap(wtp.getTempTouchAction());

                            // date
                        else if (isDateTouch(x, y)) {
                            handleTap(wtp.getDateTouchAction());
                        }

                        // time
                        else if (isClockTouch(x, y)) {
                            handleTap(wtp.getClockTouchAction());
                        }

                        // step icon
                        else if (isStepIconTouch(x, y)) {
                            handleTap(wtp.getStepIconTouchAction());
                        }
                        // cal icon
                        else if (isCalIconTouch(x, y)) {
                            handleTap(wtp.getCalIconTouchAction());
                        }
                        else
                            MyLog.e("unhandled region tapped");

                        break;
                    // Only completed taps are handled here; touch and cancel events go to the
                    // default handling.
                    default:
                        super.onTapCommand(tapType, x, y, eventTime);
                }
            }
            else
                super.onTapCommand(tapType, x, y, eventTime);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();

            doTimeTickStuff(); // do our general minute tick stuff
        }

        @Override
        public void onVisibilityChanged(boolean visible) {

            super.onVisibilityChanged(visible);

            // Stored before anything else so the setInteractiveUpdateRateMs call at the end sees
            // the new visibility.
            mIsVisible = visible;

            if (visible) {

                // Each step has its own try, so a failure in one, such as the wake lock, does not
                // skip pinging, receiver registration or the calendar refresh.
                try {
                    // init scroll start time, screen on time and precipStartMs so rain and snow start falling from top when visible
                    mScrollStartMs = mScreenOnMs = System.currentTimeMillis();
                    mAnimations.getPrecipAnimation().setPrecipAnimStartMs(mScreenOnMs);

                    if ("tempSteps".equals(wtp.getWeatherDisplay()))
                        new StepCountTask().execute("STEP_COUNT");  // initial step count

                    // screen timeout mechanism
                    if ("true".equals(wtp.getScreenTimeout()) && mPowerManager != null) {
                        // see if we are charging first, if so don't mess with screen timeout
                        Intent batteryStatus = WeatherTime.this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        // A missing extra gives -1, which counts as not charging.
                        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                        // A full battery counts as charging too, so a watch left on the charger
                        // keeps its system screen timeout.
                        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                                status == BatteryManager.BATTERY_STATUS_FULL;

                        if (!isCharging) {
                            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time. The timed
                            // acquire lets the lock lapse on its own.
                            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WatchFaceWakelockTag");
                            // The setting is in seconds, so "15" becomes 15000 ms. A non-numeric
                            // value throws, is caught below, and no wake lock is taken.
                            long timeoutMs = TimeUnit.SECONDS.toMillis(Long.parseLong(wtp.getScreenTimeoutLength()));
                            mWakeLock.acquire(timeoutMs);
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(e, "error acquiring wake lock in onvisibilitychanged=true " + e.getMessage());
                }

                try {
                    // ping the services
                    new BackgroundTasks().execute("PING");
                } catch (Exception e) {
                    MyLog.e(e, "error pinging in onvisibilitychanged=true" + e.getMessage());
                }

                try {
                    registerReceiver();
                } catch (Exception e) {
                    MyLog.e(e, "error registering receiver in onvisibilitychanged=true" + e.getMessage());
                }

                try {
                    mCalendar = Calendar.getInstance();
                    mDate = mCalendar.getTime();
                } catch (Exception e) {
                    MyLog.e(e, "error setting cal and date in onvisibilitychanged=true" + e.getMessage());
                }
            }

            // we are invisible
            else {
                try {
                    // Keeps the scroll position reached at hide time so scrolling can resume from
                    // there.
                    mScrollStoppedMs = mScrollCurrMs; // remember where we stopped to resume at that point
                } catch (Exception e) {
                    MyLog.e(e, "error setting scrollstoppedms in onvisibilitychanged=false" + e.getMessage());
                }

                try {
                    if (mWakeLock != null) {
                        // A timed lock may already have expired, so release only while it is still
                        // held.
                        if (mWakeLock.isHeld())
                            mWakeLock.release();
                    }
                } catch (Exception e) {
                    MyLog.e(e, "error releasing screen lock in onvisibilitychanged=false " + e.getMessage());
                }

                try {
                    unregisterReceiver();
                } catch (Exception e) {
                    MyLog.e(e, "error unregistering receiver in onvisibilitychanged=false " + e.getMessage());
                }

                try {
                    System.runFinalization();
                    Runtime.getRuntime().gc();
                    System.gc();
                } catch (Exception e) {
                    MyLog.e(e, "error calling GC");
                }
            }

            // Runs on both branches because the rate depends on mIsVisible, which has just
            // changed.
            setInteractiveUpdateRateMs(); // set framerate after vis/invis
        }

        /**
         * Picks the frame interval in priority order: animations take drawDelay, then ticking
         * seconds take one second, then step display takes 10.5 seconds, and everything else falls
         * back to one minute. Every faster branch requires interactive mode and visibility, so
         * ambient or hidden always gets the one-minute rate.
         */
        public void setInteractiveUpdateRateMs() {
            // dynamically set the framerate

            long newRate = MUTE_UPDATE_RATE_MS;  // default to once a minute

            if (("scrollingClouds".equals(wtp.getBackground()) || "scrollingCloudy".equals(wtp.getBackground()) || "changeAnimated".equals(wtp.getBackground()) ||
                    ("digital".equals(wtp.getClockType()) && !"none".equals(wtp.getClockAnimation())) ||
                    ("both".equals(wtp.getClockType()) && !"none".equals(wtp.getClockAnimation())) ||
                    ("analog".equals(wtp.getClockType()) && "true".equals(wtp.getShowSecondHand()) && "sweep".equals(wtp.getSecondsType())) ||
                    ("both".equals(wtp.getClockType()) && "true".equals(wtp.getShowSecondHand()) && "sweep".equals(wtp.getSecondsType())))
                    && !isInAmbientMode() && mIsVisible)
            {
                // animations running while interactive and visible: use the draw delay
                newRate = drawDelay;
            }

            // if we are showing seconds, then update every second
            else if (((((wtp.getClockFormat().contains("SS") && "digital".equals(wtp.getClockType())) ||  // digital SS or both SS
                    (wtp.getClockFormat().contains("SS") && "both".equals(wtp.getClockType()))) ||
                    ("analog".equals(wtp.getClockType()) && "true".equals(wtp.getShowSecondHand()) && "tick".equals(wtp.getSecondsType())) || // analog seconds ticking no sweep
                    ("both".equals(wtp.getClockType()) && "true".equals(wtp.getShowSecondHand()) && "tick".equals(wtp.getSecondsType())))
                    && !isInAmbientMode() && mIsVisible))   // and in interactive mode and visible
                newRate = NORMAL_UPDATE_RATE_MS;

            // if we are displaying step count, then update every 10.5 seconds
            else if ("tempSteps".equals(wtp.getWeatherDisplay()) && !isInAmbientMode() && mIsVisible)
                newRate = STEP_UPDATE_RATE_MS;

            // updateTimer is only called when the chosen rate differs from the current one, so
            // repeated calls with unchanged settings leave the timer alone.
            if (newRate != mInteractiveUpdateRateMs) { // rate changed (only act if so)
                mInteractiveUpdateRateMs = newRate;
                updateTimer();
            }
        }

        private Long drawDelay;

        private float mfCanvasWidth;
        private int mScreenHeight;

        Date mDate;

        Canvas mMyCanvas;
        Bitmap mMyCanvasBitmap;
    }
}
