package com.obvivio.weathertime;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateFormat;
import android.view.Gravity;

import com.obvivio.weathertimelib.AgendaHelper;
import com.obvivio.weathertimelib.AgendaItem;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Watch face service. The drawing state and preference handling live in the inner Engine.
 */
public class WeatherTime extends CanvasWatchFaceService {

    /**
     * Holds three daily and three hourly forecast slots. Each slot has an interactive bitmap, an
     * ambient bitmap, and a shadow bitmap drawn with its own Paint.
     */
    private class Engine extends CanvasWatchFaceService.Engine {
        private AgendaHelper mAgendaHelper;
        BitmapFactory.Options mBitmapOptions;
        private List<ForecastDetail> mForecastDetails;
        private List<ForecastDetail> mHourlyForecastDetails;
        Bitmap mHourlyWeatherIcon1Img;
        Bitmap mHourlyWeatherIcon1ImgAmb;
        Bitmap mHourlyWeatherIcon1ImgShadow;
        Paint mHourlyWeatherIcon1PaintShadow;
        Bitmap mHourlyWeatherIcon2Img;
        Bitmap mHourlyWeatherIcon2ImgAmb;
        Bitmap mHourlyWeatherIcon2ImgShadow;
        Paint mHourlyWeatherIcon2PaintShadow;
        Bitmap mHourlyWeatherIcon3Img;
        Bitmap mHourlyWeatherIcon3ImgAmb;
        Bitmap mHourlyWeatherIcon3ImgShadow;
        Paint mHourlyWeatherIcon3PaintShadow;
        private String mNextEventTime;
        private String mNextEventTitle;
        boolean mIsRound;
        Bitmap mWeatherIcon1Img;
        Bitmap mWeatherIcon1ImgAmb;
        Bitmap mWeatherIcon1ImgShadow;
        Paint mWeatherIcon1PaintShadow;
        Bitmap mWeatherIcon2Img;
        Bitmap mWeatherIcon2ImgAmb;
        Bitmap mWeatherIcon2ImgShadow;
        Paint mWeatherIcon2PaintShadow;
        Bitmap mWeatherIcon3Img;
        Bitmap mWeatherIcon3ImgAmb;
        Bitmap mWeatherIcon3ImgShadow;
        Paint mWeatherIcon3PaintShadow;
        ColorFilter mcfShadowColorFilter;
        /**
         * Blur radius for icon shadows. A value of 0 or less disables shadow creation.
         */
        int mnShadowRadius;
        private WeatherTimePrefs wtp;

        private void setForecastIcons() {
            // The three slots are filled from getForecastStartDay() onward. Only values 1 to 3
            // reach a case in setForecastIcon. With a start above 1, the lower slots keep their
            // old bitmaps and the numbers above 3 assign nothing.
            int i = getForecastStartDay();
            setForecastIcon(i);
            setForecastIcon(++i);
            setForecastIcon(++i);
        }

        /**
         * Decodes the icon, ambient icon and optional shadow for daily slot nForecast. A missing
         * or unusable resource id falls back to the sun drawable.
         */
        private void setForecastIcon(int nForecast) {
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

                switch (nForecast) {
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
                // All-day starts are compared and formatted in GMT on both sides, so the date and
                // weekday come from the stored start without the local offset.
                weekDayFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                Calendar calCurrent = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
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


    }

}
