package com.obvivio.weathertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.obvivio.weathertimelib.AgendaHelper;
import com.obvivio.weathertimelib.MyLog;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This is the watch face service. All drawing and lifecycle handling happen in the inner Engine.
 */
public class WeatherTime extends CanvasWatchFaceService {
    /**
     * The engine holds every paint, bitmap and text field for the face. onDestroy clears them
     * after cancelling alarms and unregistering receivers.
     */
    private class Engine extends CanvasWatchFaceService.Engine {
        private IntentFilter INTENT_FILTER;
        Calendar calAnalog;
        Calendar calDigital;
        /**
         * This is a boxed Long so that onDestroy can set it to null.
         */
        private Long drawDelay;
        private AgendaHelper mAgendaHelper;
        Paint mAmPmAmbientPaint;
        Paint mAmPmPaint;
        String mAmString;
        private Bitmap mAnalogTicksAmbientBmp;
        private Paint mAnalogTicksAmbientPaint;
        private Bitmap mAnalogTicksBmp;
        private Paint mAnalogTicksPaint;
        private Paint mAnalogTicksShadowPaint;
        AnimationSet mAnimations;
        private Bitmap mBWIcon;
        private Bitmap mBWIconAmb;
        private Bitmap mBWShadowIcon;
        private String mBWTemp;
        private Paint mBWTempAmbientTxt;
        private Paint mBWTempTxt;
        Bitmap mBackgroundImg;
        Paint mBackgroundPaint;
        BitmapFactory.Options mBitmapOptions;
        Paint mCalAmbientPaint;
        private Bitmap mCalCurrIcon;
        private Bitmap mCalCurrIconAmb;
        private Bitmap mCalCurrShadowIcon;
        private String mCalCurrTemp;
        private Bitmap mCalIcon;
        Paint mCalPaint;
        Paint mCalPaintShadow;
        private Bitmap mCalShadowIcon;
        private String mCalTime;
        Paint mCalTimeAmbientTxt;
        Paint mCalTimeTxt;
        private String mCalTitle;
        Paint mCalTitleAmbientTxt;
        Paint mCalTitleTxt;
        Calendar mCalendar;
        private Rect mCalendarIconTouchRect;
        Boolean mCanvasLocked;
        private AlarmManager mChimeAlarmManager;
        private PendingIntent mChimePendingIntent;
        private Rect mClockTouchRect;
        private Bitmap mCondCurrIcon;
        private Bitmap mCondCurrIconAmb;
        private Bitmap mCondCurrShadowIcon;
        private Bitmap mCondHumIcon;
        private Bitmap mCondHumShadowIcon;
        private String mCondHumidity;
        private Bitmap mCondPressIcon;
        private Bitmap mCondPressShadowIcon;
        private String mCondPressure;
        private String mCondTemp;
        private Rect mCondTempTextBounds;
        private String mCondWind;
        private Bitmap mCondWindIcon;
        private Bitmap mCondWindShadowIcon;
        private Bitmap mCustomPhoto;
        Date mDate;
        Paint mDateAmbientPaint;
        Paint mDatePaint;
        private Rect mDateTouchRect;
        private Bitmap mFCCurrIcon;
        private Bitmap mFCCurrIconAmb;
        private Bitmap mFCCurrIconShadow;
        private String mFCCurrTemp;
        private String mFCDay1Label;
        private String mFCDay2Label;
        private String mFCDay3Label;
        private Rect mFCDayTextBounds;
        Paint mForecastDayAmbientTxt1;
        Paint mForecastDayAmbientTxt2;
        Paint mForecastDayAmbientTxt3;
        Paint mForecastDayTxt1;
        Paint mForecastDayTxt2;
        Paint mForecastDayTxt3;
        private List<ForecastDetail> mForecastDetails;
        Paint mForecastTempAmbientTxt;
        Paint mForecastTempTxt;
        Paint mH1TimeAmbientPaint;
        Paint mH1TimePaint;
        Paint mH2TimeAmbientPaint;
        Paint mH2TimePaint;
        private Bitmap mHLCurrIcon;
        private Bitmap mHLCurrIconAmb;
        private Bitmap mHLCurrShadowIcon;
        private String mHLHLTemp;
        private Rect mHLHLTempTextBounds;
        private String mHLHTemp;
        private String mHLLTemp;
        private String mHLTemp;
        private Rect mHLTempTextBounds;
        private String mHighDay1;
        private String mHighDay2;
        private String mHighDay3;
        Paint mHighLowAmbientTxt;
        Paint mHighLowLocCurrTempAmbientTxt;
        Paint mHighLowLocCurrTempTxt;
        Paint mHighLowLocHighLowTempAmbientTxt;
        Paint mHighLowLocHighLowTempTxt;
        Paint mHighLowTxt;
        Paint mHighTempAmbientTxt1;
        Paint mHighTempAmbientTxt2;
        Paint mHighTempAmbientTxt3;
        Paint mHighTempTxt1;
        Paint mHighTempTxt2;
        Paint mHighTempTxt3;
        private Bitmap mHourHandAmbientBmp;
        private Paint mHourHandAmbientPaint;
        private Bitmap mHourHandBmp;
        private Paint mHourHandPaint;
        private Paint mHourHandShadowPaint;
        Paint mHourlyDayAmbientTxt1;
        Paint mHourlyDayAmbientTxt2;
        Paint mHourlyDayAmbientTxt3;
        Paint mHourlyDayTxt1;
        Paint mHourlyDayTxt2;
        Paint mHourlyDayTxt3;
        private String mLocTemp;

        @Override
        public void onDestroy() {
            // Each teardown step has its own try/catch, so one failure is logged and the remaining
            // steps still run. The finally block makes sure super.onDestroy() is reached even if
            // something outside those inner blocks throws.
            try {
            	try{
            		// Queued messages with what 0 are dropped, so the handler does not act on an
            		// engine that is being torn down.
            		mUpdateTimeHandler.removeMessages(0);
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
            		LocalBroadcastManager.getInstance(WeatherTime.this).unregisterReceiver(chimeReceiver);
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
            boolean isDeviceMuted = (interruptionFilter == android.support.wearable.watchface.WatchFaceService.INTERRUPTION_FILTER_NONE);
            mIsMuteMode = isDeviceMuted;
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
		            if ("true".equals(wtp.getTouchEvents()) && mCurrMs > mTapAnimationStart && mCurrMs < mTapAnimationStart + 250L && !isInAmbientMode()){
		            	drawTapAnimation(canvas);
		            }
                
	            	//on wake animation
	                if ((mCurrMs - mScreenOnMs) <= 250L && "true".equals(wtp.getWakeAnimation()) && !isInAmbientMode()){
	                	mAnimatePercCompl = (mCurrMs - mScreenOnMs) / 250.0F;
	                   	invalidate();
	                }
	                else if ("true".equals(wtp.getTouchEvents()) && mCurrMs > mTapAnimationStart && mCurrMs < mTapAnimationStart + 250L && !isInAmbientMode()){
	                	invalidate();
	                }
        		}
            } catch (Exception e){
                 MyLog.e(e, "error drawing background");
            }
        }

    }
}
