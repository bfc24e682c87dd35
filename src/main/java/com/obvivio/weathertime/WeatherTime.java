package com.obvivio.weathertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowInsets;
import android.widget.Toast;

import com.obvivio.weathertime.util.WeatherUtils;
import com.obvivio.weathertimelib.AgendaHelper;
import com.obvivio.weathertimelib.AgendaItem;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Canvas-drawn watch face. All drawing state lives in the inner Engine, and only the rate
 * constants and the shared RenderScript reference sit at this level.
 */
public class WeatherTime extends CanvasWatchFaceService {
    /**
     * The screen-on and tap animations both last a quarter second.
     */
    private static final long       SCREEN_ON_ANIM_MS = 250;
    private static final long       TAP_ANIMATION_DUR_MS = 250;
    /**
     * The end width is twelve times the start width (300 / 25).
     */
    private static final int        TAP_ANIMATION_START_WIDTH = 25;
    private static final int        TAP_ANIMATION_END_WIDTH = 300;

    /**
     * One minute, or 60 000 ms, the same value as ONE_MIN_IN_MS. Used whenever nothing on screen
     * needs faster updates.
     */
    private static final long MUTE_UPDATE_RATE_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Width to height ratio of the battery indicator images. Static but not final, so a write here
     * changes the value for every engine in the process. The value is roughly 4/3.
     */
    private static float BATTERY_IND_SIZE_RATIO = 1.33333f;
    /**
     * Static and not final, like BATTERY_IND_SIZE_RATIO. The three minimum speeds all follow that
     * rule. These are base durations in ms, scaled by (100 - speed) / 100 for each weather type.
     */
    private static int MIN_RAIN_SPEED = 3000;
    private static int MIN_SNOW_SPEED = 3000;
    private static int MIN_CLOUD_SPEED = 30000;
    /**
     * 12 hours × 60 minutes = 720. It is held as a float so that dividing minutes by it keeps the
     * fraction. For example, 3:30 is 210 minutes, and 210 / 720 ≈ 0.29 of a 12-hour turn.
     */
    private static float MINS_PER_12_HOURS = 720.0f;
    /**
     * 600 000 ms. The next two constants are 300 000 ms and 60 000 ms.
     */
    private static final long TEN_MIN_IN_MS = TimeUnit.MINUTES.toMillis(10);
    private static final long FIVE_MIN_IN_MS = TimeUnit.MINUTES.toMillis(5);
    private static final long ONE_MIN_IN_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Shared RenderScript used for blurring. Static, so every Engine this service creates in the
     * process shares one RenderScript context. The AtomicReference lets any thread read or replace
     * it without a lock.
     */
    private static final AtomicReference<RenderScript> sRenderscript = new AtomicReference<>();

    // battery, weather, and temp variables
    /**
     * Besides setting the frame rate, this value sets the step for rounding seconds in the date
     * (mlDrawDateInterval). It must be at least 1000.
     */
    private long NORMAL_UPDATE_RATE_MS = 1000;
    /**
     * Instance field despite its constant-style name, as is NORMAL_UPDATE_RATE_MS. 10 500 ms is
     * 10.5 seconds, ten and a half times the 1000 ms normal rate. Used between frames while the
     * step count is shown.
     */
    private long STEP_UPDATE_RATE_MS = 10500;

    @Override
    public Engine onCreateEngine() {
        // A new engine is built each time the system asks. Fields inside Engine belong to one
        // instance, while the static fields of WeatherTime are shared by all of them.
        return new Engine();
    }

    private enum ChargeState {
        CHARGING,
        DISCHARGING,
        UNKNOWN
    }

    /**
     * Non-static inner class, so each engine reads the enclosing service's instance fields, such
     * as NORMAL_UPDATE_RATE_MS and STEP_UPDATE_RATE_MS, directly.
     */
    private class Engine extends CanvasWatchFaceService.Engine {
        /**
         * A scale of 1.0 leaves bitmap sizes unchanged.
         */
        private static final float BITMAP_SCALE = 1.0f;

        static final int MSG_UPDATE_TIME = 0;

        /**
         * The leading slash follows the path form of the Wearable data layer, whose Node type this
         * engine also holds.
         */
        private static final String WATCH_FACE_SET = "/obvivio-weathertime-watchfaceset";

        /* a time object */
        Calendar calAnalog;
        /**
         * Each Calendar is a separate object because a Calendar is mutable. Setting one does not
         * shift the others.
         */
        Calendar calDigital;
        Calendar mCalendar;
        Date mDate;
        Date mdtDrawDate;

        /**
         * Boxed Boolean, so it is null until first assigned. Unboxing it in a condition before
         * then throws a NullPointerException.
         */
        Boolean mCanvasLocked;

        private IntentFilter messageFilter;
        private MessageReceiver messageReceiver;

        /* device features */
        boolean mLowBitAmbient;

        /* colors for all the esoteric pieces of the watchface */
        // background paint object
        Paint mBackgroundPaint;
        // background image
        Bitmap mBackgroundImg;

        float mYOffset;

        /* Rounds designs - Time Widget */
        float mTimeTop;
        int mChinSize;

        /* off-screen canvas and its bitmap */
        Bitmap mMyCanvasBitmap;
        Canvas mMyCanvas;
        private Matrix matrix;

        /* Custom and/or Random photo variables */
        private Bitmap          mRandomPhoto;
        private Bitmap          mCustomPhoto;

        /* set the paints for all the text elements */
        Paint mTimePaint;
        Paint mAmPmPaint;
        Paint mSecondsPaint;
        // steps objects
        Paint mStepPaint;
        /* paints */
        // location objects
        Paint mLocationPaint;
        // weather icon objects
        Paint mWeatherIconPaint;
        // forecast icon objects
        Paint mWeatherIcon1Paint;
        Paint mWeatherIcon2Paint;
        Paint mWeatherIcon3Paint;
        // hourly icon objects
        Paint mHourlyWeatherIcon1Paint;
        Paint mHourlyWeatherIcon2Paint;
        Paint mHourlyWeatherIcon3Paint;
        //h/l pieces
        Paint mTempTxt;
        Paint mHighLowTxt;
        Paint mHighLowLocCurrTempTxt;
        Paint mHighLowLocHighLowTempTxt;
        Paint mForecastDayTxt1;
        Paint mForecastDayTxt2;
        Paint mForecastDayTxt3;
        Paint mHighTempTxt1;
        Paint mHighTempTxt2;
        Paint mHighTempTxt3;
        Paint mLowTempTxt1;
        Paint mLowTempTxt2;
        Paint mLowTempTxt3;
        Paint mForecastTempTxt;
        Paint mTouchPaint;
        // predefine some bitmaps and their respective paint object
        // touch objects
        Bitmap mTouchBitmap;
        Paint mHourlyDayTxt1;
        Paint mHourlyDayTxt2;
        Paint mHourlyDayTxt3;
        Paint mHourlyHighTxt1;
        Paint mHourlyHighTxt2;
        Paint mHourlyHighTxt3;
        Paint mLocationTxt;
        Paint mNotificationPaint1;
        Paint mNotificationPaint2;
        Paint mNotificationPaint3;
        Paint mNotificationPaint4;
        /* text */
        Paint mStepTxt;
        Paint mLocationPaintShadow;
        Paint mWeatherIconPaintShadow;
        Paint mWeatherIcon1PaintShadow;
        Paint mWeatherIcon2PaintShadow;
        Paint mWeatherIcon3PaintShadow;
        Paint mHourlyWeatherIcon1PaintShadow;
        Paint mHourlyWeatherIcon2PaintShadow;
        Paint mHourlyWeatherIcon3PaintShadow;
        Paint mStepPaintShadow;
        // humidity objects
        Paint mHumidityPaint;
        Paint mHumidityPaintShadow;
        Paint mHumidityAmbientPaint;
        // wind  objects
        Paint mWindPaint;
        Paint mWindPaintShadow;
        Paint mWindAmbientPaint;
        // pressure objects
        Paint mPressurePaint;
        Paint mPressurePaintShadow;
        Paint mPressureAmbientPaint;
        Paint mHumidityTxt;
        Paint mHumidityAmbientTxt;
        Paint mWindTxt;
        Paint mWindAmbientTxt;
        Paint mPressureTxt;
        Paint mPressureAmbientTxt;
        Paint mTimeAmbientPaint;
        Paint mAmPmAmbientPaint;
        String mAmString;
        String mPmString;

        Paint mLocationAmbientPaint;
        Paint mLocationAmbientTxt;
        Paint mWeatherIconAmbientPaint;
        Paint mWeatherIcon1AmbientPaint;
        Paint mWeatherIcon2AmbientPaint;
        Paint mWeatherIcon3AmbientPaint;
        Paint mHourlyWeatherIcon1AmbientPaint;
        Paint mHourlyWeatherIcon2AmbientPaint;
        Paint mHourlyWeatherIcon3AmbientPaint;
        Paint mTempAmbientTxt;
        //ambient mode
        Paint mHighLowAmbientTxt;
        Paint mForecastDayAmbientTxt1;
        Paint mForecastDayAmbientTxt2;
        Paint mForecastDayAmbientTxt3;
        Paint mHighTempAmbientTxt1;
        Paint mHighTempAmbientTxt2;
        Paint mHighTempAmbientTxt3;
        Paint mLowTempAmbientTxt1;
        Paint mLowTempAmbientTxt2;
        Paint mLowTempAmbientTxt3;
        Paint mHighLowLocCurrTempAmbientTxt;
        Paint mHighLowLocHighLowTempAmbientTxt;
        Paint mForecastTempAmbientTxt;
        Paint mHourlyDayAmbientTxt1;
        Paint mHourlyDayAmbientTxt2;
        Paint mHourlyDayAmbientTxt3;
        Paint mHourlyHighAmbientTxt1;
        Paint mHourlyHighAmbientTxt2;
        Paint mHourlyHighAmbientTxt3;
        Paint mNotificationAmbientPaint1;
        Paint mNotificationAmbientPaint2;
        Paint mNotificationAmbientPaint3;
        Paint mNotificationAmbientPaint4;
        Paint mStepAmbientTxt;
        Paint mDatePaint;
        Paint mDateAmbientPaint;

        /* weather icon bitmaps */
        Bitmap mWeatherIcon1Img;
        Bitmap mWeatherIcon1ImgAmb;
        Bitmap mWeatherIcon1ImgShadow;
        Bitmap mWeatherIcon2Img;
        Bitmap mWeatherIcon2ImgAmb;
        Bitmap mWeatherIcon2ImgShadow;
        Bitmap mWeatherIcon3Img;
        Bitmap mWeatherIcon3ImgAmb;
        Bitmap mWeatherIcon3ImgShadow;
        Bitmap mHourlyWeatherIcon1Img;
        Bitmap mHourlyWeatherIcon1ImgAmb;
        Bitmap mHourlyWeatherIcon1ImgShadow;
        Bitmap mHourlyWeatherIcon2Img;
        Bitmap mHourlyWeatherIcon2ImgAmb;
        Bitmap mHourlyWeatherIcon2ImgShadow;
        Bitmap mHourlyWeatherIcon3Img;
        Bitmap mHourlyWeatherIcon3ImgAmb;
        Bitmap mHourlyWeatherIcon3ImgShadow;

        /* BW widget objects */
        private Paint mBWTempTxt;
        private Paint mBWTempAmbientTxt;
        private Bitmap mBWIcon;
        private Bitmap mBWIconAmb;
        private Bitmap mBWShadowIcon;

        /* analog clock hands */
        // hour hand objects
        private Bitmap mHourHandBmp;
        private Bitmap mHourHandAmbientBmp;
        private Paint mHourHandPaint;
        private Paint mHourHandShadowPaint;
        private Paint mHourHandAmbientPaint;
        // minute hand objects
        private Bitmap mMinuteHandBmp;
        private Bitmap mMinuteHandAmbientBmp;
        private Paint mMinuteHandPaint;
        private Paint mMinuteHandShadowPaint;
        private Paint mMinuteHandAmbientPaint;
        // second hand objects
        private Bitmap mSecondHandBmp;
        private Paint mSecondHandPaint;
        private Paint mSecondHandShadowPaint;

        /* Paint & text objects for the calendar widget */
        private float mSecondSpacing;
        // cal objects
        Paint mCalPaint;
        Paint mCalPaintShadow;
        Paint mCalAmbientPaint;
        Paint mCalTitleTxt;
        private int mCalTitleTextWidth;
        private int mCalTitleTextHeight;
        Paint mCalTitleAmbientTxt;
        Paint mCalTimeTxt;
        private int mCalTimeTextWidth;
        private int mCalTimeTextHeight;
        private float mCalTimeTextLeft;
        Paint mCalTimeAmbientTxt;

        /* Paints for the individual clock digits */
        Paint mS1TimePaint;
        Paint mS2TimePaint;
        Paint mM1TimePaint;
        Paint mM2TimePaint;
        Paint mH1TimePaint;
        Paint mH2TimePaint;

        Paint mS1TimeAmbientPaint;
        Paint mS2TimeAmbientPaint;
        Paint mM1TimeAmbientPaint;
        Paint mM2TimeAmbientPaint;
        Paint mH1TimeAmbientPaint;
        Paint mH2TimeAmbientPaint;

        /* Variables:  Animation for the clock */
        AnimationSet mAnimations;
        long mAnimateClockMs;
        /**
         * Wake-animation progress. Each animated x is "final - offSet + offSet * progress", so at
         * 1 every element sits at its resting position.
         */
        private float mAnimatePercCompl;
        private float mAnimationAngle;
        float mfAnimateClockSecSizepx;
        float mfAnimateClockClockSizepx;
        float mfAnimateClockSecSizeZoompx;
        float mfAnimateClockClockSizeZoompx;
        float mfAnimateClockRotate;
        float mfAnimateClockS2Angle, mfAnimateClockS1Angle;
        float mfAnimateClockM2Angle, mfAnimateClockM1Angle;
        float mfAnimateClockS2Left, mfAnimateClockS1Left;
        float mfAnimateClockM2Left, mfAnimateClockM1Left;
        float mfAnimateClockH2Left, mfAnimateClockH1Left;
        float mfAnimateClockH2Angle;

        BitmapFactory.Options mBitmapOptions, mBitmapOptionsTrans;

        /* Touch Spot variables */
        private Rect mDateTouchRect;
        private Rect mCalendarIconTouchRect;
        private Rect mWeatherIconTouchRect;

        /* Other variables */
        // width and height of watch face canvas
        private int mScreenHeight;

        /* Vars:  mute mode */
        private boolean mIsMuteMode;

        /* Vars:  Battery variables */
        ChargeState mCurrentChargeState;
        private float mBatteryIndicatorSpacing;
        private float mBatteryTopOrBottomPadding;

        // color filters
        ColorFilter mcfSecondsColorFilter;
        ColorFilter mcfWeatherColorFilter;
        ColorFilter mcfWeatherAmbientColorFilter;
        ColorFilter mcfClockColorFilter;
        ColorFilter mcfDateColorFilter;
        ColorFilter mcfBatteryColorFilter;
        ColorFilter mcfDateAmbientColorFilter;
        ColorFilter mcfClockAmbientColorFilter;
        ColorFilter mcfBatteryAmbientColorFilter;
        // other shadow fields
        ColorFilter mcfShadowColorFilter;

        /* Vars:  cached display strings */
        private String mCalTitle;
        private String mCalTime;
        private String mCalCurrTemp;
        private String mStepTemp;
        private String mBWTemp;
        // Temperature text size will be calculated, blank until then
        private float mCurrBWTempSize;
        private String mHLTemp;
        private String mHLHTemp;
        private String mHLLTemp;
        private String mLocTemp;
        private String mHLHLTemp;
        private String mFCCurrTemp;
        private float mCurrFCSpacing;
        private String mNextEventTitle;
        private String mNextEventTime;
        private String mWeatherStatus;
        private String mCondTemp;
        private String mCondHumidity;
        /* weather */
        /**
         * Current weather; the prep methods read its temperature, unit and provider and format the
         * temperature for display.
         */
        private CurrentConditions m_Conditions;

        /* Variables: Arrays to hold the data */
        int mTOD;
        /**
         * Object fields start as null, so both forecast lists stay null until data is assigned.
         * Readers must allow for that.
         */
        private List<ForecastDetail> mForecastDetails;        // populated from forecast strings and icons
        private int mForecastStartDay;
        private List<ForecastDetail> mHourlyForecastDetails;  // populated from forecast strings and icons

        /* Make a Variable for the Cloud Node */
        List<Node> mNodes;
        private AgendaHelper mAgendaHelper;
        private int mScrollingBgDir;
        long mTapAnimationStart;
        /**
         * These are scratch values for drawBatteryLevels, reused on every frame.
         */
        boolean mbDrawBattVisible;
        /**
         * Boxed Long, so it is null until set and onDestroy can set it back to null. Arithmetic or
         * unboxing before then throws a NullPointerException.
         */
        private Long drawDelay;
        private Paint mPhoneBattPaint;
        private Paint mPhoneBattPaintShadow;
        private Paint mPhoneBattAmbientPaint;
        // battery info objects
        private Paint mWatchBattPaint;
        private Paint mWatchBattPaintShadow;
        private Paint mWatchBattAmbientPaint;
        private Paint mAnalogTicksPaint;
        private Paint mAnalogTicksShadowPaint;
        private Paint mAnalogTicksAmbientPaint;
        // bitmaps and paints used for analog clock hands
        // analog tick objects
        private Bitmap mAnalogTicksBmp;
        private Bitmap mAnalogTicksAmbientBmp;
        private Paint mPhoneBattTxt;
        private Paint mPhoneBattAmbientTxt;
        private Paint mWatchBattTxt;
        private Paint mWatchBattAmbientTxt;
        private long mScrollStartMs;
        private long mScrollStoppedMs;
        private long mScrollCurrMs;
        /**
         * An alarm scheduled with this intent outlives the engine. It stops only when it is
         * cancelled through the AlarmManager with an equal PendingIntent.
         */
        private PendingIntent mChimePendingIntent;
        private AlarmManager mChimeAlarmManager;
        /**
         * Instance field despite its constant-style name, so each engine holds its own filter.
         */
        private IntentFilter INTENT_FILTER;
        private Bitmap mLocationIcon;
        private Bitmap mLocationShadowIcon;
        private Bitmap mPhoneShadowImg;
        private Bitmap mWatchImg;
        private Bitmap mWatchShadowImg;
        private Bitmap mPhoneImg;
        private float mHLWeatherIconTempSpacing;
        private float mHLAvailableHeight;
        //high low media
        private float mHLHeight;
        private float mHLIconLeft;
        private float mHLIconTop;
        private float mHLCurrHighLowTempSpacing;
        private Rect mHLTempTextBounds;
        private float mHLTempTextLeft;
        private float mHLTempTextBottom;
        private float mHLHLTempTextLeft;
        private float mHLHLTempTextBottom;
        private Rect mHLHLTempTextBounds;
        private Bitmap mHLCurrIcon;
        private Bitmap mHLCurrIconAmb;
        private Bitmap mHLCurrShadowIcon;
        Paint mStepAmbientPaint;
        private float mLocAvailWeatherHeight;
        private float mLocWeatherHeight;
        private float mLocLocTextLeft;
        private float mLocLocTextBottom;
        private float mLocIconTop;
        private float mLocIconHeight;
        private Bitmap mStepShadowIcon;
        private Bitmap mStepCurrShadowIcon;
        private Bitmap mCondCurrShadowIcon;
        private float mLocLocIconTop;
        private float mLocLocIconLeft;
        private float mLocWeatherIconTempSpacing;
        private float mStepWeatherHeight;
        private float mStepStepIconTop;
        private float mStepStepTextLeft;
        private float mStepStepTextBottom;
        private float mStepAvailWeatherHeight;
        private float mStepIconTop;
        private float mStepIconHeight;
        private float mStepIconLeft;
        private String mStrStepCount;    // populated from step count
        private float mStepWeatherIconTempSpacing;
        private float mLocTempTextLeft;
        private float mLocTempTextBottom;
        /* steps */
        private Bitmap mStepIcon;
        private float mStepCurrIconLeft;
        private float mStepCurrIconHeight;
        private Bitmap mStepCurrIcon;
        private Bitmap mStepCurrIconAmb;
        private float mStepCurrStepSpacing;
        private float mStepTempTextLeft;
        private Rect mTempTouchRect;
        private float mStepTempTextBottom;
        /**
         * Frames drawn within 250 ms of the screen turning on use the wake animation.
         */
        private long mScreenOnMs;
        private Rect mClockTouchRect;
        private Rect mStepIconTouchRect;
        private int mDndStartHour;
        private int mDndStartMin;
        private int mDndEndHour;
        private int mDndEndMin;
        private float mCalAvailWeatherHeight;
        private float mCalWeatherHeight;
        private float mCalTitleTextBottom;
        private float mCalTimeTextBottom;
        private float mCalCalIconLeft;
        private float mCalCurrIconHeight;
        private float mCalCurrIconLeft;
        private float mCalCurrIconTop;
        private Bitmap mCalCurrIconAmb;
        private Bitmap mCalCurrShadowIcon;
        private float mCalCalWidth;
        private float mCalMaxCalWidth;
        private float mCalWeatherIconTempSpacing;
        private float mCalCalIconHeight;
        private float mCalCalIconTop;
        private float mCalTempTextLeft;
        private float mCalTempTextBottom;
        private Bitmap mCalIcon;
        private float mCalCurrCalSpacing;
        private Bitmap mCalCurrIcon;
        private Bitmap mCalShadowIcon;
        private float mBattWidth, mBattHeight;
        float mDrawBackScrollPxPerSec;
        /**
         * The per-millisecond rate is the per-second rate divided by 1000. For example, 30 px/s is
         * 0.03 px/ms.
         */
        float mDrawBackScrollPxPerMSec;
        float mDrawBackScrollCyclePx;
        float mDrawBackScrollCycleTimeMSec;
        float mDrawBackScrollCycleTimePercCompl;
        float mDrawBackScrollLeft;
        private float mCondCurrCondSpacing;
        private Rect mCondTempTextBounds;
        private float mCondTempTextLeft;
        private float mCondTempTextBottom;
        private float mCondAvailWeatherHeight;
        private float mCondHeight;
        private float mCondText1Bottom;
        private float mCondText2Bottom;
        private float mCondText3Bottom;
        private float mCondCondIconLeft;
        private float mCondCondIconHeight;
        private Bitmap mCondCurrIconAmb;
        private float mCondCondTextLeft;
        private Bitmap mCondCurrIcon;
        private float mCondCurrIconLeft;
        private float mCondCurrIconHeight;
        private float mCondCurrIconTop;
        private String mCondPressure;
        private String mCondWind;
        private Bitmap mCondHumIcon;
        private Bitmap mCondWindIcon;
        private Bitmap mCondPressIcon;
        private float mCondIconTextSpacing;
        private Bitmap mCondHumShadowIcon;
        private Bitmap mCondWindShadowIcon;
        private Bitmap mCondPressShadowIcon;
        private float mCond1Top, mCond2Top, mCond3Top;
        private float mCondIconVertSpacing;
        private float mLocCurrLocSpacing;
        private String mFCDay1Label;
        private String mFCDay2Label;
        private String mFCDay3Label;
        private float mFCDaySpacing;
        private Rect mFCDayTextBounds;
        private float mFCDayBottom;
        private String mHighDay1, mHighDay2, mHighDay3;
        private String mLowDay1, mLowDay2, mLowDay3;
        private float mCondMaxTextWidth, mCondMaxTextHeight;
        private float mCondTempTextWidth;
        float mTimeHeight;
        private float mDateHeight;
        float mDateWidth;
        float mSecondsHeight;
        private float mFCMaxTempHeight;
        private float mFCWeatherHeight;
        private float mFCDayTxtHeight;
        private float mFCDayTxtWidth;
        private float mFCLTempBottom;
        private float mFCHTempBottom;
        private float mFCDayWidth;
        private float mFCIconHeight;
        private float mFCIconTop;
        private float mFCDayIconTop;
        private float mFCIconTempSpacing;
        private float mFCWeatherIconTempSpacing;
        private float mFCAvailWeatherHeight;
        private float mFCMaxTempWidth;
        private float mFCWidth;
        private Bitmap mFCCurrIcon;
        private Bitmap mFCCurrIconAmb;
        private Bitmap mFCCurrIconShadow;
        private float mFCCurrIconHeight;
        private Bitmap mLocCurrIconAmb;
        private Bitmap mLocCurrShadowIcon;
        private float mLocCurrIconLeft;
        private float mLocCurrIconHeight;
        private Bitmap mLocCurrIcon;
        private float mHLMaxHeight;
        private float mHLMinHeight;
        private float mBWWeatherIconTempSpacing;
        private float mBWtempTextLeft;
        private float mBWMinHeight;
        private float mBWIconLeft;
        private float mBWIconTop;
        private float mBWtempTextBottom;
        private float mBWAvailableHeight; // height of basic weather section
        private float mBWActualHeight;
        private float mBWMaxHeight;
        float mWeatherSectionBottom;
        boolean mIsRound;
        float mDateBottom;
        private float mAmPmSpacing;
        private float mBatteryImageTop;
        long mLastStepCheck;
        private float mUCMaxTempHeight;
        private float mUCWeatherHeight;
        private float mUCCurrIconHeight;
        private float mUCCurrUCSpacing;
        private String mUCTemp;
        private float mUCCurrIconTop;
        private Bitmap mUCCurrIconAmb;
        private Bitmap mUCCurrShadowIcon;
        private float mUCMaxTempWidth;
        private float mUCWeathericonTempSpacing;
        private String mUCHigh1;
        private String mUCHigh2;
        private String mUCHigh3;
        private String mUCHour1;
        private String mUCHour2;
        private String mUCHour3;
        private float mUCHTempBottom;
        private float mUCDayBottom;
        private float mUCHourSpacing;
        private float mUCIconHeight;
        private float mUCIconTop;
        private float mUCIconTempSpacing;
        private float mUCAvailWeatherHeight;
        private float mUCWidth;
        private Bitmap mUCCurrIcon;


        /* power management */
        private PowerManager mPowerManager;
        /**
         * A held wake lock keeps the CPU running. Every acquire needs a matching release, or the
         * CPU stays awake after the face no longer needs it.
         */
        private PowerManager.WakeLock mWakeLock;

        /* ping timing */
        long mLastPing;
        private long mCurrMs;

        /* tick timing */
        Long mTickCurrMs;

        long mLastTodCheck;

        private float mDateTopPadding;

        int mTapX, mTapY;

        /* variables */
        long mLastBattCheck;
        long mLastHourlyChime;

        int mnCurrSecOfMin;
        int mnCurrHour;
        int mnCurrMinuteOfHour;
        int mnCurrMsOfMin;
        int mnCurrClockMins;

        long timeHandlerMs;
        long timeHandlerDelayMs;
        /**
         * Starts at one second until setInteractiveUpdateRateMs picks a rate.
         */
        long mInteractiveUpdateRateMs = NORMAL_UPDATE_RATE_MS;

        /**
         * The no-argument Handler binds to the looper of the thread that creates the engine.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only MSG_UPDATE_TIME drives the tick loop; each tick posts the next, and other
                // codes are ignored.
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        doTimeTickStuff();
                        // Read the clock after doTimeTickStuff so time spent there is absorbed
                        // into this delay rather than pushing later ticks off the boundary.
                        timeHandlerMs = System.currentTimeMillis();
                        // Schedule the next tick on the next whole update interval
                        timeHandlerDelayMs =
                                mInteractiveUpdateRateMs - (timeHandlerMs % mInteractiveUpdateRateMs);
                        // Example: at 12345 ms with a 1000 ms rate the delay is 1000 - 345 = 655,
                        // so the next tick lands at 13000. On an exact boundary the delay is a
                        // full interval, never zero.
                        mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, timeHandlerDelayMs);
                        break;
                }
            }
        };

        int mnClockForeColor;
        int mnSecondsForeColor;
        int mnDateForeColor;
        int mnBatteryForeColor;
        int mnWeatherForeColor;
        int mnClockAmbientForeColor;
        int mnDateAmbientForeColor;
        int mnBatteryAmbientForeColor;
        int mnWeatherAmbientForeColor;

        int mnShadowColor;
        /* misc */
        // paints used for shadows, bitmap offsets, and blur amount
        int mnShadowOffset;
        /**
         * Blur radius for icon shadows. A value of 0 or less disables shadow creation. The offset
         * shifts each shadow right and down by the same amount.
         */
        int mnShadowRadius;
        float mnDrawBWShadowOffset;
        float mnDrawBWShadowRadius;

        int mnDrawCondShadowOffset;
        int mnDrawCondShadowRadius;
        float mnDrawBattShadowOffset;
        float mnDrawBattShadowRadius;

        float mfSecDeg;
        float mfMinDeg;
        float mfHourDeg;
        float mfAnimateClockH1Angle = 0;
        /* canvas width/height */
        private float mfCanvasWidth;
        private float mfCanvasHeight;

        String msAnimateClockS1;
        String msAnimateClockS2;
        String msAnimateClockM1;
        String msAnimateClockM2;
        String msAnimateClockH1;
        String msAnimateClockH2;

        int mnAnimateClockFadeAlpha;

        /**
         * These strings are read from resources when the engine is built, so they follow the
         * locale at that time.
         */
        private String[] NO_WEATHER_NOTIFICATION = {getString(R.string.no_weather_1), getString(R.string.no_weather_2)};
        // index 1 is replaced with the quoted fixed location name
        private String[] BAD_FIXED_LOCATION_NOTIFICATION = {getString(R.string.bad_location_1), "''",
                getString(R.string.bad_location_2), getString(R.string.bad_location_3)};

        float mfDrawBattWatchBattTextHeight;
        float mfDrawBattPhoneBattTextHeight;
        float mfDrawBattWatchTextYOffset;
        float mfDrawBattPhoneTextYOffset;
        float mfDrawBattWatchLeft;
        float mfDrawBattPhoneLeft;

        float mfDrawCondCondTextLeft;
        float mfDrawCondTempTextLeft;
        float mfDrawCondCondIconLeft;
        float mfDrawCondCurrIconLeft;
        float mfDrawCondCondTextAnimLength;
        float mfDrawCondCondIconAnimLength;
        float mfDrawCondCurrIconAnimLength;
        float mfDrawCondCurrTempAnimLength;

        SimpleDateFormat msdfDrawDateFormat;

        String msDrawDate;
        String msDrawDateTime;
        String msDrawDateAmPm;
        String msDrawDateSecs;
        int mnDrawDateSecs;
        int mnDrawDateRem;
        float mfDrawDateTimeLeft;
        float mfDrawDateWidth;
        float mfDrawDateTimeWidth;
        float mfDrawDateAmPmWidth;
        float mfDrawDateSecWidth;
        float mfDrawDateLeft;
        String[] msaDrawConConditions;

        long mlDrawDateInterval;

        boolean mRegisteredTimeReceiver = false;
        boolean mIsVisible = false;

        //objects shared between
        private WeatherTimePrefs wtp;
        private String showingFeatures;
        private String watchBattery;
        private String phoneBattery;
        private boolean phoneConnected;

        private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keep the old reading before overwriting it, since the threshold check needs both
                // sides of the change.
                String previousWatchBattery = watchBattery;
                updateChargingState(intent);
                // A missing level extra reads as 0.
                watchBattery = String.valueOf(intent.getIntExtra("level", 0));
                try {
                    if ("true".equals(wtp.getLowBatt()) &&
                            !"".equals(previousWatchBattery)) {
                        // Vibrate only when the level drops across the threshold
                        int prev = Integer.parseInt(previousWatchBattery);
                        int curr = Integer.parseInt(watchBattery);
                        int limit = Integer.parseInt(wtp.getLowBattThreshold());
                        // With a limit of 15, going from 16 to 15 vibrates, but 15 to 14 does not,
                        // so each drop below the limit vibrates once.
                        if (prev > limit && curr <= limit) lowBattVibrate();
                    }
                } catch (Exception e) {
                    MyLog.e(e, "error vibrating for low battery");
                }

