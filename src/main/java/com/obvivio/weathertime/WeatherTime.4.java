package com.obvivio.weathertime;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class WeatherTime extends CanvasWatchFaceService {

	private static final long TEN_MIN_IN_MS = TimeUnit.MINUTES.toMillis(10);
	private static final long FIVE_MIN_IN_MS = TimeUnit.MINUTES.toMillis(5);
	private static final long ONE_MIN_IN_MS = TimeUnit.MINUTES.toMillis(1);
	private static float MINS_PER_12_HOURS = 720;

	private enum ChargeState {
		CHARGING, DISCHARGING, UNKNOWN
	}

	private class Engine extends CanvasWatchFaceService.Engine {

		private Bitmap mAnalogTicksBmp;
		private Bitmap mAnalogTicksAmbientBmp;
		private Bitmap mHourHandBmp;
		private Bitmap mHourHandAmbientBmp;
		private Bitmap mMinuteHandBmp;
		private Bitmap mMinuteHandAmbientBmp;
		private Bitmap mSecondHandBmp;

		private CurrentConditions m_Conditions;
		private WeatherTimePrefs wtp;

		ChargeState mCurrentChargeState;

		Calendar mCalendar;
		Calendar calAnalog;
		Date mDate;
		long mLastBattCheck;
		long mLastStepCheck;
		long mLastTodCheck;
		long mLastPing;
		boolean mIsVisible = false;
		private Paint mAnalogTicksPaint;
		private Paint mAnalogTicksAmbientPaint;
		BitmapFactory.Options mBitmapOptions;

		int mnShadowColor;
		int mnShadowRadius;
		int mnShadowOffset;

		int mTOD;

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

		private void drawAnalogClock(Canvas canvas, float centerY) {

			try {
				calAnalog = Calendar.getInstance();

				mnCurrHour = calAnalog.get(Calendar.HOUR);
				mnCurrMinuteOfHour = calAnalog.get(Calendar.MINUTE);
				mnCurrSecOfMin = calAnalog.get(Calendar.SECOND);
				mnCurrMsOfSec = (mnCurrSecOfMin * 1000) + calAnalog.get(Calendar.MILLISECOND);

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
					mfSecDeg = (((float) mnCurrMsOfSec / (float) 60000) * 360);
				}

				// The second hand is never drawn in ambient mode. The hour and minute hands are
				// drawn only when the ambient analog clock preference is "true".
				if (isInAmbientMode()) {

					if ("edge".equals(wtp.getHandStyle())) {
						// edge mode
						if (mHourHandAmbientBmp != null && "true".equals(wtp.getAmbVisAnalogClock())) {
							drawHourHand(mfHourDeg, centerY, canvas);
						}

						if (mMinuteHandAmbientBmp != null && "true".equals(wtp.getShowMinuteHand())
								&& "true".equals(wtp.getAmbVisAnalogClock())) {
							drawMinuteHand(mfMinDeg, centerY, canvas);
						}
					} else {
						// conjoined mode
						if ("true".equals(wtp.getShowMinuteHand()) && mMinuteHandAmbientBmp != null
								&& "true".equals(wtp.getAmbVisAnalogClock())) {
							drawMinuteHand(mfMinDeg, centerY, canvas);
						}

						if (mHourHandAmbientBmp != null && "true".equals(wtp.getAmbVisAnalogClock())) {
							drawHourHand(mfHourDeg, centerY, canvas);
						}
					}
				} else {

					// Write the clock hands

					if ("edge".equals(wtp.getHandStyle())) {
						// edge
						if (mHourHandBmp != null) {
							drawHourHand(mfHourDeg, centerY, canvas);
						}

						if ("true".equals(wtp.getShowMinuteHand()) && mMinuteHandBmp != null) {
							drawMinuteHand(mfMinDeg, centerY, canvas);
						}

						if ("true".equals(wtp.getShowSecondHand()) && !isInAmbientMode() && mSecondHandBmp != null) {
							drawSecondHand(mfSecDeg, centerY, canvas);
						}

					} else {
						// conjoined

						if ("true".equals(wtp.getShowSecondHand()) && !isInAmbientMode() && mSecondHandBmp != null) {
							// In conjoined mode the hands are drawn second, minute, then hour, so
							// the hour hand ends up on top. Edge mode uses the reverse order.
							drawSecondHand(mfSecDeg, centerY, canvas);
						}

						if ("true".equals(wtp.getShowMinuteHand()) && mMinuteHandBmp != null) {
							drawMinuteHand(mfMinDeg, centerY, canvas);
						}

						if (mHourHandBmp != null) {
							drawHourHand(mfHourDeg, centerY, canvas);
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

		Long mTickCurrMs;
		int mnCurrClockMins;
		int mnCurrHour;
		int mnCurrMinuteOfHour;
		int mnCurrSecOfMin;
		int mnCurrMsOfSec;
		float mfHourDeg;
		float mfMinDeg;
		float mfSecDeg;

	}

}
