package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;

/**
 * Watch face service that draws the time face with current and hourly weather.
 */
public class WeatherTime extends CanvasWatchFaceService {

    /**
     * Drawing engine that holds the laid-out weather bitmaps, strings, paints and positions used
     * each frame.
     */
    private class Engine extends CanvasWatchFaceService.Engine {

		private Bitmap mUCCurrIcon;
		private Bitmap mUCCurrIconAmb;
		private Bitmap mUCCurrShadowIcon;
		private float mUCCurrIconTop;
		private float mUCCurrIconHeight;
		private float mUCWeathericonTempSpacing;
		private String mUCTemp;
		Bitmap mHourlyWeatherIcon1Img;
		Bitmap mHourlyWeatherIcon2Img;
		Bitmap mHourlyWeatherIcon3Img;
		Bitmap mHourlyWeatherIcon1ImgAmb;
		Bitmap mHourlyWeatherIcon2ImgAmb;
		Bitmap mHourlyWeatherIcon3ImgAmb;
		Bitmap mHourlyWeatherIcon1ImgShadow;
		Bitmap mHourlyWeatherIcon2ImgShadow;
		Bitmap mHourlyWeatherIcon3ImgShadow;
		private String mUCHigh1;
		private String mUCHigh2;
		private String mUCHigh3;
		private float mUCIconTempSpacing;
		private float mUCHourSpacing;
		private float mUCIconTop;
		private float mUCHTempBottom;
		private float mUCDayBottom;
		private float mUCIconHeight;
		private float mUCMaxTempWidth;
		private String mUCHour1;
		private String mUCHour2;
		private String mUCHour3;
		private float mUCWidth;

		private float mfCanvasWidth;

		private long mScreenOnMs;
		private long mCurrMs;

		private Rect mWeatherIconTouchRect;
		private Rect mTempTouchRect;

		Paint mWeatherIconPaint;
		Paint mWeatherIconAmbientPaint;
		Paint mWeatherIconPaintShadow;

		Paint mForecastTempTxt;
		Paint mForecastTempAmbientTxt;


		Paint mHourlyHighTxt1;
		Paint mHourlyHighTxt2;
		Paint mHourlyHighTxt3;
		Paint mHourlyDayTxt1;
		Paint mHourlyDayTxt2;
		Paint mHourlyDayTxt3;

		Paint mHourlyHighAmbientTxt1;
		Paint mHourlyHighAmbientTxt2;
		Paint mHourlyHighAmbientTxt3;
		Paint mHourlyDayAmbientTxt1;
		Paint mHourlyDayAmbientTxt2;
		Paint mHourlyDayAmbientTxt3;

		Paint mHourlyWeatherIcon1Paint;
		Paint mHourlyWeatherIcon2Paint;
		Paint mHourlyWeatherIcon3Paint;
		Paint mHourlyWeatherIcon1AmbientPaint;
		Paint mHourlyWeatherIcon2AmbientPaint;
		Paint mHourlyWeatherIcon3AmbientPaint;
		Paint mHourlyWeatherIcon1PaintShadow;
		Paint mHourlyWeatherIcon2PaintShadow;
		Paint mHourlyWeatherIcon3PaintShadow;

		/**
		 * Wake-animation progress. Each animated x is "final - offSet + offSet * progress", so at
		 * 1 every element sits at its resting position.
		 */
		private float mAnimatePercCompl;
		private WeatherTimePrefs wtp;

		/**
		 * Shadows are drawn only when the radius is above 0. The offset shifts each shadow right
		 * and down by the same amount.
		 */
		int mnShadowRadius;
		int mnShadowOffset;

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
							+ mUCHourSpacing * (1);
					// A column is the square icon (its height is used as its width), the
					// icon-to-temperature spacing, the widest temperature, then the hour spacing.
					// For two columns with widths 40, 5, 30 and 10 on a 320 canvas, the row is 160
					// wide and starts at 80, and the second column starts at 165.
					if (mUCWidth > fCanvasWidth) {
						//-- center the first 2 forecasts
						fAllWeatherWidth = ((fCanvasWidth - fAllWeatherWidth) / 2);
						fStartX = fAllWeatherWidth + mUCIconTempSpacing + mUCIconHeight + mUCMaxTempWidth + mUCHourSpacing;
						// A null icon skips its whole column, text included.
						if (mHourlyWeatherIcon1Img == null) {
						} else {
							if (!isInAmbientMode()) {
								// Slides in only within 250 ms of the screen turning on, and only
								// when the wake animation setting is "true".
								if ((mCurrMs - mScreenOnMs) <= 250 && "true".equals(wtp.getWakeAnimation())) {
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
						if (mHourlyWeatherIcon2Img == null) {
						} else {
							if (!isInAmbientMode()) {
								if ((mCurrMs - mScreenOnMs) <= 250 && "true".equals(wtp.getWakeAnimation())) {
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
						if (mHourlyWeatherIcon1Img == null) {
						} else {
							if (!isInAmbientMode()) {
								if ((mCurrMs - mScreenOnMs) <= 250 && "true".equals(wtp.getWakeAnimation())) {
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
						if (mHourlyWeatherIcon2Img == null) {
						} else {
							if (!isInAmbientMode()) {
								if ((mCurrMs - mScreenOnMs) <= 250  && "true".equals(wtp.getWakeAnimation())) {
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
						if (mHourlyWeatherIcon3Img == null) {
						} else {
							if (!isInAmbientMode()) {
								if ((mCurrMs - mScreenOnMs) <= 250  && "true".equals(wtp.getWakeAnimation())) {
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
					if (mUCCurrIcon == null) {
					} else {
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
							if ((mCurrMs - mScreenOnMs) <= 250 && "true".equals(wtp.getWakeAnimation())) {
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

    }
}
