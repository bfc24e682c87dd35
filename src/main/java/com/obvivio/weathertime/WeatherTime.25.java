package com.obvivio.weathertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowInsets;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherTime extends CanvasWatchFaceService {
    private enum ChargeState {
        CHARGING,
        DISCHARGING,
        UNKNOWN
    }

    private class Engine extends CanvasWatchFaceService.Engine {
        private float mBattWidth;
        private float mBattHeight;
        private float mBatteryImageTop;
        private WeatherTimePrefs wtp;
        private String watchBattery;
        private String phoneBattery;
        private String showingFeatures;

        private long mScrollStartMs;
        private int mScrollingBgDir;
        private long mScrollStoppedMs;
        private long mScrollCurrMs;

        long mLastBattCheck;
        long mLastTodCheck;

        private boolean mIsMuteMode;
        private Matrix matrix;
        private Rect mWeatherIconTouchRect;
        private Rect mTempTouchRect;
        private Rect mCalendarIconTouchRect;
        private Rect mDateTouchRect;
        private Rect mClockTouchRect;
        private Rect mStepIconTouchRect;
        private String mNextEventTitle;
        private String mNextEventTime;
        private String mStrStepCount;

        private String mWeatherStatus;

        private Bitmap mCustomPhoto;
        private Bitmap mRandomPhoto;

        boolean mIsRound;
        int mChinSize;
        private int mScreenHeight;
        private float mBWWeatherIconTempSpacing;
        private float mCurrBWTempSize;

        private CurrentConditions m_Conditions;
        private Bitmap mFCCurrIcon;
        private Bitmap mFCCurrIconShadow;

        private String mUCHigh1;
        private String mUCHigh2;
        private String mUCHigh3;

        private String mUCHour1;
        private String mUCHour2;
        private String mUCHour3;

        long mLastStepCheck;
        private Long drawDelay;

        BitmapFactory.Options mBitmapOptions;
        BitmapFactory.Options mBitmapOptionsTrans;
        private IntentFilter INTENT_FILTER;

        private MessageReceiver messageReceiver;
        private IntentFilter messageFilter;

        private AlarmManager mChimeAlarmManager;
        private PendingIntent mChimePendingIntent;

        long mLastHourlyChime;
        long mLastPing;

        private List<ForecastDetail> mForecastDetails;
        private List<ForecastDetail> mHourlyForecastDetails;
        private String mLowDay1;
        private String mHighDay1;
        private String mLowDay2;
        private String mHighDay2;
        private String mLowDay3;
        private String mHighDay3;

        private String mFCDay1Label;
        private String mFCDay2Label;
        private String mFCDay3Label;
        private float mfCanvasWidth;
        private float mfCanvasHeight;

        AnimationSet mAnimations;
        private int mDndStartHour;
        private int mDndStartMin;
        private int mDndEndHour;
        private int mDndEndMin;

        private int mForecastStartDay;
        private PowerManager mPowerManager;
        private PowerManager.WakeLock mWakeLock;
        private boolean phoneConnected;
        private long mScreenOnMs;

        Calendar mCalendar;
        Date mDate;
        int mTOD;
        long mTapAnimationStart;
        Boolean mCanvasLocked;
        ChargeState mCurrentChargeState;

        private void settingsDataRefresh(){
            parseDndTimes();

            setWatchFaceStyle();
            populateForecastDetails();
            populateHourlyForecastDetails();

            prepLayouts();
            setBackgroundImage();

            // Invalidated last so the next frame is drawn with all of the reloaded settings.
            invalidate();
        }

        private void tempChangeVibrate() {
            // No delay, 400 ms on, 100 ms off, 400 ms on.
            long[] pattern = {0, 400, 100, 400};
            vibrate(pattern);
            return;
        }

        private void touchVibrate() {
            try {
                // No delay, then a single 100 ms pulse. A repeat index of -1 plays it once.
                long[] pattern = {0, 100};
                Vibrator v = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (v.hasVibrator()) {
                    v.vibrate(pattern, -1);
                }
            } catch (Exception e) {
                MyLog.e(e, "error vibrating");
            }
        }

        boolean mRegisteredTimeReceiver = false;
        private BroadcastReceiver mTimeInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new instance picks up the current default time zone after a time zone change.
                mCalendar = Calendar.getInstance();
                mDate = mCalendar.getTime();
            }
        };

        private void unregisterReceiver() {
            // Only unregisters the time receiver when the flag shows it is registered. The flag
            // stays set if unregistering throws.
            if (mRegisteredTimeReceiver) {
                try {
                    WeatherTime.this.unregisterReceiver(mTimeInfoReceiver);
                    mRegisteredTimeReceiver = false;
                } catch (Exception e) {
                    MyLog.e(e, "Error unregistering time info receiver");
                }
            }
            try {
                // The battery receiver is unregistered without a flag check. The exception from a
                // receiver that is not registered is caught and logged.
                WeatherTime.this.unregisterReceiver(mBatInfoReceiver);
            } catch (Exception e) {
                MyLog.e(e, "Error unregistering battery receiver " + e.getMessage());
            }
        }

        private void updateChargingState(Intent intent) {
            // With no intent, registering a null receiver returns the sticky battery broadcast, so
            // the current status is read without waiting for a change.
            if (intent == null) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                intent = WeatherTime.this.registerReceiver(null, ifilter);
            }

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // A full battery still on the charger counts as charging.
            boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);

            // A background task is started only when the state changes. The state starts as
            // UNKNOWN, so the first call always starts one.
            if (isCharging && mCurrentChargeState != ChargeState.CHARGING) {
                mCurrentChargeState = ChargeState.CHARGING;
                new BackgroundTasks().execute("SET_CHARGING");
            } else if (!isCharging && mCurrentChargeState != ChargeState.DISCHARGING) {
                mCurrentChargeState = ChargeState.DISCHARGING;
                new BackgroundTasks().execute("SET_DISCHARGING");
            }
        }

        private void updateTemp(String temp) {

            if(wtp.getVibTempChange() != null && !"".equals(wtp.getVibTempChange())){
                if("true".equals(wtp.getVibTempChange())){
                    // Vibrates only when the setting is exactly "true" and the new temperature
                    // string differs from the stored one.
                    if(m_Conditions != null && !m_Conditions.getTemp().equals(temp)){
                        tempChangeVibrate();
                    }
                }
            }
            m_Conditions.setTemp(temp);
        }


        private void updateTimer() {
            // Clears any pending tick first so only one update message is queued at a time.
            mUpdateTimeHandler.removeMessages(0);
            mUpdateTimeHandler.sendEmptyMessage(0);
        }

        private void vibrate(long[] pattern){
            try {
                // Mute mode and the quiet hours silence only these vibrations; touchVibrate goes
                // through neither check.
                if(mIsMuteMode) return;

                boolean dnd = false;
                if(wtp.getDnd() != null && !"".equals(wtp.getDnd())){
                    if("true".equals(wtp.getDnd())){

                        int hours = mCalendar.get(Calendar.HOUR_OF_DAY);
                        int mins = mCalendar.get(Calendar.MINUTE);

                        // The quiet window may wrap past midnight, so either side of the hour test
                        // counts and the minute tests apply only at the boundary hours. With the
                        // defaults of 22:00 to 07:00, 23:30 and 06:45 are quiet, 22:00 and 07:00
                        // are quiet, and 07:01 and 12:00 are not.
                        if( (hours >= mDndStartHour ||
                             hours <= mDndEndHour) &&
                             ((hours != mDndStartHour || mins >= mDndStartMin) &&
                             (hours != mDndEndHour || mins <= mDndEndMin))){
                              dnd = true;
                        }
                    }
                }
                if(!dnd){
                    Vibrator v = (Vibrator) getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
                    if (v.hasVibrator()){
                        v.vibrate(pattern, -1);
                    }
                }
            } catch(Exception e) {
                MyLog.e(e, "error vibrating");
            }
        }
        //replace white pixels with the given color and black pixels with the shadow color
        public Bitmap colorize(Bitmap toTransform, int replacement, int shadow) {
            // Only pixels exactly equal to opaque white or opaque black are replaced. Any other
            // pixel, including anti-aliased edges, keeps its color.
            int[] allpixels = new int[toTransform.getHeight() * toTransform.getWidth()];
            Bitmap out;
            try{
                // A mutable copy is needed for setPixels. If copying fails the input is returned
                // unchanged. If reading or writing pixels fails, the unmodified copy is returned.
                out = toTransform.copy(toTransform.getConfig(), true);
            }
            catch(Exception e){
                MyLog.e(e,"error replacing bitmap color");
                return toTransform;
            }
            try{
                toTransform.getPixels(allpixels, 0, toTransform.getWidth(), 0, 0, toTransform.getWidth(), toTransform.getHeight());

                for (int i = 0; i < allpixels.length; i++) {
                    if (allpixels[i] == Color.WHITE) {
                        allpixels[i] = replacement;
                    }
                    else if(allpixels[i] == Color.BLACK){
                        allpixels[i] = shadow;
                    }
                }
                out.setPixels(allpixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
            }
            catch(Exception e){
                MyLog.e(e,"error replacing bitmap color");
            }
            return out;
        }

        public Bitmap combineBitmaps(Bitmap bottomBitmap, Bitmap topBitmap, int inset, Paint shadowing){
            // The result takes the size and config of the bottom bitmap. Parts of the top bitmap
            // beyond that are clipped.
            Bitmap overlayBitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), bottomBitmap.getConfig());
            Canvas canvas = new Canvas(overlayBitmap);
            // DENSITY_NONE stops the canvas from scaling bitmaps by density.
            canvas.setDensity(Bitmap.DENSITY_NONE);
            // The bottom bitmap is drawn offset by inset with the shadow paint, and the top bitmap
            // is drawn at the origin over it.
            canvasDrawBitmap(canvas, bottomBitmap , inset, inset, shadowing);
            canvasDrawBitmap(canvas, topBitmap, 0f, 0f, null);
            return overlayBitmap;
        }

        public float convertDpToPixel(float dp, Context context){
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // 160 dpi is the baseline, so at 320 dpi 10 dp becomes 20 px.
            float px = dp * (metrics.densityDpi / 160f);
            return px;
        }

        float mYOffset;
        String mAmString;
        String mPmString;
        private float mAmPmSpacing;
        private float mSecondSpacing;
        private float mDateTopPadding;
        private float mDateHeight;
        private float mBatteryIndicatorSpacing;
        private float mBatteryTopOrBottomPadding;

        private Paint mPhoneBattTxt;
        private Paint mWatchBattTxt;
        private Paint mPhoneBattPaint;
        private Paint mWatchBattPaint;
        private Paint mPhoneBattPaintShadow;
        private Paint mWatchBattPaintShadow;
        public int getTextWidth(String text, Paint paint) {
            int width = 0;
            if(paint != null){
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                // Returns the right edge of the text bounds, so left-side bearing counts toward
                // the width. A null paint gives 0.
                width = bounds.left + bounds.width();
            }
            return width;
        }

        public int getTextHeight(String text, Paint paint){
            int height = 0;
            if(paint != null){
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                height = bounds.height();
            }
            return height;
        }

        public int getBatteryTextHeight(Paint paint){
            int height = 0;
            if(paint != null){
                Rect bounds = new Rect();
                // Measures a fixed "a" so the height does not change as battery digits change. A
                // null paint gives 0.
                paint.getTextBounds("a", 0, 1, bounds);
                height = bounds.height();
            }
            return height;
        }


        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            if (!inAmbientMode) {
                // Back to interactive, so scroll and precipitation timing restart from now.
                mScrollStartMs = System.currentTimeMillis();
                mScreenOnMs = mScrollStartMs;
                mAnimations.getPrecipAnimation().setPrecipAnimStartMs(System.currentTimeMillis());
                new BackgroundTasks().execute("STAY_AWAKE");
            }
            else {
                // Keeps the scroll position reached so far when the face goes ambient.
                mScrollStoppedMs = mScrollCurrMs;
                //if were not showing the watch face and awake we should be able to allow ambient mode to sleep
                try {
                    // Releasing here lets the device sleep in ambient mode. The isHeld check
                    // avoids releasing a lock that is not held.
                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                } catch (Exception e) {
                    MyLog.e(e, "error releasing screen lock: " + e.getMessage());
                }
            }
            setInteractiveUpdateRateMs();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();
            // The chin inset is taken off the drawable height, so the animations below are sized
            // to the visible area.
            mfCanvasHeight = mScreenHeight - mChinSize;
            mAnimations = new AnimationSet(mfCanvasWidth, mfCanvasHeight);

            try {
                new BackgroundTasks().execute("WEATHER_DATA_CHECK");
                new BackgroundTasks().execute("GET_BITMAP");
                new BackgroundTasks().execute("GET_RANDOM_BITMAP");

                messageFilter = new IntentFilter(Intent.ACTION_SEND);
                // Messages arrive as local ACTION_SEND broadcasts within this app.
                LocalBroadcastManager.getInstance(WeatherTime.this).registerReceiver(messageReceiver, messageFilter);
            }
            catch(Exception e){
                MyLog.e(e, "error registering message receiver");
            }
            registerReceiver();
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mChimeAlarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // A fixed request code with FLAG_UPDATE_CURRENT makes every call return the same
            // PendingIntent, so resetting the alarm replaces it instead of adding another.
            mChimePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1179,
                    new Intent("com.obvivio.weathertime.HOURLY_CHIME"), PendingIntent.FLAG_UPDATE_CURRENT);

            try{
                // The receiver is registered before the alarm is set, so the first chime has a
                // listener.
                WeatherTime.this.registerReceiver(chimeReceiver,
                        new IntentFilter("com.obvivio.weathertime.HOURLY_CHIME"));
            }
            catch(Exception e){
                MyLog.e(e, "error registering chime receiver");
            }

            try {
                // The first chime is set for the next full hour in wall-clock time. RTC_WAKEUP
                // wakes the device for it.
                long msFromNow = getMsTillNextHour() + System.currentTimeMillis();
                mChimeAlarmManager.setExact(AlarmManager.RTC_WAKEUP, msFromNow, mChimePendingIntent);
            }
            catch(Exception e){
                MyLog.e(e, "error setting chime alarm");
            }
            // UNKNOWN matches neither branch in updateChargingState, so the first battery reading
            // always starts a charge task.
            mCurrentChargeState = ChargeState.UNKNOWN;
            mTapAnimationStart = 0;
            mCanvasLocked = false;
            mBitmapOptions = new BitmapFactory.Options();
            // inScaled is off so bitmaps decode at their stored pixel size, not scaled to screen
            // density. RGB_565 suits opaque images, while the ARGB_8888 options below keep an
            // alpha channel.
            mBitmapOptions.inScaled = false;
            mBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            mBitmapOptionsTrans = new BitmapFactory.Options();
            mBitmapOptionsTrans.inScaled = false;
            mBitmapOptionsTrans.inPreferredConfig = Bitmap.Config.ARGB_8888;

            wtp = new WeatherTimePrefs();

            setColorFilters();
            messageReceiver = new MessageReceiver();
            matrix = new Matrix();
            mWeatherIconTouchRect = new Rect();
            mTempTouchRect = new Rect();
            mCalendarIconTouchRect = new Rect();
            mDateTouchRect = new Rect();
            mClockTouchRect = new Rect();
            mStepIconTouchRect = new Rect();

            new BackgroundTasks().execute("AUTO_START");

            mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);

            mBWWeatherIconTempSpacing = 0.0f;
            mCustomPhoto = null;
            mRandomPhoto = null;
            mStrStepCount = "";
            mScrollingBgDir = -1;
            mScrollCurrMs = 0;
            mScrollStoppedMs = 0;
            mCurrBWTempSize = 0.0f;
            mLastHourlyChime = 0;
            mLastPing = 0;
            mLastBattCheck = 0;
            mLastTodCheck = 0;
            mLastStepCheck = 0;
            INTENT_FILTER = new IntentFilter();
            // Time zone changes trigger a calendar refresh in mTimeInfoReceiver.
            INTENT_FILTER.addAction("android.intent.action.TIMEZONE_CHANGED");

            // Initializes the calendar object with local timezone and locale.
            mCalendar = Calendar.getInstance();
            mDate = mCalendar.getTime();

            setWatchFaceStyle();

            final Resources resources = WeatherTime.this.getResources();

            mForecastDetails = new ArrayList<ForecastDetail>();
            mHourlyForecastDetails = new ArrayList<ForecastDetail>();
            showingFeatures = "false";
            phoneBattery = "";
            watchBattery = "";
            mNextEventTime = "";
            mNextEventTitle = "";
            mWeatherStatus = "OK";
            // Mute mode holds only when the interruption filter blocks everything.
            mIsMuteMode = (getInterruptionFilter() == WatchFaceService.INTERRUPTION_FILTER_NONE);

            phoneConnected = false;
            // Frame delay in ms, e.g. a rate of 20 gives 50 ms. A rate of "0" throws
            // ArithmeticException and a non-numeric rate throws NumberFormatException, so wtp must
            // exist before this line.
            drawDelay = 1000l / Long.parseLong(wtp.getFrameRate());
            // Default quiet hours run from 22:00 to 07:00, across midnight.
            mDndStartHour = 22;
            mDndStartMin = 0;
            mDndEndHour = 7;
            mDndEndMin = 0;
            mTOD = -1;

            mFCCurrIconShadow = null;
            mFCCurrIcon = null;

            mUCHigh1 = "";
            mUCHigh2 = "";
            mUCHigh3 = "";

            mUCHour1 = "";
            mUCHour2 = "";
            mUCHour3 = "";

            mYOffset = resources.getDimension(R.dimen.digital_y_offset);

            mAmString = resources.getString(R.string.digital_am);
            mPmString = resources.getString(R.string.digital_pm);

            mAmPmSpacing = 0.0f;

            mSecondSpacing = 0.0f;

            mDateTopPadding = 0.0f;

            mDateHeight = 0.0f;

            mBatteryIndicatorSpacing = 0.0f;

            mBatteryTopOrBottomPadding = 0.0f;

            mBattHeight = 0.0f;
            mBattWidth = 0.0f;

            mPhoneBattTxt = null;
            mWatchBattTxt = null;

            mPhoneBattPaint = null;
            mWatchBattPaint = null;

            mPhoneBattPaintShadow = null;
            mWatchBattPaintShadow = null;

            mBatteryImageTop = 0.0f;

            mForecastStartDay = 1;

            mFCDay1Label = "";
            mFCDay2Label = "";
            mFCDay3Label = "";

            mHighDay1 = "";
            mHighDay2 = "";
            mHighDay3 = "";

            mLowDay1 = "";
            mLowDay2 = "";
            mLowDay3 = "";

            InitializePaintObjects();

            new BackgroundTasks().execute("WEATHER_DATA_CHECK");
        }
    }
}
