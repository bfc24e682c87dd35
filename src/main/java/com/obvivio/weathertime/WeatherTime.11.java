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
		Paint mCalTimeAmbientTxt, mCalTitleAmbientTxt;
		Paint mCalTimeTxt, mCalTitleTxt;
		Paint mForecastTempTxt, mForecastTempAmbientTxt;
		private int mCalTimeTextWidth, mCalTitleTextWidth, mCalTimeTextHeight, mCalTitleTextHeight;
		float mDateBottom;
		private float mCalAvailWeatherHeight, mCalCurrCalSpacing, mCalCurrIconLeft, mCalCalIconLeft;
		private float mCalTitleTextBottom;
		private float mCalTimeTextBottom, mCalTimeTextLeft, mCalTempTextBottom, mCalTempTextLeft;
		private float mCalCurrIconHeight, mCalCalIconHeight, mCalCurrIconTop, mCalCalIconTop, mCalWeatherHeight;
		private float mCalWeatherIconTempSpacing, mCalCalWidth, mCalMaxCalWidth;
		Paint mWeatherIconPaint, mWeatherIconAmbientPaint, mWeatherIconPaintShadow, mCalPaint, mCalPaintShadow, mCalAmbientPaint;
		private Bitmap mCondCurrIcon, mCondCurrShadowIcon, mCalIcon, mCalShadowIcon, mCalCurrIcon, mCalCurrShadowIcon;
		private Bitmap mCalCurrIconAmb, mCondCurrIconAmb;
		private String mCondTemp;
		private Rect mCalendarIconTouchRect, mTempTouchRect, mWeatherIconTouchRect;
		private float mCondCurrIconHeight, mCondCurrIconTop, mCondCurrIconLeft;
		Paint mWindPaint, mWindTxt, mPressurePaint, mPressureTxt, mHumidityAmbientTxt, mHumidityPaint, mHumidityTxt;
		Paint mWindAmbientPaint, mPressureAmbientPaint, mHumidityAmbientPaint;
		Paint mWindAmbientTxt, mPressureAmbientTxt;
		Paint mWindPaintShadow, mPressurePaintShadow, mHumidityPaintShadow;
		private Bitmap mCondWindIcon, mCondPressIcon, mCondHumIcon;
		private Bitmap mCondWindShadowIcon, mCondPressShadowIcon, mCondHumShadowIcon;
		private String mCondWind, mCondPressure, mCondHumidity;
		private float mCond1Top, mCond2Top, mCond3Top;
		private float mCondIconTextSpacing, mCondText1Bottom, mCondText2Bottom, mCondText3Bottom;
		private float mCondCondIconHeight, mCondCondIconLeft, mCondCondTextLeft, mCondTempTextWidth, mCondTempTextLeft, mCondTempTextBottom;
		private String mCalTime, mCalTitle;
		private String mCalCurrTemp, mNextEventTime, mNextEventTitle;
		private long mScreenOnMs, mCurrMs;
		private float mAnimatePercCompl;

		float mfDrawCondCurrTempAnimLength, mfDrawCondCurrIconAnimLength, mfDrawCondCondTextAnimLength, mfDrawCondCondIconAnimLength;
		float mfDrawCondTempTextLeft, mfDrawCondCurrIconLeft, mfDrawCondCondTextLeft, mfDrawCondCondIconLeft;
		int mnDrawCondShadowOffset, mnDrawCondShadowRadius;

		private WeatherTimePrefs wtp;
		private String showingFeatures;
		private float mfCanvasWidth, mfCanvasHeight;

		long mTapAnimationStart ;
		int mTapX, mTapY;
		Paint mTouchPaint;
		Bitmap mTouchBitmap;
		int mnShadowOffset, mnShadowRadius;

		/**
		 * Plays a 250 ms ripple at the last tap point. Example: 125 ms after the tap the scale is
		 * 0.5, so the circle is 162 px wide at alpha 127, centred on mTapX/mTapY.
		 */
		private void drawTapAnimation(Canvas nCanvas)
		{
			long ptime = System.currentTimeMillis();

			// Past 250 ms nothing is drawn. At exactly 250 ms the scale is 1.0 and the alpha is 0,
			// so the last frame is invisible.
			if (ptime > mTapAnimationStart + 250L)
				return;

			try
			{
				float mImageScale = (float)(ptime - mTapAnimationStart) / 250.0f;

				// circle grows from 25 to 300 pixels over the animation
				float ImageSize = 275.0f * mImageScale + 25.0f;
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

		private void drawTempCalendarWeather(Canvas canvas, float acceleration) {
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
					if ((mCurrMs - mScreenOnMs <= 250L) && "true".equals( wtp.getWakeAnimation( ) ) ) {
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
						if ((mCurrMs - mScreenOnMs <= 250L) && "true".equals( wtp.getWakeAnimation( ) ) && !isInAmbientMode()) {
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
		private void drawTempConditionsWeather(Canvas nCanvas, float acceleration) {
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
				if ((mCurrMs - mScreenOnMs <= 250L) && "true".equals( wtp.getWakeAnimation( ) ) && !isInAmbientMode()) {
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
	}
}