                invalidate();
            }
        };

        /**
         * Rebuilds the calendar and date whenever one of the INTENT_FILTER broadcasts arrives.
         */
        private BroadcastReceiver mTimeInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Take a fresh instance instead of reusing the old one so it reflects the current
                // default time zone and time.
                mCalendar = Calendar.getInstance();
                mDate = mCalendar.getTime();
            }
        };

        private BroadcastReceiver chimeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each step has its own try so a chime failure still lets the ping run and the
                // alarm get re-armed; setExact fires once, so skipping the re-arm would stop all
                // later chimes.
                try {
                    if ("true".equals(wtp.getHourlyChime())) hourlyChime();
                } catch (Exception e) {
                    MyLog.e(e, "error with hourly chime");
                }
                try {
                    new BackgroundTasks().execute("PING");
                } catch (Exception e) {
                    MyLog.e(e, "error executing ping background task");
                }
                // Re-arm the alarm for the next full hour
                mChimeAlarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getMsTillNextHour(), mChimePendingIntent);
            }
        };

        private Engine() {
            super();
        }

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
            Bitmap tmp_image = null;
            Allocation input = null;
            Allocation output_alloc = null;
            ScriptIntrinsicBlur blur_script = null;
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
                    renderScript = RenderScript.create(WeatherTime.this);
                    // Two threads can both see null and both create a context. compareAndSet lets
                    // only the first store win; the loser destroys its own context and adopts the
                    // stored one, so only one is ever kept.
                    if (!sRenderscript.compareAndSet(null, renderScript)) {
                        if (renderScript != null) {
                            renderScript.destroy();
                        }
                        renderScript = sRenderscript.get();
                    }
                }

                // prepare the bitmaps for being used
                tmp_image = image;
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
                input = Allocation.createFromBitmap(renderScript, tmp_image);
                // The output allocation takes the input's type, so dimensions and element match.
                // copyTo then needs a destination of the same size and config, which is why output
                // is created with image's width and height in ARGB_8888.
                output_alloc = Allocation.createTyped(renderScript, input.getType());
                blur_script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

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
            } finally {
                // release the script objects and any ARGB_8888 copy on every path
                if (input != null) input.destroy();
                if (output_alloc != null) output_alloc.destroy();
                if (blur_script != null) blur_script.destroy();
                if (tmp_image != image) recycleBitmap(tmp_image);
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

		private void canvasDrawBitmap(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint) {
			// Null inputs skip the draw silently, and draw errors are logged rather than thrown,
			// so one bad element does not abort the frame. The paint may be null.
			if (canvas != null && bitmap != null && matrix != null) {
				try {
					canvas.drawBitmap(bitmap, matrix, paint);
				} catch (Exception e) {
					MyLog.e(e, "error drawing bitmap on canvas");
				}
			}
		}

		private void canvasDrawBitmap(Canvas canvas, Bitmap bitmap, Rect source, Rect destination, Paint paint) {
			if (canvas != null && bitmap != null && source != null && destination != null) {
				try {
					canvas.drawBitmap(bitmap, source, destination, paint);
				} catch (Exception e) {
					MyLog.e(e, "error drawing bitmap on canvas");
				}
			}
		}

		private void canvasDrawText(Canvas canvas, String text, float x, float y, Paint paint) {
			if (canvas != null && text != null && paint != null) {
				try {
					canvas.drawText(text, x, y, paint);
				} catch (Exception e) {
					MyLog.e(e, "error drawing text on canvas");
				}
			}
		}

		private void connectVibrate() {
			long[] pattern = {0, 100, 100, 100, 100, 100};
			vibrate(pattern);
		}

		private Paint createAmbientTextPaint(float textSize, int textColor) {
			Paint mPaint = new Paint();
			mPaint.setColor(textColor);
			mPaint.setTypeface(getTypeface());
			mPaint.setTextSize(textSize);
			mPaint.setAntiAlias(true);
			return mPaint;
		}

		private Paint createTextPaint(float textSize, int textColor) {
			Paint mPaint = new Paint();
			mPaint.setColor(textColor);

			// The shadow is added only for a positive radius, and it uses the same offset on both
			// axes.
			if (mnShadowRadius > 0) mPaint.setShadowLayer(mnShadowRadius, mnShadowOffset, mnShadowOffset, mnShadowColor);

			mPaint.setTypeface(getTypeface());
			mPaint.setTextSize(textSize);
			mPaint.setAntiAlias(true);
			return mPaint;
		}

		private Bitmap decodeBackground(int resiD, int mTotalW, int mTotalH) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resiD, mBitmapOptions);

			if ("scrollingClouds".equals(wtp.getBackground()) || "scrollingCloudy".equals(wtp.getBackground())) {
				// this is a large horizontal cloud image, so only resize vertically
				int scaledHeight = mTotalH + 10;
				// The aspect ratio is kept, and the height is 10 px taller than the screen. For
				// example, a 400x200 image with mTotalH 390 becomes 800x400.
				int scaledWidth = (int) ((scaledHeight / (float) bitmap.getHeight()) * bitmap.getWidth());
				return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
			} else {
				// resize properly
				return Bitmap.createScaledBitmap(bitmap, mTotalW, mTotalH, true);
			}
		}

		private Bitmap decodeBackground(Bitmap bitmap, int mTotalW, int mTotalH) {
			return Bitmap.createScaledBitmap(bitmap, mTotalW, mTotalH, true);
		}

		private Bitmap decodeIcon(int resiD, int mW, int mH) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled false skips density scaling, so the only resize is the explicit one to mW x
			// mH.
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inDither = false;
			return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resiD, options), mW, mH, true);
		}

		private void disconnectVibrate() {
			long[] pattern = {0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
			vibrate(pattern);
		}

		private void doTimeTickStuff() {

			mCalendar = Calendar.getInstance();
			mDate = mCalendar.getTime();

			// Check remaining tasks and run if enough time has elapsed since the
			// last run

			mTickCurrMs = System.currentTimeMillis();

			// Ping
			try {
				if ((mTickCurrMs - mLastPing) > TEN_MIN_IN_MS) {
					mLastPing = mTickCurrMs;
					new BackgroundTasks().execute("PING");
				}
			} catch (Exception e) {
				MyLog.e(e, "Error occurred while pinging in doTimeTickStuff");
			}

			// Charging Status
			try {
				// The battery is re-polled only while the state is CHARGING.
				if ((mTickCurrMs - mLastBattCheck) > ONE_MIN_IN_MS && mCurrentChargeState == ChargeState.CHARGING) {
					mLastBattCheck = mTickCurrMs;
					updateChargingState(null);
				}
			} catch (Exception e) {
				MyLog.e(e, "Error occurred while updating charging state");
			}

			// Step Count
			try {
				if ("tempSteps".equals(wtp.getWeatherDisplay())) {
					// Step counts are fetched at most every 10 seconds, and only while the face is
					// visible and the display is "tempSteps".
					if ((mTickCurrMs - mLastStepCheck) > TimeUnit.SECONDS.toMillis(10) && mIsVisible) {
						mLastStepCheck = mTickCurrMs;
						new StepCountTask().execute("STEP_COUNT");
					}
				}
			} catch (Exception e) {
				MyLog.e(e, "Error occurred while checking step count in doTimeTickStuff");
			}

			// Time of Day check
			try {
				// Each task is throttled by its own last-run timestamp. While a timestamp is still
				// 0, the task runs on the first tick. Each task has its own try block, so one
				// failure does not skip the others.
				if ((mTickCurrMs - mLastTodCheck) > FIVE_MIN_IN_MS) {
					mLastTodCheck = mTickCurrMs;

					if (mCalendar != null && m_Conditions != null
							&& !"".equals(m_Conditions.getSunrise()) & !"".equals(m_Conditions.getSunset())) {
						int tod = WeatherUtils.getTimeOfDay(mCalendar, m_Conditions.getSunrise(),
								m_Conditions.getSunset());

						// A change triggers a layout and background rebuild only when both the
						// previous and new readings are positive. The first valid reading is just
						// stored.
						if (mTOD > 0 && tod > 0) {
							if (mTOD != tod) {
								prepLayouts();
								setBackgroundImage();
							}
						}
						mTOD = tod;
					}
				}
			} catch (Exception e) {
				MyLog.e(e, "Error occurred while checking time of day change in doTimeTickStuff");
			}

			// Redraws are requested only while visible.
			if (mIsVisible) invalidate();
		}

		private void drawAnalogClock(Canvas canvas, float canvasWidth) {

			try {
				calAnalog = Calendar.getInstance();

				mnCurrHour = calAnalog.get(Calendar.HOUR);
				mnCurrMinuteOfHour = calAnalog.get(Calendar.MINUTE);
				mnCurrSecOfMin = calAnalog.get(Calendar.SECOND);
				mnCurrMsOfMin = (mnCurrSecOfMin * 1000) + calAnalog.get(Calendar.MILLISECOND);

				mnCurrClockMins = (mnCurrHour * 60) + mnCurrMinuteOfHour;

				// Calendar.HOUR runs 0 to 11, so the hour hand advances with every minute of the
				// 12-hour dial. For example, 3:30 gives 210 / 720 * 360 = 105 degrees.
				mfHourDeg = (((mnCurrClockMins) / MINS_PER_12_HOURS) * 360);
				// Only whole minutes are used, so the minute hand jumps once per minute instead of
				// sweeping.
				mfMinDeg = ((mnCurrMinuteOfHour / 60f) * 360);
				mfSecDeg = 0f;

				if ("tick".equals(wtp.getSecondsType())) {
					// Tick mode uses whole seconds only, so the hand jumps 6 degrees per second.
					mfSecDeg = (((float) mnCurrSecOfMin / 60f) * 360);
				} else {
					// Sweep mode uses milliseconds within the minute. For example, 15.5 s gives
					// 15500 / 60000 * 360 = 93 degrees.
					mfSecDeg = (((float) mnCurrMsOfMin / 60000f) * 360);
				}

				// The second hand is never drawn in ambient mode. The hour and minute hands are
				// drawn only when the ambient analog clock preference is "true".
				if (isInAmbientMode()) {

					if ("edge".equals(wtp.getHandStyle())) {
						// edge mode
						if (mHourHandAmbientBmp != null && "true".equals(wtp.getAmbVisAnalogClock())) {
							drawHourHand(mfHourDeg, canvasWidth, canvas);
						}

						if (mMinuteHandAmbientBmp != null && "true".equals(wtp.getShowMinuteHand())
								&& "true".equals(wtp.getAmbVisAnalogClock())) {
							drawMinuteHand(mfMinDeg, canvasWidth, canvas);
						}
					} else {
						// conjoined mode
						if ("true".equals(wtp.getShowMinuteHand()) && mMinuteHandAmbientBmp != null
								&& "true".equals(wtp.getAmbVisAnalogClock())) {
							drawMinuteHand(mfMinDeg, canvasWidth, canvas);
						}

						if (mHourHandAmbientBmp != null && "true".equals(wtp.getAmbVisAnalogClock())) {
							drawHourHand(mfHourDeg, canvasWidth, canvas);
						}
					}
				} else {

					// Write the clock hands

					if ("edge".equals(wtp.getHandStyle())) {
						// edge
						if (mHourHandBmp != null) {
							drawHourHand(mfHourDeg, canvasWidth, canvas);
						}

						if ("true".equals(wtp.getShowMinuteHand()) && mMinuteHandBmp != null) {
							drawMinuteHand(mfMinDeg, canvasWidth, canvas);
						}

						if ("true".equals(wtp.getShowSecondHand()) && !isInAmbientMode() && mSecondHandBmp != null) {
							drawSecondHand(mfSecDeg, canvasWidth, canvas);
						}

					} else {
						// conjoined

						if ("true".equals(wtp.getShowSecondHand()) && !isInAmbientMode() && mSecondHandBmp != null) {
							// In conjoined mode the hands are drawn second, minute, then hour, so
							// the hour hand ends up on top. Edge mode uses the reverse order.
							drawSecondHand(mfSecDeg, canvasWidth, canvas);
						}

						if ("true".equals(wtp.getShowMinuteHand()) && mMinuteHandBmp != null) {
							drawMinuteHand(mfMinDeg, canvasWidth, canvas);
						}

						if (mHourHandBmp != null) {
							drawHourHand(mfHourDeg, canvasWidth, canvas);
						}
					}
				}

			} catch (Exception e) {
				MyLog.e(e, "Error rotating or drawing analog hands");
			}
		}

		private void drawAnalogTicks(Canvas canvas) {

			try {

				// The ambient ticks are also used in interactive mode whenever the interactive
				// bitmap or paint is missing.
				if (!isInAmbientMode() && mAnalogTicksBmp != null && mAnalogTicksPaint != null) {
					canvasDrawBitmap(canvas, mAnalogTicksBmp, 0, 0, mAnalogTicksPaint);
				} else {
					canvasDrawBitmap(canvas, mAnalogTicksAmbientBmp, 0, 0, mAnalogTicksAmbientPaint);
				}

			} catch (Exception e) {
				MyLog.e(e, "error drawing analog ticks");
			}

		}

        /**
         * Draws the digital clock one digit at a time so that each digit can fade, zoom or rotate
         * on its own around second boundaries. It mutates the shared digit paints every frame.
         */
        private void drawAnimatedClock(Canvas canvas, float canvasWidth) {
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
                        // Outgoing digits turn from 0 degrees at 750 ms to 180 (upside down) at
                        // 1000 ms, where the incoming digits take over. At 875 ms it is 90.
                        mfAnimateClockRotate = (mAnimateClockMs - 750) / 250f * 180;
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
                    // AM/PM text is produced only for the formats "12" and "120AM".
                    if ("12".equals(wtp.getClockFormat()) || "120AM".equals(wtp.getClockFormat())) {
                        if (calDigital.get(Calendar.AM_PM) == Calendar.AM) {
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
                    // test in the five places below must stay identical to this one, or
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
                        // With no seconds and no AM/PM, the time alone is centred in the canvas
                        // width.
                        mfDrawDateTimeLeft = (canvasWidth - mfDrawDateTimeWidth) / 2;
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
                    if ((mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS) && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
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

        /**
         * Picks one background per frame, first match wins. The ambient settings come first, then
         * a custom colour, then the image-based modes. An exception anywhere is logged and leaves
         * the rest of the background undrawn for this frame.
         */
        private void drawBackground(Canvas canvas, Rect bounds) {
            try {



                // Custom colours are stored as integer strings. A value Integer.parseInt cannot
                // read throws, and the outer catch logs it.
                if (isInAmbientMode() && "customColor".equals(wtp.getAmbientBackground())) {
                    mBackgroundPaint.setColor(Integer.parseInt(wtp.getCustomAmbientBackgroundColor()));
                    canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);
                } else if (isInAmbientMode() && "black".equals(wtp.getAmbientBackground())) {
                    mBackgroundPaint.setColor(Color.BLACK);
                    canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);
                } else if ("customColor".equals(wtp.getBackground())) {
                    mBackgroundPaint.setColor(Integer.parseInt(wtp.getCustomBackgroundColor()));
                    canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);
                } else if (mBackgroundImg == null) {
                    //no background image yet: fill with black
                    mBackgroundPaint.setColor(Color.BLACK);
                    canvas.drawRect(0, 0, bounds.width(), bounds.height(), mBackgroundPaint);
                } else if ("changeAnimated".equals(wtp.getBackground())) {

                    // With a star animation, the background is drawn after the stars so it covers
                    // them. Otherwise it goes first so sun and precipitation land on top.
                    if(mAnimations == null || mAnimations.getStarAnimation().getRscId()==-1){ //without a star animation, the background is drawn before the other animations
                        try {
                            canvasDrawBitmap(canvas, mBackgroundImg, 0, 0, mBackgroundPaint);
                        } catch (Exception e) {
                            MyLog.e(e, "error drawing star animation");
                        }
                    }

                    if (mAnimations != null) {

                        // The angle is the position within one period of getAnimationSpeed() ms,
                        // scaled to 360 degrees. With a speed of 60000 and 15000 ms into the
                        // period, the angle is 90 degrees.
                        if(mAnimations.getSunAnimation().getRscId()!=-1){
                            //animation for sun
                            mAnimationAngle = (float) (System.currentTimeMillis() % mAnimations.getSunAnimation().getAnimationSpeed()) / mAnimations.getSunAnimation().getAnimationSpeed() * 360.0f;
                            // Order matters because each post call applies after the previous one.
                            // The image is centred on the origin, rotated about that centre, then
                            // moved to getX/getY.
                            matrix.reset();
                            // translate so that the rotation happens around the middle of the image
                            matrix.postTranslate(-mAnimations.getSunAnimation().getScaledWidth() / 2f, -mAnimations.getSunAnimation().getScaledHeight() / 2f);
                            matrix.postRotate(mAnimationAngle);
                            matrix.postTranslate(mAnimations.getSunAnimation().getX(), mAnimations.getSunAnimation().getY());
                            try {
                                if (mAnimations.getSunAnimation().getImg() != null)
                                    canvasDrawBitmap(canvas, mAnimations.getSunAnimation().getImg(), matrix, null);
                            } catch (Exception e) {
                                MyLog.e(e, "error drawing sun animation");
                            }
                        }

                        if(mAnimations.getStarAnimation().getRscId()!=-1){
                            // Same period-based angle as the sun, using the star animation's own
                            // speed.
                            mAnimationAngle = (float) (System.currentTimeMillis() % mAnimations.getStarAnimation().getAnimationSpeed()) / mAnimations.getStarAnimation().getAnimationSpeed() * 360.0f;
                            matrix.reset();
                            matrix.postTranslate(-mAnimations.getStarAnimation().getScaledWidth() / 2f, -mAnimations.getStarAnimation().getScaledHeight() / 2f);
                            matrix.postRotate(mAnimationAngle);
                            matrix.postTranslate(mAnimations.getStarAnimation().getX(), mAnimations.getStarAnimation().getY());
                            try {
                                if (mAnimations.getStarAnimation().getImg() != null)
                                    canvasDrawBitmap(canvas, mAnimations.getStarAnimation().getImg(), matrix, mAnimations.getStarAnimation().getPaint());
                                // The background is drawn over the rotated stars, so stars only
                                // show where the background image lets them through.
                                if (mBackgroundImg != null)
                                    canvasDrawBitmap(canvas, mBackgroundImg, 0, 0, mBackgroundPaint);
                            } catch (Exception e) {
                                MyLog.e(e, "error drawing star animation");
                            }
                        }


                        if (mAnimations.getPrecipAnimation().getPrecipBgImg1() != null && mAnimations.getPrecipAnimation().getPrecipBgImg2() != null) {
                            mAnimations.getPrecipAnimation().setPrecipElapsedTime(System.currentTimeMillis() - mAnimations.getPrecipAnimation().getPrecipAnimStartMs());
                            // The edge moves from minus one image size up to 0 over
                            // getAnimationSpeed() ms. With a speed of 4000, a height of 400 and
                            // 1000 ms elapsed, the edge is -300.
                            if(mAnimations.getPrecipAnimation().getAnimateDirection() == PrecipAnimation.AnimateDirection.VERTICAL) {
                                //if we're animating up and down
                                mAnimations.getPrecipAnimation().setPrecipAnimEdge(((float)mAnimations.getPrecipAnimation().getPrecipElapsedTime() / (float)mAnimations.getPrecipAnimation().getAnimationSpeed() * mAnimations.getPrecipAnimation().getScaledHeight()) - mAnimations.getPrecipAnimation().getScaledHeight());
                                // Past 0 the cycle restarts from now with the edge back at minus
                                // one image size, so the motion loops.
                                if (mAnimations.getPrecipAnimation().getPrecipAnimEdge() > 0) {
                                    mAnimations.getPrecipAnimation().setPrecipAnimStartMs(System.currentTimeMillis());
                                    mAnimations.getPrecipAnimation().setPrecipAnimEdge(mAnimations.getPrecipAnimation().getScaledHeight() * -1f);
                                }
                            } else {
                                //if we're animating side to side
                                mAnimations.getPrecipAnimation().setPrecipAnimEdge(((float)mAnimations.getPrecipAnimation().getPrecipElapsedTime() / (float)mAnimations.getPrecipAnimation().getAnimationSpeed() * mAnimations.getPrecipAnimation().getScaledWidth()) - mAnimations.getPrecipAnimation().getScaledWidth());
                                if (mAnimations.getPrecipAnimation().getPrecipAnimEdge() > 0) {
                                    mAnimations.getPrecipAnimation().setPrecipAnimStartMs(System.currentTimeMillis());
                                    mAnimations.getPrecipAnimation().setPrecipAnimEdge(mAnimations.getPrecipAnimation().getScaledWidth() * -1f);
                                }
                            }
                            if(mAnimations.getPrecipAnimation().getAnimateDirection() == PrecipAnimation.AnimateDirection.VERTICAL) {
                                //if we're animating up and down
                                try {
                                    if (mAnimations.getPrecipAnimation().getPrecipBgImg1() != null && mAnimations.getPrecipAnimation().getPrecipBgImg2() != null) {
                                        // save/restore keeps the 1 degree tilt to the
                                        // precipitation layers only.
                                        canvas.save();
                                        canvas.rotate(1, mfCanvasWidth / 2f, mfCanvasHeight / 2f);
                                        canvasDrawBitmap(canvas, mAnimations.getPrecipAnimation().getPrecipBgImg1(), 0, mAnimations.getPrecipAnimation().getPrecipAnimEdge(), mAnimations.getPrecipAnimation().getPrecipBgPaint1());
                                        // The second image is placed one image height after the
                                        // first, so the pair tiles while the edge runs from
                                        // -height to 0.
                                        canvasDrawBitmap(canvas, mAnimations.getPrecipAnimation().getPrecipBgImg2(), 0, mAnimations.getPrecipAnimation().getPrecipAnimEdge() + mAnimations.getPrecipAnimation().getScaledHeight(), mAnimations.getPrecipAnimation().getPrecipBgPaint2());
                                        canvas.restore();
                                    }
                                } catch (Exception e) {
                                    MyLog.e(e, "error drawing precip animation");
                                }
                            } else {
                                //if we're animating side to side
                                try {
                                    if (mAnimations.getPrecipAnimation().getPrecipBgImg1() != null && mAnimations.getPrecipAnimation().getPrecipBgImg2() != null) {
                                        canvas.save();
                                        canvas.rotate(1, mfCanvasWidth / 2f, mfCanvasHeight / 2f);
                                        canvasDrawBitmap(canvas, mAnimations.getPrecipAnimation().getPrecipBgImg1(), mAnimations.getPrecipAnimation().getPrecipAnimEdge(), 0, mAnimations.getPrecipAnimation().getPrecipBgPaint1());
                                        // The width is cast to int here while the vertical case
                                        // adds the float height, so the offset can differ by a
                                        // fraction of a pixel.
                                        canvasDrawBitmap(canvas, mAnimations.getPrecipAnimation().getPrecipBgImg2(), mAnimations.getPrecipAnimation().getPrecipAnimEdge() + (int)mAnimations.getPrecipAnimation().getScaledWidth(), 0, mAnimations.getPrecipAnimation().getPrecipBgPaint2());
                                        canvas.restore();
                                    }
                                } catch (Exception e) {
                                    MyLog.e(e, "error drawing precip animation");
                                }
                            }
                        }

                    }

                } else if ("scrollingClouds".equals(wtp.getBackground()) || "scrollingCloudy".equals(wtp.getBackground())) {
                    mDrawBackScrollLeft = 0;
                    mDrawBackScrollPxPerSec = 15f;
                    mDrawBackScrollPxPerMSec = mDrawBackScrollPxPerSec / 1000f;
                    // Travel distance is the image width minus the canvas width minus a 5 px
                    // margin at each end. A 500 px image on a 320 px canvas travels 170 px, which
                    // at 15 px/s is about 11333 ms per pass.
                    mDrawBackScrollCyclePx = (float)mBackgroundImg.getWidth() - 10f - mfCanvasWidth;
                    mDrawBackScrollCycleTimeMSec = mDrawBackScrollCyclePx / mDrawBackScrollPxPerMSec;
                    long curMs = System.currentTimeMillis();
                    // Progress comes from mScrollCurrMs as stored on the previous frame, because
                    // it is only updated further down.
                    mDrawBackScrollCycleTimePercCompl = ((float)mScrollCurrMs/mDrawBackScrollCycleTimeMSec);
                    // At the end of a pass the direction flips and timing restarts from now.
                    // mScrollStoppedMs is cleared, so the next elapsed time counts from zero.
                    if(mDrawBackScrollCycleTimePercCompl>=1){
                        //reverse direction
                        if(mScrollingBgDir>0) mScrollingBgDir = -1;
                        else mScrollingBgDir = 1;

                        mScrollStartMs = curMs;
                        mScrollStoppedMs = 0;
                        mDrawBackScrollCycleTimePercCompl = 0;
                    }
                    // A direction below 1, including the starting 0, moves left from -5 to -5
                    // minus the travel distance. The other direction covers the same range in
                    // reverse. With 500 px and 320 px, one way runs from -5 to -175 and the other
                    // from -175 to -5.
                    if(mScrollingBgDir<1) {
                        mDrawBackScrollLeft = -5f - (mDrawBackScrollCyclePx * mDrawBackScrollCycleTimePercCompl);
                    } else {
                        mDrawBackScrollLeft = ((float)mBackgroundImg.getWidth() * -1f) + 5f + mfCanvasWidth + (mDrawBackScrollCycleTimePercCompl * mDrawBackScrollCyclePx);
                    }

                    mScrollCurrMs = mScrollStoppedMs + (curMs - mScrollStartMs);
                    //draw the image with a 5px margin above and below
                    Rect src = new Rect(0, 0, mBackgroundImg.getWidth(), mBackgroundImg.getHeight());
                    // Width matches the source so there is no horizontal scaling. The height is
                    // stretched by 10 px to give the 5 px margins.
                    Rect dst = new Rect((int) mDrawBackScrollLeft, -5, (int) mDrawBackScrollLeft + mBackgroundImg.getWidth(), mBackgroundImg.getHeight() + 5);
                    //rotate by 5 degrees around the canvas center
                    canvas.save();
                    canvas.rotate(5, mfCanvasWidth / 2f, mfCanvasHeight / 2f);
                    canvasDrawBitmap(canvas, mBackgroundImg, src, dst, mBackgroundPaint);
                    // Restores the canvas so the 5 degree rotation does not affect anything drawn
                    // later.
                    canvas.restore();
                } else {
                    canvasDrawBitmap(canvas, mBackgroundImg, 0, 0, mBackgroundPaint);
                }

            } catch (Exception e) {
                MyLog.e(e, "error drawing background");
            }
        }

        /**
         * Draws the weather icon and temperature. Nothing is drawn when the available height is
         * below the minimum. Errors are logged and the frame carries on.
         */
        private void drawBasicWeather(Canvas canvas) {

            try {
                if (mBWAvailableHeight < mBWMinHeight) return;
                // The int shadow settings are copied into float fields every frame before use.
                mnDrawBWShadowOffset = mnShadowOffset;
                mnDrawBWShadowRadius = mnShadowRadius;
                // Ambient mode draws only the ambient icon and text, with no shadow and no
                // slide-in.
                if (isInAmbientMode()) {
                    Rect src = new Rect(0, 0, mBWIconAmb.getWidth(), mBWIconAmb.getHeight());
                    Rect dst = new Rect((int) mBWIconLeft, (int) mBWIconTop, (int) mBWIconLeft + mBWIconAmb.getWidth(), (int) mBWIconTop + mBWIconAmb.getHeight());
                    canvasDrawBitmap(canvas, mBWIconAmb, src, dst, mWeatherIconAmbientPaint);
                    canvasDrawText(canvas, mBWTemp, mBWtempTextLeft, mBWtempTextBottom, mBWTempAmbientTxt);
                } else {
                    //if we're not in ambient mode, see if we should do the weather in animation for 1/4 second
                    if(mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
                        //animate weather icon from left out of view to where it should be
                        float weatherIconLeftAnim = ((mBWIconLeft + mBWActualHeight) * mAnimatePercCompl) - mBWActualHeight;
                        //animate temp text from right out of view to where it should be
                        float bwTempLeftAnim = mfCanvasWidth - ((mfCanvasWidth - mBWtempTextLeft) * mAnimatePercCompl);
                        // During the wake animation the icon slides from -mBWActualHeight at 0% to
                        // mBWIconLeft at 100%. The text slides from the canvas width to
                        // mBWtempTextLeft. For example, with an icon left of 40, a height of 60
                        // and 50% progress, the icon left is 20. Progress past 1 would push both
                        // beyond their resting places.
                        if (mnDrawBWShadowRadius > 0f && mBWShadowIcon != null) {
                            Rect src3 = new Rect(0, 0, mBWShadowIcon.getWidth(), mBWShadowIcon.getHeight());
                            // The shadow copy is offset by the same amount on both axes and drawn
                            // before the icon, so the icon sits on top.
                            Rect dst3 = new Rect((int) weatherIconLeftAnim + (int) mnDrawBWShadowOffset, (int) mBWIconTop + (int) mnDrawBWShadowOffset, (int) weatherIconLeftAnim + (int) mnDrawBWShadowOffset + mBWShadowIcon.getWidth(), (int) mBWIconTop + (int) mnDrawBWShadowOffset + mBWShadowIcon.getHeight());
                            canvasDrawBitmap(canvas, mBWShadowIcon, src3, dst3, mWeatherIconPaintShadow);
                        }
                        Rect src2 = new Rect(0, 0, mBWIcon.getWidth(), mBWIcon.getHeight());
                        Rect dst2 = new Rect((int) weatherIconLeftAnim, (int) mBWIconTop, (int) weatherIconLeftAnim + mBWIcon.getWidth(), (int) mBWIconTop + mBWIcon.getHeight());
                        canvasDrawBitmap(canvas, mBWIcon, src2, dst2, mWeatherIconPaint);
                        canvasDrawText(canvas, mBWTemp, bwTempLeftAnim, mBWtempTextBottom, mBWTempTxt);

                    } else {
                        // As during the animation, the shadow is drawn only if it has a radius and a
                        // shadow bitmap exists.
                        if (mnDrawBWShadowRadius > 0f && mBWShadowIcon != null) {
                            Rect src3 = new Rect(0, 0, mBWShadowIcon.getWidth(), mBWShadowIcon.getHeight());
                            Rect dst3 = new Rect((int) mBWIconLeft + (int) mnDrawBWShadowOffset, (int) mBWIconTop + (int) mnDrawBWShadowOffset, (int) mBWIconLeft + (int) mnDrawBWShadowOffset + mBWShadowIcon.getWidth(), (int) mBWIconTop + (int) mnDrawBWShadowOffset + mBWShadowIcon.getHeight());
                            canvasDrawBitmap(canvas, mBWShadowIcon, src3, dst3, mWeatherIconPaintShadow);
                        }
                        Rect src2 = new Rect(0, 0, mBWIcon.getWidth(), mBWIcon.getHeight());
                        Rect dst2 = new Rect((int) mBWIconLeft, (int) mBWIconTop, (int) mBWIconLeft + mBWIcon.getWidth(), (int) mBWIconTop + mBWIcon.getHeight());
                        canvasDrawBitmap(canvas, mBWIcon, src2, dst2, mWeatherIconPaint);
                        canvasDrawText(canvas, mBWTemp, mBWtempTextLeft, mBWtempTextBottom, mBWTempTxt);
                    }
                } //!isInAmbientMode()
            } catch (Exception e) {
                MyLog.e(e, "Error drawing basic weather");
            }



        }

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
                        if (mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation())) {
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
                        if (mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation())) {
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
                        if (mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation())) {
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
                    if (mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
                        float startY = mfCanvasHeight - mBatteryImageTop;
                        float t;
                        if ("top".equals(wtp.getBatteryLocation()))
                            t = (mBatteryImageTop + mBattHeight - mfDrawBattPhoneTextYOffset) * mAnimatePercCompl;
                        else
                            t = mBatteryImageTop + mBattHeight - mfDrawBattPhoneTextYOffset + startY - startY * mAnimatePercCompl;
                        canvasDrawText(canvas, phoneBattery, mfDrawBattPhoneLeft + mBattWidth / 2, t, mPhoneBattTxt);
                    } else {
                        canvasDrawText(canvas, phoneBattery, mfDrawBattPhoneLeft + mBattWidth / 2, mBatteryImageTop + mBattHeight - mfDrawBattPhoneTextYOffset, isInAmbientMode() ? mPhoneBattAmbientTxt : mPhoneBattTxt);
                    }

                } else if ("true".equals(wtp.getWatchBattery()) && mbDrawBattVisible) {
                    mfDrawBattWatchLeft = (FACE_WIDTH - mBattWidth) / 2;

                    if (!isInAmbientMode()) {
                        if (mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation())) {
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
                    if (mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
                        float startY = mfCanvasHeight - mBatteryImageTop;
                        float t;
                        if ("top".equals(wtp.getBatteryLocation()))
                            t = (mBatteryImageTop + mBattHeight - mfDrawBattWatchTextYOffset) * mAnimatePercCompl;
                        else
                            t = mBatteryImageTop + mBattHeight - mfDrawBattWatchTextYOffset + startY - startY * mAnimatePercCompl;
                        canvasDrawText(canvas, watchBattery, mfDrawBattWatchLeft + mBattWidth / 2, t, mWatchBattTxt);
                    } else {
                        canvasDrawText(canvas, watchBattery, mfDrawBattWatchLeft + mBattWidth / 2, mBatteryImageTop + mBattHeight - mfDrawBattWatchTextYOffset, isInAmbientMode() ? mWatchBattAmbientTxt : mWatchBattTxt);
                    }
                }
            } catch (Exception e) {
                // Any failure, such as in measuring text height, skips the rest of the battery
                // drawing for this frame. It is logged and not rethrown, so the caller's frame
                // goes on.
                MyLog.e(e, "error drawing battery levels");
            }

        }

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
                    if (mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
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
                        // Ambient mode draws the seconds built because SecondsInAmbient is not
                        // "false" only in the large font, whose size the ambient time paint has.
                        // Small seconds are never drawn here.
                        canvasDrawText(canvas, msDrawDateTime, mfDrawDateTimeLeft, mTimeTop + mTimeHeight, mTimeAmbientPaint);

                        if (!"".equals(msDrawDateSecs) && "false".equals(wtp.getSmallSeconds())) {
                            canvasDrawText(canvas, msDrawDateSecs, mfDrawDateTimeLeft + mfDrawDateTimeWidth + mSecondSpacing, mTimeTop + mTimeHeight, mTimeAmbientPaint);
                        } else if (!"".equals(msDrawDateAmPm)) {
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
                    if (mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {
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
                        if (mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()) {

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

        /**
         * Draws up to four notification lines centred as a block between the date and the bottom
         * of the weather section. Lines must hold at least one element, because the first line is
         * measured before the loop.
         */
        private void drawNotification(String[] lines, Canvas canvas, float width) {
            // set up the paints with the correct size so they can be used. There is one paint
            // (and one ambient paint) for each of up to 4 lines
            mNotificationPaint1 = createTextPaint(getDimension(R.dimen
                    .notification_text_size), mnWeatherForeColor);
            mNotificationAmbientPaint1 = createAmbientTextPaint(getDimension(R.dimen
                    .notification_text_size), mnWeatherAmbientForeColor);
            mNotificationPaint2 = createTextPaint(getDimension(R.dimen.notification_text_size),
                    mnWeatherForeColor);
            mNotificationAmbientPaint2 = createAmbientTextPaint(getDimension(R.dimen
                    .notification_text_size), mnWeatherAmbientForeColor);
            mNotificationPaint3 = createTextPaint(getDimension(R.dimen.notification_text_size),
                    mnWeatherForeColor);
            mNotificationAmbientPaint3 = createAmbientTextPaint(getDimension(R.dimen
                    .notification_text_size), mnWeatherAmbientForeColor);
            mNotificationPaint4 = createTextPaint(getDimension(R.dimen.notification_text_size),
                    mnWeatherForeColor);
            mNotificationAmbientPaint4 = createAmbientTextPaint(getDimension(R.dimen
                    .notification_text_size), mnWeatherAmbientForeColor);
            Rect lineBounds;
            // the height of the area between the bottom of the date and the bottom of the
            // weather section
            float weatherSectionHeight = mWeatherSectionBottom - mDateBottom;
            // get the size of each line, and then multiply it by the number of lines and add
            // the gaps between the lines multiplied by 5 (the offset between the lines), and
            // that's the total height we need

            // assuming that all of the text sizes will be the same, just get the
            // height of the first line
            lineBounds = new Rect();
            // Only the first line's height is measured, and it is used as the spacing for every
            // line. Lines with taller glyphs can therefore overlap their neighbours.
            mNotificationPaint1.getTextBounds(lines[0], 0, lines[0].length(), lineBounds);
            float lineHeight = lineBounds.height();
            float textHeight = lineHeight * lines.length + (lines.length - 1) * 5;
            // the baseline of the first line, so that the block of lines is centred vertically
            // in that area. Subsequent lines are placed below using the
            // next line = current line + line height + 5 formula
            float nextLine = (weatherSectionHeight - textHeight) / 2 + mDateBottom + lineHeight;
            // declare the offset
            float yOffset;
            // make a new paint in which the line will be draw
            Paint paint;
            for (int index = 0; index < lines.length; index++) {
                // get the correct paint for the current line
                switch (index) {
                    case 0:
                        paint = (!isInAmbientMode()) ? mNotificationPaint1 :
                                mNotificationAmbientPaint1;
                        break;
                    case 1:
                        paint = (!isInAmbientMode()) ? mNotificationPaint2 :
                                mNotificationAmbientPaint2;
                        break;
                    case 2:
                        paint = (!isInAmbientMode()) ? mNotificationPaint3 :
                                mNotificationAmbientPaint3;
                        break;
                    case 3:
                        paint = (!isInAmbientMode()) ? mNotificationPaint4 :
                                mNotificationAmbientPaint4;
                        break;
                    // A fifth or later line reuses the first line's paint.
                    default:
                        paint = (!isInAmbientMode()) ? mNotificationPaint1 :
                                mNotificationAmbientPaint1;
                        break;
                }
                // get the size of this line
                lineBounds = new Rect();
                paint.getTextBounds(lines[index], 0, lines[index].length(), lineBounds);
                // This gives a step of lineHeight + 5 per line, so a 20-high line steps 25 below
                // the one before.
                yOffset = nextLine + (index * lineHeight) + (index * 5);
                // This centres each line horizontally by its own measured width.
                float xOffset = (width - lineBounds.width()) / 2;
                canvasDrawText(canvas, lines[index], xOffset, yOffset, paint);
            }
        }

        /**
         * Rotates the second-hand bitmap about the screen centre.
         */
        private void drawSecondHand(float mSecondRotation, float mScreenWidth, Canvas canvas) {
            // The rotation is undone by restore, so drawing after this is not rotated.
            canvas.save();
            canvas.rotate(mSecondRotation, mScreenWidth / 2, mScreenHeight / 2.0F);
            // Both branches put the bitmap's centre on the screen centre. A 400-high bitmap on a
            // 320-high screen starts at -40.
            if (mSecondHandBmp.getHeight() > mScreenHeight) {
                canvasDrawBitmap(canvas, mSecondHandBmp, (mScreenWidth - mSecondHandBmp
                        .getWidth()) / 2, 0 - ((float) mSecondHandBmp.getHeight() - mScreenHeight) / 2,
                        mSecondHandPaint);
            } else {
                canvasDrawBitmap(canvas, mSecondHandBmp, (mScreenWidth - mSecondHandBmp
                        .getWidth()) / 2, ((float) mScreenHeight - mSecondHandBmp.getHeight()) / 2,
                        mSecondHandPaint);
            }
            canvas.restore();
        }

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
                            if(mCurrMs-mScreenOnMs>SCREEN_ON_ANIM_MS || !"true".equals(wtp.getWakeAnimation())) {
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
                            if(mCurrMs-mScreenOnMs>SCREEN_ON_ANIM_MS || !"true".equals(wtp.getWakeAnimation())) {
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
                            if(mCurrMs-mScreenOnMs>SCREEN_ON_ANIM_MS || !"true".equals(wtp.getWakeAnimation())) {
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
                            if(mCurrMs-mScreenOnMs>SCREEN_ON_ANIM_MS || !"true".equals(wtp.getWakeAnimation())) {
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
                            if(mCurrMs-mScreenOnMs>SCREEN_ON_ANIM_MS || !"true".equals(wtp.getWakeAnimation())) {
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
                    float fCurrX2 = fCurrX1 + nSize + mFCWeatherIconTempSpacing;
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
                        if(mCurrMs-mScreenOnMs>SCREEN_ON_ANIM_MS || !"true".equals(wtp.getWakeAnimation())) {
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

		/**
		 * Plays a 250 ms ripple at the last tap point. Example: 125 ms after the tap the scale is
		 * 0.5, so the circle is 162 px wide at alpha 127, centred on mTapX/mTapY.
		 */
		private void drawTapAnimation(Canvas nCanvas)
		{
			long ptime = System.currentTimeMillis();

			// Past 250 ms nothing is drawn. At exactly 250 ms the scale is 1.0 and the alpha is 0,
			// so the last frame is invisible.
			if (ptime > mTapAnimationStart + TAP_ANIMATION_DUR_MS)
				return;

			try
			{
				float mImageScale = (float)(ptime - mTapAnimationStart) / TAP_ANIMATION_DUR_MS;

				// circle grows from 25 to 300 pixels over the animation
				float ImageSize = (TAP_ANIMATION_END_WIDTH - TAP_ANIMATION_START_WIDTH) * mImageScale + TAP_ANIMATION_START_WIDTH;
				Bitmap mImage = Bitmap.createScaledBitmap( mTouchBitmap, (int)ImageSize, (int)ImageSize, true );
				float ImageLeft =  mTapX - (ImageSize / 2);
				float ImageTop =  mTapY - (ImageSize / 2);

				// fade out as the circle grows
				mTouchPaint.setAlpha((int) (255.0f * (1.0f - mImageScale)));

				canvasDrawBitmap(nCanvas, mImage, ImageLeft, ImageTop, mTouchPaint);

				// A new scaled bitmap is made on every frame, so each one is recycled right after
				// drawing to keep copies from piling up.
				if ( null != mImage ) {
					mImage.recycle();
				}
			}
			catch ( Exception ex )
			{
				MyLog.e( ex, "error drawing tap animation");
			}
		}

		private void drawTempCalendarWeather(Canvas canvas, float canvasWidth) {
			// This draws 2 rows for Temp/Next Calendar Event
			// Requires 2 icons and a text for above data

			try
			{
				// check peek card
				if ((getPeekCardPosition().height() >= 10)
						&& ( !isInAmbientMode( ) && "true".equals( wtp.getFitWeather( ) )
						|| ( isInAmbientMode( ) && "false".equals( wtp.getAmbientPeekCardHidden( ) ) ) ) ) {
					// A peek card 10 px or taller falls back to the basic layout. This happens
					// when interactive with fit weather set to "true", or in ambient with the peek
					// card not hidden. Nothing else below is drawn.
					drawBasicWeather(canvas);
					return;
				}

				// Reset every frame so the "no events" case leaves the title empty instead of
				// keeping an old one.
				mCalTime = "";
				mCalTitle = "";

				// sample event when showing features
				if ("true".equals(showingFeatures)) {
					// Feature preview swaps in a sample event in place of the real next event.
					mNextEventTime = "4:00 PM-5:00 PM";
					mNextEventTitle = "Dr Appointment";
				}

				// make sure we have cal text to show
				if ("".equals(mNextEventTime) || "".equals(mNextEventTitle)) {
					// If either the time or the title is empty, only the no-events text shows,
					// with no title line.
					mCalTime = getString( R.string.no_events);
				} else {
					mCalTime = mNextEventTime;
					mCalTitle = getMaxText( mNextEventTitle, mCalMaxCalWidth, mCalTitleTxt);
				}

				mCalTimeTextWidth = getTextWidth( mCalTime, mCalTimeTxt);
				mCalTimeTextHeight = getTextHeight( mCalTime, mCalTimeTxt);
				mCalTitleTextWidth = getTextWidth( mCalTitle, mCalTitleTxt);
				mCalTitleTextHeight = getTextHeight( mCalTitle, mCalTitleTxt);

				// mCalWeatherHeight = total height of both icons plus spacing between
				// also need to stack the two icons together so figure out total height here
				mCalWeatherHeight = mCalCurrIconHeight + mCalCalIconHeight + mCalCurrCalSpacing + mCalTitleTextHeight + 5;
				// Centres the whole two-row block in the space below the date. Example: 200
				// available and 150 needed puts the top 25 below mDateBottom.
				mCalCurrIconTop = mDateBottom + ((mCalAvailWeatherHeight - mCalWeatherHeight) / 2);

				Rect bounds = new Rect();
				// When there is no temperature the bounds stay 0x0, so the icon is centred on its
				// own.
				if (mCalCurrTemp != null) {
					mForecastTempTxt.getTextBounds( mCalCurrTemp, 0, mCalCurrTemp.length( ), bounds);
				}

				// Icon, spacing and temperature are centred as one unit. Example: width 320, icon
				// 48, spacing 10, text 60 gives an icon left of 101 and a text left of 159.
				mCalCurrIconLeft = ((mfCanvasWidth - (((int) mCalCurrIconHeight) + bounds.width( ) + mCalWeatherIconTempSpacing)) / 2);
				mCalTempTextLeft = mCalCurrIconLeft + ((int) mCalCurrIconHeight) + mCalWeatherIconTempSpacing;
				// Puts the temperature baseline so the text sits vertically centred against the
				// icon. Example: icon 48 and text 20 put the baseline 34 below the icon top.
				mCalTempTextBottom = mCalCurrIconTop + ((int) mCalCurrIconHeight) - (((int) mCalCurrIconHeight - bounds.height()) / 2);

				mCalCalIconTop = mCalCurrIconTop + mCalCurrIconHeight + mCalCurrCalSpacing;
				// The time baseline is centred on the calendar icon. The title goes one text line
				// plus 5 px below it.
				mCalTimeTextBottom = mCalCalIconTop + ((mCalCalIconHeight - mCalTimeTextHeight) / 2) + mCalTimeTextHeight;
				mCalTitleTextBottom = mCalTimeTextBottom + mCalTitleTextHeight + 5;

				mCalCalWidth = 0;
				// The row is as wide as the longer of the title alone or icon + 5 + time. The
				// title starts under the icon's left edge.
				if (mCalTitleTextWidth > mCalCalIconHeight + 5 + mCalTimeTextWidth) {
					mCalCalWidth = mCalTitleTextWidth;
				} else {
					mCalCalWidth = mCalCalIconHeight + 5 + mCalTimeTextWidth;
				}
				mCalCalIconLeft = ((mfCanvasWidth - mCalCalWidth) / 2);
				mCalTimeTextLeft = mCalCalIconLeft + mCalCalIconHeight + 5;

				// set tap rectangle
				mCalendarIconTouchRect = new Rect((int) mCalCalIconLeft - 5, (int) mCalCalIconTop - 5
						, (int) mCalCalIconLeft + (int) mCalCalIconHeight + 5, (int) mCalCalIconTop + (int) mCalCalIconHeight + 5);

				// draw based on animation rules
				if ( !isInAmbientMode( ) ) {
					// The wake animation only runs for the first 250 ms after the screen turns on,
					// and only when the preference is "true". The calendar row rises from the
					// bottom edge. At mAnimatePercCompl 0 the icon top is at mfCanvasHeight, and
					// at 1 it is at mCalCalIconTop. Both texts shift by the same offset, so they
					// stay aligned with the icon.
					if ((mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS) && "true".equals( wtp.getWakeAnimation( ) ) ) {
						// calculate amount to move...
						float ytotMovement = mfCanvasHeight - mCalCalIconTop;
						float ycurrIconTop = mfCanvasHeight - (ytotMovement * mAnimatePercCompl);
						float ycurrTimeBottom = mCalTimeTextBottom + ytotMovement - (ytotMovement * mAnimatePercCompl);
						float ycurrTitleBottom = mCalTitleTextBottom + ytotMovement - (ytotMovement * mAnimatePercCompl);

						// draw
						if (mnShadowRadius > 0){
							canvasDrawBitmap(canvas, mCalShadowIcon, mCalCalIconLeft + mnShadowOffset, ycurrIconTop + mnShadowOffset, mCalPaintShadow);
						}
						canvasDrawBitmap(canvas, mCalIcon, mCalCalIconLeft, ycurrIconTop, mCalPaint);
						canvasDrawText(canvas, mCalTime, mCalTimeTextLeft, ycurrTimeBottom, mCalTimeTxt);
						canvasDrawText(canvas, mCalTitle, mCalCalIconLeft, ycurrTitleBottom, mCalTitleTxt);
					} else {
						// don't animate
						if (mnShadowRadius > 0 && mCalShadowIcon != null){
							canvasDrawBitmap(canvas, mCalShadowIcon, mCalCalIconLeft + mnShadowOffset, mCalCalIconTop + mnShadowOffset, mCalPaintShadow);
						}
						if (mCalIcon != null && mCalPaint != null) {
							canvasDrawBitmap(canvas, mCalIcon, mCalCalIconLeft, mCalCalIconTop, mCalPaint);
						}
						if (mCalTime != null && mCalTimeTxt != null) {
							canvasDrawText(canvas, mCalTime, mCalTimeTextLeft, mCalTimeTextBottom, mCalTimeTxt);
						}
						if (mCalTitle != null && mCalTitleTxt != null) {
							canvasDrawText(canvas, mCalTitle, mCalCalIconLeft, mCalTitleTextBottom, mCalTitleTxt);
						}
					}
				}
				else
				{
					// Ambient uses the ambient paints with no shadow and no animation.
					canvasDrawBitmap( canvas, mCalIcon, mCalCalIconLeft, mCalCalIconTop, mCalAmbientPaint );
					canvasDrawText(canvas, mCalTime, mCalTimeTextLeft, mCalTimeTextBottom, mCalTimeAmbientTxt);
					canvasDrawText(canvas, mCalTitle, mCalCalIconLeft, mCalTitleTextBottom, mCalTitleAmbientTxt);
				}

				// draw weather section
				if (mCalCurrIcon != null) {
					// set touch area
					mWeatherIconTouchRect = new Rect((int) mCalCurrIconLeft, (int) mCalCurrIconTop
							, (int) mCalCurrIconLeft + (int) mCalCurrIconHeight, (int) mCalCurrIconTop + (int) mCalCurrIconHeight);

					if ( !isInAmbientMode() ) {
						if ((mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS) && "true".equals( wtp.getWakeAnimation( ) ) && !isInAmbientMode()) {
							// icon slides in from the left, temperature from the right
							float xtotMovement = mCalCurrIconLeft + mCalCurrIconHeight;
							// Starts fully off the left edge at -icon height and ends at
							// mCalCurrIconLeft. Example: left 101 and icon 48 give a travel of
							// 149, so at 0.5 the icon is at 26.5.
							float xcurrIconLeft = xtotMovement * mAnimatePercCompl - mCalCurrIconHeight;

							float xtotMovement2 = mfCanvasWidth - mCalTempTextLeft;
							float xcurrTempLeft = mfCanvasWidth - (xtotMovement2 * mAnimatePercCompl);
							// draw it
							if (mnShadowRadius > 0){
								canvasDrawBitmap(canvas, mCalCurrShadowIcon, xcurrIconLeft + mnShadowOffset, mCalCurrIconTop + mnShadowOffset, mWeatherIconPaintShadow);
							}
							canvasDrawBitmap( canvas, mCalCurrIcon, xcurrIconLeft, mCalCurrIconTop, mWeatherIconPaint);
							canvasDrawText(canvas, mCalCurrTemp, xcurrTempLeft, mCalTempTextBottom, mForecastTempTxt);
						} else {
							if (mnShadowRadius > 0){
								canvasDrawBitmap(canvas, mCalCurrShadowIcon, mCalCurrIconLeft + mnShadowOffset, mCalCurrIconTop + mnShadowOffset, mWeatherIconPaintShadow);
							}

							// draw not animated
							canvasDrawBitmap(canvas, mCalCurrIcon, mCalCurrIconLeft, mCalCurrIconTop, mWeatherIconPaint);
							canvasDrawText(canvas, mCalCurrTemp, mCalTempTextLeft, mCalTempTextBottom, mForecastTempTxt);
						}
					}
					else // is ambient...
					{
						// Ambient draws a separate ambient icon bitmap rather than the coloured
						// icon.
						canvasDrawBitmap( canvas, mCalCurrIconAmb, mCalCurrIconLeft, mCalCurrIconTop, mWeatherIconAmbientPaint);
						canvasDrawText(canvas, mCalCurrTemp, mCalTempTextLeft, mCalTempTextBottom, mForecastTempAmbientTxt);
					}

					// The touch area is built from the measured text bounds, reaching up from the
					// baseline. It has zero size when there is no temperature.
					mTempTouchRect = new Rect((int) mCalTempTextLeft, (int) mCalTempTextBottom - bounds.height()
							, (int) mCalTempTextLeft + bounds.width(), (int) mCalTempTextBottom);
				}
			}
			catch (Exception ex)
			{
				MyLog.e( ex, "error drawing temp calendar weather");
			}
		}

		/**
		 * All rows and tops come from precomputed fields. This method only picks animated or
		 * resting x positions and paints.
		 */
		private void drawTempConditionsWeather(Canvas nCanvas, float canvasWidth) {
			// This draws the current temperature plus rows for wind, pressure and humidity
			// Requires 3 icons and texts for above data

			try
			{
				// check peek card
				if ((getPeekCardPosition().height() >= 10)
						&& ( !isInAmbientMode( ) && "true".equals( wtp.getFitWeather( ) )
						|| ( isInAmbientMode( ) && "false".equals( wtp.getAmbientPeekCardHidden( ) ) ) ) ) {
					drawBasicWeather(nCanvas);
					return;
				}

				mnDrawCondShadowOffset = mnShadowOffset;
				mnDrawCondShadowRadius = mnShadowRadius;

				// draw based on animation rules
				if ((mCurrMs - mScreenOnMs <= SCREEN_ON_ANIM_MS) && "true".equals( wtp.getWakeAnimation( ) ) && !isInAmbientMode()) {
					// The condition icons and texts slide in from the right edge. The texts start
					// one icon height plus spacing past the edge, so they keep their gap to the
					// icons. The current icon and temperature slide in from the left, starting
					// fully off-screen at minus their width. At 1 every position equals its
					// resting value, for example mfCanvasWidth - (mfCanvasWidth -
					// mCondCondIconLeft) = mCondCondIconLeft.
					mfDrawCondCondIconAnimLength = mfCanvasWidth - mCondCondIconLeft;
					mfDrawCondCondTextAnimLength = (mfCanvasWidth + mCondCondIconHeight + mCondIconTextSpacing) - mCondCondTextLeft;
					mfDrawCondCurrIconAnimLength = (mCondCurrIconLeft + mCondCurrIconHeight);
					mfDrawCondCurrTempAnimLength = (mCondTempTextLeft + mCondTempTextWidth);

					mfDrawCondCondIconLeft = mfCanvasWidth - (mfDrawCondCondIconAnimLength * mAnimatePercCompl);
					mfDrawCondCondTextLeft = (mfCanvasWidth + mCondCondIconHeight + mCondIconTextSpacing) - (mfDrawCondCondTextAnimLength * mAnimatePercCompl);
					mfDrawCondCurrIconLeft = (mCondCurrIconHeight * -1) + (mfDrawCondCurrIconAnimLength * mAnimatePercCompl);
					mfDrawCondTempTextLeft = (mCondTempTextWidth * -1) + (mfDrawCondCurrTempAnimLength * mAnimatePercCompl);
 				} else {
					mfDrawCondCondIconLeft = mCondCondIconLeft;
					mfDrawCondCondTextLeft = mCondCondTextLeft;
					mfDrawCondCurrIconLeft = mCondCurrIconLeft;
					mfDrawCondTempTextLeft = mCondTempTextLeft;
				}

				// Shadows are only drawn in interactive mode.
				if (mnDrawCondShadowRadius > 0 && !isInAmbientMode()){
					canvasDrawBitmap(nCanvas, mCondWindShadowIcon, mfDrawCondCondIconLeft + mnDrawCondShadowOffset, mCond1Top + mnDrawCondShadowOffset, mWindPaintShadow);
					canvasDrawBitmap(nCanvas, mCondPressShadowIcon, mfDrawCondCondIconLeft + mnDrawCondShadowOffset, mCond2Top + mnDrawCondShadowOffset, mPressurePaintShadow);
					canvasDrawBitmap(nCanvas, mCondHumShadowIcon, mfDrawCondCondIconLeft + mnDrawCondShadowOffset, mCond3Top + mnDrawCondShadowOffset, mHumidityPaintShadow);
				}

				if ( !isInAmbientMode( ) ) {
					canvasDrawBitmap(nCanvas, mCondWindIcon, mfDrawCondCondIconLeft, mCond1Top, mWindPaint);
					canvasDrawBitmap(nCanvas, mCondPressIcon, mfDrawCondCondIconLeft, mCond2Top, mPressurePaint);
					canvasDrawBitmap(nCanvas, mCondHumIcon, mfDrawCondCondIconLeft, mCond3Top, mHumidityPaint);
					canvasDrawText(nCanvas, mCondWind, mfDrawCondCondTextLeft, mCondText1Bottom, mWindTxt);
					canvasDrawText(nCanvas, mCondPressure, mfDrawCondCondTextLeft, mCondText2Bottom, mPressureTxt);
					canvasDrawText(nCanvas, mCondHumidity, mfDrawCondCondTextLeft, mCondText3Bottom, mHumidityTxt);
				}
				else
				{
					// Ambient reuses the same condition icons with ambient paints, unlike the
					// current icon, which has its own ambient bitmap.
					canvasDrawBitmap(nCanvas, mCondWindIcon, mfDrawCondCondIconLeft, mCond1Top, mWindAmbientPaint);
					canvasDrawBitmap(nCanvas, mCondPressIcon, mfDrawCondCondIconLeft, mCond2Top, mPressureAmbientPaint);
					canvasDrawBitmap(nCanvas, mCondHumIcon, mfDrawCondCondIconLeft, mCond3Top, mHumidityAmbientPaint);
					canvasDrawText(nCanvas, mCondWind, mfDrawCondCondTextLeft, mCondText1Bottom, mWindAmbientTxt);
					canvasDrawText(nCanvas, mCondPressure, mfDrawCondCondTextLeft, mCondText2Bottom, mPressureAmbientTxt);
					canvasDrawText(nCanvas, mCondHumidity, mfDrawCondCondTextLeft, mCondText3Bottom, mHumidityAmbientTxt);
				}

				// draw weather section
				if (mCondCurrIcon != null) {
					if ( isInAmbientMode( ) ) {
						canvasDrawBitmap(nCanvas, mCondCurrIconAmb, mfDrawCondCurrIconLeft, mCondCurrIconTop, mWeatherIconAmbientPaint);
						canvasDrawText(nCanvas, mCondTemp, mfDrawCondTempTextLeft, mCondTempTextBottom, mForecastTempAmbientTxt);
					}
					else
					{
						if (mnDrawCondShadowRadius > 0){
							canvasDrawBitmap(nCanvas, mCondCurrShadowIcon, mfDrawCondCurrIconLeft + mnDrawCondShadowOffset, mCondCurrIconTop + mnDrawCondShadowOffset, mWeatherIconPaintShadow);
						}
						canvasDrawBitmap(nCanvas, mCondCurrIcon, mfDrawCondCurrIconLeft, mCondCurrIconTop, mWeatherIconPaint);
						canvasDrawText(nCanvas, mCondTemp, mfDrawCondTempTextLeft, mCondTempTextBottom, mForecastTempTxt);
					}
				}
			}
			catch (Exception ex)
			{
				MyLog.e( ex, "error drawing temp conditions weather");
			}

		}

        /**
         * Draws the location icon and station name, then the current-conditions icon and
         * temperature. The second parameter is not read here. Any exception is logged, and
         * whatever was not yet drawn is skipped for this frame.
         */
        private void drawTempLocationWeather(Canvas canvas, float canvasWidth) {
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
                    if ( (mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) ) {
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
                    } else if ( (mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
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
        private void drawTempStepsWeather(Canvas canvas, float canvasWidth) {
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
                    if ( (mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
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
                        if ( (mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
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
                if ( (mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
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
                    if ( (mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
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
                        if ( (mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode() ) {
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

		/**
		 * Draws either the basic weather or the hourly forecast row plus the current conditions.
		 * Any exception is logged and ends this call, so the rest of the weather for that frame is
		 * not drawn.
		 */
		private void drawUpcomingWeather(Canvas canvas, float fCanvasWidth) {
			try {
				// Falls back to the basic layout when a peek card at least 10 px tall is showing
				// and the matching setting allows it. The string compares are false for a null
				// setting, so a missing setting never selects the basic layout.
				if (getPeekCardPosition().height() >= 10 && ((!isInAmbientMode() && "true".equals(wtp.getFitWeather())) || (isInAmbientMode() && "false".equals(wtp.getAmbientPeekCardHidden())))) {
					drawBasicWeather(canvas);
				} else {
					// now draw weather data

					float fStartX;

					//- draw upcoming weather forecast
					//-- if all 3 hourly forecasts do not fit, draw only the first 2, centered

					float fAllWeatherWidth = (mUCMaxTempWidth * 2)
							+ (mUCIconTempSpacing * 2)
							+ (mUCIconHeight * 2)
							+ mUCHourSpacing;
					// A column is the square icon (its height is used as its width), the
					// icon-to-temperature spacing, the widest temperature, then the hour spacing.
					// For two columns with widths 40, 5, 30 and 10 on a 320 canvas, the row is 160
					// wide and starts at 80, and the second column starts at 165.
					if (mUCWidth > fCanvasWidth) {
						//-- center the first 2 forecasts
						fAllWeatherWidth = ((fCanvasWidth - fAllWeatherWidth) / 2);
						fStartX = fAllWeatherWidth + mUCIconTempSpacing + mUCIconHeight + mUCMaxTempWidth + mUCHourSpacing;
						// A null icon skips its whole column, text included.
						if (mHourlyWeatherIcon1Img != null) {
							if (!isInAmbientMode()) {
								// Slides in only within 250 ms of the screen turning on, and only
								// when the wake animation setting is "true".
								if ((mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation())) {
									// The offset is the second column's x plus the icon width, so
									// at progress 0 the rightmost icon ends exactly at x = 0. The
									// whole row enters from the left with its spacing kept.
									float offSet = fStartX + mUCIconHeight;
									// The shadow is drawn before the icon so the icon paints over
									// it.
									if (mnShadowRadius > 0) {
										canvasDrawBitmap(canvas, mHourlyWeatherIcon1ImgShadow, mnShadowOffset + fAllWeatherWidth - offSet + (offSet * mAnimatePercCompl), mUCIconTop + mnShadowOffset, mHourlyWeatherIcon1PaintShadow);
									}
									canvasDrawBitmap(canvas, mHourlyWeatherIcon1Img, fAllWeatherWidth - offSet + (offSet * mAnimatePercCompl), mUCIconTop, mHourlyWeatherIcon1Paint);
									canvasDrawText(canvas, mUCHigh1, fAllWeatherWidth + mUCIconHeight + mUCIconTempSpacing - offSet + (offSet * mAnimatePercCompl), mUCHTempBottom, mHourlyHighTxt1);
									canvasDrawText(canvas, mUCHour1, fAllWeatherWidth + mUCIconHeight + mUCIconTempSpacing - offSet + (offSet * mAnimatePercCompl), mUCDayBottom, mHourlyDayTxt1);
								} else {
									if (mnShadowRadius > 0) {
										canvasDrawBitmap(canvas, mHourlyWeatherIcon1ImgShadow, fAllWeatherWidth + mnShadowOffset, mUCIconTop + mnShadowOffset, mHourlyWeatherIcon1PaintShadow);
									}
									canvasDrawBitmap(canvas, mHourlyWeatherIcon1Img, fAllWeatherWidth, mUCIconTop, mHourlyWeatherIcon1Paint);
									canvasDrawText(canvas, mUCHigh1, fAllWeatherWidth + mUCIconHeight + mUCIconTempSpacing, mUCHTempBottom, mHourlyHighTxt1);
									canvasDrawText(canvas, mUCHour1, fAllWeatherWidth + mUCIconHeight + mUCIconTempSpacing, mUCDayBottom, mHourlyDayTxt1);
								}
							} else {
								// Ambient mode uses its own bitmaps and paints, with no shadow and
								// no animation.
								canvasDrawBitmap(canvas, mHourlyWeatherIcon1ImgAmb, fAllWeatherWidth, mUCIconTop, mHourlyWeatherIcon1AmbientPaint);
								canvasDrawText(canvas, mUCHigh1, fAllWeatherWidth + mUCIconHeight + mUCIconTempSpacing, mUCHTempBottom, mHourlyHighAmbientTxt1);
								canvasDrawText(canvas, mUCHour1, fAllWeatherWidth + mUCIconHeight + mUCIconTempSpacing, mUCDayBottom, mHourlyDayAmbientTxt1);
							}
						}
						if (mHourlyWeatherIcon2Img != null) {
							if (!isInAmbientMode()) {
								if ((mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation())) {
									float offSet = fStartX + mUCIconHeight;
									if (mnShadowRadius > 0) {
										canvasDrawBitmap(canvas, mHourlyWeatherIcon2ImgShadow, mnShadowOffset + fStartX - offSet + (offSet * mAnimatePercCompl), mUCIconTop + mnShadowOffset, mHourlyWeatherIcon2PaintShadow);
									}
									canvasDrawBitmap(canvas, mHourlyWeatherIcon2Img, fStartX - offSet + (offSet * mAnimatePercCompl), mUCIconTop, mHourlyWeatherIcon2Paint);
									canvasDrawText(canvas, mUCHigh2, fStartX + mUCIconHeight + mUCIconTempSpacing - offSet + (offSet * mAnimatePercCompl), mUCHTempBottom, mHourlyHighTxt2);
									canvasDrawText(canvas, mUCHour2, fStartX + mUCIconHeight + mUCIconTempSpacing - offSet + (offSet * mAnimatePercCompl), mUCDayBottom, mHourlyDayTxt2);
								} else {
									if (mnShadowRadius > 0) {
										canvasDrawBitmap(canvas, mHourlyWeatherIcon2ImgShadow, fStartX + mnShadowOffset, mUCIconTop + mnShadowOffset, mHourlyWeatherIcon2PaintShadow);
									}
									canvasDrawBitmap(canvas, mHourlyWeatherIcon2Img, fStartX, mUCIconTop, mHourlyWeatherIcon2Paint);
									canvasDrawText(canvas, mUCHigh2, fStartX + mUCIconHeight + mUCIconTempSpacing, mUCHTempBottom, mHourlyHighTxt2);
									canvasDrawText(canvas, mUCHour2, fStartX + mUCIconHeight + mUCIconTempSpacing, mUCDayBottom, mHourlyDayTxt2);
								}
							} else {
								canvasDrawBitmap(canvas, mHourlyWeatherIcon2ImgAmb, fStartX, mUCIconTop, mHourlyWeatherIcon2AmbientPaint);
								canvasDrawText(canvas, mUCHigh2, fStartX + mUCIconHeight + mUCIconTempSpacing, mUCHTempBottom, mHourlyHighAmbientTxt2);
								canvasDrawText(canvas, mUCHour2, fStartX + mUCIconHeight + mUCIconTempSpacing, mUCDayBottom, mHourlyDayAmbientTxt2);
							}
						}

					} else {

						//-- show all 3 forecasts
						fStartX = (fCanvasWidth - mUCWidth) / 2;
						float fNextStartX = fStartX + mUCIconTempSpacing + mUCIconHeight + mUCMaxTempWidth + mUCHourSpacing;
						float fLastStartX = fNextStartX + mUCIconTempSpacing + mUCIconHeight + mUCMaxTempWidth + mUCHourSpacing;

						//-- now lay out each column
						if (mHourlyWeatherIcon1Img != null) {
							if (!isInAmbientMode()) {
								if ((mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation())) {
									// Same slide-in as the two-column case, measured from the
									// third column. At progress 0 the third icon spans -iconHeight
									// to 0.
									float offSet = fLastStartX + mUCIconHeight;
									if (mnShadowRadius > 0) {
										canvasDrawBitmap(canvas, mHourlyWeatherIcon1ImgShadow, mnShadowOffset + fStartX - offSet + (offSet * mAnimatePercCompl), mUCIconTop + mnShadowOffset, mHourlyWeatherIcon1PaintShadow);
									}
									canvasDrawBitmap(canvas, mHourlyWeatherIcon1Img, fStartX - offSet + (offSet * mAnimatePercCompl), mUCIconTop, mHourlyWeatherIcon1Paint);
									canvasDrawText(canvas, mUCHigh1, fStartX + mUCIconHeight + mUCIconTempSpacing - offSet + (offSet * mAnimatePercCompl), mUCHTempBottom, mHourlyHighTxt1);
									canvasDrawText(canvas, mUCHour1, fStartX + mUCIconHeight + mUCIconTempSpacing - offSet + (offSet * mAnimatePercCompl), mUCDayBottom, mHourlyDayTxt1);
								} else {
									if (mnShadowRadius > 0) {
										canvasDrawBitmap(canvas, mHourlyWeatherIcon1ImgShadow, fStartX + mnShadowOffset, mUCIconTop + mnShadowOffset, mHourlyWeatherIcon1PaintShadow);
									}
									canvasDrawBitmap(canvas, mHourlyWeatherIcon1Img, fStartX, mUCIconTop, mHourlyWeatherIcon1Paint);
									canvasDrawText(canvas, mUCHigh1, fStartX + mUCIconHeight + mUCIconTempSpacing, mUCHTempBottom, mHourlyHighTxt1);
									canvasDrawText(canvas, mUCHour1, fStartX + mUCIconHeight + mUCIconTempSpacing, mUCDayBottom, mHourlyDayTxt1);
								}
							} else {
								canvasDrawBitmap(canvas, mHourlyWeatherIcon1ImgAmb, fStartX, mUCIconTop, mHourlyWeatherIcon1AmbientPaint);
								canvasDrawText(canvas, mUCHigh1, fStartX + mUCIconHeight + mUCIconTempSpacing, mUCHTempBottom, mHourlyHighAmbientTxt1);
								canvasDrawText(canvas, mUCHour1, fStartX + mUCIconHeight + mUCIconTempSpacing, mUCDayBottom, mHourlyDayAmbientTxt1);
							}
						}
						if (mHourlyWeatherIcon2Img != null) {
							if (!isInAmbientMode()) {
								if ((mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS  && "true".equals(wtp.getWakeAnimation())) {
									float offSet = fLastStartX + mUCIconHeight;
									if (mnShadowRadius > 0) {
										canvasDrawBitmap(canvas, mHourlyWeatherIcon2ImgShadow, mnShadowOffset + fNextStartX - offSet + (offSet * mAnimatePercCompl), mUCIconTop + mnShadowOffset, mHourlyWeatherIcon2PaintShadow);
									}
									canvasDrawBitmap(canvas, mHourlyWeatherIcon2Img, fNextStartX - offSet + (offSet * mAnimatePercCompl), mUCIconTop, mHourlyWeatherIcon2Paint);
									canvasDrawText(canvas, mUCHigh2, fNextStartX + mUCIconHeight + mUCIconTempSpacing - offSet + (offSet * mAnimatePercCompl), mUCHTempBottom, mHourlyHighTxt2);
									canvasDrawText(canvas, mUCHour2, fNextStartX + mUCIconHeight + mUCIconTempSpacing - offSet + (offSet * mAnimatePercCompl), mUCDayBottom, mHourlyDayTxt2);
								} else {
									if (mnShadowRadius > 0) {
										canvasDrawBitmap(canvas, mHourlyWeatherIcon2ImgShadow, fNextStartX + mnShadowOffset, mUCIconTop + mnShadowOffset, mHourlyWeatherIcon2PaintShadow);
									}
									canvasDrawBitmap(canvas, mHourlyWeatherIcon2Img, fNextStartX, mUCIconTop, mHourlyWeatherIcon2Paint);
									canvasDrawText(canvas, mUCHigh2, fNextStartX + mUCIconHeight + mUCIconTempSpacing, mUCHTempBottom, mHourlyHighTxt2);
									canvasDrawText(canvas, mUCHour2, fNextStartX + mUCIconHeight + mUCIconTempSpacing, mUCDayBottom, mHourlyDayTxt2);
								}
							} else {
								canvasDrawBitmap(canvas, mHourlyWeatherIcon2ImgAmb, fNextStartX, mUCIconTop, mHourlyWeatherIcon2AmbientPaint);
								canvasDrawText(canvas, mUCHigh2, fNextStartX + mUCIconHeight + mUCIconTempSpacing, mUCHTempBottom, mHourlyHighAmbientTxt2);
								canvasDrawText(canvas, mUCHour2, fNextStartX + mUCIconHeight + mUCIconTempSpacing, mUCDayBottom, mHourlyDayAmbientTxt2);
							}
						}
						if (mHourlyWeatherIcon3Img != null) {
							if (!isInAmbientMode()) {
								if ((mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS  && "true".equals(wtp.getWakeAnimation())) {
									float offSet = fLastStartX + mUCIconHeight;
									if (mnShadowRadius > 0) {
										canvasDrawBitmap(canvas, mHourlyWeatherIcon3ImgShadow, mnShadowOffset + fLastStartX - offSet + (offSet * mAnimatePercCompl), mUCIconTop + mnShadowOffset, mHourlyWeatherIcon3PaintShadow);
									}
									canvasDrawBitmap(canvas, mHourlyWeatherIcon3Img, fLastStartX - offSet + (offSet * mAnimatePercCompl), mUCIconTop, mHourlyWeatherIcon3Paint);
									canvasDrawText(canvas, mUCHigh3, fLastStartX + mUCIconHeight + mUCIconTempSpacing - offSet + (offSet * mAnimatePercCompl), mUCHTempBottom, mHourlyHighTxt3);
									canvasDrawText(canvas, mUCHour3, fLastStartX + mUCIconHeight + mUCIconTempSpacing - offSet + (offSet * mAnimatePercCompl), mUCDayBottom, mHourlyDayTxt3);
								} else {
									if (mnShadowRadius > 0) {
										canvasDrawBitmap(canvas, mHourlyWeatherIcon3ImgShadow, fLastStartX + mnShadowOffset, mUCIconTop + mnShadowOffset, mHourlyWeatherIcon3PaintShadow);
									}
									canvasDrawBitmap(canvas, mHourlyWeatherIcon3Img, fLastStartX, mUCIconTop, mHourlyWeatherIcon3Paint);
									canvasDrawText(canvas, mUCHigh3, fLastStartX + mUCIconHeight + mUCIconTempSpacing, mUCHTempBottom, mHourlyHighTxt3);
									canvasDrawText(canvas, mUCHour3, fLastStartX + mUCIconHeight + mUCIconTempSpacing, mUCDayBottom, mHourlyDayTxt3);
								}
							} else {
								canvasDrawBitmap(canvas, mHourlyWeatherIcon3ImgAmb, fLastStartX, mUCIconTop, mHourlyWeatherIcon3AmbientPaint);
								canvasDrawText(canvas, mUCHigh3, fLastStartX + mUCIconHeight + mUCIconTempSpacing, mUCHTempBottom, mHourlyHighAmbientTxt3);
								canvasDrawText(canvas, mUCHour3, fLastStartX + mUCIconHeight + mUCIconTempSpacing, mUCDayBottom, mHourlyDayAmbientTxt3);
							}
						}
					}

					//- draw current weather conditions
					if (mUCCurrIcon != null) {
						Rect rect = new Rect();
						// A null temperature string throws here, and the catch below ends the
						// draw.
						mForecastTempTxt.getTextBounds(mUCTemp, 0, mUCTemp.length(), rect);
						// Icon width and spacing plus the text width are centred as one group.
						float fTotalLength = (int) mUCCurrIconHeight + rect.width() + mUCWeathericonTempSpacing;
						float fWeatherIconX   = (fCanvasWidth - fTotalLength) / 2;
						float fWeatherTempX = (int) mUCCurrIconHeight + fWeatherIconX + mUCWeathericonTempSpacing;
						// Baseline that centres the text vertically on the icon. For top 100, icon
						// 41 and text 20, this gives 100 + 41 - 21/2 = 131 with integer division.
						float fWeatherTempY = mUCCurrIconTop + (int) mUCCurrIconHeight - ((int) mUCCurrIconHeight - rect.height()) / 2;

						// save touchframes for later
						mWeatherIconTouchRect = new Rect((int) fWeatherIconX, (int) mUCCurrIconTop, (int) fWeatherIconX + (int) mUCCurrIconHeight, (int) mUCCurrIconTop + (int) mUCCurrIconHeight);
						// Touch rectangles always use the resting positions, even while animating
						// or in ambient mode. They are only refreshed when the current icon is
						// present and this layout is used, so otherwise the previous rectangles
						// stay in place.
						mTempTouchRect = new Rect((int) fWeatherTempX, (int) fWeatherTempY - rect.height(), (int) fWeatherTempX + rect.width(), (int) fWeatherTempY);

						// now draw all the stuff
						if (!isInAmbientMode()) {
							if ((mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation())) {
								//-- do all the animation code

								float offSet = fWeatherIconX + mUCCurrIconHeight;
								// The temperature slides in from the right, from x = mfCanvasWidth
								// at progress 0 to its resting x at progress 1.
								float fStart = mfCanvasWidth - fWeatherTempX;

								if (mnShadowRadius > 0) {
									canvasDrawBitmap(canvas, mUCCurrShadowIcon, mnShadowOffset + fWeatherIconX - offSet + (offSet * mAnimatePercCompl), mUCCurrIconTop + mnShadowOffset, mWeatherIconPaintShadow);
								}
								canvasDrawBitmap(canvas, mUCCurrIcon, fWeatherIconX - offSet + (offSet * mAnimatePercCompl), mUCCurrIconTop, mWeatherIconPaint);
								canvasDrawText(canvas, mUCTemp, mfCanvasWidth - (mAnimatePercCompl * fStart), fWeatherTempY, mForecastTempTxt);

							} else {
								//-- just draw stuff normally
								if (mnShadowRadius > 0) {
									canvasDrawBitmap(canvas, mUCCurrShadowIcon, fWeatherIconX + mnShadowOffset, mUCCurrIconTop + mnShadowOffset, mWeatherIconPaintShadow);
								}
								canvasDrawBitmap(canvas, mUCCurrIcon, fWeatherIconX, mUCCurrIconTop, mWeatherIconPaint);
								canvasDrawText(canvas, mUCTemp, fWeatherTempX, fWeatherTempY, mForecastTempTxt);
							}
						} else {
							canvasDrawBitmap(canvas, mUCCurrIconAmb, fWeatherIconX, mUCCurrIconTop, mWeatherIconAmbientPaint);
							canvasDrawText(canvas, mUCTemp, fWeatherTempX, fWeatherTempY, mForecastTempAmbientTxt);
						}
					}

				}
			} catch (Exception e) {
				// Catching here keeps a drawing failure from reaching the caller's frame.
				MyLog.e(e,"error drawing upcoming weather");
			}
		}

        private void drawWeather(Canvas canvas, float canvasWidth) {
            //don't show weather in ambient mode
            if (!(isInAmbientMode() && "false".equals(wtp.getAmbVisWeather()))) {
                //bad location check
                if ("LOCATION_UNKNOWN".equals(mWeatherStatus) && "false".equals(wtp.getMyLocation())) {
                    //bad fixed location notification
                    //add location name
                    BAD_FIXED_LOCATION_NOTIFICATION[1] = "'" + wtp.getLocation() + "'";

                    drawNotification(BAD_FIXED_LOCATION_NOTIFICATION, canvas, canvasWidth);
                } else if (m_Conditions != null && m_Conditions.isEmpty()) {
                    //no weather notification
                    drawNotification(NO_WEATHER_NOTIFICATION, canvas, canvasWidth);
                } else if ("temp".equals(wtp.getWeatherDisplay())) {
                    //show basic temp weather
                    drawBasicWeather(canvas);
                } else if ("tempConditions".equals(wtp.getWeatherDisplay())) {
                    //show temp with condtions summary
                    drawTempConditionsWeather(canvas, canvasWidth);
                } else if ("tempLocation".equals(wtp.getWeatherDisplay())) {
                    //show temp and location
                    drawTempLocationWeather(canvas, canvasWidth);
                } else if ("tempSteps".equals(wtp.getWeatherDisplay())) {
                    //show temp and steps
                    drawTempStepsWeather(canvas, canvasWidth);
                } else if ("tempCalendar".equals(wtp.getWeatherDisplay())) {
                    //show temp and calendar
                    drawTempCalendarWeather(canvas, canvasWidth);
                } else if ("highLow".equals(wtp.getWeatherDisplay())) {
                    //high/low temp
                    drawHighLowWeather(canvas, canvasWidth);
                } else if ("tempWind".equals(wtp.getWeatherDisplay())) {
                    //temp with wind
                    drawTempWindWeather(canvas);
                } else if ("upcoming".equals(wtp.getWeatherDisplay())) {
                    //show temp week forecast
                    drawUpcomingWeather(canvas, canvasWidth);
                } else if ("forecast".equals(wtp.getWeatherDisplay())) {
                    //show hourly forcast
                    drawShortTermWeather(canvas, canvasWidth);
                } else {
                    //show default weather
                    drawBasicWeather(canvas);
                }
            }
        }

        private int getAnimatedBackground(int timeOfDay, int weatherCode) {
            int backgroundRscId;

            // noaa is used only when it has a non-empty summary. Otherwise it falls through to the
            // owm branch, so a noaa provider with no summary is treated as owm.
            if ("noaa".equals(m_Conditions.getProvider()) && !"".equals(m_Conditions.getNoaaSummary())) {
                //noaa
                backgroundRscId = WeatherUtils.getNoaaAnimBackgroundImage(timeOfDay, m_Conditions.getNoaaSummary());
            } else if ("yahoo".equals(m_Conditions.getProvider())) {
                //yahoo
                backgroundRscId = WeatherUtils.getYahooAnimBackgroundImage(timeOfDay, weatherCode);
            } else {
                //owm
                backgroundRscId = WeatherUtils.getOwmAnimBackgroundImage(timeOfDay, weatherCode);
            }

            return backgroundRscId;
        }

        private void getAnimations() {
            try {
                if (m_Conditions != null) {
                    int timeOfDay = WeatherUtils.getTimeOfDayNew(m_Conditions.getSunrise(), m_Conditions.getSunset());

                    // -1 stays for providers other than owm and yahoo, such as noaa, which are
                    // matched by summary text instead of a numeric code. A non-numeric code throws
                    // and is caught below.
                    int weatherId = -1;
                    if ("owm".equals(m_Conditions.getProvider())) {
                        weatherId = Integer.parseInt(m_Conditions.getWeatherCode());
                    } else if ("yahoo".equals(m_Conditions.getProvider())) {
                        weatherId = Integer.parseInt(m_Conditions.getYahooWeatherCode());
                    }

                    mAnimations.getPrecipAnimation().setBgRscId(getAnimatedBackground(timeOfDay, weatherId));
                    mAnimations.getPrecipAnimation().setBgPrecipRscId(getAutoAnimatedPrecipBackground(weatherId));

                } else {
                    mAnimations.getPrecipAnimation().setBgRscId(R.drawable.bg_anim_clear);
                    mAnimations.getPrecipAnimation().setBgPrecipRscId(-1);
                }

                //sun
                if (R.drawable.bg_anim_clear == mAnimations.getPrecipAnimation().getBgRscId() ||
                        R.drawable.bg_sunset_clear_1 == mAnimations.getPrecipAnimation().getBgRscId()) {
                    mAnimations.getSunAnimation().setRscId(R.drawable.anim_sun);
                } else {
                    mAnimations.getSunAnimation().setRscId(-1);
                }

                //star
                if (mAnimations.getPrecipAnimation().getBgRscId() == R.drawable.bg_anim_star) {
                    mAnimations.getStarAnimation().setRscId(R.drawable.bg_anim_star_color);
                } else {
                    mAnimations.getStarAnimation().setRscId(-1);
                }

            } catch (Exception e) {
                MyLog.e(e, "error getting animations");
            }
        }

        private int getAutoAnimatedPrecipBackground(int weatherId) {
            // Same provider rule as getAnimatedBackground: noaa needs a non-empty summary, and
            // anything else that is not yahoo goes to owm.
            if ("noaa".equals(m_Conditions.getProvider()) && !"".equals(m_Conditions.getNoaaSummary())) {
                //noaa
                return WeatherUtils.getNoaaPrecipBackgroundImage(m_Conditions.getNoaaSummary());
            } else if ("yahoo".equals(m_Conditions.getProvider())) {
                //yahoo
                return WeatherUtils.getYahooPrecipBackgroundImage(weatherId);
            } else {
                //owm
                return WeatherUtils.getOwmPrecipBackgroundImage(weatherId);
            }
        }

        private int getAutoBackground(int timeOfDay, int weatherId) {
            int backgroundRscId;

            // Same provider rule as the other background getters. This variant also passes the
            // service as context.
            if ("noaa".equals(m_Conditions.getProvider()) && !"".equals(m_Conditions.getNoaaSummary())) {
                //noaa
                backgroundRscId = WeatherUtils.getNoaaBackgroundImage(timeOfDay, m_Conditions.getNoaaSummary(), WeatherTime.this);
            } else if ("yahoo".equals(m_Conditions.getProvider())) {
                //yahoo
                backgroundRscId = WeatherUtils.getYahooBackgroundImage(timeOfDay, weatherId, WeatherTime.this);
            } else {
                //owm
                backgroundRscId = WeatherUtils.getBackgroundImage(timeOfDay, weatherId, WeatherTime.this);
            }

            return backgroundRscId;
        }

        private int getAutoBasicBackground(int timeOfDay, int weatherId) {

            int backgroundRscId;
            if ("noaa".equals(m_Conditions.getProvider()) && !"".equals(m_Conditions.getNoaaSummary())) {
                //noaa
                backgroundRscId = WeatherUtils.getNoaaBasicBackgroundImage(timeOfDay, m_Conditions.getNoaaSummary());
            } else if ("yahoo".equals(m_Conditions.getProvider())) {
                //yahoo
                backgroundRscId = WeatherUtils.getYahooBasicBackgroundImage(timeOfDay, weatherId);
            } else {
                //owm
                backgroundRscId = WeatherUtils.getBasicBackgroundImage(timeOfDay, weatherId);
            }

            return backgroundRscId;
        }

        private int getBackgroundImage() {
            // -1 is returned if anything throws, for example when a weather code fails to parse.
            int backgroundRscId = -1;

            try {
                if (m_Conditions != null) {
                    int timeOfDay = WeatherUtils.getTimeOfDayNew(m_Conditions.getSunrise(), m_Conditions.getSunset());

                    int weatherId = -1;
                    if ("owm".equals(m_Conditions.getProvider())) {
                        weatherId = Integer.parseInt(m_Conditions.getWeatherCode());
                    } else if ("yahoo".equals(m_Conditions.getProvider())) {
                        weatherId = Integer.parseInt(m_Conditions.getYahooWeatherCode());
                    }

                    if ("change".equals(wtp.getBackground())) {
                        backgroundRscId = getAutoBackground(timeOfDay, weatherId);
                    } else if ("changeBasic".equals(wtp.getBackground())) {
                        backgroundRscId = getAutoBasicBackground(timeOfDay, weatherId);
                    } else if ("changeAnimated".equals(wtp.getBackground())) {
                        backgroundRscId = getAnimatedBackground(timeOfDay, weatherId);
                    } else {
                        backgroundRscId = getStaticBackground();
                    }


                } else {
                    //default background
                    if ("change".equals(wtp.getBackground()) || "changeBasic".equals(wtp.getBackground()) ||
                            "changeAnimated".equals(wtp.getBackground())) {
                        backgroundRscId = R.drawable.bg_partly_cloudy_2;
                    } else {
                        backgroundRscId = getStaticBackground();
                    }
                }

            } catch (Exception e) {
                MyLog.e(e, "error getting background image");
            }

            return backgroundRscId;
        }

        private String getDateString() {
            // This value is shown only if formatting throws, for example on an invalid pattern in
            // the preferences.
            String dateStr = "12/25/2015";
            try {
                //get string
                if (wtp.getDateFormat() != null && !"".equals(wtp.getDateFormat())) {
                    if ("localeDefault".equals(wtp.getDateFormat())) {
                        //locale default
                        dateStr = SimpleDateFormat.getDateInstance().format(mDate);
                    } else {
                        dateStr = DateFormat.format(wtp.getDateFormat(), mDate).toString();
                    }
                } else {
                    //default, EEEE, MMMM d
                    dateStr = DateFormat.format("EEEE, MMMM d", mDate).toString();
                }
            } catch (Exception e) {
                MyLog.e(e, "error getting date string");
            }

            return dateStr;
        }

        /**
         * The dimension is returned already scaled to pixels for the current screen density.
         */
        private float getDimension(int rscId) {
            return WeatherTime.this.getResources().getDimension(rscId);
        }

        /**
         * index is 1-based; day 1 is the first forecast entry. Returns "" when the index is past
         * the end or the date is not yyyy-MM-dd.
         */
        private String getForecastDay(int index) {
            String day = "";
            try {
                // An index of 0 passes this check but fails in get(-1); the outer catch then
                // returns "".
                if (mForecastDetails.size() >= index) {

                    //have forecast
                    String date = mForecastDetails.get(index - 1).getDate();

                    try {
                        //get forecast day
                        SimpleDateFormat curFormatter = new SimpleDateFormat("yyyy-MM-dd");
                        Date dateObj = curFormatter.parse(date);

                        // "EEE" gives the short day name in the default locale, for example "Fri".
                        SimpleDateFormat postFormater = new SimpleDateFormat("EEE");
                        day = postFormater.format(dateObj);

                    } catch (Exception e) {
                        MyLog.e(e, "error getting forecast day");
                    }
                }

            } catch (Exception e) {
                MyLog.e(e, "error getting forecast day");
            }

            return day;
        }

        private ForecastDetail getForecastFromString(String sDetail) {
            ForecastDetail detail = new ForecastDetail();
            if (sDetail != null && !"".equals(sDetail)) {
                // split takes a regex, so the pipe must be escaped. Java also drops trailing empty
                // fields, so a record whose last fields are blank can count fewer than 14 and be
                // ignored.
                String[] values = sDetail.split("\\|");

                // Records with fewer than 14 fields yield an empty ForecastDetail rather than
                // null, so callers never need a null check. Only 17 or more fields also carry the
                // temp unit, wind unit and provider; otherwise those stay unset.
                if (values.length >= 14) {
                    //load values
                    detail.setUnits(wtp.getTempUnit());
                    detail.setBackground(wtp.getBackground());
                    detail.setDateFormat(wtp.getDateFormat());
                    detail.setPrefPressUnit(wtp.getPressureUnit());
                    detail.setPrefTempUnit(wtp.getTempUnit());
                    detail.setPrefWindUnit(wtp.getWindUnit());
                    detail.setIconPack(wtp.getIconPack());

                    // This reads m_Conditions, so parsing a record with 14 or more fields needs
                    // current conditions to be loaded first.
                    detail.setLocation(m_Conditions.getStationName());

                    detail.setDate(values[0]);
                    detail.setWeatherCode(values[1]);
                    detail.setWeatherName(values[2]);
                    detail.setPrecipValue(values[3]);
                    detail.setPrecipType(values[4]);
                    detail.setWindDir(values[5]);
                    detail.setWindSpeed(values[6]);
                    detail.setTempMin(values[7]);
                    detail.setTempMax(values[8]);
                    detail.setPressure(values[9]);
                    detail.setPressureUnit(values[10]);
                    detail.setHumidity(values[11]);
                    detail.setHumidityUnit(values[12]);
                    detail.setClouds(values[13]);

                    //update
                    if (values.length >= 17) {
                        detail.setTempUnit(values[14]);
                        detail.setWindUnit(values[15]);

                        detail.setProvider(values[16]);
                    }

                }//element check


            }

            return detail;
        }

        /**
         * The index is 1-based. The max temp is converted from the forecast's own unit to the
         * preferred unit, with "" returned when the index is out of range or conversion fails.
         */
        private String getForecastHighTemp(int index) {
            String tempStr = "";

            try {
                if (mForecastDetails.size() >= index) {
                    tempStr = WeatherUtils.getTemp(
                            mForecastDetails.get(index -1).getTempMax(),
                            mForecastDetails.get(index -1).getTempUnit(),
                            wtp.getTempUnit(), mForecastDetails.get(index -1).getProvider());
                }
            } catch (Exception e) {
                MyLog.e(e, "error getting forecast high temp");
            }

            return tempStr;
        }

        /**
         * The same as getForecastHighTemp but for the min temp.
         */
        private String getForecastLowTemp(int index) {
            String tempStr = "";

            try {
                if (mForecastDetails.size() >= index) {
                    tempStr = WeatherUtils.getTemp(
                            mForecastDetails.get(index -1).getTempMin(),
                            mForecastDetails.get(index -1).getTempUnit(),
                            wtp.getTempUnit(), mForecastDetails.get(index -1).getProvider());
                }
            } catch (Exception e) {
                MyLog.e(e, "error getting forecast low temp");
            }

            return tempStr;
        }

        private int getForecastStartDay() {
            int startDay = 1;
            try {
                Date dtNow = Calendar.getInstance().getTime();
                //convert to just the date, time is set to 00:00:00
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                // Formatting to yyyy-MM-dd and parsing back truncates now to local midnight, so a
                // forecast dated today compares as equal and counts as the start day.
                String sNow = formatter.format(dtNow);
                dtNow = formatter.parse(sNow);

                for(int i = 0; i < mForecastDetails.size(); i++) {

                    Date dtForecast = formatter.parse(mForecastDetails.get(i).getDate());
                    // The result is 1-based, matching getForecastDay and the temp getters. It
                    // stays 1 when no forecast is today or later, when the list is empty, or when
                    // a date fails to parse.
                    if (dtForecast.compareTo(dtNow) >= 0) {
                        //day 1, 2, 3, etc..
                        startDay = i + 1;
                        break;
                    }
                }

            } catch (Exception e) {
                MyLog.e(e, "error getting forecast start date");
            }

            return startDay;
        }

        /**
         * Icons are always requested for time of day 2 here. Every provider but yahoo, including
         * noaa, goes through the owm mapping.
         */
        private int getForecastWeatherIconImage(int weatherId, int iconSize, String provider, boolean ambientFormat) {
            int iconRscId;

            if ("yahoo".equals(provider)) {
                iconRscId =  getYahooWeatherIcon(2, weatherId, iconSize, ambientFormat);
            } else {
                iconRscId =  getOwmWeatherIcon(2, weatherId, iconSize, ambientFormat);
            }


            return iconRscId;
        }

        /**
         * The provider is always passed as "owm" for hourly entries, whatever provider the entry
         * came from.
         */
        private String getHourlyForecastHighTemp(int index) {
            String tempStr = "";
            try {
                if (mHourlyForecastDetails.size() >= index) {
                    tempStr = WeatherUtils.getTemp(
                            mHourlyForecastDetails.get(index -1).getTempMax(),
                            mHourlyForecastDetails.get(index -1).getTempUnit(),
                            wtp.getTempUnit(), "owm");
                }
            } catch (Exception e) {
                MyLog.e(e, "error getting hourly forecast high temp");
            }

            return tempStr;
        }

        /**
         * The index is 1-based. Returns "" when the index is past the end or the date does not
         * match the UTC pattern.
         */
        private String getHourlyForecastHour(int index) {
            String hour = "";
            try {
                if (mHourlyForecastDetails.size() >= index) {
                    //have forecast
                    String date = mHourlyForecastDetails.get(index - 1).getDate();

                    try {
                        //get forecast hour
                        SimpleDateFormat postFormat = new SimpleDateFormat("h a"); // 11 PM
                        // Hourly dates are stored in UTC and shown in the device time zone. For
                        // example, "2015-12-25T23:00:00" on a device at UTC-5 prints as "6 PM".
                        SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        curFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        hour = postFormat.format(curFormat.parse(date));

                    } catch (Exception e) {
                        MyLog.e(e, "error getting hourly forecast hour");
                    }

                } //empty forecast

            } catch (Exception e) {
                MyLog.e(e, "error getting hourly forecast hour");
            }

            return hour;
        }

        /**
         * The high temps and the day names are measured with their own paints. The result is the
         * tallest integer bound; it is 0 for empty arrays, and if an exception occurs it is the
         * largest height seen so far.
         */
        private float getMaxHourlyForecastLabelHeight(String[] xHighLabels, String[] xDayLabels) {
            float maxHeight = 0;

            try {
                String str;
                Rect bounds;

                //high temps
                for(String s : xHighLabels) {
                    str = s;

                    //create rectangle bound
                    bounds = new Rect();

                    mHourlyHighTxt1.getTextBounds(str, 0, str.length(), bounds);

                    if (bounds.height() > maxHeight) {
                        maxHeight = bounds.height();
                    }
                }

                //day names
                for(String s : xDayLabels) {
                    str = s;

                    //create rectangle bound
                    bounds = new Rect();

                    mHourlyDayTxt1.getTextBounds(str, 0, str.length(), bounds);

                    if (bounds.height() > maxHeight) {
                        maxHeight = bounds.height();
                    }
                }
            } catch (Exception e) {
                MyLog.e(e, "error getting max hourly forecast label height");
            }


            return maxHeight;
        }

        /**
         * The same as the height method but for width, using the same two paints.
         */
        private float getMaxHourlyForecastLabelWidth(String[] xHighLabels, String[] xDayLabels) {
            float maxWidth = 0;

            try {
                String str;
                Rect bounds;

                //high temps
                for(String s : xHighLabels) {
                    str = s;

                    //create rectangle bound
                    bounds = new Rect();

                    mHourlyHighTxt1.getTextBounds(str, 0, str.length(), bounds);

                    if (bounds.width() > maxWidth) {
                        maxWidth = bounds.width();
                    }
                }

                //day names
                for(String s : xDayLabels) {
                    str = s;

                    //create rectangle bound
                    bounds = new Rect();

                    mHourlyDayTxt1.getTextBounds(str, 0, str.length(), bounds);

                    if (bounds.width() > maxWidth) {
                        maxWidth = bounds.width();
                    }
                }
            } catch (Exception e) {
                MyLog.e(e, "error getting max hourly forcast label width");
            }


            return maxWidth;
        }

        private String getMaxText(String text, float mLimit, Paint paint) {
            String str = "";
            String mText = text;
            float width = getTextWidth(mText, paint);

            if (width > mLimit) {
                //need to truncate
                while(width > mLimit) {
                    // Each pass drops two characters and re-measures with "..." appended, so the
                    // result always fits within mLimit once the loop ends; a string already within
                    // the limit comes back unchanged and without an ellipsis.
                    mText = mText.substring(0, mText.length() - 2);
                    str = mText + "...";
                    width = getTextWidth(str, paint);
                }

            } else {
                //don't truncate
                str = mText;
            }

            //return
            return str;
        }

        /**
         * Bounds are integer pixels from getTextBounds. An empty array gives 0, and a failure
         * returns the largest height found so far.
         */
        private float getMaxTextHeight(String[] text, Paint paint) {
            float maxHeight = 0;

            try {
                String str;
                Rect bounds;

                //values
                for(String s : text) {
                    str = s;

                    //create rectangle bound
                    bounds = new Rect();

                    paint.getTextBounds(str, 0, str.length(), bounds);

                    if (bounds.height() > maxHeight) {
                        maxHeight = bounds.height();
                    }
                }

            } catch (Exception e) {
                MyLog.e(e, "error getting max text height");
            }


            return maxHeight;
        }

        /**
         * Bounds are integer pixels from getTextBounds. An empty array gives 0, and a failure
         * returns the largest width found so far.
         */
        private float getMaxTextWidth(String[] text, Paint paint) {
            float maxWidth = 0;

            try {
                String str;
                Rect bounds;

                //values
                for(String s : text) {
                    str = s;

                    //create rectangle bound
                    bounds = new Rect();

                    paint.getTextBounds(str, 0, str.length(), bounds);

                    if (bounds.width() > maxWidth) {
                        maxWidth = bounds.width();
                    }
                }

            } catch (Exception e) {
                MyLog.e(e, "error getting max text width");
            }


            return maxWidth;
        }

        private long getMsTillNextHour() {
            //now time
            Calendar calendar = Calendar.getInstance();
            long mill = calendar.getTimeInMillis();

            // In hour 23 the day is advanced and the hour set to 0 explicitly, so the target lands
            // on the next day's midnight.
            if (calendar.get(Calendar.HOUR_OF_DAY) == 23) {
                //reset to next day, 00:00:00
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            } else {
                //increase hour
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }

            //reset minutes, seconds and milliseconds
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            //return milliseconds until time is reached
            return calendar.getTimeInMillis() - mill;
        }

        private int getNoaaWeatherIcon(int timeOfDay, String condition, int iconSize, boolean ambientFormat) {
            int rscId = -1;

            // In ambient mode, a non-basic pack falls back to pack 1 unless grayscale ambient
            // icons are allowed. The pack preference must be numeric, because parseInt below is
            // not caught here.
            if (ambientFormat && !"1".equals(wtp.getIconPack()) &&
                    "false".equals(wtp.getGSIconsAmbient())) {
                //use basic icons
                rscId = WeatherUtils.getNoaaIconImage(timeOfDay, condition, iconSize, 1);
            } else {
                rscId = WeatherUtils.getNoaaIconImage(timeOfDay, condition, iconSize, Integer.parseInt(wtp.getIconPack()));
            }

            return rscId;
        }

        private int getOwmWeatherIcon(int timeOfDay, int weatherId, int iconSize, boolean ambientFormat) {
            int rscId = -1;

            // The same ambient fallback to pack 1 as for noaa icons. weatherId is in the
            // provider's own code set.
            if (ambientFormat && !"1".equals(wtp.getIconPack()) &&
                    "false".equals(wtp.getGSIconsAmbient())) {
                //use basic icons
                rscId = WeatherUtils.getIconImage(timeOfDay, weatherId, iconSize, 1);
            } else {
                rscId = WeatherUtils.getIconImage(timeOfDay, weatherId, iconSize, Integer.parseInt(wtp.getIconPack()));
            }

            return rscId;
        }

        private int getStaticBackground() {
            // Unknown or null values, and "black", keep this default.
            int backgroundRscId = R.drawable.bg_black;

            try {
                if ("partlyCloudy".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_partly_cloudy_1;
                } else if ("scrollingClouds".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_scrolling_clouds;
                } else if ("scrollingCloudy".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_scrolling_cloudy;
                } else if ("clear".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_clear_1;
                } else if ("cloudy".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_cloudy_1;
                } else if ("sunset".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_sunset_clear_1;
                } else if ("clearNight".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_night_clear_1;
                } else if ("cloudyNight".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_night_cloudy_1;
                } else if ("wind".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_wind_1;
                } else if ("storm".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_storm_1;
                } else if ("fog".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_fog_1;
                } else if ("rain".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_rain_1;
                } else if ("snow".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_snow_1;
                } else if ("frost".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_frost_1;
                } else if ("black".equals(wtp.getBackground())) {
                    //no op
                } else if ("blue".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_blue;
                } else if ("purple".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_purple;
                } else if ("green".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_green;
                } else if ("orange".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_orange;
                } else if ("red".equals(wtp.getBackground())) {
                    backgroundRscId = R.drawable.bg_red;
                }

            } catch (Exception e) {
                MyLog.e(e, "error getting static background image");
            }

            return backgroundRscId;
        }

        /**
         * The bold or italic style only applies to the final fallback. The bundled asset fonts are
         * returned as loaded, whatever the style preference.
         */
        private Typeface getTypeface () {
            int style = Typeface.NORMAL;
            if ("bold".equals(wtp.getFontStyle())) {
                style = Typeface.BOLD;
            }
            if ("italic".equals(wtp.getFontStyle())) {
                style = Typeface.ITALIC;
            }

            if ("bigfoot".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "big_foot.ttf");
            } else if ("yikes".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "YIKES.TTF");
            } else if ("gasalt".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "Gasalt-Regular.ttf");
            } else if ("marcus".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "MarcusFont.ttf");
            } else if ("atvice".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "ATViCE.ttf");
            } else if ("masiode".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "msd_rounded_Regular.otf");
            } else if ("reckoner".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "Reckoner.ttf");
            } else if ("asgalt".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "Asgalt-Regular.ttf");
            } else if ("repetition".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "RepetitionScrolling.ttf");
            } else if ("bpdots".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "BPdotsUnicaseBold.otf");
            } else if ("acbrodie".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "AC_Brodie.otf");
            } else if ("egoistcorbeau".equals(wtp.getFont())) {
                return Typeface.createFromAsset(WeatherTime.this.getAssets(), "Egoist Corbeau.ttf");
            } else {
                // Any name not matched above is passed to Typeface.create as a family name.
                return Typeface.create(wtp.getFont(), style);
            }
        }

        /**
         * Always uses the OWM icon mapping, whatever the current provider is. The time of day
         * comes from the forecast time against today's sunrise and sunset.
         */
        private int getUpcomingWeatherIconImage(String time, int weatherCode, int size, boolean isAmbient) {
            return getOwmWeatherIcon(
                    WeatherUtils.getHourlyTimeOfDay(m_Conditions.getSunrise(), m_Conditions.getSunset(), time),
                    weatherCode, size, isAmbient);
        }

        /**
         * Returns -1 when the provider is unknown or its data is unusable, so callers must treat
         * -1 as "no icon".
         */
        private int getWeatherIcon (int weatherTimeOfDay, int weatherCode, int size, boolean isAmbient) {

            // determine weather provider and use appropriate method for getting the icon
            if ("noaa".equals(m_Conditions.getProvider()) && ! "".equals(m_Conditions.getNoaaSummary())) {
                return getNoaaWeatherIcon(weatherTimeOfDay, m_Conditions.getNoaaSummary(), size, isAmbient);
            } else if ("yahoo".equals(m_Conditions.getProvider()) && weatherCode >= 0) {
                return getYahooWeatherIcon(weatherTimeOfDay, weatherCode, size, isAmbient);
            } else if ("owm".equals(m_Conditions.getProvider()) && weatherCode > 0) {
                return getOwmWeatherIcon(weatherTimeOfDay, weatherCode, size, isAmbient);
            }
            return -1; // error in weather data
        }

        /**
         * Returns -1 when there are no conditions yet. A weather code that is not numeric makes
         * parseInt throw NumberFormatException out of this method.
         */
        private int getWeatherIconImage(int iconSize, boolean isAmbient) {
            int weatherIcon = -1;
            if (m_Conditions != null) {
                int timeOfDay = WeatherUtils.getTimeOfDayNew(m_Conditions.getSunrise(), m_Conditions.getSunset());
                String weatherCode = "-1"; // no weather code for other providers
                if ("owm".equals(m_Conditions.getProvider())) {
                    weatherCode = m_Conditions.getWeatherCode(); // get icon from OWM
                } else if ("yahoo".equals(m_Conditions.getProvider())) {
                    weatherCode = m_Conditions.getYahooWeatherCode(); // get icon from yahoo
                }
                weatherIcon = getWeatherIcon(timeOfDay, Integer.parseInt(weatherCode), iconSize, isAmbient);
            }
            return weatherIcon;
        }

        /**
         * In ambient mode, icon pack 1 is forced unless pack 1 is already chosen or ambient icons
         * are enabled ("false" is the only value that forces it). The icon pack preference must be
         * numeric.
         */
        private int getYahooWeatherIcon (int timeOfDay, int conditionCode, int size, boolean isAmbient) {

            // get settings for icons and set and return the icon
            if (isAmbient && !"1".equals(wtp.getIconPack()) && "false".equals(wtp.getGSIconsAmbient())) {
                return WeatherUtils.getYahooIconImage(timeOfDay, conditionCode, size, 1);
            } else {
                return WeatherUtils.getYahooIconImage(timeOfDay, conditionCode, size, Integer.parseInt(wtp.getIconPack()));
            }
        }

        /**
         * Any failure, including a missing target activity, is logged by the outer catch and the
         * tap is otherwise ignored. Only the unknown-package branch shows a toast.
         */
        private void handleTap(String tapAction) {
            try {
                // Set before invalidate() so the redraw it triggers sees the new animation start
                // time.
                mTapAnimationStart = System.currentTimeMillis();
                invalidate();
                touchVibrate();
                // open the approprate app based on user pref
                if ("stopwatch".equals(tapAction)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.google.android.deskclock",
                            "com.google.android.deskclock.StopwatchActivity"));
                    // Activities are started from the service context, not from an activity, so
                    // each intent needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("timer".equals(tapAction)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.google.android.deskclock",
                            "com.google.android.deskclock.SetTimerActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("flashlight".equals(tapAction)) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.google.android.clockwork.flashlight",
                            "com.google.android.clockwork.flashlight.FlashlightActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("alarm".equals(tapAction)) { // android stock alarm
                    Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("wtAgenda".equals(tapAction)) { // weathertime agenda activity
                    Intent intent = new Intent(WeatherTime.this, Agenda.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("wearAgenda".equals(tapAction)) { // wear stock agenda listing
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.google.android.wearable.app",
                            "com.google.android.clockwork.home.calendar.AgendaActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("fit".equals(tapAction)) { // google fit
                    // open app
                    Intent intent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.fitness");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("forecast".equals(tapAction)) { // Weathertime Forecast Activity
                    Intent intent = new Intent(WeatherTime.this, forecast.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if ("wearWeather".equals(tapAction)) { // Google"s weather card
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.google.android.wearable.app",
                            "com.google.android.clockwork.home.search.apps.weather.WeatherActivity"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                } else if ("cycleWeatherDisplay".equals(tapAction)) {
                    new BackgroundTasks().execute("TOGGLE_WEATHER_DISPLAY");
                } else { // some intent we dont know..
                    try {
                        Intent intent = getPackageManager().getLaunchIntentForPackage(tapAction);
                        startActivity(intent);
                    } catch (Exception e) {
                        MyLog.e(e, "error opening activity: " + tapAction);
                        Toast.makeText(WeatherTime.this, "Error opening " + tapAction, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                MyLog.e(e, "error handling tap action: " + e.getMessage());
            }
        }

        private void hourlyChime () {
            // No initial delay, then one 1000 ms vibration.
            vibrate(new long[] { 0, 1000 });
        }

        /**
         * The touch tests below share one rule: touch events must be "true" and the action set to
         * something other than empty or "nothing". Only then is the rectangle consulted, so it
         * must be non-null once touches are enabled.
         */
        private boolean isCalIconTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getCalIconTouchAction()) &&
                    ! "".equals(wtp.getCalIconTouchAction())) {
                return mCalendarIconTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private boolean isClockTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getClockTouchAction()) &&
                    ! "".equals(wtp.getClockTouchAction())) {
                return mClockTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private boolean isDateTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getDateTouchAction()) &&
                    ! "".equals(wtp.getDateTouchAction())) {
                return mDateTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private boolean isStepIconTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getStepIconTouchAction()) &&
                    ! "".equals(wtp.getStepIconTouchAction())) {
                return mStepIconTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private boolean isTempTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getTempTouchAction()) &&
                    ! "".equals(wtp.getTempTouchAction())) {
                return mTempTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private boolean isWeatherIconTouch (int x, int y) {
            if ("true".equals(wtp.getTouchEvents()) &&
                    ! "nothing".equals(wtp.getWeatherIconTouchAction()) &&
                    ! "".equals(wtp.getWeatherIconTouchAction())) {
                return mWeatherIconTouchRect.contains(x, y);
            } else {
                return false;
            }
        }

        private void lowBattVibrate() {
            // The pattern alternates wait and vibrate times, starting with a 0 ms wait. 100 ms
            // pulses are short and 300 ms pulses are long, giving three short, three long, three
            // short. It lasts 2300 ms in total.
            long[] vibrationPattern = new long[]{
                    0, 100, 100, 100, 100, 100, 100, 300, 100, 300, 100,
                    300, 100, 100, 100, 100, 100, 100
            }; // SOS in morse
            vibrate(vibrationPattern);
        }

        private void parseDndTimes() {
            // stat/end of dnd
            mDndStartHour = -1;
            mDndStartMin = -1;
            mDndEndHour = -1;
            mDndEndMin = -1;
            // Expects "H:M". On a bad value, such as one with no colon or non-numeric parts, the
            // fields parsed before the failure keep their values and the rest stay -1. For
            // example, "22:xx" sets only the start hour to 22.
            try {
                if ( ! "".equals(wtp.getDndStart())) {
                    String[] dndStart = wtp.getDndStart().split(":");
                    mDndStartHour = Integer.parseInt(dndStart[0]);
                    mDndStartMin = Integer.parseInt(dndStart[1]);
                }
                if ( ! "".equals(wtp.getDndEnd())) {
                    String[] dndEnd= wtp.getDndEnd().split(":");
                    mDndEndHour = Integer.parseInt(dndEnd[0]);
                    mDndEndMin = Integer.parseInt(dndEnd[1]);
                }
            } catch (Exception e) {
                MyLog.e(e, "error parsing DND times: " + e.getMessage());
            }
        }

        private void parseStepCount (String steps) {
            try {
                // Null, empty and "NA" all display as "NA". A value that cannot be parsed also
                // becomes "NA" in the catch.
                if (steps == null || "".equals(steps) || "NA".equals(steps)) {
                    mStrStepCount = "NA";
                } else {
                    long stepCount = Long.parseLong(steps); // daily step count

                    // if too high display is problematic
                    if (stepCount < 100000) {
                        // Groups digits by the default locale, e.g. 12345 gives "12,345".
                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        mStrStepCount = formatter.format(stepCount);
                    } else {
                        mStrStepCount = "NA";
                    }
                }
            } catch (Exception e) {
                MyLog.e(e, "Error parsing step count");
                mStrStepCount = "NA";
            }
        }

        /**
         * Skips empty forecast strings, so the list is compacted. It holds at most 5 entries:
         * forecast 6 is only added when one of 1 to 5 was empty. m_Conditions must be non-null.
         */
        private void populateForecastDetails() {
            mForecastDetails = new ArrayList<>();
            // count <= 4 before each add caps the list at 5.
            int count = 0; // count to ensure we dont get more than 5 forecasts, even if more in array

            if (! "".equals(m_Conditions.getForecast1())) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast1()));
                count++; // 1
            }

            if (! "".equals(m_Conditions.getForecast2()) && count <= 4) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast2()));
                count++; // 2
            }

            if (! "".equals(m_Conditions.getForecast3()) && count <= 4) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast3()));
                count++; // 3
            }

            if (! "".equals(m_Conditions.getForecast4()) && count <= 4) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast4()));
                count++; // 4
            }

            if (! "".equals(m_Conditions.getForecast5()) && count <= 4) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast5()));
                count++; // 5
            }

            if (! "".equals(m_Conditions.getForecast6()) && count <= 4) {
                mForecastDetails.add(getForecastFromString(m_Conditions.getForecast6()));
            }

            // Must run after the list is built, because icons are assigned from its entries.
            setForecastIcons();
        }

        /**
         * Same compaction as the daily forecasts, but count < 3 caps the list at 3 entries.
         * Entries 4 and 5 are only used when earlier ones are empty.
         */
        private void populateHourlyForecastDetails() {
            mHourlyForecastDetails = new ArrayList<>();
            int count = 0; // count to ensure we dont get more than 3 forecasts, even if more in array

            if (! "".equals(m_Conditions.getHourlyForecast1())) {
                mHourlyForecastDetails.add(getForecastFromString(m_Conditions.getHourlyForecast1()));
                count++; // 1
            }

            if (! "".equals(m_Conditions.getHourlyForecast2()) && count < 3) {
                mHourlyForecastDetails.add(getForecastFromString(m_Conditions.getHourlyForecast2()));
                count++; // 2
            }

            if (! "".equals(m_Conditions.getHourlyForecast3()) && count < 3) {
                mHourlyForecastDetails.add(getForecastFromString(m_Conditions.getHourlyForecast3()));
                count++; // 3
            }

            if (! "".equals(m_Conditions.getHourlyForecast4()) && count < 3) {
                mHourlyForecastDetails.add(getForecastFromString(m_Conditions.getHourlyForecast4()));
                count++; // 4
            }

            if (! "".equals(m_Conditions.getHourlyForecast5()) && count < 3) {
                mHourlyForecastDetails.add(getForecastFromString(m_Conditions.getHourlyForecast5()));
            }

            // Runs after the list is complete so every entry gets an icon.
            setHourlyForecastIcons();
        }

        /**
         * Rebuilds every analog-clock bitmap from the current preferences and canvas size. Any
         * failure, such as a preference string that does not parse or a resource that cannot be
         * decoded, is logged and stops the rest of the build. Fields assigned before the failure
         * keep their new values, and the rest keep whatever they held before.
         */
        private void prepAnalogClockLayout(){
            // time to initialize the hand bitmaps and paints!
            Bitmap _bitmapTemp = null;
            Bitmap _bitmapSecondHand = null;
            Bitmap _bitmapTickShadow = null;
            Bitmap _bitmapHourHand = null;
            Bitmap _bitmapMinuteHand = null;
            Bitmap _bitmapHourHandAmb = null;
            Bitmap _bitmapMinuteHandAmb = null;
            try {

                // get hypotenuse of the canvas to compute hand height
                double nHandHeight = Math.sqrt(
                        Math.pow(mScreenHeight, 2) + Math.pow(mfCanvasWidth, 2));
                // Hand widths are scaled against a 600-pixel reference width. On a 400-pixel
                // canvas the factor is about 0.667, so a 30-pixel-wide hand becomes 20 pixels. The
                // hypotenuse above is about 565.7 for a 400x400 canvas; it is used only as the
                // height of edge-style hands.
                float fScale = mfCanvasWidth / 600f;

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
                        _bitmapTickShadow = BitmapFactory.decodeResource(getResources(), nDrawableId, mBitmapOptionsTrans);
                        // The blurred copy becomes the shadow layer. A second decode below gives
                        // an unblurred top layer to draw over it at mnShadowOffset.
                        _bitmapTickShadow = blur(_bitmapTickShadow, mnShadowRadius);

                        // decode a fresh bitmap for the top layer
                        _bitmapTemp = BitmapFactory.decodeResource(getResources(), nDrawableId, mBitmapOptionsTrans);

                        // combine the blurred shadow with the top layer
                        _bitmapTemp = combineBitmaps(_bitmapTickShadow, _bitmapTemp, mnShadowOffset, mAnalogTicksShadowPaint);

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
                _bitmapHourHand = BitmapFactory.decodeResource(getResources(), nHourHandDrawableId, mBitmapOptionsTrans);
                // The hour hand is always built; unlike the minute and second hands it has no
                // visibility preference. Both colors are read here so the shadow pass can colorize
                // again with the same values.
                int nHourHandColor = Integer.parseInt(wtp.getHourHandColor());
                int nHourHandColor2 = Integer.parseInt(wtp.getHourHandColor2());

                // colorize !!
                _bitmapHourHand = colorize(_bitmapHourHand, nHourHandColor, nHourHandColor2);

                // ambient hour hand
                if ("true".equals(wtp.getAmbVisAnalogClock())){
                    // The ambient hour hand is built only when the analog clock is set visible in
                    // ambient mode.
                    _bitmapHourHandAmb = BitmapFactory.decodeResource(getResources(), nHourHandAmbientDrawableId, mBitmapOptionsTrans);
                    int nHourHandColorAmb = Integer.parseInt(wtp.getAmbientHourHandColor());
                    int nHourHandColor2Amb = Integer.parseInt(wtp.getAmbientHourHandColor2());

                    // colorize !!
                    _bitmapHourHandAmb = colorize(_bitmapHourHandAmb, nHourHandColorAmb, nHourHandColor2Amb);
                }

                // minute hand
                if ("true".equals(wtp.getShowMinuteHand())){
                    _bitmapMinuteHand = BitmapFactory.decodeResource(getResources(), nMinuteHandDrawableId, mBitmapOptionsTrans);
                    int nMinuteHandColor = Integer.parseInt(wtp.getMinuteHandColor());
                    int nMinuteHandColor2 = Integer.parseInt(wtp.getMinuteHandColor2());

                    // colorize !!
                    _bitmapMinuteHand = colorize(_bitmapMinuteHand, nMinuteHandColor, nMinuteHandColor2);

                    // ambient minute hand
                    if ("true".equals(wtp.getAmbVisAnalogClock())){
                        // The ambient minute hand sits inside the show-minute-hand check, so
                        // hiding the minute hand also means no ambient minute hand.
                        _bitmapMinuteHandAmb = BitmapFactory.decodeResource(getResources(), nMinuteHandAmbientDrawableId, mBitmapOptionsTrans);
                        int nMinuteHandColorAmb = Integer.parseInt(wtp.getAmbientMinuteHandColor());
                        int nMinuteHandColor2Amb = Integer.parseInt(wtp.getAmbientMinuteHandColor2());

                        // colorize !!
                        _bitmapMinuteHandAmb = colorize(_bitmapMinuteHandAmb, nMinuteHandColorAmb, nMinuteHandColor2Amb);
                    }
                }

                // second hand
                if ("true".equals(wtp.getShowSecondHand())){
                    _bitmapSecondHand = BitmapFactory.decodeResource(getResources(), nSecHandDrawableId, mBitmapOptionsTrans);
                    int nSecHandColor = Integer.parseInt(wtp.getSecondHandColor());
                    int nSecHandColor2 = Integer.parseInt(wtp.getSecondHandColor2());

                    // colorize !!
                    _bitmapSecondHand = colorize(_bitmapSecondHand, nSecHandColor, nSecHandColor2);
                }

                ////////////////////////
                // we have our colorized bitmaps
                // shadows

                if (mnShadowRadius <= 0) { // shadows turned off
                    // do nothing
                } else { // shadows turned on

                    // hour hand shadow
                    if (nHourHandDrawableId != -1 && _bitmapHourHand != null) {

                        // apply shadow to paint for future blurring
                        mHourHandShadowPaint.setColorFilter(mcfShadowColorFilter);

                        // create the bitmaps
                        _bitmapTemp = BitmapFactory.decodeResource(getResources(), nHourHandDrawableId, mBitmapOptionsTrans);
                        // The shadow is blurred from the raw hand image, before colorizing. A
                        // fresh decode is colorized again for the top layer, and the combined
                        // result replaces the hand colorized earlier.
                        _bitmapTemp = blur(_bitmapTemp, mnShadowRadius);
                        _bitmapHourHand = BitmapFactory.decodeResource(getResources(), nHourHandDrawableId, mBitmapOptionsTrans);
                        _bitmapHourHand = colorize(_bitmapHourHand, nHourHandColor, nHourHandColor2);

                        // combine the shadow with the hand
                        _bitmapHourHand = combineBitmaps(_bitmapTemp, _bitmapHourHand, mnShadowOffset, mHourHandShadowPaint);
                    }

                    // minute hand shadow
                    if ("true".equals(wtp.getShowMinuteHand()) && nMinuteHandDrawableId != -1 && _bitmapMinuteHand != null) {

                        // apply shadow to paint for future blurring
                        mMinuteHandShadowPaint.setColorFilter(mcfShadowColorFilter);

                        // create the bitmaps
                        _bitmapTemp = BitmapFactory.decodeResource(getResources(), nMinuteHandDrawableId, mBitmapOptionsTrans);
                        _bitmapTemp = blur(_bitmapTemp, mnShadowRadius);
                        _bitmapMinuteHand = BitmapFactory.decodeResource(getResources(), nMinuteHandDrawableId, mBitmapOptionsTrans);
                        // The colors are parsed again from the preferences rather than reused, so
                        // they must still parse here.
                        _bitmapMinuteHand = colorize(_bitmapMinuteHand, Integer.parseInt(wtp.getMinuteHandColor()), Integer.parseInt(wtp.getMinuteHandColor2()));

                        // combine the shadow with the hand
                        _bitmapMinuteHand = combineBitmaps(_bitmapTemp, _bitmapMinuteHand, mnShadowOffset, mMinuteHandShadowPaint);
                    }

                    // second hand shadow
                    if ("true".equals(wtp.getShowSecondHand()) && nSecHandDrawableId != -1 && _bitmapSecondHand != null) {

                        // apply shadow to paint for future blurring
                        mSecondHandShadowPaint.setColorFilter(mcfShadowColorFilter);

                        // create the bitmaps
                        _bitmapTemp = BitmapFactory.decodeResource(getResources(), nSecHandDrawableId, mBitmapOptionsTrans);
                        _bitmapTemp = blur(_bitmapTemp, mnShadowRadius);
                        // Same pattern as the hour hand: blurred raw image underneath, freshly
                        // colorized hand on top.
                        _bitmapSecondHand = BitmapFactory.decodeResource(getResources(), nSecHandDrawableId, mBitmapOptionsTrans);
                        _bitmapSecondHand = colorize(_bitmapSecondHand, Integer.parseInt(wtp.getSecondHandColor()), Integer.parseInt(wtp.getSecondHandColor2()));

                        // combine the shadow with the hand
                        _bitmapSecondHand = combineBitmaps(_bitmapTemp, _bitmapSecondHand, mnShadowOffset, mSecondHandShadowPaint);
                    }

                }

                ////////////////////////////

                // create scaled final bitmaps
                if (_bitmapHourHand != null) {
                    // Non-edge hands are stretched to the full screen height. Edge hands are
                    // stretched to the screen diagonal, about 565 pixels on a 400x400 canvas. The
                    // width is scaled only by fScale, so height and width change independently.
                    if (!"edge".equals(wtp.getHandStyle())) {
                        mHourHandBmp = Bitmap.createScaledBitmap(_bitmapHourHand, (int) (_bitmapHourHand.getWidth() * fScale), mScreenHeight, true);
                    } else {
                        mHourHandBmp = Bitmap.createScaledBitmap(_bitmapHourHand, (int) (_bitmapHourHand.getWidth() * fScale), (int) nHandHeight, true);
                    }
                }
                // Ambient hands get no shadow; only the colorized image is scaled.
                if (_bitmapHourHandAmb != null) {
                    if (!"edge".equals(wtp.getHandStyle())) {
                        mHourHandAmbientBmp = Bitmap.createScaledBitmap(_bitmapHourHandAmb, (int) (_bitmapHourHandAmb.getWidth() * fScale), mScreenHeight, true);
                    } else {
                        mHourHandAmbientBmp = Bitmap.createScaledBitmap(_bitmapHourHandAmb, (int) (_bitmapHourHandAmb.getWidth() * fScale), (int) nHandHeight, true);
                    }
                }
                if (_bitmapMinuteHand != null) {
                    if (!"edge".equals(wtp.getHandStyle())) {
                        mMinuteHandBmp = Bitmap.createScaledBitmap(_bitmapMinuteHand, (int) (_bitmapMinuteHand.getWidth() * fScale), mScreenHeight, true);
                    } else {
                        mMinuteHandBmp = Bitmap.createScaledBitmap(_bitmapMinuteHand, (int) (_bitmapMinuteHand.getWidth() * fScale), (int) nHandHeight, true);
                    }
                }
                if (_bitmapMinuteHandAmb != null) {
                    if (!"edge".equals(wtp.getHandStyle())) {
                        mMinuteHandAmbientBmp = Bitmap.createScaledBitmap(_bitmapMinuteHandAmb, (int) (_bitmapMinuteHandAmb.getWidth() * fScale), mScreenHeight, true);
                    } else {
                        mMinuteHandAmbientBmp = Bitmap.createScaledBitmap(_bitmapMinuteHandAmb, (int) (_bitmapMinuteHandAmb.getWidth() * fScale), (int) nHandHeight, true);
                    }
                }
                if (_bitmapSecondHand != null) {
                    if (!"edge".equals(wtp.getHandStyle())) {
                        mSecondHandBmp = Bitmap.createScaledBitmap(_bitmapSecondHand, (int) (_bitmapSecondHand.getWidth() * fScale), mScreenHeight, true);
                    } else {
                        mSecondHandBmp = Bitmap.createScaledBitmap(_bitmapSecondHand, (int) (_bitmapSecondHand.getWidth() * fScale), (int) nHandHeight, true);
                    }
                }

            } catch (Exception e) {
                // Errors are logged rather than rethrown, so the face keeps drawing with whatever
                // bitmaps the fields hold.
                MyLog.e(e, "error prepping analog clock");
            } finally {

                // release the temporary bitmaps
                recycleBitmap(_bitmapHourHand);
                recycleBitmap(_bitmapMinuteHand);
                recycleBitmap(_bitmapSecondHand);
                recycleBitmap(_bitmapHourHandAmb);
                recycleBitmap(_bitmapMinuteHandAmb);
                recycleBitmap(_bitmapTemp);
                recycleBitmap(_bitmapTickShadow);
            }

        }

        /**
         * Builds one paint per time field, sized as in prepClockLayout. Reads the battery
         * position, so prepBatteryLayout must run first. Any exception, such as a non-numeric font
         * size, is logged and leaves the remaining fields as they were.
         */
        private void prepAnimatedClockLayout() {
            try {
                float fClockTextSize = convertDpToPixel(Float.parseFloat(wtp.getClockFontSize()), WeatherTime.this);

                // am/pm is smaller text
                float fClockAmPmTextSize = fClockTextSize - 30f;

                //determine size of seconds text
                float fSecondsTextSize;
                if ("true".equals(wtp.getSmallSeconds())) {
                    // "true" halves the seconds, so 90 px gives 45 px. Any other value keeps them
                    // at the clock size.
                    fSecondsTextSize = fClockTextSize / 2f;
                } else {
                    fSecondsTextSize = fClockTextSize;
                }

                mH1TimePaint = createTextPaint(fClockTextSize, mnClockForeColor);
                mH2TimePaint = createTextPaint(fClockTextSize, mnClockForeColor);
                mM1TimePaint = createTextPaint(fClockTextSize, mnClockForeColor);
                mM2TimePaint = createTextPaint(fClockTextSize, mnClockForeColor);
                mS1TimePaint = createTextPaint(fSecondsTextSize, mnSecondsForeColor);
                mS2TimePaint = createTextPaint(fSecondsTextSize, mnSecondsForeColor);
                mH1TimeAmbientPaint = createTextPaint(fClockTextSize, mnClockAmbientForeColor);
                mH2TimeAmbientPaint = createTextPaint(fClockTextSize, mnClockAmbientForeColor);
                mM1TimeAmbientPaint = createTextPaint(fClockTextSize, mnClockAmbientForeColor);
                mM2TimeAmbientPaint = createTextPaint(fClockTextSize, mnClockAmbientForeColor);
                // Seconds in ambient use the clock ambient color, not a separate seconds color.
                // These paints come from createTextPaint, unlike the AM/PM ambient paint.
                mS1TimeAmbientPaint = createTextPaint(fSecondsTextSize, mnClockAmbientForeColor);
                mS2TimeAmbientPaint = createTextPaint(fSecondsTextSize, mnClockAmbientForeColor);
                mAmPmPaint = createTextPaint(fClockAmPmTextSize, mnClockForeColor);
                mAmPmAmbientPaint = createAmbientTextPaint(fClockAmPmTextSize, mnClockAmbientForeColor);

                // determine Y offset of time
                if ("top".equals(wtp.getBatteryLocation()))
                {
                    // Clock top is measured from mBatteryImageTop and mBattHeight, so
                    // prepBatteryLayout must run first when the battery is at the top. Only the
                    // "0" setting adds the fixed 5 gap. A custom padding replaces that gap and is
                    // converted from dp.
                    if ("0".equals(wtp.getClockTopPadding()))
                    {
                        mTimeTop = mBatteryImageTop + mBattHeight + 5; // 5pt spacing
                    }
                    else {
                        mTimeTop = mBatteryImageTop + mBattHeight;
                        mTimeTop += convertDpToPixel(Float.parseFloat(wtp.getClockTopPadding()), WeatherTime.this);
                    }
                }
                else
                {
                    if ("0".equals(wtp.getClockTopPadding()))
                    {
                        if (mIsRound)
                        {
                            // Round screens take the top_padding dimension. Square screens use a
                            // fixed 10 px.
                            mTimeTop = getDimension(R.dimen.top_padding);
                        } else
                        {
                            mTimeTop = 10;
                        }
                    } else
                    {
                        // With the battery at the bottom, the padding is measured from the canvas
                        // top, not from the battery row.
                        mTimeTop = convertDpToPixel(Float.parseFloat(wtp.getClockTopPadding()), WeatherTime.this);
                    }
                }

                // AM/PM spacing
                mAmPmSpacing = getDimension(R.dimen.ampm_spacing);

                // time/seconds spacing (only applicable if showing seconds)
                mSecondSpacing = getDimension(R.dimen.second_spacing);

                // set height of current time & seconds
                Rect bounds = new Rect();
                // A digits-only sample, so the height does not change with the current time. All
                // four clock paints share one size, so one measurement covers them.
                mH1TimePaint.getTextBounds("11:11", 0, 5, bounds);
                mTimeHeight = bounds.height();

                mS1TimePaint.getTextBounds("11", 0, 2, bounds);
                mSecondsHeight = bounds.height();

            } catch (Exception ex) {
                MyLog.e(ex, "error prepping animated clock layout: " + ex.getMessage());
            }
        }

        /**
         * Lays out the weather icon and temperature between mDateBottom and mWeatherSectionBottom,
         * so prepBatteryLayout and prepDateLayout must run first.
         */
        private void prepBasicWeather() {
            try {
                Rect bounds;

                // Multiplies each channel by the shadow color and then adds it, tinting a color
                // icon toward the shadow color. Solid icons use mcfShadowColorFilter instead.
                LightingColorFilter lcfShadow = new LightingColorFilter(mnShadowColor, mnShadowColor);

                // Bounds for icon and tmp text
                mBWMinHeight = 25;
                mBWMaxHeight = 75;

                // if Weather text hasn't been calculated (e.g. this is first time called), calculate
                // the size of the temp text along with the width/height/location of the icon
                if (mCurrBWTempSize == 0){
                    // If first time, create Temp Paints with default size
                    mBWTempTxt = createTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherForeColor);
                    mBWTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherAmbientForeColor);
                }
                else {
                    // else use last calculated size
                    mBWTempTxt = createTextPaint(mCurrBWTempSize, mnWeatherForeColor);
                    mBWTempAmbientTxt = createAmbientTextPaint(mCurrBWTempSize, mnWeatherAmbientForeColor);
                }

                // configure ambient icon colors
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient())) {
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                }

                // if gs icons, set to grayscale
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient())) {
                    ColorMatrix cm = new ColorMatrix();
                    // Zero saturation maps every color to gray and leaves alpha untouched, so
                    // transparent icon edges stay transparent.
                    cm.setSaturation(0);
                    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                    mWeatherIconAmbientPaint.setColorFilter(f);
                }

                // Icon pack "1" is single-color, so both the icon and its shadow are tinted by the
                // configured filters. Other packs keep their own colors and only the shadow is
                // tinted.
                if ("1".equals(wtp.getIconPack())){
                    // solid color icon
                    mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                }
                else {
                    // color icon
                    mWeatherIconPaintShadow.setColorFilter(lcfShadow);
                }

                // mWeatherSectionBottom comes from prepBatteryLayout and mDateBottom from
                // prepDateLayout, so both must be current before this runs. Example: a section
                // bottom of 300 and a date bottom of 220 leave 80.
                mBWAvailableHeight = mWeatherSectionBottom - mDateBottom;

                // figure out the spacing between the icon/temp
                mBWWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);

                // Get icon resource for the maximum height; a negative id means there is no icon
                int resourceId = getWeatherIconImage((int) mBWMaxHeight, false);

                // Format temperature. Do this here since we need its width to factor into the
                // final size of the icon/temperature text
                mBWTemp = "";
                if (null != m_Conditions) {
                    try {
                        // On failure the temperature stays empty, so the icon is still laid out
                        // and centered on its own with a zero-width text.
                        mBWTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(),
                                wtp.getTempUnit(), m_Conditions.getProvider());
                    } catch (Exception ex) {
                        MyLog.e(ex, "error getting temp");
                    }
                }

                // display weather ONLY if we have a valid resource id and have enough room to display it
                if ((mBWAvailableHeight >= mBWMinHeight) && (resourceId >= 0)) {

                    // calculate actual values to use for drawing icon and text (these will be adjusted
                    // if height of text box exceeds the maximum specified above)
                    if (mBWAvailableHeight > mBWMaxHeight) {
                        // Clamped to the 25..75 range checked above: 80 available gives 75, and 60
                        // gives 60. Below 25, or with no icon, this block is skipped, and the
                        // icons, text position and touch rects keep their values from the previous
                        // call.
                        mBWActualHeight = mBWMaxHeight;
                    } else {
                        mBWActualHeight = mBWAvailableHeight;
                    }

                    // The temp text is slightly smaller than the height of the icon - the whole point of
                    // all the calculations above is to get the correct text size for the temp text
                    // which will be displayed next to the 1:1 aspect ratio icon
                    mBWTempTxt.setTextSize(mBWActualHeight * 0.75f);

                    // this was the size we ended up with
                    mCurrBWTempSize = mBWTempTxt.getTextSize();

                    getWeatherIconImage((int) mBWActualHeight, isInAmbientMode());

                    // Centers the icon vertically in the free band below the date. Available 80,
                    // actual 75 and date bottom 220 give 222.5.
                    mBWIconTop = ((mBWAvailableHeight - mBWActualHeight) / 2) + mDateBottom;

                    // get bounds of the temperature
                    bounds = new Rect();
                    mBWTempTxt.getTextBounds(mBWTemp, 0, mBWTemp.length(), bounds);

                    // Centers icon, gap and text as one row. Example: canvas 320, icon 75, text 60
                    // and spacing 10 give (320 - 145) / 2 = 87.5.
                    mBWIconLeft = ( mfCanvasWidth - (
                                        (int)mBWActualHeight + // width of icon
                                         bounds.width() + // width of temp text
                                         mBWWeatherIconTempSpacing // space between
                                       ) ) / 2;

                    // setup touch rect for weather icon
                    mWeatherIconTouchRect = new Rect(   (int) mBWIconLeft,
                                                        (int) mBWIconTop,
                                                        (int) mBWIconLeft + (int)mBWActualHeight,
                                                        (int) mBWIconTop + (int)mBWActualHeight
                                                    );

                    // Calculate the left and bottom edge of the temperature text
                    mBWtempTextLeft = mBWIconLeft + ((int)mBWActualHeight) + mBWWeatherIconTempSpacing;
                    // The subtraction and halving are int arithmetic, so odd differences round
                    // down. An icon of 75 and a text height of 40 give (75 - 40) / 2 = 17, and
                    // with an icon top of 222.5 the baseline lands at 222.5 + 75 - 17 = 280.5.
                    mBWtempTextBottom = mBWIconTop + ((int)mBWActualHeight) - (((int)mBWActualHeight - bounds.height() ) / 2);

                    // setup touch rect for temperature
                    mTempTouchRect = new Rect(  (int)mBWtempTextLeft,
                                                (int)mBWtempTextBottom - bounds.height(),
                                                bounds.width() + (int)mBWtempTextLeft,
                                                (int)mBWtempTextBottom
                    );

                    // Draw shadow
                    if (mnShadowRadius > 0) {
                        // With a radius of 0, mBWShadowIcon keeps its previous bitmap. The
                        // full-size icon is blurred before it is scaled down.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                getWeatherIconImage((int) mBWActualHeight, false), mBitmapOptions);
                        Bitmap bShadow = blur(bitmap, mnShadowRadius);
                        mBWShadowIcon = Bitmap.createScaledBitmap(bShadow, (int) mBWActualHeight, (int) mBWActualHeight, true);
                    }

                    // regular icon
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            getWeatherIconImage((int) mBWActualHeight, false), mBitmapOptions);
                    // Icons are square: width and height are both the truncated actual height.
                    mBWIcon = Bitmap.createScaledBitmap(bitmap, (int) mBWActualHeight, (int) mBWActualHeight, true);

                    // icon for ambient
                    bitmap = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mBWActualHeight, true), mBitmapOptions);
                    mBWIconAmb = Bitmap.createScaledBitmap(bitmap, (int) mBWActualHeight, (int) mBWActualHeight, true);
                    if (bitmap != mBWIconAmb) recycleBitmap(bitmap);
                }

            }
            catch (Exception ex) {
                MyLog.e(ex,"Error prepping basic weather");
            }
        }

        // prepares the battery text & images
        private void prepBatteryLayout() {
            // Must run before the clock layout when the battery is at the top, and before the
            // weather layout, which reads mWeatherSectionBottom.
            try {
                // Temporary bitmap so they can be recycled immediately
                Bitmap bitmap = null;

                // initialize battery layout
                float fBatteryTextSize = convertDpToPixel(Float.parseFloat(wtp.getBatteryFontSize()), WeatherTime.this);
                mPhoneBattTxt = createTextPaint(fBatteryTextSize, mnBatteryForeColor);
                mPhoneBattAmbientTxt = createAmbientTextPaint( fBatteryTextSize, mnBatteryAmbientForeColor);
                mWatchBattTxt = createTextPaint(fBatteryTextSize, mnBatteryForeColor);
                mWatchBattAmbientTxt = createAmbientTextPaint(fBatteryTextSize, mnBatteryAmbientForeColor);

                // battery indicator colors
                if (wtp.getAmbientBatteryFontColor() != null && !"".equals(wtp.getAmbientBatteryFontColor())) {
                    mWatchBattAmbientPaint.setColorFilter(mcfBatteryAmbientColorFilter);
                    mPhoneBattAmbientPaint.setColorFilter(mcfBatteryAmbientColorFilter);
                }

                if (wtp.getBatteryFontColor() != null && !"".equals(wtp.getBatteryFontColor())) {
                    mWatchBattPaint.setColorFilter(mcfBatteryColorFilter);
                    mPhoneBattPaint.setColorFilter(mcfBatteryColorFilter);
                }

                mBatteryIndicatorSpacing = getDimension(R.dimen.battery_indicator_spacing);

                // Battery padding is used as raw pixels, while font sizes and the clock padding go
                // through convertDpToPixel.
                mBatteryTopOrBottomPadding = Float.parseFloat(wtp.getBatteryPadding());
                // Must be an integer string. Anything else throws, the outer catch logs it, and
                // every field below keeps its old value. Example: 30 gives a width of 30 * 1.33333
                // = 39.9999, which is rounded to 40 when scaling.
                mBattHeight = Integer.parseInt(wtp.getBatteryIndicatorSize());
                mBattWidth = mBattHeight * BATTERY_IND_SIZE_RATIO;

                mWatchBattTxt.setTextAlign(Paint.Align.CENTER);
                mPhoneBattTxt.setTextAlign(Paint.Align.CENTER);
                mWatchBattAmbientTxt.setTextAlign(Paint.Align.CENTER);
                mPhoneBattAmbientTxt.setTextAlign(Paint.Align.CENTER);

                // Determine height of weather section
                if ("top".equals(wtp.getBatteryLocation()))
                {
                    // mBatteryImageTop is set here, and in the bottom branch only when no peek
                    // card cuts the section. With the battery at the bottom and a peek card
                    // showing, it keeps its previous value.
                    mBatteryImageTop = mBatteryTopOrBottomPadding;

                    // If the peek card is visible, end the weather section at the top of the card
                    if (getPeekCardPosition().height() > 10 &&
                            (
                                    (!isInAmbientMode() && "true".equals(wtp.getFitWeather())) ||
                                    (isInAmbientMode() && "false".equals(wtp.getAmbientPeekCardHidden()))
                            )
                        ) {
                        mWeatherSectionBottom = getPeekCardPosition().top;
                    }
                    else {
                        mWeatherSectionBottom = mfCanvasHeight;
                    }
                }
                else
                {
                    // If the peek card is visible, end the weather section at the top of the card
                    if (getPeekCardPosition().height() > 10 &&
                            (
                                    (!isInAmbientMode() && "true".equals(wtp.getFitWeather())) ||
                                    (isInAmbientMode() && "false".equals(wtp.getAmbientPeekCardHidden()))
                                    )
                            ) {
                        mWeatherSectionBottom = getPeekCardPosition().top;
                    }
                    else {
                        mBatteryImageTop = mfCanvasHeight - mBatteryTopOrBottomPadding - mBattHeight;

                        // With no battery indicator enabled, the weather section runs to the
                        // canvas bottom instead of stopping at the battery row.
                        if ("true".equals(wtp.getPhoneBattery()) || "true".equals(wtp.getWatchBattery()))
                        {
                            mWeatherSectionBottom = mBatteryImageTop;
                        }
                        else
                        {
                            mWeatherSectionBottom = mfCanvasHeight;
                        }
                    }
                }

                if (mnShadowRadius > 0)
                {
                    if ("true".equals(wtp.getPhoneBattery()))
                    {
                        mPhoneBattPaintShadow.setColorFilter(mcfShadowColorFilter);

                        // create phone shadow image
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phone_60, this.mBitmapOptions);
                        // The shadow is blurred at the decoded size and only then scaled to the
                        // indicator size.
                        bitmap = blur(bitmap, mnShadowRadius);
                        mPhoneShadowImg = Bitmap.createScaledBitmap(bitmap,
                                Math.round(mBattWidth),
                                Math.round(mBattHeight),
                                true);
                    }

                    if ("true".equals(wtp.getWatchBattery()))
                    {
                        mWatchBattPaintShadow.setColorFilter(mcfShadowColorFilter);

                        // create watch shadow image
                        if ((mIsRound && "auto".equals(wtp.getWatchBatteryStyle())) || "round".equals(wtp.getWatchBatteryStyle())) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watch_60, mBitmapOptions);
                        }
                        else {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watch_square_60, mBitmapOptions);
                        }
                        bitmap = blur(bitmap, mnShadowRadius);
                        mWatchShadowImg = Bitmap.createScaledBitmap(bitmap,
                                Math.round(mBattWidth),
                                Math.round(mBattHeight),
                                true);
                    }
                }

                // A separate try, so a failure while building the images still reaches the recycle
                // call below and keeps the text paints and section bounds set above.
                try
                {
                    // create watch non-shadow image
                    if ("true".equals(wtp.getWatchBattery()))
                    {
                        if ((mIsRound && "auto".equals(wtp.getWatchBatteryStyle())) || "round".equals(wtp.getWatchBatteryStyle())) {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watch_60, mBitmapOptions);
                        }
                        else {
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watch_square_60, mBitmapOptions);
                        }

                        mWatchImg = Bitmap.createScaledBitmap(bitmap, Math.round(mBattWidth), Math.round(mBattHeight),true);
                    }

                    // create phone non-shadow image
                    if ("true".equals(wtp.getPhoneBattery()))
                    {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phone_60, mBitmapOptions);
                        mPhoneImg = Bitmap.createScaledBitmap(bitmap, Math.round(mBattWidth), Math.round(mBattHeight), true);
                    }
                }
                catch (Exception ex){
                    MyLog.e(ex, "error creating battery images: ");
                }
                recycleBitmap(bitmap);

            }
            catch (Exception ex) {
                MyLog.e(ex, "error prepping battery layout");
            }
        }

        // prepares the clock font, height, etc
        private void prepClockLayout() {

            try
            {
                float fClockTextSize = convertDpToPixel(Float.parseFloat(wtp.getClockFontSize()), WeatherTime.this);

                // am/pm is smaller text
                float fClockAmPmTextSize = fClockTextSize - 30f;

                //determine size of seconds text
                float fSecondsTextSize;
                if ("true".equals(wtp.getSmallSeconds())) {
                    fSecondsTextSize = fClockTextSize / 2f;
                } else {
                    fSecondsTextSize = fClockTextSize;
                }

                mTimePaint = createTextPaint(fClockTextSize, mnClockForeColor);
                mTimeAmbientPaint = createAmbientTextPaint(fClockTextSize, mnClockAmbientForeColor);
                mAmPmPaint = createTextPaint(fClockAmPmTextSize, mnClockForeColor);
                mAmPmAmbientPaint = createAmbientTextPaint(fClockAmPmTextSize, mnClockAmbientForeColor);
                mSecondsPaint = createTextPaint(fSecondsTextSize, mnSecondsForeColor);

                // determine Y offset of time
                if ("top".equals(wtp.getBatteryLocation()))
                {
                    // Clock top is measured from mBatteryImageTop and mBattHeight, so
                    // prepBatteryLayout must run first when the battery is at the top. Only the
                    // "0" setting adds the fixed 5 gap.
                    if ("0".equals(wtp.getClockTopPadding()))
                    {
                        mTimeTop = mBatteryImageTop + mBattHeight + 5; // 5pt spacing
                    }
                    else {
                        mTimeTop = mBatteryImageTop + mBattHeight;
                        mTimeTop += convertDpToPixel(Float.parseFloat(wtp.getClockTopPadding()), WeatherTime.this);
                    }
                }
                else
                {
                    if ("0".equals(wtp.getClockTopPadding()))
                    {
                        if (mIsRound)
                        {
                            mTimeTop = getDimension(R.dimen.top_padding);
                        } else
                        {
                            mTimeTop = 10;
                        }
                    } else
                    {
                        mTimeTop = convertDpToPixel(Float.parseFloat(wtp.getClockTopPadding()), WeatherTime.this);
                    }
                }

                // AM/PM spacing
                mAmPmSpacing = getDimension(R.dimen.ampm_spacing);

                // time/seconds spacing (only applicable if showing seconds)
                mSecondSpacing = getDimension(R.dimen.second_spacing);

                // set height of current time & seconds
                Rect bounds = new Rect();
                mTimePaint.getTextBounds("11:11", 0, 5, bounds);
                mTimeHeight = bounds.height();

                mSecondsPaint.getTextBounds("11", 0, 2, bounds);
                mSecondsHeight = bounds.height();
            }
            catch (Exception ex) {
                MyLog.e(ex, "error prepping clock layout: " + ex.getMessage());
            }
        }

        /**
         * A bad font size or padding string is logged and stops the layout at that step, leaving
         * later fields unchanged.
         */
        private void prepDateLayout() {
            try
            {
                // initialize date layout
                float fDateTextSize = convertDpToPixel(Float.parseFloat(wtp.getDateFontSize()), WeatherTime.this);
                mDatePaint = createTextPaint(fDateTextSize, mnDateForeColor);
                mDateAmbientPaint = createAmbientTextPaint(fDateTextSize, mnDateAmbientForeColor);

                // determine date padding
                if ("0".equals(wtp.getDateTopPadding()))
                {
                    // "0" selects the date_top_padding dimension. Any other value is taken as raw
                    // pixels, without dp conversion.
                    mDateTopPadding = getDimension(R.dimen.date_top_padding);
                }
                else
                {
                    mDateTopPadding = Float.parseFloat(wtp.getDateTopPadding());
                }

                // drawText uses bottom left of bounds to draw text, so we need the text bounds to
                //   calculate where to put these
                Rect dateBounds = new Rect();
                String strDate = getDateString();
                mDatePaint.getTextBounds(strDate, 0, strDate.length(), dateBounds);
                float fDateWidth = mDatePaint.measureText(strDate);
                float fDateHeight = dateBounds.height();

                // These values are used for population (and positioning) of later sections
                mDateWidth = fDateWidth;
                mDateHeight = fDateHeight;
                // Reads mTimeTop and mTimeHeight, so prepClockLayout or prepAnimatedClockLayout
                // must run before this, and prepBasicWeather then reads mDateBottom. Example: time
                // top 40, time height 60, padding 8 and date height 20 give a date bottom of 128.
                mDateBottom = mTimeTop + mTimeHeight + mDateTopPadding + fDateHeight;

                // A null or empty pattern falls back to weekday, month name and day, and
                // "localeDefault" takes the locale's default pattern. Anything else is used as the
                // pattern itself. An invalid one throws, is logged, and leaves the previous format
                // in place.
                if (wtp.getDateFormat() == null || "".equals(wtp.getDateFormat()))
                {
                    msdfDrawDateFormat = new SimpleDateFormat("EEEE, MMMM d");
                }
                else
                {
                    if ("localeDefault".equals(wtp.getDateFormat()))
                    {
                        msdfDrawDateFormat = new SimpleDateFormat();
                    }
                    else {
                        msdfDrawDateFormat = new SimpleDateFormat(wtp.getDateFormat());
                    }
                }
            }
            catch (Exception ex) {
                MyLog.e(ex, "error prepping date layout");
            }
        }

        /**
         * Lays out the high/low mode: a square weather icon with the current temperature above the
         * "high / low" line, centred together in the band between the date and the weather section
         * bottom. Any exception is only logged, so fields set before the failure keep their new
         * values.
         */
        private void prepHighLowWeather() {
            try {
                ColorFilter l_cf = new LightingColorFilter(mnShadowColor, mnShadowColor);
                ColorMatrix l_cm = new ColorMatrix();
                // Saturation 0 turns the icon grey, which is used for ambient mode when grey icons
                // are on.
                l_cm.setSaturation(0);
                ColorFilter l_cfSat = new ColorMatrixColorFilter(l_cm);
                //text setup
                mTempTxt = createTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherForeColor);
                mTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherAmbientForeColor);
                mHighLowTxt = createTextPaint(getDimension(R.dimen.high_low_temp_text_size), mnWeatherForeColor);
                mHighLowAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.high_low_temp_text_size), mnWeatherAmbientForeColor);

                //color filters
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient())) {
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                }
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient())) {
                    mWeatherIconAmbientPaint.setColorFilter(l_cfSat);
                }
                if ("1".equals(wtp.getIconPack())) {
                    mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                }
                if ("1".equals(wtp.getIconPack())) {
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                } else {
                    // Icon packs other than "1" draw the shadow with a lighting filter built from
                    // the shadow color.
                    mWeatherIconPaintShadow.setColorFilter(l_cf);
                }



                mHLMinHeight = 25.0f;
                mHLMaxHeight = 90.0f;

                mHLAvailableHeight = mWeatherSectionBottom - mDateBottom;
                mHLCurrHighLowTempSpacing = getDimension(R.dimen.curr_high_low_temp_spacing);
                mHLWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);

                //get temps
                mHLTemp = m_Conditions == null ? "" : WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());
                mHLHTemp = "";
                mHLLTemp = "";
                mHLHLTemp = "";
                // With no forecast, the high/low line stays "". If only one value is present, it
                // still shows the " / " separator.
                if (m_Conditions != null && mForecastDetails.size() > 0) {
                    if (!"".equals(mForecastDetails.get(0).getTempMax())) {
                        mHLHTemp = WeatherUtils.getTemp(mForecastDetails.get(0).getTempMax(),
                                mForecastDetails.get(0).getTempUnit(), wtp.getTempUnit(), mForecastDetails.get(0).getProvider());
                    }
                    if (!"".equals(mForecastDetails.get(0).getTempMin())) {
                        mHLLTemp = WeatherUtils.getTemp(mForecastDetails.get(0).getTempMin(),
                                mForecastDetails.get(0).getTempUnit(), wtp.getTempUnit(), mForecastDetails.get(0).getProvider());
                    }
                    mHLHLTemp = mHLHTemp + " / " + mHLLTemp;
                }

                //determine height
                if (mHLAvailableHeight > mHLMaxHeight) {
                    mHLHeight = mHLMaxHeight;
                } else {
                    mHLHeight = mHLAvailableHeight;
                }

                //top
                mHLIconTop = ((mHLAvailableHeight - mHLHeight) / 2) + mDateBottom;


                //get text metrics
                mHLTempTextBounds = new Rect();
                mTempTxt.getTextBounds(mHLTemp, 0, mHLTemp.length(), mHLTempTextBounds);
                mHLHLTempTextBounds = new Rect();
                mHighLowTxt.getTextBounds(mHLHLTemp, 0, mHLHLTemp.length(), mHLHLTempTextBounds);


                // positions for icon and text
                mHLIconLeft = 0;
                mHLTempTextLeft = 0;
                mHLTempTextBottom = 0;
                mHLHLTempTextLeft = 0;
                mHLHLTempTextBottom = 0;

                // The block is icon side + spacing + the wider text line, centred on the canvas.
                // The narrower line is centred under or over the wider one. Example: canvas 320,
                // side 90, spacing 10, text 100 gives icon left 60 and text left 160.
                if (mHLHLTempTextBounds.width() > mHLTempTextBounds.width()) {
                    mHLIconLeft = (mfCanvasWidth - ((int) mHLHeight + mHLHLTempTextBounds.width() +
                            mHLWeatherIconTempSpacing)) / 2;
                    mHLHLTempTextLeft = mHLIconLeft + (int) mHLHeight + mHLWeatherIconTempSpacing;
                    mHLTempTextLeft = mHLHLTempTextLeft + ((mHLHLTempTextBounds.width() - mHLTempTextBounds.width()) / 2);
                } else {
                    mHLIconLeft = (mfCanvasWidth - ((int) mHLHeight + mHLTempTextBounds.width() +
                            mHLWeatherIconTempSpacing)) / 2;
                    mHLTempTextLeft = mHLIconLeft + (int) mHLHeight + mHLWeatherIconTempSpacing;
                    mHLHLTempTextLeft = mHLTempTextLeft + ((mHLTempTextBounds.width() - mHLHLTempTextBounds.width()) / 2);

                }
                // Centres the two-line text block (temp height + spacing + high/low height) within
                // the icon square. Equivalent to top + (side + tempH - hlH - spacing) / 2.
                // Example: side 90, tempH 40, hlH 20, spacing 10 gives top + 50.
                mHLTempTextBottom = mHLIconTop + (int) mHLHeight -
                        (((int) mHLHeight - mHLTempTextBounds.height() + mHLHLTempTextBounds.height() + mHLCurrHighLowTempSpacing) / 2);
                mHLHLTempTextBottom = mHLTempTextBottom + mHLCurrHighLowTempSpacing + mHLHLTempTextBounds.height();
                // Tap targets are the icon square and the current-temperature text box.
                mWeatherIconTouchRect = new Rect((int) mHLIconLeft, (int) mHLIconTop, (int) mHLIconLeft + (int) mHLHeight, (int) mHLIconTop + (int) mHLHeight);
                mTempTouchRect = new Rect((int) mHLTempTextLeft, (int) mHLTempTextBottom - mHLTempTextBounds.height(),
                        (int) mHLTempTextLeft + mHLTempTextBounds.width(), (int) mHLTempTextBottom);

                //icon setup
                if (mnShadowRadius > 0) {
                    mHLCurrShadowIcon = Bitmap.createScaledBitmap(blur(BitmapFactory.decodeResource(getResources(),
                            getWeatherIconImage((int) mHLHeight, false), mBitmapOptions), mnShadowRadius),
                            (int) mHLHeight, (int) mHLHeight, true);
                }
                Bitmap l_bmp = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mHLHeight, false), mBitmapOptions);
                mHLCurrIcon = (Bitmap.createScaledBitmap(l_bmp, (int) mHLHeight, (int) mHLHeight, true));

                // The ambient icon is a separate image scaled to the same square.
                Bitmap l_bmp1 = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mHLHeight, true), mBitmapOptions);
                mHLCurrIconAmb = (Bitmap.createScaledBitmap(l_bmp1, (int) mHLHeight, (int) mHLHeight, true));

                if (l_bmp1 != mHLCurrIconAmb) recycleBitmap(l_bmp1);
            } catch (Exception ex) {
                MyLog.e(ex, "error prepping temp h/l layout");
            }

        }

        /**
         * Sections that read earlier results must run after them. For example, the high/low layout
         * uses mDateBottom from prepDateLayout, so the weather layouts come last.
         */
        private void prepLayouts() {
            if ("analog".equals(wtp.getClockType()) || "both".equals(wtp.getClockType())) {
                prepAnalogClockLayout();
            }
            // The battery layout runs first when it sits at the top and last otherwise.
            if ("top".equals(wtp.getBatteryLocation())) {
                prepBatteryLayout();
                prepClockLayout();
                prepAnimatedClockLayout();
                prepDateLayout();
            } else {
                prepClockLayout();
                prepAnimatedClockLayout();
                prepDateLayout();
                prepBatteryLayout();
            }
            prepBasicWeather();
            // An unrecognised weather display value gets only the basic weather layout.
            if ("tempConditions".equals(wtp.getWeatherDisplay())) {
                prepTempConditionsWeather();
            } else if ("tempLocation".equals(wtp.getWeatherDisplay())) {
                prepTempLocationWeather();
            } else if ("tempSteps".equals(wtp.getWeatherDisplay())) {
                prepTempStepsWeather();
            } else if ("tempCalendar".equals(wtp.getWeatherDisplay())) {
                prepTempCalendarWeather();
            } else if ("highLow".equals(wtp.getWeatherDisplay())) {
                prepHighLowWeather();
            } else if ("tempWind".equals(wtp.getWeatherDisplay())) {
                prepTempWindWeather();
            } else if ("upcoming".equals(wtp.getWeatherDisplay())) {
                prepUpcomingWeather();
            } else if ("forecast".equals(wtp.getWeatherDisplay())) {
                prepShortTermWeather();
            }

            if ("true".equals(wtp.getTouchEvents())) {
                prepTapAnimation();
            }

        }

        /**
         * Sets up the short term forecasts paints
         */
        private void prepShortTermWeather() {
            // Any exception is logged and swallowed, so fields assigned before the failure keep
            // their new values and the rest keep their old ones.
            try {

                // LightingColorFilter gives each channel src*mul/255 + add, clamped to 255, and
                // leaves alpha alone. With the shadow color as both terms, a shadow channel of 0
                // gives 0, so the icon becomes a solid silhouette that keeps its shape.
                LightingColorFilter lcfShadowColorFilter = new LightingColorFilter(mnShadowColor, mnShadowColor);
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 turns the matrix into a grayscale conversion.
                cm.setSaturation(0);

                ColorMatrixColorFilter cmFilter = new ColorMatrixColorFilter(cm);


                mForecastTempTxt = createTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size), mnWeatherForeColor);
                mForecastTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size),mnWeatherAmbientForeColor);

                mHighLowTxt = createTextPaint(getDimension(R.dimen.high_low_temp_text_size), mnWeatherForeColor);
                mHighLowAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.high_low_temp_text_size),mnWeatherAmbientForeColor);

                mHighLowLocCurrTempTxt = createTextPaint(getDimension(R.dimen.high_low_curr_temp_text_size), mnWeatherForeColor);
                mHighLowLocCurrTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.high_low_curr_temp_text_size),mnWeatherAmbientForeColor);

                mHighLowLocHighLowTempTxt = createTextPaint(getDimension(R.dimen.high_low_temp_text_size), mnWeatherForeColor);
                mHighLowLocHighLowTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.high_low_temp_text_size),mnWeatherAmbientForeColor);

                mForecastDayTxt1 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                // Day labels are underlined in both interactive and ambient modes.
                mForecastDayTxt1.setUnderlineText(true);
                mForecastDayAmbientTxt1 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size),mnWeatherAmbientForeColor);
                mForecastDayAmbientTxt1.setUnderlineText(true);
                mForecastDayTxt2 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                mForecastDayTxt2.setUnderlineText(true);
                mForecastDayAmbientTxt2 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size),mnWeatherAmbientForeColor);
                mForecastDayAmbientTxt2.setUnderlineText(true);
                mForecastDayTxt3 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                mForecastDayTxt3.setUnderlineText(true);
                mForecastDayAmbientTxt3 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size),mnWeatherAmbientForeColor);
                mForecastDayAmbientTxt3.setUnderlineText(true);

                mHighTempTxt1 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHighTempAmbientTxt1 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                mLowTempTxt1 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mLowTempAmbientTxt1 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                mHighTempTxt2 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHighTempAmbientTxt2 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                mLowTempTxt2 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mLowTempAmbientTxt2 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                mHighTempTxt3 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHighTempAmbientTxt3 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                mLowTempTxt3 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mLowTempAmbientTxt3 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size),mnWeatherAmbientForeColor);

                // Darken the weather icons in ambient
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient())) {
                    // This branch and the grayscale branch below exclude each other. If the icon
                    // pack is not "1" and the setting is neither "true" nor "false", neither runs
                    // and the ambient paints keep their previous filter.
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mWeatherIcon1AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mWeatherIcon2AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mWeatherIcon3AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                }
                // Grayscale the icons in ambient
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient())) {
                    mWeatherIconAmbientPaint.setColorFilter(cmFilter);
                    mWeatherIcon1AmbientPaint.setColorFilter(cmFilter);
                    mWeatherIcon2AmbientPaint.setColorFilter(cmFilter);
                    mWeatherIcon3AmbientPaint.setColorFilter(cmFilter);

                }
                // Puts the weather icons the right color
                if ("1".equals(wtp.getIconPack())) {
                    //normal weather
                    mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);

                    // Only icon pack "1" gets the weather color filter; other packs draw with
                    // their own colors.
                    mWeatherIcon1Paint.setColorFilter(mcfWeatherColorFilter);
                    mWeatherIcon2Paint.setColorFilter(mcfWeatherColorFilter);
                    mWeatherIcon3Paint.setColorFilter(mcfWeatherColorFilter);
                }

                // + top 1 weather icon color/shadow
                if ("1".equals(wtp.getIconPack())) {
                    // Icon pack "1" uses the shared shadow filter; other packs get the lighting
                    // filter built above.
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);

                    // + other 3 weather icon color/shadow
                    mWeatherIcon1PaintShadow.setColorFilter(mcfShadowColorFilter);
                    mWeatherIcon2PaintShadow.setColorFilter(mcfShadowColorFilter);
                    mWeatherIcon3PaintShadow.setColorFilter(mcfShadowColorFilter);
                }
                else {
                    mWeatherIconPaintShadow.setColorFilter(lcfShadowColorFilter);

                    // + other 3 weather icon color/shadow
                    mWeatherIcon1PaintShadow.setColorFilter(lcfShadowColorFilter);
                    mWeatherIcon2PaintShadow.setColorFilter(lcfShadowColorFilter);
                    mWeatherIcon3PaintShadow.setColorFilter(lcfShadowColorFilter);
                }

                // The three forecast columns show consecutive days starting here, for example 2, 3
                // and 4.
                mForecastStartDay = getForecastStartDay();

                mFCDay1Label = getForecastDay(mForecastStartDay);
                mFCDay2Label = getForecastDay(mForecastStartDay + 1);
                mFCDay3Label = getForecastDay(mForecastStartDay + 2);

                mHighDay1 = getForecastHighTemp(mForecastStartDay);
                mHighDay2 = getForecastHighTemp(mForecastStartDay + 1);
                mHighDay3 = getForecastHighTemp(mForecastStartDay + 2);

                mLowDay1 = getForecastLowTemp(mForecastStartDay);
                mLowDay2 = getForecastLowTemp(mForecastStartDay + 1);
                mLowDay3 = getForecastLowTemp(mForecastStartDay + 2);

                // Need to calculate the mFCDayTxtHeight
                Rect dayTextBounds = new Rect();
                // Only the first day label is measured, with the first day paint, so all three
                // labels are laid out with its height. A null label throws here and ends the whole
                // method through the catch.
                mForecastDayTxt1.getTextBounds(mFCDay1Label,0, mFCDay1Label.length(),dayTextBounds);
                mFCDayTextBounds = dayTextBounds;

                mFCDayTxtHeight = mFCDayTextBounds.height();
                mFCDayTxtWidth = mFCDayTextBounds.width();

                // Icon sizes are fixed pixel counts, not dimension resources, so they do not scale
                // with screen density.
                mFCCurrIconHeight = 50;
                mFCIconHeight = 40;

                mCurrFCSpacing = WeatherTime.this.getResources().getDimension(R.dimen.curr_forecast_spacing);
                mFCIconTempSpacing = WeatherTime.this.getResources().getDimension(R.dimen.forecast_icon_temp_spacing);
                mFCDaySpacing = WeatherTime.this.getResources().getDimension(R.dimen.forecast_day_spacing);
                mFCWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);
                // Vertical space between the bottom of the date and the bottom of the weather
                // section.
                mFCAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;


                // calculate size of whole block
                mFCWeatherHeight = mFCCurrIconHeight + mFCIconHeight + mCurrFCSpacing + mFCDayTxtHeight;

                // finds top of block
                mFCIconTop = mDateBottom + ((mFCAvailWeatherHeight - mFCWeatherHeight) / 2);

                // Converts the provider's temperature into the user's chosen unit.
                mFCCurrTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());

                String[] strInput = {mHighDay1,mHighDay2,mHighDay3,mLowDay1,mLowDay2,mLowDay3};
                // All high and low paints use the same text size, so measuring with the first high
                // paint covers all six strings.
                mFCMaxTempHeight = getMaxTextHeight(strInput, mHighTempTxt1);
                mFCMaxTempWidth = getMaxTextWidth(strInput, mHighTempTxt1);

                // determine where to put the rest of the block
                // compare the 2 vertical bars to the icon bar
                if ((mFCMaxTempHeight*2) < mFCIconHeight) {
                    // just center in the icon bar
                    mFCDayIconTop = mFCIconTop + mFCCurrIconHeight + mCurrFCSpacing + mFCDayTxtHeight;
                    mFCHTempBottom =  mFCDayIconTop + mFCMaxTempHeight;
                    mFCLTempBottom = mFCDayIconTop + mFCIconHeight;
                }
                else {
                    // add space above and below the icons
                    mFCDayIconTop = mFCIconTop + mFCCurrIconHeight + mCurrFCSpacing + mFCDayTxtHeight + ((mFCMaxTempHeight*2) - mFCIconHeight)/2;
                    mFCHTempBottom = mFCDayIconTop + mFCMaxTempHeight -( ((mFCMaxTempHeight*2)-mFCIconHeight)/2) - 2;
                    mFCLTempBottom = mFCDayIconTop + mFCIconHeight + ( ((mFCMaxTempHeight*2)-mFCIconHeight)/2) + 2;
                }
                // Put the day name just above the bars
                mFCDayBottom = mFCHTempBottom - mFCMaxTempHeight - 5;


                // Three columns of temperature, spacing and icon, plus two gaps between days. For
                // example, width 30, spacing 4, icon 40 and day spacing 10 give 90 + 12 + 120 + 20
                // = 242.
                mFCWidth = (mFCMaxTempWidth * 3)
                                + (mFCIconTempSpacing * 3)
                                + (mFCIconHeight * 3)
                                + (mFCDaySpacing * 2);
                // Step from one column's left edge to the next. With the numbers above it is 84,
                // so the third column starts 168 in.
                mFCDayWidth = (mFCIconTempSpacing + mFCIconHeight + mFCMaxTempWidth + mFCDaySpacing);

                // With no shadow radius the shadow bitmap is not rebuilt and keeps whatever it
                // held before.
                if (mnShadowRadius > 0) {
                    Bitmap currIconShadow = BitmapFactory.decodeResource(getResources(),
                            getWeatherIconImage((int) mFCCurrIconHeight, false), mBitmapOptions);

                    // The blur is applied at the decoded resolution, before scaling, so the
                    // visible blur also changes with the source image size.
                    currIconShadow = blur(currIconShadow, mnShadowRadius);

                    mFCCurrIconShadow = Bitmap.createScaledBitmap(currIconShadow, (int) mFCCurrIconHeight, (int) mFCCurrIconHeight, true);
                }

                //And I need to scale the weather icon
                Bitmap currIcon = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mFCCurrIconHeight, false), mBitmapOptions);
                mFCCurrIcon = Bitmap.createScaledBitmap(currIcon, (int) mFCCurrIconHeight, (int) mFCCurrIconHeight, true);

                Bitmap ambIcon = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mFCCurrIconHeight, true), mBitmapOptions);
                mFCCurrIconAmb = Bitmap.createScaledBitmap(ambIcon, (int) mFCCurrIconHeight, (int) mFCCurrIconHeight, true);
                if (ambIcon != mFCCurrIconAmb) recycleBitmap(ambIcon);

            } catch (Exception e) {
                MyLog.e(e,"error prepping temp upcoming layout");
            }
        }

        /**
         * prep the tap indicator
         */
        private void prepTapAnimation() {
            // Decoded with the same options as the weather icons.
            mTouchBitmap  = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_touch_indicator, mBitmapOptions);
        }


        /*
        A big temperature at the top of the screen, and the calendar entries
        below it.
         */
        private void prepTempCalendarWeather() {
            try {
                LightingColorFilter lcfShadowColorFilter = new LightingColorFilter(mnShadowColor, mnShadowColor);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);

                ColorMatrixColorFilter cmFilter = new ColorMatrixColorFilter(cm);

                mCalTimeTxt = createTextPaint(getDimension(R.dimen.calendar_time_text_size), mnWeatherForeColor);
                mCalTimeAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.calendar_time_text_size), mnWeatherAmbientForeColor);

                mCalTitleTxt = createTextPaint(getDimension(R.dimen.calendar_title_text_size), mnWeatherForeColor);
                mCalTitleAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.calendar_title_text_size), mnWeatherAmbientForeColor);

                // The same forecast temperature paints are rebuilt here, so whichever prep method
                // runs last sets them.
                mForecastTempTxt = createTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size), mnWeatherForeColor);
                mForecastTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size),mnWeatherAmbientForeColor);

                // ambient color for the calendar icon
                mCalAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);

                // Darken the weather icons in ambient
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient())) {
                    // In this layout only the single current-weather icon paint is changed.
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                }
                // Grayscale the icons in ambient
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient())) {
                    mWeatherIconAmbientPaint.setColorFilter(cmFilter);

                }

                mCalPaint.setColorFilter(mcfWeatherColorFilter);

                // Puts the weather icons the right color
                if ("1".equals(wtp.getIconPack())) {
                    //normal weather
                    mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                }

                // + shadow
                mCalPaintShadow.setColorFilter(mcfShadowColorFilter);

                // + top 1 weather icon color/shadow
                if ("1".equals(wtp.getIconPack())) {
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                } else {
                    mWeatherIconPaintShadow.setColorFilter(lcfShadowColorFilter);
                }

                // Fixed pixel sizes: a 50 px current icon, a 20 px calendar icon and a 200 px
                // limit on calendar width.
                mCalCurrIconHeight = 50;
                mCalCalIconHeight = 20;
                mCalMaxCalWidth = 200;

                mCalCurrCalSpacing = WeatherTime.this.getResources().getDimension(R.dimen.curr_forecast_spacing);
                mCalWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);
                mCalAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;

                mCalCurrTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());


                // The shadows for both the weather icon and the calendar icon are rebuilt only
                // when the radius is positive.
                if (mnShadowRadius > 0) {
                    Bitmap currIconShadow = BitmapFactory.decodeResource(getResources(),
                            getWeatherIconImage((int) mCalCurrIconHeight, false), mBitmapOptions);

                    currIconShadow = blur(currIconShadow, mnShadowRadius);

                    mCalCurrShadowIcon = Bitmap.createScaledBitmap(currIconShadow, (int) mCalCurrIconHeight, (int) mCalCurrIconHeight, true);

                    Bitmap calIconShadow = BitmapFactory.decodeResource(getResources(),
                            R.drawable.calendar_20, mBitmapOptions);

                    calIconShadow = blur(calIconShadow, mnShadowRadius);

                    mCalShadowIcon = Bitmap.createScaledBitmap(calIconShadow, (int) mCalCalIconHeight, (int) mCalCalIconHeight, true);
                }

                //And I need to scale the weather icon
                Bitmap currIcon = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mCalCurrIconHeight, false), mBitmapOptions);
                mCalCurrIcon = Bitmap.createScaledBitmap(currIcon, (int) mCalCurrIconHeight, (int) mCalCurrIconHeight, true);

                Bitmap currAmbIcon = BitmapFactory.decodeResource(getResources(),
                        getWeatherIconImage((int) mCalCurrIconHeight, true), mBitmapOptions);
                mCalCurrIconAmb = Bitmap.createScaledBitmap(currAmbIcon, (int) mCalCurrIconHeight, (int) mCalCurrIconHeight, true);

                // The calendar icon is decoded from the same drawable as its shadow, so the two
                // line up.
                Bitmap calIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.calendar_20, mBitmapOptions);

                mCalIcon = Bitmap.createScaledBitmap(calIcon, (int) mCalCalIconHeight, (int) mCalCalIconHeight, true);
                recycleBitmap(calIcon);

            } catch (Exception e) {
                MyLog.e(e,"error prepping temp calendar layout");
            }
        }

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

        /**
         * Lays out the current-weather icon, the temperature and the footsteps row, and loads
         * their bitmaps. It reads the canvas width, the date and section bottoms, the colors and
         * the paints, so those must be set before it is called.
         */
        private void prepTempStepsWeather(){
            try {
                // Per channel, multiplies by the shadow color and then adds it, clamped at 255.
                // This tints full-color pack icons into a shadow silhouette.
                LightingColorFilter lcfShadowColorFilter = new LightingColorFilter(mnShadowColor, mnShadowColor);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter cmfAmbientColorFilter = new ColorMatrixColorFilter(cm);

                mStepTxt = createTextPaint(getDimension(R.dimen.step_text_size), mnWeatherForeColor);
                mStepAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.step_text_size), mnWeatherAmbientForeColor);
                mTempTxt = createTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherForeColor);
                mTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherAmbientForeColor);

                mStepAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                // The two conditions cover icon pack "1", or the grayscale setting "false" or
                // "true". If the setting holds any other value with a different pack, the ambient
                // icon paint keeps its previous filter.
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient()))
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient()))
                    mWeatherIconAmbientPaint.setColorFilter(cmfAmbientColorFilter);
                mStepPaint.setColorFilter(mcfWeatherColorFilter);
                if ("1".equals(wtp.getIconPack())) mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                mStepPaintShadow.setColorFilter(mcfShadowColorFilter);
                if ("1".equals(wtp.getIconPack()))
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                else mWeatherIconPaintShadow.setColorFilter(lcfShadowColorFilter);

                mStepCurrIconHeight = 60;
                mStepIconHeight = 25;
                mStepCurrStepSpacing = getResources().getDimension(R.dimen.curr_forecast_spacing);
                mStepWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);
                mStepAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;
                mStepWeatherHeight = mStepCurrIconHeight + mStepIconHeight + mStepCurrStepSpacing;
                // Centers the icon block in the band between the date and the bottom of the
                // weather section. Example: date bottom 100, section bottom 220, spacing 10 gives
                // a block of 95 and a top of 112.5. If the block is taller than the band, the top
                // lands above the date bottom.
                mStepIconTop = (mStepAvailWeatherHeight - mStepWeatherHeight) / 2.0f + mDateBottom;

                mStepTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());

                // The footsteps row sits below the 60-pixel icon plus spacing. With the example
                // above its top is 112.5+60+10=182.5.
                mStepStepIconTop = mStepIconTop + mStepCurrIconHeight + mStepCurrStepSpacing;

                Rect rct = new Rect();
                mTempTxt.getTextBounds(mStepTemp, 0, mStepTemp.length(), rct);
                // Centers the icon-plus-temperature row horizontally. Example: canvas 320, text
                // width 50, spacing 8 gives a row of 60+50+8=118 and a left edge of
                // (320-118)/2=101.
                mStepCurrIconLeft = (mfCanvasWidth - ((int)mStepCurrIconHeight + rct.width() + mStepWeatherIconTempSpacing)) / 2.0f;

                mStepTempTextLeft = mStepCurrIconLeft + (int)mStepCurrIconHeight + mStepWeatherIconTempSpacing;
                // Centers the text vertically against the 60-pixel icon using integer division.
                // Example: text height 25 gives (60-25)/2=17, so the bottom is the icon top plus
                // 43.
                mStepTempTextBottom = mStepIconTop + (int)mStepCurrIconHeight - (((int)mStepCurrIconHeight - rct.height()) / 2);
                // Both layout methods write these same touch rectangles, so the hit areas come
                // from whichever method ran last.
                mWeatherIconTouchRect = new Rect((int) mStepCurrIconLeft, (int) mStepIconTop, (int) mStepCurrIconLeft + (int) mStepCurrIconHeight, (int) mStepIconTop + (int) mStepCurrIconHeight);
                mTempTouchRect = new Rect((int) mStepTempTextLeft, (int) mStepTempTextBottom - rct.height(), (int) mStepTempTextLeft + rct.width(), (int) mStepTempTextBottom);

                // Shadow bitmaps are rebuilt only when there is a blur radius. At radius 0 they
                // keep whatever they held before. Blurring happens at the decoded size, before
                // scaling down.
                if (mnShadowRadius > 0) {
                    Bitmap b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mStepCurrIconHeight, false), mBitmapOptions);
                    mStepCurrShadowIcon = Bitmap.createScaledBitmap(blur(b,mnShadowRadius), (int) mStepCurrIconHeight, (int) mStepCurrIconHeight, true);

                    b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_footsteps, mBitmapOptions);
                    mStepShadowIcon = Bitmap.createScaledBitmap(blur(b, mnShadowRadius), 25, 25, true);
                }
                Bitmap b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mStepCurrIconHeight, false), mBitmapOptions);
                mStepCurrIcon = Bitmap.createScaledBitmap(b, (int) mStepCurrIconHeight, (int) mStepCurrIconHeight, true);
                // The second image lookup asks for the ambient variant of the icon.
                b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mStepCurrIconHeight, true), mBitmapOptions);
                mStepCurrIconAmb = Bitmap.createScaledBitmap(b, (int) mStepCurrIconHeight, (int) mStepCurrIconHeight, true);

                b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_footsteps, mBitmapOptions);
                // The size of 25 matches mStepIconHeight, and the two must change together.
                mStepIcon = Bitmap.createScaledBitmap(b, 25, 25, true);
                recycleBitmap(b);
            } catch (Exception e) {
                MyLog.e(e,"error prepping temp steps layout");
            }
        }
        /**
         * Does the same layout as prepTempStepsWeather, but the second row shows the wind text and
         * a compass icon instead of steps. It has the same preconditions.
         */
        private void prepTempWindWeather(){
            try {
                LightingColorFilter lcfShadowColorFilter = new LightingColorFilter(mnShadowColor, mnShadowColor);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter cmfAmbientColorFilter = new ColorMatrixColorFilter(cm);

                mTempTxt = createTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherForeColor);
                mTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.temp_text_size), mnWeatherAmbientForeColor);
                mLocationTxt = createTextPaint(getDimension(R.dimen.location_text_size), mnWeatherForeColor);
                mLocationAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.location_text_size), mnWeatherAmbientForeColor);
                mWindAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                if ("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient()))
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                if (!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient()))
                    mWeatherIconAmbientPaint.setColorFilter(cmfAmbientColorFilter);
                mWindPaint.setColorFilter(mcfWeatherColorFilter);
                if ("1".equals(wtp.getIconPack())) mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                mWindPaintShadow.setColorFilter(mcfShadowColorFilter);
                if ("1".equals(wtp.getIconPack()))
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                else mWeatherIconPaintShadow.setColorFilter(lcfShadowColorFilter);
                mLocCurrIconHeight = 60;
                mLocIconHeight = 25;
                mLocCurrLocSpacing = getResources().getDimension(R.dimen.curr_forecast_spacing);
                mLocWeatherIconTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);
                mLocAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;
                mLocWeatherHeight = mLocCurrIconHeight + mLocIconHeight + mLocCurrLocSpacing;
                mLocIconTop = (mLocAvailWeatherHeight - mLocWeatherHeight) / 2.0f + mDateBottom;

                mLocTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());
                mCondWind = WeatherUtils.getWind(m_Conditions.getWindSpeed(), m_Conditions.getWindDir(), m_Conditions.getWindUnit(), wtp.getWindUnit());

                int nLocWidth = getTextWidth(mCondWind, mLocationTxt);
                int nLocHeight = getTextHeight(mCondWind, mLocationTxt);
                mLocLocIconTop = mLocIconTop + mLocCurrIconHeight + mLocCurrLocSpacing;
                // Centers the wind text against the 25-pixel compass icon using float division.
                // Example: text height 15 gives a bottom of 15+5 below the icon top.
                mLocLocTextBottom = nLocHeight + (((mLocIconHeight - nLocHeight) / 2.0f) + mLocLocIconTop);
                float fIconTextWidth = nLocWidth + mLocIconHeight;
                // Centers the icon plus the wind text as one unit. The text starts right after the
                // icon with no gap.
                mLocLocIconLeft = (mfCanvasWidth - fIconTextWidth) / 2.0f;
                mLocLocTextLeft = mLocLocIconLeft + mLocIconHeight;


                Rect rct = new Rect();
                mTempTxt.getTextBounds(mLocTemp, 0, mLocTemp.length(), rct);
                mLocCurrIconLeft = (mfCanvasWidth - ((int)mLocCurrIconHeight + rct.width() + mLocWeatherIconTempSpacing)) / 2.0f;

                mLocTempTextLeft = mLocCurrIconLeft + (int)mLocCurrIconHeight + mLocWeatherIconTempSpacing;
                mLocTempTextBottom = mLocIconTop + (int)mLocCurrIconHeight - (((int)mLocCurrIconHeight - rct.height()) / 2);
                mWeatherIconTouchRect = new Rect((int) mLocCurrIconLeft, (int) mLocIconTop, (int) mLocCurrIconLeft + (int) mLocCurrIconHeight, (int) mLocIconTop + (int) mLocCurrIconHeight);
                mTempTouchRect = new Rect((int)mLocTempTextLeft, (int)mLocTempTextBottom - rct.height(), (int)mLocTempTextLeft + rct.width(), (int)mLocTempTextBottom);


                if (mnShadowRadius > 0) {
                    Bitmap b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mLocCurrIconHeight, false), mBitmapOptions);
                    mLocCurrShadowIcon = Bitmap.createScaledBitmap(blur(b, mnShadowRadius), (int) mLocCurrIconHeight, (int) mLocCurrIconHeight, true);

                    b = BitmapFactory.decodeResource(getResources(), R.drawable.compass2_25, mBitmapOptions);
                    mCondWindShadowIcon = Bitmap.createScaledBitmap(blur(b, mnShadowRadius), 25, 25, true);
                }
                Bitmap b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mLocCurrIconHeight, false), mBitmapOptions);
                mLocCurrIcon = Bitmap.createScaledBitmap(b, (int) mLocCurrIconHeight, (int) mLocCurrIconHeight, true);
                b = BitmapFactory.decodeResource(getResources(), getWeatherIconImage((int) mLocCurrIconHeight, true), mBitmapOptions);
                mLocCurrIconAmb = Bitmap.createScaledBitmap(b, (int) mLocCurrIconHeight, (int) mLocCurrIconHeight, true);
                b = BitmapFactory.decodeResource(getResources(), R.drawable.compass2_25, mBitmapOptions);
                // The size of 25 matches mLocIconHeight, and the two must change together.
                mCondWindIcon = Bitmap.createScaledBitmap(b, 25, 25, true);
                recycleBitmap(b);
            } catch (Exception e) {
                MyLog.e(e, "error prepping temp wind layout");
            }
        }

        /**
         * The timestamp makes every put different, so sending the same toggle value twice still
         * changes the data item.
         */
        private void sendToggleWeatherDisplay(GoogleApiClient apiClient, String toggleValue) {
            try {
                PutDataMapString(apiClient, "/weathertime/interactions/toggleWeatherDisplay", "toggleWeatherDisplay",
                        toggleValue + "|" + Long.toString(System.currentTimeMillis()));
            } catch (Exception e) {
                MyLog.e(e, "could not send start alarm message: " + e.getMessage());
            }
        }

        /**
         * Accepts null. A failed recycle is logged and not rethrown.
         */
        private void recycleBitmap(Bitmap bmp) {
            if (bmp != null) {
                try {
                    bmp.recycle();
                } catch (Exception e) {
                    MyLog.e(e, "error recycling bitmap");
                }
            }
        }

        /**
         * Builds paints, filters, layout positions and icon bitmaps for the upcoming-conditions
         * view. mDateBottom, mWeatherSectionBottom and the icon paints must already be set. Any
         * exception is only logged, so every field after the failing step keeps its earlier value.
         */
        private void prepUpcomingWeather() {
            try {
                // shadow color filter
                LightingColorFilter lcfShadowColorFilter = new LightingColorFilter(mnShadowColor, mnShadowColor);

                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 turns the ambient icons grey.
                cm.setSaturation(0);
                ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter(cm);

                // text paints for the current and hourly forecast labels
                mForecastTempTxt = createTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size), mnWeatherForeColor);
                mForecastTempAmbientTxt = createAmbientTextPaint(getDimension(R.dimen.forecast_curr_temp_text_size), mnWeatherAmbientForeColor);

                mHourlyHighTxt1 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHourlyHighAmbientTxt1 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherAmbientForeColor);

                mHourlyHighTxt2 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHourlyHighAmbientTxt2 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherAmbientForeColor);

                mHourlyHighTxt3 = createTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherForeColor);
                mHourlyHighAmbientTxt3 = createAmbientTextPaint(getDimension(R.dimen.forecast_temp_text_size), mnWeatherAmbientForeColor);

                mHourlyDayTxt1 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                mHourlyDayAmbientTxt1 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherAmbientForeColor);

                mHourlyDayTxt2 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                mHourlyDayAmbientTxt2 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherAmbientForeColor);

                mHourlyDayTxt3 = createTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherForeColor);
                mHourlyDayAmbientTxt3 = createAmbientTextPaint(getDimension(R.dimen.forecast_day_text_size), mnWeatherAmbientForeColor);

                // ambient icon filters: tinted or greyscale
                if (("1".equals(wtp.getIconPack()) || "false".equals(wtp.getGSIconsAmbient()))) {
                    mWeatherIconAmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mHourlyWeatherIcon1AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mHourlyWeatherIcon2AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                    mHourlyWeatherIcon3AmbientPaint.setColorFilter(mcfWeatherAmbientColorFilter);
                }
                if ((!"1".equals(wtp.getIconPack()) && "true".equals(wtp.getGSIconsAmbient()))) {
                    mWeatherIconAmbientPaint.setColorFilter(grayFilter);
                    mHourlyWeatherIcon1AmbientPaint.setColorFilter(grayFilter);
                    mHourlyWeatherIcon2AmbientPaint.setColorFilter(grayFilter);
                    mHourlyWeatherIcon3AmbientPaint.setColorFilter(grayFilter);
                }

                // Only icon pack "1" is tinted in interactive mode. Other packs keep whatever
                // filter the paints already had.
                if ("1".equals(wtp.getIconPack())) {
                    mWeatherIconPaint.setColorFilter(mcfWeatherColorFilter);
                    mHourlyWeatherIcon1Paint.setColorFilter(mcfWeatherColorFilter);
                    mHourlyWeatherIcon2Paint.setColorFilter(mcfWeatherColorFilter);
                    mHourlyWeatherIcon3Paint.setColorFilter(mcfWeatherColorFilter);
                }

                // shadow filters depend on the icon pack
                if ("1".equals(wtp.getIconPack())) {
                    mWeatherIconPaintShadow.setColorFilter(mcfShadowColorFilter);
                    mHourlyWeatherIcon1PaintShadow.setColorFilter(mcfShadowColorFilter);
                    mHourlyWeatherIcon2PaintShadow.setColorFilter(mcfShadowColorFilter);
                    mHourlyWeatherIcon3PaintShadow.setColorFilter(mcfShadowColorFilter);
                } else {
                    mWeatherIconPaintShadow.setColorFilter(lcfShadowColorFilter);
                    mHourlyWeatherIcon1PaintShadow.setColorFilter(lcfShadowColorFilter);
                    mHourlyWeatherIcon2PaintShadow.setColorFilter(lcfShadowColorFilter);
                    mHourlyWeatherIcon3PaintShadow.setColorFilter(lcfShadowColorFilter);
                }

                // Fixed sizes rather than dimension resources. They are cast to int and used as
                // bitmap sizes below.
                mUCCurrIconHeight = 50;
                mUCIconHeight = 40;
                mUCCurrUCSpacing = getResources().getDimension(R.dimen.curr_forecast_spacing);
                mUCIconTempSpacing = getResources().getDimension(R.dimen.forecast_icon_temp_spacing);
                mUCHourSpacing = getResources().getDimension(R.dimen.forecast_day_spacing);

                mUCWeathericonTempSpacing = getDimension(R.dimen.weather_icon_temp_spacing);

                mUCAvailWeatherHeight = mWeatherSectionBottom - mDateBottom;
                mUCWeatherHeight = mUCCurrIconHeight + mUCIconHeight + mUCCurrUCSpacing;

                // Centres the block (current icon, spacing, hourly icons) between the date and the
                // bottom of the weather section. Example: date bottom 100, section bottom 250,
                // block 50+40+10=100 gives a top of 100+(150-100)/2=125. A block taller than the
                // space starts above the date bottom.
                mUCCurrIconTop = mDateBottom + ((mUCAvailWeatherHeight - mUCWeatherHeight) / 2);

                // get high temps and hours from store
                mUCHigh1 = getHourlyForecastHighTemp(1);
                mUCHigh2 = getHourlyForecastHighTemp(2);
                mUCHigh3 = getHourlyForecastHighTemp(3);

                mUCHour1 = getHourlyForecastHour(1);
                mUCHour2 = getHourlyForecastHour(2);
                mUCHour3 = getHourlyForecastHour(3);

                // Passes the reading's own unit, the user's preferred unit and the provider to
                // WeatherUtils.getTemp.
                mUCTemp = WeatherUtils.getTemp(m_Conditions.getTemp(), m_Conditions.getTempUnit(), wtp.getTempUnit(), m_Conditions.getProvider());

                String[] hourlyTempsMAX = {mUCHigh1, mUCHigh2, mUCHigh3};
                String[] hourlyLabelsMAX = {mUCHour1, mUCHour2, mUCHour3};

                // Both use the largest of the three hourly columns, so all columns share one size.
                mUCMaxTempHeight = getMaxHourlyForecastLabelHeight(hourlyTempsMAX, hourlyLabelsMAX);
                mUCMaxTempWidth = getMaxHourlyForecastLabelWidth(hourlyTempsMAX, hourlyLabelsMAX);

                // Each hourly column stacks a temperature over an hour label, so it needs twice
                // the tallest label. The icon is 40 high, so labels up to 19 high take the first
                // branch.
                float fHMxHgt = 2.0f * mUCMaxTempHeight;
                float fHMnHgt = mUCIconHeight;
                if (fHMxHgt < fHMnHgt) {
                    // labels fit within the icon height
                    mUCIconTop = mUCCurrIconTop + mUCCurrIconHeight + mUCCurrUCSpacing;
                    mUCHTempBottom = mUCIconTop + mUCIconHeight;
                    mUCDayBottom   = mUCIconTop + mUCMaxTempHeight;
                } else {
                    // center temps and days vertically
                    mUCIconTop = mUCCurrIconTop + mUCCurrIconHeight + mUCCurrUCSpacing + ((fHMxHgt-fHMnHgt)/2);
                    mUCHTempBottom = mUCIconTop + mUCIconHeight + ((fHMxHgt-fHMnHgt)/2) + 2;
                    mUCDayBottom   = mUCIconTop + mUCMaxTempHeight - ((fHMxHgt-fHMnHgt)/2) - 2;
                }

                // Three columns of label, icon-temp gap and icon, with two gaps between columns.
                // Example: label 30, gap 4, icon 40, hour spacing 10 gives 90+12+120+20=242.
                mUCWidth = mUCMaxTempWidth * 3 + mUCIconTempSpacing * 3 + mUCIconHeight * 3 + mUCHourSpacing * 2;

                // With no shadow radius the shadow bitmap is not rebuilt, so it keeps its previous
                // value, or null.
                if (mnShadowRadius > 0) {
                    Bitmap currIcon = BitmapFactory.decodeResource(WeatherTime.this.getResources(), getWeatherIconImage((int) mFCCurrIconHeight, false), mBitmapOptions);
                    currIcon = blur(currIcon, mnShadowRadius);

                    mUCCurrShadowIcon = Bitmap.createScaledBitmap(currIcon, (int) mUCCurrIconHeight, (int) mUCCurrIconHeight, true);
                }

                Bitmap currIcon = BitmapFactory.decodeResource(WeatherTime.this.getResources(), getWeatherIconImage((int) mUCCurrIconHeight, false), mBitmapOptions);
                mUCCurrIcon = Bitmap.createScaledBitmap(currIcon, (int) mUCCurrIconHeight, (int) mUCCurrIconHeight, true);

                Bitmap currIconAmb = BitmapFactory.decodeResource(WeatherTime.this.getResources(), getWeatherIconImage((int) mUCCurrIconHeight, true), mBitmapOptions);
                mUCCurrIconAmb = Bitmap.createScaledBitmap(currIconAmb, (int) mUCCurrIconHeight, (int) mUCCurrIconHeight, true);

                if (currIconAmb != mUCCurrIconAmb) recycleBitmap(currIconAmb);
            } catch (Exception e) {
                MyLog.e(e, "error prepping temp upcoming layout");
            }
        }

        /**
         * The flag is set before registering, so repeated calls never register the receivers
         * twice.
         */
        private void registerReceiver() {
            if (mRegisteredTimeReceiver) {
                return;
            }
            mRegisteredTimeReceiver = true;
            WeatherTime.this.registerReceiver(mTimeInfoReceiver, INTENT_FILTER);
            WeatherTime.this.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        /**
         * Stores [state, timestamp] and also updates lastWatchfaceCheckMs with a second put.
         */
        private void putChargingState(GoogleApiClient apiClient, boolean bCharging) {
            try {
                String dataString[] = new String[2];

                if (bCharging) {
                    dataString[0] = "true";
                } else {
                    dataString[0] = "false";
                }
                dataString[1] = Long.toString(System.currentTimeMillis());
                DataApiUtils.putDataMapStringArray("/weathertime/stats/chargingStateArray", "chargingStateArray", dataString, apiClient);
                PutDataMapString(apiClient, "/weathertime/stats/lastWatchfaceCheckMs", "lastWatchfaceCheckMs", Long.toString(System.currentTimeMillis()));
            } catch (Exception e) {
                MyLog.e(e, "could not set last watchface check: " + e.getMessage());
            }
        }

        private void putLastWatchfaceCheck(GoogleApiClient apiClient) {
            try {
                PutDataMapString(apiClient, "/weathertime/stats/lastWatchfaceCheckMs", "lastWatchfaceCheckMs", Long.toString(System.currentTimeMillis()));
            } catch (Exception e) {
                MyLog.e(e, "could not set last watchface check: " + e.getMessage());
            }
        }

        /**
         * Calendar time in milliseconds is the same epoch value as System.currentTimeMillis().
         */
        private void sendAlarmStartMessage(GoogleApiClient apiClient) {
            try {
                PutDataMapString(apiClient, "/weathertime/stats/startAlarm", "startAlarm", Long.toString(Calendar.getInstance().getTimeInMillis()));
            } catch (Exception e) {
                MyLog.e(e, "could not send start alarm message: " + e.getMessage());
            }
        }

        /**
         * Format: "name##launchPackage$$" for each launchable app, then a timestamp. With no
         * launchable apps only the timestamp is sent. Any exception means nothing is sent.
         */
        private void sendPackageList(GoogleApiClient apiClient) {
            try {
                String packageList = "";
                PackageManager packageManager = getPackageManager();
                List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

                for (ApplicationInfo applicationInfo : applications) {
                    // only packages that have a launch intent
                    Intent intent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
                    // Apps without a launch intent are skipped.
                    if (intent == null) {
                        continue;
                    } else {
                        packageList = packageList + applicationInfo.packageName + "##" + intent.getPackage() + "$$";
                    }
                }
                packageList = packageList + Long.toString(System.currentTimeMillis());
                PutDataMapString(apiClient, "/weathertime/stats/packageInfo", "packageInfo", packageList);
            } catch (Exception e) {
                MyLog.e(e, "error getting package list");
            }
        }

        private void setBackgroundImage() {
            // Any exception, including a NumberFormatException from the speed or opacity
            // preferences, is logged here. The background and animation state stay as far as they
            // had got when it was thrown.
            try {
                if ("customPhoto".equals(wtp.getBackground())) {
                    if (mCustomPhoto == null) {
                        mBackgroundImg = null;
                    } else {
                        // Photo and fixed backgrounds are sized to mScreenHeight, while the
                        // animated backgrounds use mfCanvasHeight.
                        mBackgroundImg = decodeBackground(mCustomPhoto, (int) mfCanvasWidth, mScreenHeight);
                    }

                } else if ("randomPhoto".equals(wtp.getBackground())) {
                    if (mRandomPhoto == null) {
                        mBackgroundImg = null;
                    } else {
                        mBackgroundImg = decodeBackground(mRandomPhoto, (int) mfCanvasWidth, mScreenHeight);
                    }

                } else if ("changeAnimated".equals(wtp.getBackground())) {    //animated backgrounds
                    getAnimations();

                    // A resource id of -1 or the black background both mean no bitmap is drawn
                    // behind the animation.
                    if (mAnimations.getPrecipAnimation().getBgRscId() == -1 ||
                            mAnimations.getPrecipAnimation().getBgRscId() ==
                                    R.drawable.bg_black) {
                        mBackgroundImg = null;
                    } else {
                        mBackgroundImg = decodeBackground(mAnimations.getPrecipAnimation().getBgRscId(), (int) mfCanvasWidth, (int) mfCanvasHeight);
                    }
                    if (mAnimations.getPrecipAnimation().getBgPrecipRscId() == -1 ||
                            mAnimations.getPrecipAnimation().getBgPrecipRscId() ==
                                    R.drawable.bg_black) {

                        mAnimations.getPrecipAnimation().setPrecipBgImg1(null);
                        mAnimations.getPrecipAnimation().setPrecipBgImg2(null);

                    } else {
                        // These defaults apply only when the resource matches none of the cases
                        // below: 15000 * 0.75 = 11250 ms and alpha 127.
                        float fSpeedPercentage = 0.75f, fOpacityPercentage = 0.5f;
                        int nMaxAnimSpeed = 15000;

                        switch (mAnimations.getPrecipAnimation().getBgPrecipRscId()) {
                            case R.drawable.bg_anim_mostly_cloudy:
                                // A higher speed setting gives a shorter cycle. For example, a
                                // cloud speed of "25" gives 0.75, and 30000 * 0.75 = 22500 ms. A
                                // setting of "100" gives a duration of 0.
                                fSpeedPercentage = (100 - Integer.parseInt(wtp.getCloudSpeed())) / 100f;
                                fOpacityPercentage = Float.parseFloat(wtp.getCloudOpac()) / 100f;
                                nMaxAnimSpeed = MIN_CLOUD_SPEED;
                                break;
                            case R.drawable.bg_anim_partly_cloudy:
                                fSpeedPercentage = (100 - Integer.parseInt(wtp.getCloudSpeed())) / 100f;
                                fOpacityPercentage = Float.parseFloat(wtp.getCloudOpac()) / 100f;
                                nMaxAnimSpeed = MIN_CLOUD_SPEED;
                                break;
                            case R.drawable.bg_anim_fog:
                                fSpeedPercentage = (100 - Integer.parseInt(wtp.getCloudSpeed())) / 100f;
                                fOpacityPercentage = Float.parseFloat(wtp.getCloudOpac()) / 100f;
                                nMaxAnimSpeed = MIN_CLOUD_SPEED;
                                break;
                            case R.drawable.bg_anim_rain:
                                fSpeedPercentage = (100 - Integer.parseInt(wtp.getRainSpeed())) / 100f;
                                fOpacityPercentage = Float.parseFloat(wtp.getRainOpac()) / 100f;
                                nMaxAnimSpeed = MIN_RAIN_SPEED;
                                break;
                            case R.drawable.bg_anim_snow:
                                fSpeedPercentage = (100 - Integer.parseInt(wtp.getSnowSpeed())) / 100f;
                                fOpacityPercentage = Float.parseFloat(wtp.getSnowOpac()) / 100f;
                                nMaxAnimSpeed = MIN_SNOW_SPEED;
                                break;
                        }
                        mAnimations.getPrecipAnimation().setAnimationSpeed((int) (nMaxAnimSpeed * fSpeedPercentage));
                        // Opacity is a 0–100 percentage mapped onto 0–255 alpha. For example, "50"
                        // gives (int) 127.5 = 127. Both paints always get the same alpha.
                        mAnimations.getPrecipAnimation().getPrecipBgPaint1().setAlpha((int) (255 * fOpacityPercentage));
                        mAnimations.getPrecipAnimation().getPrecipBgPaint2().setAlpha((int) (255 * fOpacityPercentage));
                        // Two separate bitmaps are decoded from the same resource, one for each
                        // precipitation image slot.
                        Bitmap bg1 = BitmapFactory.decodeResource(getResources(), mAnimations.getPrecipAnimation().getBgPrecipRscId(), mBitmapOptions);
                        Bitmap bg2 = BitmapFactory.decodeResource(getResources(), mAnimations.getPrecipAnimation().getBgPrecipRscId(), mBitmapOptions);
                        // A square image matches neither branch. No direction or scaled size is
                        // set and both bitmaps stay at their decoded size.
                        if (bg1.getHeight() > bg1.getWidth()) {
                            mAnimations.getPrecipAnimation().setAnimateDirection(PrecipAnimation.AnimateDirection.VERTICAL);
                            // The width is fitted to the canvas and the aspect ratio kept. For
                            // example, a 400x800 image on a 320 px wide canvas gets a height of
                            // 640.
                            float scaledHeight = ((float) bg1.getHeight() / (float) bg1.getWidth() * mfCanvasWidth);
                            mAnimations.getPrecipAnimation().setScaledHeight(scaledHeight);
                            mAnimations.getPrecipAnimation().setScaledWidth(mfCanvasWidth);

                            bg1 = Bitmap.createScaledBitmap(bg1, (int) mfCanvasWidth, (int) scaledHeight, true);
                            bg2 = Bitmap.createScaledBitmap(bg2, (int) mfCanvasWidth, (int) scaledHeight, true);
                        } else if (bg1.getWidth() > bg1.getHeight()) {
                            mAnimations.getPrecipAnimation().setAnimateDirection(PrecipAnimation.AnimateDirection.HORIZONTAL);
                            // The height is fitted to the canvas. For example, an 800x400 image on
                            // a 320 px high canvas gets a width of 640.
                            float scaledWidth = ((float) bg1.getWidth() / (float) bg1.getHeight() * mfCanvasHeight);
                            mAnimations.getPrecipAnimation().setScaledHeight(mfCanvasHeight);
                            mAnimations.getPrecipAnimation().setScaledWidth(scaledWidth);
                            bg1 = Bitmap.createScaledBitmap(bg1, (int) scaledWidth, (int) mfCanvasHeight, true);
                            bg2 = Bitmap.createScaledBitmap(bg2, (int) scaledWidth, (int) mfCanvasHeight, true);
                        }

                        mAnimations.getPrecipAnimation().setPrecipBgImg1(bg1);
                        mAnimations.getPrecipAnimation().setPrecipBgImg2(bg2);

                        mBackgroundImg = decodeBackground(mAnimations.getPrecipAnimation().getBgRscId(), (int) mfCanvasWidth, (int) mfCanvasHeight);
                    }

                    if (mAnimations.getStarAnimation().getRscId() != -1) {
                        mAnimations.getStarAnimation().setAnimationSpeed(20000);
                        Bitmap aImg = BitmapFactory.decodeResource(getResources(), mAnimations.getStarAnimation().getRscId(), mBitmapOptions);
                        mAnimations.getStarAnimation().setScaledHeight(mfCanvasHeight);
                        mAnimations.getStarAnimation().setScaledWidth(mfCanvasWidth);

                        aImg = Bitmap.createScaledBitmap(aImg, (int) mfCanvasWidth, (int) mfCanvasHeight, true);

                        mAnimations.getStarAnimation().setImg(aImg);
                        // The star layer fills the canvas and is placed at its centre.
                        mAnimations.getStarAnimation().setX(mfCanvasWidth/2);
                        mAnimations.getStarAnimation().setY(mfCanvasHeight/2);
                    }

                    if (mAnimations.getSunAnimation().getRscId() != -1) {
                        mAnimations.getSunAnimation().setAnimationSpeed(15000);
                        mAnimations.getSunAnimation().getPaint().setAlpha(255);
                        Bitmap aImg = BitmapFactory.decodeResource(getResources(), mAnimations.getSunAnimation().getRscId(), mBitmapOptions);
                        // The sun is always 150x150 px whatever the canvas size, centred
                        // horizontally on the top edge.
                        mAnimations.getSunAnimation().setScaledHeight(150);
                        mAnimations.getSunAnimation().setScaledWidth(150);

                        aImg = Bitmap.createScaledBitmap(aImg, 150, 150, true);

                        mAnimations.getSunAnimation().setImg(aImg);
                        mAnimations.getSunAnimation().setX(mfCanvasWidth/2);
                        mAnimations.getSunAnimation().setY(0);
                    }

                } else {
                    int nBackgroundImgResource = getBackgroundImage();
                    if ((nBackgroundImgResource == -1) || (nBackgroundImgResource == R.drawable.bg_black)) {
                        mBackgroundImg = null;
                    } else {
                        mBackgroundImg = decodeBackground(nBackgroundImgResource, (int) mfCanvasWidth, mScreenHeight);
                    }
                }
            } catch (Exception ex) {
                MyLog.e(ex, "error setting background image");
                ex.printStackTrace();
            }
        }

        /**
         * Colours are stored as decimal integer strings. parseInt rejects hex text such as
         * "#FFFFFF". A bad value throws out of this method, leaving the filters after it
         * unchanged.
         */
        private void setColorFilters() {
            mnShadowColor = Integer.parseInt(wtp.getFontShadowColor());
            // With an add colour of 0, each filter multiplies the source channels by the colour,
            // so white glyphs are drawn in exactly that colour.
            mcfShadowColorFilter = new LightingColorFilter(mnShadowColor, 0x000000);
            mnShadowOffset = Integer.parseInt(wtp.getFontShadowOffset());
            mnShadowRadius = Integer.parseInt(wtp.getFontShadowRadius());
            mnWeatherForeColor = Integer.parseInt(wtp.getWeatherFontColor());
            mcfWeatherColorFilter = new LightingColorFilter(mnWeatherForeColor, 0x000000);
            mnWeatherAmbientForeColor = Integer.parseInt(wtp.getAmbientWeatherFontColor());
            mcfWeatherAmbientColorFilter = new LightingColorFilter(mnWeatherAmbientForeColor, 0x000000);
            mnClockForeColor = Integer.parseInt(wtp.getFontColor());
            mcfClockColorFilter = new LightingColorFilter(mnClockForeColor, 0x000000);
            mnClockAmbientForeColor = Integer.parseInt(wtp.getAmbientFontColor());
            mcfClockAmbientColorFilter = new LightingColorFilter(mnClockAmbientForeColor, 0x000000);
            mnSecondsForeColor = Integer.parseInt(wtp.getSecondsFontColor());
            mcfSecondsColorFilter = new LightingColorFilter(mnSecondsForeColor, 0x000000);
            mnDateForeColor = Integer.parseInt(wtp.getDateFontColor());
            mcfDateColorFilter = new LightingColorFilter(mnDateForeColor, 0x000000);
            mnDateAmbientForeColor = Integer.parseInt(wtp.getAmbientDateFontColor());
            mcfDateAmbientColorFilter = new LightingColorFilter(mnDateAmbientForeColor, 0x000000);
            mnBatteryForeColor = Integer.parseInt(wtp.getBatteryFontColor());
            mcfBatteryColorFilter = new LightingColorFilter(mnBatteryForeColor, 0x000000);
            mnBatteryAmbientForeColor = Integer.parseInt(wtp.getAmbientBatteryFontColor());
            mcfBatteryAmbientColorFilter = new LightingColorFilter(mnBatteryAmbientForeColor, 0x000000);
        }

        /**
         * The message is positional and must have at least 42 entries. Index 1 is never read. A
         * shorter array throws at the first missing index, and the fields before it keep their new
         * values.
         */
        private void setDataFromAlarmDataAllMessage(String[] values) {
            try {
                if (values != null) {
                    wtp.setProvider(values[0]);
                    wtp.setMyLocation(values[2]);
                    wtp.setLocation(values[3]);
                    mWeatherStatus = values[4];
                    m_Conditions.setProvider(values[5]);
                    m_Conditions.setTempUnit(values[6]);
                    updateTemp(values[7]);
                    m_Conditions.setTempMin(values[8]);
                    m_Conditions.setTempMax(values[9]);
                    m_Conditions.setWindSpeed(values[10]);
                    m_Conditions.setWindDir(values[11]);
                    m_Conditions.setPrecipMode(values[12]);
                    m_Conditions.setWindUnit(values[13]);
                    m_Conditions.setHumidity(values[14]);
                    m_Conditions.setHumidityUnit(values[15]);
                    m_Conditions.setPressure(values[16]);
                    m_Conditions.setPressureUnit(values[17]);
                    m_Conditions.setSunrise(values[18]);
                    m_Conditions.setSunset(values[19]);
                    m_Conditions.setLastUpdate(values[20]);
                    m_Conditions.setLastQuery(values[21]);
                    m_Conditions.setWeatherCode(values[22]);
                    m_Conditions.setYahooWeatherCode(values[23]);
                    m_Conditions.setStationName(values[24]);
                    m_Conditions.setNoaaSummary(values[25]);
                    m_Conditions.setOwmSummary(values[26]);

                    // If every daily forecast slot is empty, the previous forecast is kept rather
                    // than blanked.
                    if ("".equals(values[27]) && "".equals(values[28]) && "".equals(values[29]) && "".equals(values[30]) && "".equals(values[31]) && "".equals(values[32]) && "".equals(values[33]) && "".equals(values[34]) && "".equals(values[35]) && "".equals(values[36])) {
                        //don't update forecast because there isn't any data
                    } else {
                        m_Conditions.setForecast1(values[27]);
                        m_Conditions.setForecast2(values[28]);
                        m_Conditions.setForecast3(values[29]);
                        m_Conditions.setForecast4(values[30]);
                        m_Conditions.setForecast5(values[31]);
                        m_Conditions.setForecast6(values[32]);
                        m_Conditions.setForecast7(values[33]);
                        m_Conditions.setForecast8(values[34]);
                        m_Conditions.setForecast9(values[35]);
                        m_Conditions.setForecast10(values[36]);
                    }

                    // As above: all-empty hourly slots keep the previous hourly forecast.
                    if ("".equals(values[37]) && "".equals(values[38]) && "".equals(values[39]) && "".equals(values[40]) && "".equals(values[41])) {
                        //don't update hourly forecast because there isn't any data
                    } else {
                        m_Conditions.setHourlyForecast1(values[37]);
                        m_Conditions.setHourlyForecast2(values[38]);
                        m_Conditions.setHourlyForecast3(values[39]);
                        m_Conditions.setHourlyForecast4(values[40]);
                        m_Conditions.setHourlyForecast5(values[41]);
                    }

                } else {
                    // A null message resets to defaults and replaces m_Conditions with a fresh
                    // object.
                    wtp.setProvider("");
                    wtp.setMyLocation("true");
                    wtp.setLocation("");
                    mWeatherStatus = "OK";
                    m_Conditions = new CurrentConditions();
                }
            } catch (Exception ex) {
                MyLog.e(ex, "error setting all data from alarm");
            }
        }

        /**
         * Reads only the settings entries, at the same indices as the full alarm message.
         */
        private void setDataFromAlarmDataSettingsMessage(String[] values) {
            try {
                if (values != null) {
                    wtp.setProvider(values[0]);
                    wtp.setMyLocation(values[2]);
                    wtp.setLocation(values[3]);
                    mWeatherStatus = values[4];
                } else {
                    wtp.setProvider("");
                    wtp.setMyLocation("true");
                    wtp.setLocation("");
                    mWeatherStatus = "OK";
                }
            } catch (Exception ex) {
                MyLog.e(ex, "error setting settings data from alarm");
            }
        }

        /**
         * A settings message replaces wtp as a whole, then rebuilds the colours, calendar event
         * and timer from it.
         */
        private void setDataFromSettingsDataMessage(String[] values) {
            try {
                if (values != null) {
                    WeatherTimePrefs prefs = DataApiUtils.getDataFromSettingsDataMessage(values);
                    // NORMAL_UPDATE_RATE_MS is a field of the service, so the new rate also
                    // becomes the starting rate of any Engine created afterwards. For example, an
                    // interval of "5" gives 5000 ms.
                    NORMAL_UPDATE_RATE_MS = Long.parseLong(prefs.getSecondsInterval()) * 1000;
                    mInteractiveUpdateRateMs = NORMAL_UPDATE_RATE_MS;
                    // This is integer division. A frame rate of 30 gives 33 ms, and a rate above
                    // 1000 gives 0. A rate of 0 throws ArithmeticException, which the catch below
                    // logs.
                    drawDelay = 1000L / (Long.parseLong(prefs.getFrameRate())); // milliseconds per frame
                    // wtp is assigned only after both parses succeed. A bad frame rate leaves the
                    // old prefs in place but the update rate already changed.
                    wtp = prefs;
                } else {
                    wtp = new WeatherTimePrefs();
                    NORMAL_UPDATE_RATE_MS = 1000;
                    mInteractiveUpdateRateMs = NORMAL_UPDATE_RATE_MS;
                    drawDelay = 1000L / (Long.parseLong(wtp.getFrameRate())); // milliseconds per frame
                }

                // This must follow the wtp assignment because setColorFilters reads the new prefs.
                // An exception here skips setNextCalendarEvent and updateTimer.
                setColorFilters();
                setNextCalendarEvent();
                updateTimer();
            } catch (Exception ex) {
                MyLog.e(ex, "error setting settings data");
            }
        }

        private void setForecastIcons() {
            // The three slots take the forecasts from getForecastStartDay() onward, the same days
            // as the column labels and temperatures.
            int i = getForecastStartDay();
            setForecastIcon(1, i);
            setForecastIcon(2, i + 1);
            setForecastIcon(3, i + 2);
        }

        /**
         * Decodes the icon, ambient icon and optional shadow of forecast nForecast into daily slot
         * nSlot. A missing or unusable resource id falls back to the sun drawable.
         */
        private void setForecastIcon(int nSlot, int nForecast) {
            // nForecast is 1-based, and this guard skips slots with no forecast entry, leaving
            // their bitmaps as they were. A value of 0 passes the guard and then reads index -1,
            // so callers must pass at least 1.
            if (mForecastDetails.size() >= nForecast) {
                String sCode = null;
                int nWeatherImageResource = -1;
                int nWeatherImageAmbResource = -1;
                Bitmap bitmapOrig = null;
                Bitmap bitmapBlurred = null;

                sCode = mForecastDetails.get(nForecast - 1).getWeatherCode();
                // A null code leaves both resource ids at -1, which the cases below treat as
                // missing and replace with the sun icon. A non-numeric code makes parseInt throw
                // NumberFormatException, which is not caught here.
                if (sCode != null) {
                    // The last argument chooses between the interactive and ambient image. The
                    // results go to the Img and ImgAmb fields.
                    nWeatherImageResource = getForecastWeatherIconImage(Integer.parseInt(sCode), 50, mForecastDetails.get(nForecast -1).getProvider(), false);
                    nWeatherImageAmbResource = getForecastWeatherIconImage(Integer.parseInt(sCode), 50, mForecastDetails.get(nForecast -1).getProvider(), true);
                }

                switch (nSlot) {
                    case 1:
                        if (nWeatherImageResource > 0) {
                            mWeatherIcon1Img = decodeIcon(nWeatherImageResource, 40, 40);
                            // A shadow is built only for a positive radius. With 0 the ImgShadow
                            // field keeps its previous bitmap. The blur runs on the resource
                            // decoded with mBitmapOptions, and the result is then scaled to the
                            // 40x40 icon size.
                            if (mnShadowRadius > 0) {
                                // create shadow
                                mWeatherIcon1PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), nWeatherImageResource, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mWeatherIcon1ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        } else {
                            // A resource id of 0 or below falls back to the sun drawable, and the
                            // shadow uses the same fallback.
                            mWeatherIcon1Img = decodeIcon(R.drawable.sun, 40, 40);
                            if (mnShadowRadius > 0) {
                                // create shadow
                                mWeatherIcon1PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), R.drawable.sun, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mWeatherIcon1ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        }
                        if (nWeatherImageAmbResource > 0) {
                            mWeatherIcon1ImgAmb = decodeIcon(nWeatherImageAmbResource, 40, 40);
                        } else {
                            mWeatherIcon1ImgAmb = decodeIcon(R.drawable.sun, 40, 40);
                        }
                        break;
                    case 2:
                        if (nWeatherImageResource > 0) {
                            mWeatherIcon2Img = decodeIcon(nWeatherImageResource, 40, 40);
                            if (mnShadowRadius > 0) {
                                // create shadow
                                mWeatherIcon2PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), nWeatherImageResource, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mWeatherIcon2ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        } else {
                            mWeatherIcon2Img = decodeIcon(R.drawable.sun, 40, 40);
                            if (mnShadowRadius > 0) {
                                // create shadow
                                mWeatherIcon2PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), R.drawable.sun, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mWeatherIcon2ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        }
                        if (nWeatherImageAmbResource > 0) {
                            mWeatherIcon2ImgAmb = decodeIcon(nWeatherImageAmbResource, 40, 40);
                        } else {
                            mWeatherIcon2ImgAmb = decodeIcon(R.drawable.sun, 40, 40);
                        }
                        break;
                    case 3:
                        if (nWeatherImageResource > 0) {
                            mWeatherIcon3Img = decodeIcon(nWeatherImageResource, 40, 40);
                            if (mnShadowRadius > 0) {
                                // create shadow
                                mWeatherIcon3PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), nWeatherImageResource, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mWeatherIcon3ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        } else {
                            mWeatherIcon3Img = decodeIcon(R.drawable.sun, 40, 40);
                            if (mnShadowRadius > 0) {
                                // create shadow
                                mWeatherIcon3PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), R.drawable.sun, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mWeatherIcon3ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        }
                        if (nWeatherImageAmbResource > 0) {
                            mWeatherIcon3ImgAmb = decodeIcon(nWeatherImageAmbResource, 40, 40);
                        } else {
                            mWeatherIcon3ImgAmb = decodeIcon(R.drawable.sun, 40, 40);
                        }
                        break;
                    // Slot numbers outside 1..3 assign nothing, although both icon lookups above
                    // have already run.
                    default:
                        break;
                }
                // At most one case runs per call, so this is the only blurred bitmap made. It is
                // released once the scaled shadow has been created from it, and a failure to
                // release is only logged.
                if (bitmapBlurred!=null){
                    try {
                        bitmapBlurred.recycle();
                    } catch (Exception e){
                        MyLog.e(e,"error recycling bitmap");
                    }
                }
            }
        }

        private void setHourlyForecastIcons() {
            // Hourly slots always take the first three entries, with no start offset.
            setHourlyForecastIcon(1);
            setHourlyForecastIcon(2);
            setHourlyForecastIcon(3);
        }

        /**
         * Decodes the icon, ambient icon and optional shadow for hourly slot nForecast, using the
         * same sun fallback.
         */
        private void setHourlyForecastIcon(int nForecast) {
            // This is the same 1-based guard. A missing entry leaves that slot's bitmaps
            // unchanged.
            if (mHourlyForecastDetails.size() >= nForecast) {
                int nWeatherImageResource = -1;
                int nWeatherImageAmbResource = -1;
                Bitmap bitmapOrig = null;
                Bitmap bitmapBlurred = null;

                // Unlike the daily path there is no null check here. The hourly weather code must
                // be a numeric string or parseInt throws. The entry's date is passed along with
                // the code when choosing the image.
                nWeatherImageResource = getUpcomingWeatherIconImage(mHourlyForecastDetails.get(nForecast - 1).getDate(), Integer.parseInt(mHourlyForecastDetails.get(nForecast - 1).getWeatherCode()), 50, false);
                nWeatherImageAmbResource = getUpcomingWeatherIconImage(mHourlyForecastDetails.get(nForecast - 1).getDate(), Integer.parseInt(mHourlyForecastDetails.get(nForecast - 1).getWeatherCode()), 50, true);

                switch (nForecast) {
                    case 1:
                        if (nWeatherImageResource > 0) {
                            mHourlyWeatherIcon1Img = decodeIcon(nWeatherImageResource, 40, 40);
                            if (mnShadowRadius > 0) {
                                //create shadow
                                mHourlyWeatherIcon1PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), nWeatherImageResource, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mHourlyWeatherIcon1ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        } else {
                            mHourlyWeatherIcon1Img = decodeIcon(R.drawable.sun, 40, 40);
                            if (mnShadowRadius > 0) {
                                //create shadow
                                mHourlyWeatherIcon1PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), R.drawable.sun, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mHourlyWeatherIcon1ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        }
                        if (nWeatherImageAmbResource > 0) {
                            mHourlyWeatherIcon1ImgAmb = decodeIcon(nWeatherImageAmbResource, 40, 40);
                        } else {
                            mHourlyWeatherIcon1ImgAmb = decodeIcon(R.drawable.sun, 40, 40);
                        }
                        break;
                    case 2:
                        if (nWeatherImageResource > 0) {
                            mHourlyWeatherIcon2Img = decodeIcon(nWeatherImageResource, 40, 40);
                            if (mnShadowRadius > 0) {
                                //create shadow
                                mHourlyWeatherIcon2PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), nWeatherImageResource, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mHourlyWeatherIcon2ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        } else {
                            mHourlyWeatherIcon2Img = decodeIcon(R.drawable.sun, 40, 40);
                            if (mnShadowRadius > 0) {
                                //create shadow
                                mHourlyWeatherIcon2PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), R.drawable.sun, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mHourlyWeatherIcon2ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        }
                        if (nWeatherImageAmbResource > 0) {
                            mHourlyWeatherIcon2ImgAmb = decodeIcon(nWeatherImageAmbResource, 40, 40);
                        } else {
                            mHourlyWeatherIcon2ImgAmb = decodeIcon(R.drawable.sun, 40, 40);
                        }
                        break;
                    case 3:
                        if (nWeatherImageResource > 0) {
                            mHourlyWeatherIcon3Img = decodeIcon(nWeatherImageResource, 40, 40);
                            if (mnShadowRadius > 0) {
                                //create shadow
                                mHourlyWeatherIcon3PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), nWeatherImageResource, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mHourlyWeatherIcon3ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        } else {
                            mHourlyWeatherIcon3Img = decodeIcon(R.drawable.sun, 40, 40);
                            if (mnShadowRadius > 0) {
                                //create shadow
                                mHourlyWeatherIcon3PaintShadow.setColorFilter(mcfShadowColorFilter);
                                bitmapOrig = BitmapFactory.decodeResource(getResources(), R.drawable.sun, mBitmapOptions);
                                bitmapBlurred = blur(bitmapOrig, mnShadowRadius);
                                mHourlyWeatherIcon3ImgShadow = Bitmap.createScaledBitmap(bitmapBlurred, 40, 40, true);
                            }
                        }
                        if (nWeatherImageAmbResource > 0) {
                            mHourlyWeatherIcon3ImgAmb = decodeIcon(nWeatherImageAmbResource, 40, 40);
                        } else {
                            mHourlyWeatherIcon3ImgAmb = decodeIcon(R.drawable.sun, 40, 40);
                        }
                        break;
                    default:
                        break;
                }
                // Only one case runs, so this is the single blurred bitmap of the call. A failure
                // to release it is only logged.
                if (bitmapBlurred!=null){
                    try {
                        bitmapBlurred.recycle();
                    } catch (Exception e){
                        MyLog.e(e,"error recycling bitmap");
                    }
                }
            }
        }


        /**
         * Chooses the agenda item to show and fills mNextEventTime and mNextEventTitle from it.
         */
        private void setNextCalendarEvent() {
            // Both strings are cleared first, so they stay empty when there is no helper, no
            // items, or only ended items.
            mNextEventTime = "";
            mNextEventTitle = "";
            try {
                Calendar calCurrent = Calendar.getInstance();
                if (mAgendaHelper != null && mAgendaHelper.getAgendaItems().size() > 0) {
                    Calendar calEventStart;
                    Calendar calEventEnd;
                    boolean blnIsAllDayEvent = false;
                    boolean blnAddDone = false;
                    // List order matters here. Every item that passes the test below overwrites
                    // the text, so the last qualifying item wins.
                    for (int i = 0; i < mAgendaHelper.getAgendaItems().size(); i++) {
                        MyLog.e("Found event: " + mAgendaHelper.getAgendaItems().get(i).getTitle());
                        calEventStart = mAgendaHelper.getAgendaItems().get(i).getStart();
                        calEventEnd = mAgendaHelper.getAgendaItems().get(i).getEnd();
                        // Items whose end is already past are skipped entirely. An event ending
                        // exactly now still counts.
                        if (calCurrent.getTimeInMillis() <= calEventEnd.getTimeInMillis()) {
                            long lngMillisUntilStart = calEventStart.getTimeInMillis() - calCurrent.getTimeInMillis();
                            boolean blnIsWithinAnHour = false;
                            boolean blnIsWithin15Min = false;
                            boolean blnIsHappeningNow = false;
                            // Both windows need a start still in the future. An event that has
                            // already begun can only qualify through the happening-now check.
                            if (lngMillisUntilStart > 0 && lngMillisUntilStart < TimeUnit.HOURS.toMillis(1)) {
                                blnIsWithinAnHour = true;
                            }
                            if (lngMillisUntilStart > 0 && lngMillisUntilStart < TimeUnit.MINUTES.toMillis(15)) {
                                blnIsWithin15Min = true;
                            }
                            if (calCurrent.getTimeInMillis() >= calEventStart.getTimeInMillis()) {
                                if (calCurrent.getTimeInMillis() <= calEventEnd.getTimeInMillis()) {
                                    blnIsHappeningNow = true;
                                }
                            }
                            // The first item that has not ended is always taken. A later item
                            // replaces it only if it is happening now, or if it starts within an
                            // hour while the held event is all-day, or within 15 minutes while the
                            // held event is timed. The all-day flag tested here belongs to the
                            // held event and is updated just after. Example: at 10:00, holding a
                            // 10:30 meeting, an item starting 10:10 replaces it but one starting
                            // 10:20 does not.
                            if (!blnAddDone || (blnIsAllDayEvent && blnIsWithinAnHour) || (!blnIsAllDayEvent && blnIsWithin15Min) || (blnIsHappeningNow)) {
                                blnAddDone = true;
                                blnIsAllDayEvent = mAgendaHelper.getAgendaItems().get(i).isAllDay();
                                setNextEventText(mAgendaHelper.getAgendaItems().get(i));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged, and the strings keep whatever the loop last set.
                MyLog.e(e,"Error setting next event");
            }
        }

        /**
         * Sets the title and the time text for item. The time text is "all day" with an optional
         * weekday, or a start time with an optional weekday.
         */
        private void setNextEventText(AgendaItem item) {
            String timeFormat = "h:mm a";
            // Any clock format whose value contains "12" gives 12-hour text such as "9:05 AM".
            // Anything else gives 24-hour text such as "21:05".
            if (!wtp.getClockFormat().contains("12")) {
                timeFormat = "H:mm";
            }
            mNextEventTitle = item.getTitle();
            if (item.isAllDay()) {
                SimpleDateFormat weekDayFormat = new SimpleDateFormat("EEE");
                // All-day starts are stored as GMT midnight, so their date and weekday are read in
                // GMT, and compared with today's date where the watch is.
                weekDayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                Calendar calCurrent = Calendar.getInstance();
                Calendar calEventDate = item.getStart();
                calEventDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Only month and day of month are compared, not the year. A match shows just the
                // all_day string. Otherwise the weekday abbreviation is appended, giving the
                // string followed by " Tue", for example.
                if (calCurrent.get(Calendar.MONTH) == calEventDate.get(Calendar.MONTH) && calCurrent.get(Calendar.DAY_OF_MONTH) == calEventDate.get(Calendar.DAY_OF_MONTH)) {
                    mNextEventTime = getString(R.string.all_day);
                } else {
                    mNextEventTime = getString(R.string.all_day) + " " + weekDayFormat.format(calEventDate.getTime());
                }
            } else {
                Calendar startTime = item.getStart();
                Calendar calCurrent = Calendar.getInstance();
                // Timed events compare month and day in the default zone. Today shows only the
                // time; another day puts the weekday first, as in "Tue 9:05 AM".
                if (calCurrent.get(Calendar.MONTH) == startTime.get(Calendar.MONTH) && calCurrent.get(Calendar.DAY_OF_MONTH) == startTime.get(Calendar.DAY_OF_MONTH)) {
                    mNextEventTime = DateFormat.format(timeFormat, startTime).toString();
                } else {
                    mNextEventTime = new SimpleDateFormat("EEE").format(startTime.getTime()) + " " + DateFormat.format(timeFormat, startTime).toString();
                }
            }
        }



        /**
         * Builds the WatchFaceStyle from the stored preferences and applies it.
         */
        private void setWatchFaceStyle() {
            boolean blnShowUnread = false;
            // Preference values are strings matched against literals, so null or unknown values
            // keep the defaults set here.
            if ("true".equals(wtp.getUnreadCount())) {
                blnShowUnread = true;
            }
            // 0 means no view protection unless the mode is exactly "both", "status" or "hotword".
            int nProtectionMode = 0;
            if ("both".equals(wtp.getProtectionMode())) {
                nProtectionMode = WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR;
            } else if ("status".equals(wtp.getProtectionMode())) {
                nProtectionMode = WatchFaceStyle.PROTECT_STATUS_BAR;
            } else if ("hotword".equals(wtp.getProtectionMode())) {
                nProtectionMode = WatchFaceStyle.PROTECT_HOTWORD_INDICATOR;
            }
            // An unrecognised status bar placement keeps this top-center default on both screen
            // shapes.
            int nStatusBarGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Both branches below end in an else, so this TOP value is always replaced. An
            // unrecognised hotword placement becomes centered on both axes.
            int nHotWordGravity = Gravity.TOP;
            // On round screens only the vertical part of the gravity is set, so left, center and
            // right placements in the same row give the same result.
            if (mIsRound) {
                if ("top-left".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.TOP;
                } else if ("top-center".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.TOP;
                } else if ("top-right".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.TOP;
                } else if ("middle-left".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.CENTER_VERTICAL;
                } else if ("center".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.CENTER_VERTICAL;
                } else if ("middle-right".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.CENTER_VERTICAL;
                } else if ("bottom-left".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.BOTTOM;
                } else if ("bottom-center".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.BOTTOM;
                } else if ("bottom-right".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.BOTTOM;
                }
                if ("top-left".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.TOP;
                } else if ("top-center".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.TOP;
                } else if ("top-right".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.TOP;
                } else if ("middle-left".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.CENTER_VERTICAL;
                } else if ("center".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.CENTER_VERTICAL;
                } else if ("middle-right".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.CENTER_VERTICAL;
                } else if ("bottom-left".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.BOTTOM;
                } else if ("bottom-center".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.BOTTOM;
                } else if ("bottom-right".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.BOTTOM;
                } else {
                    nHotWordGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                }
            } else {
                if ("top-left".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.TOP | Gravity.LEFT;
                } else if ("top-center".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                } else if ("top-right".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.TOP | Gravity.RIGHT;
                } else if ("middle-left".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                } else if ("center".equals(wtp.getStatusBarPlacement())) {
                    // Gravity.CENTER is CENTER_VERTICAL | CENTER_HORIZONTAL.
                    nStatusBarGravity = Gravity.CENTER;
                } else if ("middle-right".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                } else if ("bottom-left".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.BOTTOM | Gravity.LEFT;
                } else if ("bottom-center".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                } else if ("bottom-right".equals(wtp.getStatusBarPlacement())) {
                    nStatusBarGravity = Gravity.BOTTOM | Gravity.RIGHT;
                }
                if ("top-left".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.TOP | Gravity.LEFT;
                } else if ("top-center".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                } else if ("top-right".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.TOP | Gravity.RIGHT;
                } else if ("middle-left".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                } else if ("center".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.CENTER;
                } else if ("middle-right".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                } else if ("bottom-left".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.BOTTOM | Gravity.LEFT;
                } else if ("bottom-center".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                } else if ("bottom-right".equals(wtp.getHotWordPlacement())) {
                    nHotWordGravity = Gravity.BOTTOM | Gravity.RIGHT;
                } else {
                    nHotWordGravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                }
            }
            // Short peek stays unless the value is exactly "false". Translucent and hidden ambient
            // peek each need exactly "true".
            int nCardPeekMode = WatchFaceStyle.PEEK_MODE_SHORT;
            if ("false".equals(wtp.getUseShortPeekCard())) {
                nCardPeekMode = WatchFaceStyle.PEEK_MODE_VARIABLE;
            }
            int nPeekOpacityMode = WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE;
            if ("true".equals(wtp.getUseTranslucentPeekCard())) {
                nPeekOpacityMode = WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT;
            }
            int nAmbientPeekMode = WatchFaceStyle.AMBIENT_PEEK_MODE_VISIBLE;
            if ("true".equals(wtp.getAmbientPeekCardHidden())) {
                nAmbientPeekMode = WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN;
            }

            // System UI time is turned off, so the only time shown is what the face draws. Tap
            // events are requested so that taps are delivered to the engine.
            setWatchFaceStyle(new WatchFaceStyle.Builder(WeatherTime.this)
                    .setCardPeekMode(nCardPeekMode)
                    .setPeekOpacityMode(nPeekOpacityMode)
                    .setAmbientPeekMode(nAmbientPeekMode)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setHotwordIndicatorGravity(nHotWordGravity)
                    .setStatusBarGravity(nStatusBarGravity)
                    .setViewProtection(nProtectionMode)
                    .setShowUnreadCountIndicator(blnShowUnread)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build());
        }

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
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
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

                        int now = hours * 60 + mins;
                        int start = mDndStartHour * 60 + mDndStartMin;
                        int end = mDndEndHour * 60 + mDndEndMin;
                        // A window that wraps past midnight, such as the default 22:00 to 07:00, is
                        // quiet from its start to midnight and from midnight to its end; one that
                        // does not, such as 13:00 to 14:00, only between the two. Both ends are
                        // quiet: 22:00, 23:30, 06:45 and 07:00 are quiet, 07:01 and 12:00 are not.
                        if (start > end ? (now >= start || now <= end) : (now >= start && now <= end)) {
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
            return dp * (metrics.densityDpi / 160f);
        }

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

        @Override
        public void onDestroy() {
            // Each teardown step has its own try/catch, so one failure is logged and the remaining
            // steps still run. The finally block makes sure super.onDestroy() is reached even if
            // something outside those inner blocks throws.
            try {
            	try{
            		// Queued MSG_UPDATE_TIME messages are dropped, so the handler does not act on an
            		// engine that is being torn down.
            		mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            	}
            	catch(Exception e){
            		MyLog.e(e, "error removing time handler messages");
            	}
            	
            	//chime
            	try{
            		// If the cancel fails, the exception is logged and teardown continues with the
            		// receivers below.
            		mChimeAlarmManager.cancel(mChimePendingIntent);
            	}
            	catch(Exception e){
            		MyLog.e(e, "error cancelling chime alarm manager");
            	}
            	
            	try{
            		// messageReceiver is cleared right after unregistering. It is unregistered
            		// through the same application-wide LocalBroadcastManager instance returned by
            		// getInstance.
            		LocalBroadcastManager.getInstance(WeatherTime.this).unregisterReceiver(messageReceiver); messageReceiver = null;
            	}
            	catch(Exception e){
            		MyLog.e(e, "Error unregistering message receiver");
            	}

            	try{
            		WeatherTime.this.unregisterReceiver(chimeReceiver);
            	}
            	catch(Exception e){
            		MyLog.e(e, "Error unregistering chime receiver");
            	}
            	
            	//null members for GC
            	msAnimateClockH1 = null;
            	msAnimateClockH2 = null;
            	msAnimateClockM1 = null;
            	msAnimateClockM2 = null;
            	msAnimateClockS1 = null;
            	msAnimateClockS2 = null;
            	mMyCanvas = null;
            	mMyCanvasBitmap = null;
            	mTouchBitmap = null;
            	mTouchPaint = null;
            	mCanvasLocked = null;
            	calAnalog = null;
            	calDigital = null;
            	mcfShadowColorFilter = null;
            	mcfWeatherColorFilter = null;
            	mcfWeatherAmbientColorFilter = null;
            	mcfClockColorFilter = null;
            	mcfClockAmbientColorFilter = null;
            	mcfSecondsColorFilter = null;
            	mcfDateColorFilter = null;
            	mcfDateAmbientColorFilter = null;
            	mcfBatteryColorFilter = null;
            	mcfBatteryAmbientColorFilter = null;
                 mBitmapOptions = null;
                msdfDrawDateFormat = null;
                msDrawDate = null;
                mdtDrawDate = null;
                msDrawDateTime = null;
                msDrawDateAmPm = null;
                msDrawDateSecs = null;
                msaDrawConConditions = null;
                mAnalogTicksPaint = null;
                mAnalogTicksAmbientPaint = null;
                mAnalogTicksBmp = null;
                mAnalogTicksAmbientBmp = null;
                mHourHandPaint = null;
                mHourHandAmbientPaint = null;
                mHourHandBmp = null;
                mHourHandAmbientBmp = null;
                mMinuteHandPaint = null;
                mMinuteHandAmbientPaint = null;
                mMinuteHandBmp = null;
                mMinuteHandAmbientBmp = null;
                mSecondHandPaint = null;
                mSecondHandBmp = null;
                mAnalogTicksShadowPaint = null;
                mHourHandShadowPaint = null;
                mMinuteHandShadowPaint = null;
                mSecondHandShadowPaint = null;
                matrix = null;
                mChimeAlarmManager = null;
                mChimePendingIntent = null;
                mAgendaHelper = null;
                mWeatherIconTouchRect = null;
                mCalendarIconTouchRect = null;
                mDateTouchRect = null;
                mClockTouchRect = null;
                mStepIconTouchRect = null;
                mTempTouchRect = null;
                mCalendar = null;
                mDate = null;
                mTickCurrMs = null;
                mPowerManager = null;
                mWakeLock = null;
                m_Conditions = null;
                mForecastDetails = null;
                mHourlyForecastDetails = null;
                phoneBattery = null;
                wtp = null;
                drawDelay = null;
                mCustomPhoto = null;
                mRandomPhoto = null;
                mStrStepCount = null;
                showingFeatures = null;
                watchBattery = null;
                mWeatherStatus = null;
            	
                messageReceiver = null;
                messageFilter = null;
                INTENT_FILTER = null;
                
                mNextEventTitle = null;
                mNextEventTime = null;
                
                mPhoneBattTxt = null;
                mPhoneBattAmbientTxt = null;
                mWatchBattTxt = null;
                mWatchBattAmbientTxt = null;
                mPhoneBattPaint = null;
                mPhoneBattAmbientPaint = null;
                mWatchBattPaint = null;
                mWatchBattAmbientPaint = null;
                mPhoneBattPaintShadow = null;
                mWatchBattPaintShadow = null;
                mPhoneImg = null;
                mWatchImg = null;
                mPhoneShadowImg = null;
                mWatchShadowImg = null;
                
                mFCDay1Label = null;
                mFCDay2Label = null;
                mFCDay3Label = null;
                mHighDay1 = null;
                mHighDay2 = null;
                mHighDay3 = null;
                mLowDay1 = null;
                mLowDay2 = null;
                mLowDay3 = null;
                mFCDayTextBounds = null;
                mFCCurrIcon = null;
                mFCCurrIconAmb = null;
                mFCCurrIconShadow = null;
                mFCCurrTemp = null;
                
                mUCCurrIcon = null;
                mUCCurrIconAmb = null;
                mUCCurrShadowIcon = null;
                mUCHigh1 = null;
                mUCHigh2 = null;
                mUCHigh3 = null;
                mUCHour1 = null;
                mUCHour2 = null;
                mUCHour3 = null;
                mUCTemp = null;
                
                mLocationIcon = null;
                mLocationShadowIcon = null;
                mLocCurrIcon = null;
                mLocCurrIconAmb = null;
                mLocCurrShadowIcon = null;
                mLocTemp = null;
                
                mStepIcon = null;
                mStepShadowIcon = null;
                mStepCurrIcon = null;
                mStepCurrIconAmb = null;
                mStepCurrShadowIcon = null;
                mStepTemp = null;
                
                mCalIcon = null;
                mCalShadowIcon = null;
                mCalCurrIcon = null;
                mCalCurrIconAmb = null;
                mCalCurrShadowIcon = null;
                mCalCurrTemp = null;
                mCalTime = null;
                mCalTitle = null;
                
                mCondCurrShadowIcon = null;
                mCondCurrIcon = null;
                mCondCurrIconAmb = null;
                mCondPressShadowIcon = null;
                mCondPressIcon = null;
                mCondWindShadowIcon = null;
                mCondWindIcon = null;
                mCondHumShadowIcon = null;
                mCondHumIcon = null;
                mCondTemp = null;
                mCondHumidity = null;
                mCondPressure = null;
                mCondWind = null;
                mCondTempTextBounds = null;
                
                mHLTemp = null;
                mHLHTemp = null;
                mHLLTemp = null;
                mHLHLTemp = null;
                mHLCurrIcon = null;
                mHLCurrIconAmb = null;
                mHLCurrShadowIcon = null;
                mHLTempTextBounds = null;
                mHLHLTempTextBounds = null;
                
                mBWTemp = null;
                mBWIcon = null;
                mBWIconAmb = null;
                mBWShadowIcon = null;
                mBWTempTxt = null;
                mBWTempAmbientTxt = null;
                
                NO_WEATHER_NOTIFICATION = null;
                BAD_FIXED_LOCATION_NOTIFICATION = null;
                
                mTimePaint = null;
                mTimeAmbientPaint = null;
                mH1TimePaint = null;
                mH2TimePaint = null;
                mM1TimePaint = null;
                mM2TimePaint = null;
                mS1TimePaint = null;
                mS2TimePaint = null;
                mH1TimeAmbientPaint = null;
                mH2TimeAmbientPaint = null;
                mM1TimeAmbientPaint = null;
                mM2TimeAmbientPaint = null;
                mS1TimeAmbientPaint = null;
                mS2TimeAmbientPaint = null;
                mDatePaint = null;
                mDateAmbientPaint = null;
                mAmPmPaint = null;
                mAmPmAmbientPaint = null;
                mSecondsPaint = null;
                mHumidityPaint = null;
                mHumidityAmbientPaint = null;
                mPressurePaint = null;
                mPressureAmbientPaint = null;
                mWindPaint = null;
                mWindAmbientPaint = null;
                mAnimations = null;
                mBackgroundPaint = null;
                mWeatherIconPaint = null;
                mWeatherIconAmbientPaint = null;
                mWeatherIcon1Paint = null;
                mWeatherIcon2Paint = null;
                mWeatherIcon3Paint = null;
                mWeatherIcon1AmbientPaint = null;
                mWeatherIcon2AmbientPaint = null;
                mWeatherIcon3AmbientPaint = null;
                mWeatherIconPaintShadow = null;
                mWeatherIcon1PaintShadow = null;
                mWeatherIcon2PaintShadow = null;
                mWeatherIcon3PaintShadow = null;
                mNotificationPaint1 = null;
                mNotificationPaint2 = null;
                mNotificationPaint3 = null;
                mNotificationPaint4 = null;
                mNotificationAmbientPaint1 = null;
                mNotificationAmbientPaint2 = null;
                mNotificationAmbientPaint3 = null;
                mNotificationAmbientPaint4 = null;
                mHourlyWeatherIcon1Paint = null;
                mHourlyWeatherIcon2Paint = null;
                mHourlyWeatherIcon3Paint = null;
                mHourlyWeatherIcon1AmbientPaint = null;
                mHourlyWeatherIcon2AmbientPaint = null;
                mHourlyWeatherIcon3AmbientPaint = null;
                mHourlyWeatherIcon1PaintShadow = null;
                mHourlyWeatherIcon2PaintShadow = null;
                mHourlyWeatherIcon3PaintShadow = null;
                mTempTxt = null;
                mTempAmbientTxt = null;
                mForecastTempTxt = null;
                mForecastDayTxt1 = null;
                mForecastDayTxt2 = null;
                mForecastDayTxt3 = null;
                mHighTempTxt1 = null;
                mLowTempTxt1 = null;
                mHighTempTxt2 = null;
                mLowTempTxt2 = null;
                mHighTempTxt3 = null;
                mLowTempTxt3 = null;
                mForecastTempAmbientTxt = null;
                mForecastDayAmbientTxt1 = null;
                mForecastDayAmbientTxt2 = null;
                mForecastDayAmbientTxt3 = null;
                mHighTempAmbientTxt1 = null;
                mLowTempAmbientTxt1 = null;
                mHighTempAmbientTxt2 = null;
                mLowTempAmbientTxt2 = null;
                mHighTempAmbientTxt3 = null;
                mLowTempAmbientTxt3 = null;
                mHighLowTxt = null;
                mHighLowAmbientTxt = null;
                mHighLowLocHighLowTempTxt = null;
                mHighLowLocHighLowTempAmbientTxt = null;
                mHighLowLocCurrTempTxt = null;
                mHighLowLocCurrTempAmbientTxt = null;
                mHourlyDayTxt1 = null;
                mHourlyDayTxt2 = null;
                mHourlyDayTxt3 = null;
                mHourlyHighTxt1 = null;
                mHourlyHighTxt2 = null;
                mHourlyHighTxt3 = null;
                mHourlyDayAmbientTxt1 = null;
                mHourlyDayAmbientTxt2 = null;
                mHourlyDayAmbientTxt3 = null;
                mHourlyHighAmbientTxt1 = null;
                mHourlyHighAmbientTxt2 = null;
                mHourlyHighAmbientTxt3 = null;
                mPressureTxt = null;
                mPressureAmbientTxt = null;
                mHumidityTxt = null;
                mHumidityAmbientTxt = null;
                mWindTxt = null;
                mWindAmbientTxt = null;
                mLocationTxt = null;
                mLocationAmbientTxt = null;
                mLocationPaint = null;
                mLocationAmbientPaint = null;
                mLocationPaintShadow = null;
                mStepTxt = null;
                mStepAmbientTxt = null;
                mStepPaint = null;
                mStepAmbientPaint = null;
                mStepPaintShadow = null;
                mCalTimeTxt = null;
                mCalTimeAmbientTxt = null;
                mCalTitleTxt  = null;
                mCalTitleAmbientTxt = null;
                mCalPaint = null;
                mCalAmbientPaint = null;
                mCalPaintShadow = null;
                mPressurePaintShadow = null;
                mWindPaintShadow = null;
                mHumidityPaintShadow = null;
                mBackgroundImg = null;
                mWeatherIcon1Img = null;
                mWeatherIcon2Img = null;
                mWeatherIcon3Img = null;
                mWeatherIcon1ImgAmb = null;
                mWeatherIcon2ImgAmb = null;
                mWeatherIcon3ImgAmb = null;
                mWeatherIcon1ImgShadow = null;
                mWeatherIcon2ImgShadow = null;
                mWeatherIcon3ImgShadow = null;
                mHourlyWeatherIcon1Img = null;
                mHourlyWeatherIcon2Img = null;
                mHourlyWeatherIcon3Img = null;
                mHourlyWeatherIcon1ImgAmb = null;
                mHourlyWeatherIcon2ImgAmb = null;
                mHourlyWeatherIcon3ImgAmb = null;
                mHourlyWeatherIcon1ImgShadow = null;
                mHourlyWeatherIcon2ImgShadow = null;
                mHourlyWeatherIcon3ImgShadow = null;
                mAmString = null;
                mPmString = null;
            	
            	// This call is not wrapped in its own try, so if it throws, the three assignments
            	// below are skipped, but the finally block still runs super.onDestroy().
            	// mBatInfoReceiver and chimeReceiver are cleared only after it runs.
            	unregisterReceiver();
            	mBatInfoReceiver = null;
            	chimeReceiver = null; 
            	mChimeAlarmManager = null;
            } finally {
                super.onDestroy();
            }
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);
            // Only INTERRUPTION_FILTER_NONE counts as muted. Priority or alarms-only filters leave
            // mIsMuteMode false.
            mIsMuteMode = (interruptionFilter == android.support.wearable.watchface.WatchFaceService.INTERRUPTION_FILTER_NONE);
            // This must follow the assignment above, so the update rate is recomputed with the new
            // mute flag.
            setInteractiveUpdateRateMs();
        }

        @Override
        public void onPeekCardPositionUpdate(Rect rect) {
        	super.onPeekCardPositionUpdate(rect);
        	// A peek card changes the usable area, so layouts are rebuilt before invalidate()
        	// requests the next frame that uses them.
        	prepLayouts();
            invalidate();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // "low_bit_ambient" is the same key as WatchFaceService.PROPERTY_LOW_BIT_AMBIENT. It
            // defaults to false when the device does not report it.
            mLowBitAmbient = properties.getBoolean(
                   "low_bit_ambient", false);
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // The time is read once per frame, so the tap and wake animation checks below all
            // compare against the same instant.
            mCurrMs = System.currentTimeMillis();
            
            try {

	        	// Nothing is drawn while the face is not visible. The canvas is left as the system
	        	// supplies it.
	        	if (mIsVisible){
	                mfCanvasWidth = (float) canvas.getWidth();
	                // The chin height is subtracted so layout uses only the area above it. For
	                // example, a 320 px canvas with a 30 px chin gives 290.
	                mfCanvasHeight = (float) canvas.getHeight() - mChinSize;
		
	                drawBackground(canvas, bounds);
	                
		            // The constant is on the left of each equals() so a null setting does not
		            // throw. It simply matches no clock type.
		            if ("analog".equals(wtp.getClockType()) || "both".equals(wtp.getClockType())){
		           		// This reduces to: the style is not "none" and either the face is
		           		// interactive or AmbVisTickMarks is "true". Tick marks are therefore never
		           		// drawn when the style is "none".
		           		if ((!"none".equals(wtp.getTickMarkStyle()) && !isInAmbientMode())
		           		||	(!"none".equals(wtp.getTickMarkStyle()) && isInAmbientMode() && "true".equals(wtp.getAmbVisTickMarks()))){
		           			drawAnalogTicks(canvas);
		           		}
		           		
		           		// Hands are drawn here, below the digital clock, date, battery and
		           		// weather, only when HandsOnTop is exactly "false". If the value is
		           		// neither "true" nor "false", including null, neither this branch nor the
		           		// later one draws the hands.
		           		if ("false".equals(wtp.getHandsOnTop())){
		           			if (!isInAmbientMode() || (isInAmbientMode() && "true".equals(wtp.getAmbVisAnalogClock()))){
		           				drawAnalogClock(canvas, mfCanvasWidth);
		           			}
		           		}
		           	}
		           	
	                //draw digital clock
	                if ("digital".equals(wtp.getClockType()) || "both".equals(wtp.getClockType())){
	               		// Any value other than "none" picks the animated clock, including null,
	               		// because "none".equals(null) is false.
	               		if (!"none".equals(wtp.getClockAnimation())){
	                		drawAnimatedClock(canvas, mfCanvasWidth);
	                	}
	                	else {
	                		drawClock(canvas, mfCanvasWidth);
	                	}
	            	}

	                // The date, battery levels and weather are drawn for every clock type, between
	                // the two possible hand layers.
	                drawDate(canvas, mfCanvasWidth);
	                drawBatteryLevels(canvas, mfCanvasWidth);
	                drawWeather(canvas, mfCanvasWidth);
                
	                //draw analog clock last
		            if (("analog".equals(wtp.getClockType()) || "both".equals(wtp.getClockType())) && "true".equals(wtp.getHandsOnTop())){
	               		if (!isInAmbientMode() || (isInAmbientMode() && "true".equals(wtp.getAmbVisAnalogClock()))){
		           				drawAnalogClock(canvas, mfCanvasWidth);
	               		}
	                }
	            	
	                //touch animation
		            if ("true".equals(wtp.getTouchEvents()) && mCurrMs > mTapAnimationStart && mCurrMs < mTapAnimationStart + TAP_ANIMATION_DUR_MS && !isInAmbientMode()){
		            	drawTapAnimation(canvas);
		            }
                
	            	//on wake animation
	                if ((mCurrMs - mScreenOnMs) <= SCREEN_ON_ANIM_MS && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()){
	                	mAnimatePercCompl = (mCurrMs - mScreenOnMs) / (float) SCREEN_ON_ANIM_MS;
	                   	invalidate();
	                }
	                else if ("true".equals(wtp.getTouchEvents()) && mCurrMs > mTapAnimationStart && mCurrMs < mTapAnimationStart + TAP_ANIMATION_DUR_MS && !isInAmbientMode()){
	                	invalidate();
	                }
        		}
            } catch (Exception e){
                 MyLog.e(e, "error drawing background");
            }
        }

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

        /**
         * One-shot worker for a single command string. Every instance builds its own
         * GoogleApiClient and nulls it in onPostExecute, so a new task is needed for each command.
         */
        private class BackgroundTasks extends AsyncTask<String, String, String> {
            //GoogleApiClient instance
            GoogleApiClient googleApiClient;
            {
                googleApiClient = new GoogleApiClient.Builder(WeatherTime.this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        // The callbacks are left empty because every command connects with
                        // blockingConnect and checks isConnected() itself.
                        @Override
                        public void onConnected(Bundle bundle) {}

                        @Override
                        public void onConnectionSuspended(int i) {}
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            MyLog.e("background tasks google api client onConnectionFailed: " + connectionResult.getErrorCode() + " " + connectionResult.getErrorMessage() + " " + connectionResult.getResolution());
                        }
                    })
                    .addApi(Wearable.API).build();
            }

            @Override
            protected String doInBackground(String... params) {
                // Exactly one command is read. Running the task with no arguments throws here.
                String command = params[0];

                // A command that matches none of these strings does nothing, and the task still
                // completes normally.
                if ("WEATHER_DATA_CHECK".equals(command))
                    getWeatherData();
                else if ("STAY_AWAKE".equals(command))
                    stayAwake();
                else if ("SET_CHARGING".equals(command))
                    setCharging(true);
                else if ("SET_DISCHARGING".equals(command))
                    setCharging(false);
                else if ("NODE_CHECK".equals(command))
                    doNodeCheck();
                else if ("AUTO_START".equals(command))
                    doAutoStart();
                else if ("TOGGLE_WEATHER_DISPLAY".equals(command)) {
                    // Stays "temp" when the stored display is not one of the known values, so an
                    // unknown value restarts the cycle.
                    String td = "temp";
                    // determine what the next display should be
                    String current = wtp.getWeatherDisplay();

                    // Cycle order: temp, tempConditions, tempLocation, tempCalendar, tempSteps,
                    // highLow, tempWind, upcoming, forecast, then back to temp. A new mode must be
                    // added to this chain or it will never be reached.
                    if (current.equals("temp"))
                        td = "tempConditions";
                    else if (current.equals("tempConditions"))
                        td = "tempLocation";
                    else if (current.equals("tempLocation"))
                        td = "tempCalendar";
                    else if (current.equals("tempCalendar"))
                        td = "tempSteps";
                    else if (current.equals("tempSteps"))
                        td = "highLow";
                    else if (current.equals("highLow"))
                        td = "tempWind";
                    else if (current.equals("tempWind"))
                        td = "upcoming";
                    else if (current.equals("upcoming"))
                        td = "forecast";
                    else if (current.equals("forecast"))
                        td = "temp";

                    // The new mode is sent and saved first, so prepLayouts() sees it. If the
                    // client could not connect, nothing is saved and the layouts are rebuilt for
                    // the unchanged mode.
                    doToggleWeatherDisplay(td);
                    prepLayouts();
                    invalidate();

                    // doToggleWeatherDisplay has already disconnected, so the ping opens its own
                    // connection.
                    doPing();
                }
                else if ("PING".equals(command))
                    doPing();
                else if ("GET_BITMAP".equals(command))
                    getBitmap();
                else if ("GET_RANDOM_BITMAP".equals(command))
                    getRandomBitmap();

                return "";
            }

            /**
             * Sends the start message and then a payload-less message on the watchfaceset path to
             * every connected node. All of it is skipped if the client cannot connect within 30
             * seconds.
             */
            private void doAutoStart() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    // record the last watchface check
                    putLastWatchfaceCheck(googleApiClient);

                    sendAlarmStartMessage(googleApiClient);

                    //Retrieve the connected devices, known as nodes
                    NodeApi.GetConnectedNodesResult result =
                        Wearable.NodeApi.getConnectedNodes(googleApiClient).
                            await(10, TimeUnit.SECONDS);

                    if (result.getStatus().isSuccess()) {
                        // This also overwrites the node list that doNodeCheck compares against. A
                        // NODE_CHECK that runs right after this will see no reconnect edge and
                        // will not vibrate.
                        mNodes = result.getNodes();
                        if (mNodes != null && mNodes.size() > 0) {
                            // A send that fails or times out after 10 seconds is only logged. The
                            // remaining nodes are still messaged.
                            for (Node node : mNodes) {
                                //Send a message to a connected device, specifying the node it's registered by and a unique path and data
                                MessageApi.SendMessageResult messageResult = Wearable.MessageApi.sendMessage(
                                    googleApiClient, node.getId(), "/obvivio-weathertime-watchfaceset",
                                    null).await(10, TimeUnit.SECONDS);

                                //Check if the message was send successfully
                                if (!messageResult.getStatus().isSuccess())
                                    MyLog.e("Failed to send message with status code: " + messageResult.getStatus().getStatusCode());
                            }
                        }

                    }

                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            /**
             * Vibrates and redraws only on an edge: from no nodes to some, or from some to none.
             * Repeated checks in the same state change nothing.
             */
            private void doNodeCheck() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    // record the last watchface check
                    putLastWatchfaceCheck(googleApiClient);

                    //Retrieve the connected devices, known as nodes
                    NodeApi.GetConnectedNodesResult result =
                        Wearable.NodeApi.getConnectedNodes(googleApiClient).
                            await(10, TimeUnit.SECONDS);

                    if (result.getStatus().isSuccess()) {
                        // check the previous list as well, in case we got disconnected
                        int prevSize = 0;
                        if (mNodes != null)
                            prevSize = mNodes.size();

                        // prevSize comes from the previous successful check. That is why mNodes is
                        // replaced only after both comparisons.
                        if (result.getNodes() != null && result.getNodes().size() > 0 && prevSize == 0) {
                            // we just reconnected
                            if (wtp.getVibPhoneDisconnect() != null && !"".equals(wtp.getVibPhoneDisconnect()) && "true".equals(wtp.getVibPhoneDisconnect()))
                                connectVibrate();

                            phoneConnected = true;
                            invalidate();
                        }
                        else if (prevSize > 0 && (result.getNodes() == null || result.getNodes().size() == 0)) {
                            // Only the exact preference value "true" enables the connect and
                            // disconnect vibrations.
                            if (wtp.getVibPhoneDisconnect() != null && !"".equals(wtp.getVibPhoneDisconnect()) && "true".equals(wtp.getVibPhoneDisconnect()))
                                disconnectVibrate();

                            phoneConnected = false;
                            invalidate();
                        }

                        // A failed node query leaves the old list in place, so the next successful
                        // query is compared against the last known state.
                        mNodes = result.getNodes();
                    }

                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            private void doPing() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    // record the last watchface check
                    putLastWatchfaceCheck(googleApiClient);

                    sendPackageList(googleApiClient);

                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            private void doToggleWeatherDisplay(String nextWeatherDisplay) {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    // record the last watchface check
                    putLastWatchfaceCheck(googleApiClient);

                    sendToggleWeatherDisplay(googleApiClient, nextWeatherDisplay);

                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();

                    // Saved only after a connected send, so the watch setting does not move ahead
                    // of what the phone was told.
                    wtp.setWeatherDisplay(nextWeatherDisplay);
                }
            }

            private void getBitmap() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    getBitmapOnDemand();
                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            private void getBitmapOnDemand() {
                try {
                    DataItemBuffer buffer = Wearable.DataApi.getDataItems(googleApiClient).await(10,TimeUnit.SECONDS);

                    if(buffer.getStatus().isSuccess()) {
                        Asset customPhotoAsset = null;
                        for (int i=0; i<buffer.getCount(); i++) {
                            // If several items share this path, the first one found wins.
                            if (buffer.get(i).getUri().getPath().equals("/weathertime/settings/customPhoto")) {
                                customPhotoAsset = DataMapItem.fromDataItem(buffer.get(i)).getDataMap().getAsset("customPhoto");
                                break;
                            }
                        }
                        // The asset reference is taken out before the buffer is released. The file
                        // descriptor is fetched afterwards with a longer 30-second wait.
                        buffer.release();
                        if (customPhotoAsset != null) {
                            DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(googleApiClient, customPhotoAsset).await(30, TimeUnit.SECONDS);
                            if (result.getStatus().isSuccess()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // A stream that BitmapFactory cannot decode gives null, which then
                                // replaces the previous custom photo.
                                InputStream assetStream = result.getInputStream();
                                try {
                                    mCustomPhoto = BitmapFactory.decodeStream(assetStream, null, options);
                                } finally {
                                    assetStream.close();
                                }
                                setBackgroundImage();
                                invalidate();
                            }
                        }
                    } else {
                        buffer.release();
                    }
                } catch (Exception e) {
                    MyLog.e(e, "couldn't get data map items");
                }

            }

            private void getRandomBitmap() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    getRandomBitmapOnDemand();
                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            private void getRandomBitmapOnDemand() {
                try {
                    DataItemBuffer buffer = Wearable.DataApi.getDataItems(googleApiClient).await(10,TimeUnit.SECONDS);

                    if(buffer.getStatus().isSuccess()) {
                        Asset randomPhotoAsset = null;
                        for (int i=0; i<buffer.getCount(); i++) {
                            if (buffer.get(i).getUri().getPath().equals("/weathertime/settings/randomPhoto")) {
                                randomPhotoAsset = DataMapItem.fromDataItem(buffer.get(i)).getDataMap().getAsset("randomPhoto");
                                break;
                            }
                        }
                        buffer.release();
                        if (randomPhotoAsset != null) {
                            DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(googleApiClient, randomPhotoAsset).await(30, TimeUnit.SECONDS);
                            if (result.getStatus().isSuccess()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                InputStream assetStream = result.getInputStream();
                                try {
                                    mRandomPhoto = BitmapFactory.decodeStream(assetStream, null, options);
                                } finally {
                                    assetStream.close();
                                }
                                setBackgroundImage();
                                invalidate();
                            }
                        }
                    } else {
                        buffer.release();
                    }
                } catch (Exception e) {
                    MyLog.e(e, "couldn't get data map items");
                }

            }

            /**
             * Pulls every synced data item and rebuilds the face state from it. Runs only while
             * getWeatherData holds the connection.
             */
            private void getDataItemsOnDemand() {
                DataItemBuffer dataItems = null;
                try {
                    dataItems = Wearable.DataApi.getDataItems(googleApiClient).await(10,TimeUnit.SECONDS);

                    if(dataItems.getStatus().isSuccess()) {
                        // Created lazily so the setters below always have a target.
                        if (m_Conditions == null)
                            m_Conditions = new CurrentConditions();

                        String[] alarmDataAllArray = null;
                        String[] agendaArray = null;
                        String[] alarmDataSettingsArray = null;
                        String[] settingsDataArray = null;
                        String[] phoneBatteryArray = null;
                        // The same path can appear in several items. getNewestDataApiStringArray
                        // keeps one array per path across all of them, so no single item decides
                        // on its own.
                        for (int i=0; i<dataItems.getCount(); i++) {
                            if (dataItems.get(i).getUri().getPath().equals("/weathertime/alarmDataAll")) {
                                alarmDataAllArray = WeatherUtils.getNewestDataApiStringArray(alarmDataAllArray, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("alarmDataAll"), 43);
                            } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/stats/agendaArray")) {
                                agendaArray = WeatherUtils.getNewestDataApiStringArray(agendaArray, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("agendaArray"), 2);
                            } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/alarmDataSettings")) {
                                alarmDataSettingsArray = WeatherUtils.getNewestDataApiStringArray(alarmDataSettingsArray, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("alarmDataSettings"), 6);
                            } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/settingsData")) {
                                settingsDataArray = WeatherUtils.getNewestDataApiStringArray(settingsDataArray, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("settingsData"), 42);
                            } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/stats/phoneBatteryArray")) {
                                phoneBatteryArray = WeatherUtils.getNewestDataApiStringArray(phoneBatteryArray, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("phoneBatteryArray"), 1);
                            }
                        }

                        // The raw setters run first. The derived steps after them must see all of
                        // the new values together.
                        if (alarmDataAllArray != null)
                            setDataFromAlarmDataAllMessage(alarmDataAllArray);

                        if (alarmDataSettingsArray != null)
                            setDataFromAlarmDataSettingsMessage(alarmDataSettingsArray);

                        if (settingsDataArray != null)
                            setDataFromSettingsDataMessage(settingsDataArray);

                        // Only the first element of the agenda array is used.
                        if (agendaArray != null) {
                            mAgendaHelper = new AgendaHelper(agendaArray[0]);
                            setNextCalendarEvent();
                        }

                        if (phoneBatteryArray != null) {
                            phoneBattery = phoneBatteryArray[0];
                        }

                        // These steps run even when no matching item was found, and then recompute
                        // from the existing state.
                        setInteractiveUpdateRateMs();

                        parseDndTimes();

                        setWatchFaceStyle();

                        populateForecastDetails();
                        populateHourlyForecastDetails();
                        prepLayouts();

                        setBackgroundImage();
                        dataItems.release();

                        invalidate();
                    } else {
                        dataItems.release();
                    }
                } catch (Exception e) {
                    // dataItems is still null if the await itself threw. The nested catch keeps
                    // that from masking the original error.
                    try {
                        dataItems.release();
                    } catch (Exception ex) {
                        MyLog.e(ex, "error releasing data items");
                    }
                    MyLog.e(e, "couldn't get data map items");
                }


            }

            /**
             * The node query has its own shorter 5-second wait. Its failure is only logged and
             * does not stop the data fetch.
             */
            private void getWeatherData() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    try {
                        NodeApi.GetConnectedNodesResult result =
                            Wearable.NodeApi.getConnectedNodes(googleApiClient).await(5, TimeUnit.SECONDS);

                        // phoneConnected is left unchanged when the node query does not succeed.
                        if (result.getStatus().isSuccess())
                            phoneConnected = result.getNodes().size() > 0;
                    } catch (Exception e) {
                        MyLog.e(e, "error checking for connected nodes");
                    }

                    // record the time we checked
                    putLastWatchfaceCheck(googleApiClient);

                    // get the data
                    getDataItemsOnDemand();

                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            /**
             * The charging state is sent only if a connection is made within 30 seconds. Otherwise
             * this change is not sent.
             */
            private void setCharging(boolean isCharging) {
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    putChargingState(googleApiClient, isCharging);
                    googleApiClient.disconnect();
                }
            }

            private void stayAwake() {
                try {
                    if ("true".equals(wtp.getScreenTimeout()) && mPowerManager != null) {
                        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                        // Passing a null receiver only returns the sticky battery intent. No
                        // receiver stays registered.
                        Intent batteryStatus = WeatherTime.this.registerReceiver(null, ifilter);

                        // Are we charging / charged?
                        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                        // A missing status extra reads as -1 and counts as not charging, so the
                        // wake lock is taken.
                        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;

                        // if we're plugged in, don't wake lock
                        if (!isCharging) {
                            // Each call creates a new lock and replaces the reference to the
                            // previous one.
                            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WatchFaceWakelockTag");
                            // The preference holds seconds, for example "15" becomes 15000 ms. A
                            // non-numeric value throws, which is caught and logged below, and no
                            // lock is taken.
                            long timeout = TimeUnit.SECONDS.toMillis(Long.parseLong(wtp.getScreenTimeoutLength()));
                            // The timed acquire lets the lock lapse without an explicit release.
                            mWakeLock.acquire(timeout);
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(e, "error acquiring wake lock");
                }
            }

            /**
             * Runs after doInBackground. Each command path normally disconnects itself already, so
             * this only catches a client that was left connected.
             */
            @Override
            protected void onPostExecute(String result) {
                try {
                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        googleApiClient.disconnect();
                        googleApiClient = null;
                    }
                } finally {
                    // Cleared on every path, including when disconnect throws, so this task's
                    // client is never reused.
                    googleApiClient = null;
                }
            }

        }

        public class MessageReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any failure in a message, such as a missing or empty array extra, is caught and
                // logged below, so one bad broadcast cannot stop later ones from being handled.
                try {
                    // Created here so every branch below can rely on m_Conditions being non-null.
                    if (m_Conditions == null) {
                        m_Conditions = new CurrentConditions();
                    }

                    // Only the first matching extra in this order is handled, so an intent
                    // carrying several of these keys acts on just one of them.
                    if (intent.hasExtra("weatherTimeMessage_PhoneBatteryArray")) {
                        String[] arrPhoneBattery = intent.getStringArrayExtra("weatherTimeMessage_PhoneBatteryArray");
                        // Only the first array element is used; a null or empty array throws and
                        // is logged by the catch below.
                        phoneBattery = arrPhoneBattery[0];
                        invalidate();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_Agenda")) {
                        mAgendaHelper = new AgendaHelper(intent.getStringExtra("weatherTimeMessage_Agenda"));
                        // The next event is chosen from the new agenda before the alarm data is
                        // refreshed.
                        setNextCalendarEvent();
                        alarmDataRefresh();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_AlarmDataSettings")) {
                        setDataFromAlarmDataSettingsMessage(intent.getStringArrayExtra("weatherTimeMessage_AlarmDataSettings"));

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_AlarmDataSettingsReset")) {
                        // The reset variants pass null in place of the received array.
                        setDataFromAlarmDataSettingsMessage(null);

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_CustomPhotoData")) {
                        new BackgroundTasks().execute("GET_BITMAP");
                    } else if (intent.hasExtra("weatherTimeMessage_RandomPhotoData")) {
                        new BackgroundTasks().execute("GET_RANDOM_BITMAP");
                    } else if (intent.hasExtra("weatherTimeMessage_Chime")) {
                        hourlyChime();
                    } else if (intent.hasExtra("weatherTimeMessage_AlarmDataAll")) {
                        setDataFromAlarmDataAllMessage(intent.getStringArrayExtra("weatherTimeMessage_AlarmDataAll"));
                        alarmDataRefresh();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_AlarmDataAllReset")) {
                        setDataFromAlarmDataAllMessage(null);
                        alarmDataRefresh();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_SettingsData")) {
                        setDataFromSettingsDataMessage(intent.getStringArrayExtra("weatherTimeMessage_SettingsData"));
                        //refresh schedule with new data
                        setInteractiveUpdateRateMs();
                        settingsDataRefresh();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_SettingsDataReset")) {
                        setDataFromSettingsDataMessage(null);
                        //refresh schedule with new data
                        setInteractiveUpdateRateMs();
                        settingsDataRefresh();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage")) {
                        String connectionMessage = intent.getStringExtra("weatherTimeMessage");
                        // Both connection states trigger the same node check; any other value is
                        // ignored.
                        if ("phoneDisconnected".equals(connectionMessage)) {
                            new BackgroundTasks().execute("NODE_CHECK");
                        } else if ("phoneConnected".equals(connectionMessage)) {
                            new BackgroundTasks().execute("NODE_CHECK");
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(e, "error in message receiver");
                }
            }
        }

        /**
         * Each instance builds its own client and lets it go in onPostExecute, so a new task is
         * needed for each step count read.
         */
        private class StepCountTask extends AsyncTask<String, String, String> {
            GoogleApiClient googleStepCountApiClient;

            StepCountTask() {
                googleStepCountApiClient = createApiClient();
            }

            /**
             * Returns null when building fails; getStepCount retries the build once before giving
             * up.
             */
            private GoogleApiClient createApiClient() {
                GoogleApiClient stepCountApiClient = null;
                try {
                    stepCountApiClient = new GoogleApiClient.Builder(WeatherTime.this)
                            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnected(Bundle bundle) {
                                }

                                @Override
                                public void onConnectionSuspended(int i) {
                                }
                            })
                            .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult connectionResult) {
                                    MyLog.e("google step count api client onConnectionFailed: " +
                                            connectionResult.getErrorCode() + " " +
                                            connectionResult.getErrorMessage() + " " +
                                            connectionResult.getResolution());
                                }
                            })
                            .addApi(Fitness.HISTORY_API)
                            .useDefaultAccount()
                            .build();
                } catch (Exception e) {
                    MyLog.e(e, "error creating api client");
                }
                return stepCountApiClient;
            }

            private void getStepCount() {
                if (googleStepCountApiClient == null) {
                    googleStepCountApiClient = createApiClient();
                }
                if (googleStepCountApiClient != null) {
                    // Waits up to 30 seconds for a connection, so this must run on the background
                    // thread and never on the UI thread.
                    googleStepCountApiClient.blockingConnect(30, TimeUnit.SECONDS);
                    if (googleStepCountApiClient.isConnected()) {
                        try {
                            PendingResult<DailyTotalResult> pendingResult = Fitness.HistoryApi.readDailyTotal(googleStepCountApiClient, DataType.AGGREGATE_STEP_COUNT_DELTA);
                            // A timeout here yields an unsuccessful status, which is reported as
                            // "NA" below.
                            DailyTotalResult totalResult = pendingResult.await(30, TimeUnit.SECONDS);
                            if (totalResult.getStatus().isSuccess()) {
                                DataSet totalSet = totalResult.getTotal();
                                // An empty data set means no steps recorded today and shows as 0;
                                // otherwise the first data point holds the daily total.
                                long total = totalSet.isEmpty() ? 0 : totalSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                                parseStepCount(Long.toString(total));
                            } else {
                                mStrStepCount = "NA";
                            }
                        } catch (Exception e) {
                            MyLog.e(e, "error reading daily total step count");
                            mStrStepCount = "NA";
                        }
                        // Disconnected right after the read so the connection is not held between
                        // runs.
                        googleStepCountApiClient.disconnect();
                    } else {
                        // In this case mStrStepCount keeps its previous value instead of being set
                        // to "NA".
                        MyLog.e("could not check step count, api client is not connected");
                    }
                } else {
                    MyLog.e("could not check step count, api client is null");
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                String result = "";
                // Only "STEP_COUNT" does any work; the returned result is always the empty string.
                if ("STEP_COUNT".equals(strings[0])) {
                    getStepCount();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Runs on the UI thread and disconnects the client if it is still connected
                    // after the read.
                    if (googleStepCountApiClient != null && googleStepCountApiClient.isConnected()) {
                        googleStepCountApiClient.disconnect();
                        googleStepCountApiClient = null;
                    }
                } finally {
                    // Cleared even if disconnect throws, so the finished task never holds on to
                    // the client.
                    googleStepCountApiClient = null;
                }
                // Redraws only while the face is visible; otherwise the new count shows on the
                // next draw.
                if (mIsVisible) invalidate();
            }
        }
    }
}
