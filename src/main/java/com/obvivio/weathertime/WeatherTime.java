package com.obvivio.weathertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.PowerManager;
import android.support.v8.renderscript.RenderScript;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.obvivio.weathertimelib.AgendaHelper;
import com.google.android.gms.wearable.Node;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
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
     * One minute, or 60 000 ms, the same value as ONE_MIN_IN_MS.
     */
    private static final long MUTE_UPDATE_RATE_MS = TimeUnit.MINUTES.toMillis(1);
    /**
     * Static but not final, so a write here changes the value for every engine in the process. The
     * value is roughly 4/3.
     */
    private static float BATTERY_IND_SIZE_RATIO = 1.33333f;
    /**
     * Static and not final, like BATTERY_IND_SIZE_RATIO. The three minimum speeds all follow that
     * rule.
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
     * Static, so every Engine this service creates in the process shares one RenderScript context.
     * The AtomicReference lets any thread read or replace it without a lock.
     */
    private static final AtomicReference<RenderScript> sRenderscript = new AtomicReference<>();

    // battery, weather, and temp variables
    private long NORMAL_UPDATE_RATE_MS = 1000;
    /**
     * Instance field despite its constant-style name, as is NORMAL_UPDATE_RATE_MS. 10 500 ms is
     * 10.5 seconds, ten and a half times the 1000 ms normal rate.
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
        Paint mBackgroundPaint;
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
        Paint mStepPaint;
        Paint mLocationPaint;
        Paint mWeatherIconPaint;
        Paint mWeatherIcon1Paint;
        Paint mWeatherIcon2Paint;
        Paint mWeatherIcon3Paint;
        Paint mHourlyWeatherIcon1Paint;
        Paint mHourlyWeatherIcon2Paint;
        Paint mHourlyWeatherIcon3Paint;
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
        Paint mHumidityPaint;
        Paint mHumidityPaintShadow;
        Paint mHumidityAmbientPaint;
        Paint mWindPaint;
        Paint mWindPaintShadow;
        Paint mWindAmbientPaint;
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
        private Bitmap mHourHandBmp;
        private Bitmap mHourHandAmbientBmp;
        private Paint mHourHandPaint;
        private Paint mHourHandShadowPaint;
        private Paint mHourHandAmbientPaint;
        private Bitmap mMinuteHandBmp;
        private Bitmap mMinuteHandAmbientBmp;
        private Paint mMinuteHandPaint;
        private Paint mMinuteHandShadowPaint;
        private Paint mMinuteHandAmbientPaint;
        private Bitmap mSecondHandBmp;
        private Paint mSecondHandPaint;
        private Paint mSecondHandShadowPaint;

        /* Paint & text objects for the calendar widget */
        private float mSecondSpacing;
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
        ColorFilter mcfShadowColorFilter;

        /* Vars:  cached display strings */
        private String mCalTitle;
        private String mCalTime;
        private String mCalCurrTemp;
        private String mStepTemp;
        private String mBWTemp;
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
        private CurrentConditions m_Conditions;

        /* Variables: Arrays to hold the data */
        int mTOD;
        /**
         * Object fields start as null, so both forecast lists stay null until data is assigned.
         * Readers must allow for that.
         */
        private List<ForecastDetail> mForecastDetails;
        private int mForecastStartDay;
        private List<ForecastDetail> mHourlyForecastDetails;

        /* Make a Variable for the Cloud Node */
        List<Node> mNodes;
        private AgendaHelper mAgendaHelper;
        private int mScrollingBgDir;
        long mTapAnimationStart;
        boolean mbDrawBattVisible;
        /**
         * Boxed Long, so it is null until set. Arithmetic or unboxing before then throws a
         * NullPointerException.
         */
        private Long drawDelay;
        private Paint mPhoneBattPaint;
        private Paint mPhoneBattPaintShadow;
        private Paint mPhoneBattAmbientPaint;
        private Paint mWatchBattPaint;
        private Paint mWatchBattPaintShadow;
        private Paint mWatchBattAmbientPaint;
        private Paint mAnalogTicksPaint;
        private Paint mAnalogTicksShadowPaint;
        private Paint mAnalogTicksAmbientPaint;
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
        private String mStrStepCount;
        private float mStepWeatherIconTempSpacing;
        private float mLocTempTextLeft;
        private float mLocTempTextBottom;
        private Bitmap mStepIcon;
        private float mStepCurrIconLeft;
        private float mStepCurrIconHeight;
        private Bitmap mStepCurrIcon;
        private Bitmap mStepCurrIconAmb;
        private float mStepCurrStepSpacing;
        private float mStepTempTextLeft;
        private Rect mTempTouchRect;
        private float mStepTempTextBottom;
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
        private float mBWAvailableHeight;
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
    }
}
