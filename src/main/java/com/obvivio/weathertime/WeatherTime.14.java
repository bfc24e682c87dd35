package com.obvivio.weathertime;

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
import java.util.List;
import java.util.TimeZone;

public class WeatherTime extends CanvasWatchFaceService {

    private class Engine extends CanvasWatchFaceService.Engine {

        private List<ForecastDetail> mHourlyForecastDetails;
        private List<ForecastDetail> mForecastDetails;

        private String mWeatherStatus;
        private CurrentConditions m_Conditions;
        Date mDate;
        private WeatherTimePrefs wtp;
        /**
         * These strings are read from resources when the engine is built, so they follow the
         * locale at that time.
         */
        private String[] NO_WEATHER_NOTIFICATION = new String[] {
            getString(R.string.no_weather_1),
            getString(R.string.no_weather_2)
        };
        // index 1 is replaced with the quoted fixed location name
        private String[] BAD_FIXED_LOCATION_NOTIFICATION = new String[] {
                getString(R.string.bad_location_1),
                "''",
                getString(R.string.bad_location_2),
                getString(R.string.bad_location_3)
        };

        Paint mHourlyHighTxt1, mHourlyDayTxt1;
        AnimationSet mAnimations;

        private void drawWeather(Canvas canvas, float offset) {
            //don't show weather in ambient mode
            if (isInAmbientMode() && "false".equals(wtp.getAmbVisWeather())) {
            } else {
                //bad location check
                if ("LOCATION_UNKNOWN".equals(mWeatherStatus) && "false".equals(wtp.getMyLocation())) {
                    //bad fixed location notification
                    //add location name
                    BAD_FIXED_LOCATION_NOTIFICATION[1] = "'" + wtp.getLocation() + "'";

                    drawNotification(BAD_FIXED_LOCATION_NOTIFICATION, canvas, offset);
                } else if (m_Conditions != null && m_Conditions.isEmpty()) {
                    //no weather notification
                    drawNotification(NO_WEATHER_NOTIFICATION, canvas, offset);
                } else if ("temp".equals(wtp.getWeatherDisplay())) {
                    //show basic temp weather
                    drawBasicWeather(canvas);
                } else if ("tempConditions".equals(wtp.getWeatherDisplay())) {
                    //show temp with condtions summary
                    drawTempConditionsWeather(canvas, offset);
                } else if ("tempLocation".equals(wtp.getWeatherDisplay())) {
                    //show temp and location
                    drawTempLocationWeather(canvas, offset);
                } else if ("tempSteps".equals(wtp.getWeatherDisplay())) {
                    //show temp and steps
                    drawTempStepsWeather(canvas, offset);
                } else if ("tempCalendar".equals(wtp.getWeatherDisplay())) {
                    //show temp and calendar
                    drawTempCalendarWeather(canvas, offset);
                } else if ("highLow".equals(wtp.getWeatherDisplay())) {
                    //high/low temp
                    drawHighLowWeather(canvas, offset);
                } else if ("tempWind".equals(wtp.getWeatherDisplay())) {
                    //temp with wind
                    drawTempWindWeather(canvas);
                } else if ("upcoming".equals(wtp.getWeatherDisplay())) {
                    //show temp week forecast
                    drawUpcomingWeather(canvas, offset);
                } else if ("forecast".equals(wtp.getWeatherDisplay())) {
                    //show hourly forcast
                    drawShortTermWeather(canvas, offset);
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
         * Icons are always requested at size 2 here. Every provider but yahoo, including noaa,
         * goes through the owm mapping.
         */
        private int getForecastWeatherIconImage(int timeOfDay, int weatherId, String provider, boolean ambientFormat) {
            int iconRscId;

            if ("yahoo".equals(provider)) {
                iconRscId =  getYahooWeatherIcon(2, timeOfDay, weatherId, ambientFormat);
            } else {
                iconRscId =  getOwmWeatherIcon(2, timeOfDay, weatherId, ambientFormat);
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

        private int getNoaaWeatherIcon(int timeOfDay, String condition, int conditionCode, boolean ambientFormat) {
            int rscId = -1;

            // In ambient mode, a non-basic pack falls back to pack 1 unless grayscale ambient
            // icons are allowed. The pack preference must be numeric, because parseInt below is
            // not caught here.
            if (ambientFormat && !"1".equals(wtp.getIconPack()) &&
                    "false".equals(wtp.getGSIconsAmbient())) {
                //use basic icons
                rscId = WeatherUtils.getNoaaIconImage(timeOfDay, condition, conditionCode, 1);
            } else {
                rscId = WeatherUtils.getNoaaIconImage(timeOfDay, condition, conditionCode, Integer.parseInt(wtp.getIconPack()));
            }

            return rscId;
        }

        private int getOwmWeatherIcon(int iconSize, int timeOfDay, int weatherId, boolean ambientFormat) {
            int rscId = -1;

            // The same ambient fallback to pack 1 as for noaa icons. weatherId is in the
            // provider's own code set.
            if (ambientFormat && !"1".equals(wtp.getIconPack()) &&
                    "false".equals(wtp.getGSIconsAmbient())) {
                //use basic icons
                rscId = WeatherUtils.getIconImage(iconSize, timeOfDay, weatherId, 1);
            } else {
                rscId = WeatherUtils.getIconImage(iconSize, timeOfDay, weatherId, Integer.parseInt(wtp.getIconPack()));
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

    }

}
