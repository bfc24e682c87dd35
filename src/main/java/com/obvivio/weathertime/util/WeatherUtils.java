package com.obvivio.weathertime.util;

import android.content.Context;

import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.MyLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Weather helpers shared by the face, its screens and the phone.
 *
 * Time of day codes: 1 night, 2 day, 3 sunset (from 30 minutes before to 30 minutes after
 * sunset); -1 when the times cannot be read. The icon and background getters treat any code
 * other than 1 and 3 as day.
 */
public class WeatherUtils {

    // The weather families that the providers' codes fall into. Each family has its icon and
    // backgrounds.
    private static final int UNKNOWN = 0;
    private static final int CLEAR = 1;
    private static final int PARTLY_CLOUDY = 2;
    private static final int CLOUDY = 3;
    private static final int RAIN = 4;
    private static final int SNOW = 5;
    private static final int STORM = 6;
    private static final int FOG = 7;
    private static final int WIND = 8;
    private static final int FROST = 9;

    // Yahoo condition codes 0-47 by family; any other code (3200 is "not available") is unknown.
    private static final int[] YAHOO_FAMILIES = {
            STORM, STORM, STORM, STORM, STORM,      // 0-4 tornado, tropical storm, hurricane, thunderstorms
            SNOW, SNOW, SNOW,                       // 5-7 mixed rain, snow and sleet
            RAIN, RAIN, RAIN, RAIN, RAIN,           // 8-12 freezing drizzle, drizzle, freezing rain, showers
            SNOW, SNOW, SNOW, SNOW, SNOW, SNOW,     // 13-18 flurries, light, blowing and plain snow, hail, sleet
            FOG, FOG, FOG, FOG,                     // 19-22 dust, foggy, haze, smoky
            WIND, WIND,                             // 23-24 blustery, windy
            FROST,                                  // 25 cold
            CLOUDY, CLOUDY, CLOUDY,                 // 26-28 cloudy, mostly cloudy
            PARTLY_CLOUDY, PARTLY_CLOUDY,           // 29-30 partly cloudy
            CLEAR, CLEAR, CLEAR, CLEAR,             // 31-34 clear, sunny, fair
            RAIN,                                   // 35 mixed rain and hail
            CLEAR,                                  // 36 hot
            STORM, STORM, STORM,                    // 37-39 isolated and scattered thunderstorms
            RAIN,                                   // 40 scattered showers
            SNOW, SNOW, SNOW,                       // 41-43 heavy and scattered snow
            PARTLY_CLOUDY,                          // 44 partly cloudy
            STORM,                                  // 45 thundershowers
            SNOW,                                   // 46 snow showers
            STORM                                   // 47 isolated thundershowers
    };

    // Icons per pack (1 circle, 2 square, 3 ring) and family: {day, night}. Only clear and
    // partly cloudy have a night form; frost uses the snow icon.
    private static final int[][][] ICONS = {
            {
                    {-1, -1},
                    {R.drawable.ic_wx_clear_day, R.drawable.ic_wx_clear_night},
                    {R.drawable.ic_wx_partly_cloudy_day, R.drawable.ic_wx_partly_cloudy_night},
                    {R.drawable.ic_wx_cloudy, R.drawable.ic_wx_cloudy},
                    {R.drawable.ic_wx_rain, R.drawable.ic_wx_rain},
                    {R.drawable.ic_wx_snow, R.drawable.ic_wx_snow},
                    {R.drawable.ic_wx_storm, R.drawable.ic_wx_storm},
                    {R.drawable.ic_wx_fog, R.drawable.ic_wx_fog},
                    {R.drawable.ic_wx_wind, R.drawable.ic_wx_wind},
                    {R.drawable.ic_wx_snow, R.drawable.ic_wx_snow}
            },
            {
                    {-1, -1},
                    {R.drawable.ic_wx2_clear_day, R.drawable.ic_wx2_clear_night},
                    {R.drawable.ic_wx2_partly_cloudy_day, R.drawable.ic_wx2_partly_cloudy_night},
                    {R.drawable.ic_wx2_cloudy, R.drawable.ic_wx2_cloudy},
                    {R.drawable.ic_wx2_rain, R.drawable.ic_wx2_rain},
                    {R.drawable.ic_wx2_snow, R.drawable.ic_wx2_snow},
                    {R.drawable.ic_wx2_storm, R.drawable.ic_wx2_storm},
                    {R.drawable.ic_wx2_fog, R.drawable.ic_wx2_fog},
                    {R.drawable.ic_wx2_wind, R.drawable.ic_wx2_wind},
                    {R.drawable.ic_wx2_snow, R.drawable.ic_wx2_snow}
            },
            {
                    {-1, -1},
                    {R.drawable.ic_wx3_clear_day, R.drawable.ic_wx3_clear_night},
                    {R.drawable.ic_wx3_partly_cloudy_day, R.drawable.ic_wx3_partly_cloudy_night},
                    {R.drawable.ic_wx3_cloudy, R.drawable.ic_wx3_cloudy},
                    {R.drawable.ic_wx3_rain, R.drawable.ic_wx3_rain},
                    {R.drawable.ic_wx3_snow, R.drawable.ic_wx3_snow},
                    {R.drawable.ic_wx3_storm, R.drawable.ic_wx3_storm},
                    {R.drawable.ic_wx3_fog, R.drawable.ic_wx3_fog},
                    {R.drawable.ic_wx3_wind, R.drawable.ic_wx3_wind},
                    {R.drawable.ic_wx3_snow, R.drawable.ic_wx3_snow}
            }
    };

    private static final String[] COMPASS_POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final long HALF_HOUR_MS = 30 * 60 * 1000L;

    /**
     * Returns whichever array has the larger timestamp at timeIndex. A missing or unparseable
     * timestamp counts as -1. A first array is accepted only if its time is above 0.
     */
    public static String[] getNewestDataApiStringArray(String[] currArray, String[] newArray, int timeIndex) {
        String[] retArray = currArray;

        if(currArray == null) {
            long time = -1;
            try {
                time = Long.parseLong(newArray[timeIndex]);
            } catch (Exception e) {
                // ignore
            }
            if(time > 0) {
                retArray = newArray;
            }
        }
        else {
            long timeOrig = -1;
            long timeNew = -1;
            try {
                timeOrig = Long.parseLong(currArray[timeIndex]);
            } catch (Exception e) {
                // ignore
            }
            try {
                timeNew = Long.parseLong(newArray[timeIndex]);
            } catch (Exception e) {
                // ignore
            }

            // Strictly greater, so equal times keep currArray. For example, 100 against 100 keeps
            // the current array.
            if(timeNew > timeOrig) {
                retArray = newArray;
            }
        }
        return retArray;
    }

    /**
     * Returns the rounded temperature with a degree sign, or "" for an empty, null or unparseable
     * value.
     */
    public static String getTemp(String value, String unit, String prefUnit, String provider) {

        String sTemp = "";
        String sUnit = "";
        String sPrefUnit = "";

        if (unit != null) {
            sUnit = unit.toUpperCase();
        }

        if (prefUnit != null) {
            sPrefUnit = prefUnit.toUpperCase();
        }
        // A null value passes this check, makes parseDouble throw, and ends as "".
        if (!"".equals(value)) {
            try {
                double dTemp = Double.parseDouble(value);

                if ("FAHRENHEIT".equals(sUnit) && "METRIC".equals(sPrefUnit)) {
                    dTemp = convertFtoC(dTemp);
                }
                else if ("CELSIUS".equals(sUnit) && "IMPERIAL".equals(sPrefUnit)) {
                    dTemp = convertCtoF(dTemp);
                }
                else if("METRIC".equals(sUnit) && "IMPERIAL".equals(sPrefUnit)) {
                    dTemp = convertCtoF(dTemp);
                }
                else if("noaa".equals(provider) && "METRIC".equals(sPrefUnit)) {
                    dTemp = convertFtoC(dTemp);
                }
                else if("yahoo".equals(provider) && "METRIC".equals(sPrefUnit)) {
                    dTemp = convertFtoC(dTemp);
                }

                // Math.round rounds halves up. For example, 21.5 becomes 22 and -0.5 becomes 0.
                sTemp = Long.toString(Math.round(dTemp)) + "\u00B0";
            }
            catch (Exception ex) {
                MyLog.e(ex, "Error converting temp: " + ex.getMessage());
            }
        }

        return sTemp;
    }

    private static double convertFtoC(double fTemp) {
        // For example, 212 becomes 100 and 32 becomes 0.
        return (fTemp - 32) * (5.0 / 9);
    }

    private static double convertCtoF(double cTemp) {
        // For example, 100 becomes 212 and -40 stays -40.
        return cTemp * 1.8 + 32;
    }

    /**
     * Returns the pressure in the user's unit: "inhg" gives inches of mercury with two decimals,
     * anything else millibars (hPa). The phone sends hPa (OWM), "in" (Yahoo) or "inches of
     * mercury" (NOAA). An empty value gives "".
     */
    public static String getPressure(String value, String unit, String prefUnit) {
        String sPressure = "";

        if (!"".equals(value)) {
            try {
                double dPressure = Double.parseDouble(value);
                boolean inches = unit != null && unit.toLowerCase().startsWith("in");

                if ("inhg".equals(prefUnit)) {
                    if (!inches) {
                        dPressure = dPressure / 33.8639;
                    }
                    // For example, 1013 hPa becomes "29.91 inHg".
                    sPressure = String.format(Locale.US, "%.2f inHg", dPressure);
                }
                else {
                    if (inches) {
                        dPressure = dPressure * 33.8639;
                    }
                    sPressure = Math.round(dPressure) + " mb";
                }
            }
            catch (Exception ex) {
                MyLog.e(ex, "Error converting pressure: " + ex.getMessage());
            }
        }

        return sPressure;
    }

    /**
     * Returns the rounded wind speed in the user's unit ("mph", "kph", "knots", anything else m/s)
     * followed by the direction as a compass point. The phone sends "mps" (OWM), "mph" or "km/h"
     * (Yahoo) or "knots" (NOAA); the direction comes as degrees (Yahoo, NOAA) or as a compass code
     * such as "SSW" (OWM), which is kept. An empty speed gives "".
     */
    public static String getWind(String speed, String dir, String unit, String prefUnit) {
        String sWind = "";

        if (!"".equals(speed)) {
            try {
                double dSpeed = Double.parseDouble(speed) * metresPerSecond(unit) / metresPerSecond(prefUnit);
                String label = "m/s";
                if ("mph".equals(prefUnit)) {
                    label = "mph";
                }
                else if ("kph".equals(prefUnit)) {
                    label = "km/h";
                }
                else if ("knots".equals(prefUnit)) {
                    label = "kn";
                }
                // For example, 5 m/s from 200 degrees in mph gives "11 mph SSW".
                sWind = Math.round(dSpeed) + " " + label;

                if (dir != null && !"".equals(dir)) {
                    sWind = sWind + " " + getCompassPoint(dir);
                }
            }
            catch (Exception ex) {
                MyLog.e(ex, "Error converting wind: " + ex.getMessage());
            }
        }

        return sWind;
    }

    private static double metresPerSecond(String unit) {
        String sUnit = unit == null ? "" : unit.toLowerCase();
        if ("mph".equals(sUnit)) {
            return 0.44704;
        }
        else if ("kph".equals(sUnit) || "km/h".equals(sUnit)) {
            return 1 / 3.6;
        }
        else if ("knots".equals(sUnit)) {
            return 0.514444;
        }
        return 1;
    }

    private static String getCompassPoint(String dir) {
        try {
            double degrees = Double.parseDouble(dir);
            return COMPASS_POINTS[(int) (Math.round(degrees / 22.5) % 16)];
        }
        catch (NumberFormatException ex) {
            // already a compass code
            return dir;
        }
    }

    /** Time of day now (see the class comment for the codes). */
    public static int getTimeOfDay(String sunrise, String sunset) {
        return getTimeOfDay(Calendar.getInstance(), sunrise, sunset);
    }

    /** The same as getTimeOfDay(sunrise, sunset). */
    public static int getTimeOfDayNew(String sunrise, String sunset) {
        return getTimeOfDay(Calendar.getInstance(), sunrise, sunset);
    }

    public static int getTimeOfDay(Calendar now, String sunrise, String sunset) {
        return getTimeOfDay(now.getTimeInMillis(), sunrise, sunset);
    }

    /** Time of day of an hourly forecast time, sent like sunrise and sunset as UTC ISO text. */
    public static int getHourlyTimeOfDay(String sunrise, String sunset, String time) {
        try {
            return getTimeOfDay(parseUtc(time).getTime(), sunrise, sunset);
        }
        catch (Exception ex) {
            MyLog.e(ex, "Error reading forecast time: " + ex.getMessage());
            return -1;
        }
    }

    /**
     * sunrise and sunset are UTC text as "yyyy-MM-dd'T'HH:mm:ss". Only their time of day counts,
     * so the times of an earlier day still work.
     */
    private static int getTimeOfDay(long time, String sunrise, String sunset) {
        int tod = -1;
        try {
            long rise = parseUtc(sunrise).getTime();
            long set = parseUtc(sunset).getTime();
            long sinceRise = (((time - rise) % DAY_MS) + DAY_MS) % DAY_MS;
            long dayLength = (((set - rise) % DAY_MS) + DAY_MS) % DAY_MS;

            if (sinceRise < dayLength - HALF_HOUR_MS) {
                tod = 2;
            }
            else if (sinceRise < dayLength + HALF_HOUR_MS) {
                tod = 3;
            }
            else {
                tod = 1;
            }
        }
        catch (Exception ex) {
            MyLog.e(ex, "Error reading sunrise and sunset: " + ex.getMessage());
        }
        return tod;
    }

    private static Date parseUtc(String value) throws Exception {
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return isoFormat.parse(value);
    }

    /**
     * Icons: the drawable id for an OpenWeatherMap, Yahoo or NOAA condition, or -1 for an unknown
     * one. size (the drawn height) does not pick a file: the icons are scaled by the callers.
     * Pack 2 and 3 have their own icons, any other pack number gives pack 1.
     */
    public static int getIconImage(int tod, int owmCode, int size, int iconPack) {
        return getIcon(tod, getOwmFamily(owmCode), iconPack);
    }

    public static int getYahooIconImage(int tod, int yahooCode, int size, int iconPack) {
        return getIcon(tod, getYahooFamily(yahooCode), iconPack);
    }

    public static int getNoaaIconImage(int tod, String noaaSummary, int size, int iconPack) {
        return getIcon(tod, getNoaaFamily(noaaSummary), iconPack);
    }

    private static int getIcon(int tod, int family, int iconPack) {
        int pack = (iconPack == 2 || iconPack == 3) ? iconPack - 1 : 0;
        return ICONS[pack][family][tod == 1 ? 1 : 0];
    }

    /**
     * Backgrounds for "change": a scene per weather (rain, snow, storm, fog, wind, frost), else
     * the sky of the basic backgrounds. context is not needed for these.
     */
    public static int getBackgroundImage(int tod, int owmCode, Context context) {
        return getSceneBackground(tod, getOwmFamily(owmCode));
    }

    public static int getYahooBackgroundImage(int tod, int yahooCode, Context context) {
        return getSceneBackground(tod, getYahooFamily(yahooCode));
    }

    public static int getNoaaBackgroundImage(int tod, String noaaSummary, Context context) {
        return getSceneBackground(tod, getNoaaFamily(noaaSummary));
    }

    /**
     * Backgrounds for "changeBasic": only the sky (clear, partly cloudy, cloudy) by time of day.
     * An unknown code gives bg_partly_cloudy_2.
     */
    public static int getBasicBackgroundImage(int tod, int owmCode) {
        return getSkyBackground(tod, getOwmFamily(owmCode));
    }

    public static int getYahooBasicBackgroundImage(int tod, int yahooCode) {
        return getSkyBackground(tod, getYahooFamily(yahooCode));
    }

    public static int getNoaaBasicBackgroundImage(int tod, String noaaSummary) {
        return getSkyBackground(tod, getNoaaFamily(noaaSummary));
    }

    /**
     * Backgrounds for "changeAnimated", drawn under the moving layer: the clear sky
     * (bg_anim_clear with the sun, bg_sunset_clear_1, bg_anim_star with the stars) unless clouds
     * or a storm cover it.
     */
    public static int getOwmAnimBackgroundImage(int tod, int owmCode) {
        return getAnimBackground(tod, getOwmFamily(owmCode));
    }

    public static int getYahooAnimBackgroundImage(int tod, int yahooCode) {
        return getAnimBackground(tod, getYahooFamily(yahooCode));
    }

    public static int getNoaaAnimBackgroundImage(int tod, String noaaSummary) {
        return getAnimBackground(tod, getNoaaFamily(noaaSummary));
    }

    /** The moving layer of "changeAnimated" (clouds, rain, snow or fog), or -1 for none. */
    public static int getOwmPrecipBackgroundImage(int owmCode) {
        return getPrecipBackground(getOwmFamily(owmCode));
    }

    public static int getYahooPrecipBackgroundImage(int yahooCode) {
        return getPrecipBackground(getYahooFamily(yahooCode));
    }

    public static int getNoaaPrecipBackgroundImage(String noaaSummary) {
        return getPrecipBackground(getNoaaFamily(noaaSummary));
    }

    private static int getSceneBackground(int tod, int family) {
        switch (family) {
            case RAIN:
                return R.drawable.bg_rain_1;
            case SNOW:
                return R.drawable.bg_snow_1;
            case STORM:
                return R.drawable.bg_storm_1;
            case FOG:
                return R.drawable.bg_fog_1;
            case WIND:
                return R.drawable.bg_wind_1;
            case FROST:
                return R.drawable.bg_frost_1;
            default:
                return getSkyBackground(tod, family);
        }
    }

    private static int getSkyBackground(int tod, int family) {
        boolean clear = family == CLEAR || family == WIND || family == FROST;

        if (family == UNKNOWN) {
            return R.drawable.bg_partly_cloudy_2;
        }
        else if (tod == 1) {
            return clear ? R.drawable.bg_night_clear_1 : R.drawable.bg_night_cloudy_1;
        }
        else if (clear || family == PARTLY_CLOUDY) {
            if (tod == 3) {
                return R.drawable.bg_sunset_clear_1;
            }
            return clear ? R.drawable.bg_clear_1 : R.drawable.bg_partly_cloudy_1;
        }
        return R.drawable.bg_cloudy_1;
    }

    private static int getAnimBackground(int tod, int family) {
        if (family == STORM) {
            return R.drawable.bg_storm_1;
        }
        else if (family == CLOUDY || family == RAIN || family == SNOW || family == FOG) {
            return tod == 1 ? R.drawable.bg_night_cloudy_1 : R.drawable.bg_cloudy_1;
        }
        else if (tod == 1) {
            return R.drawable.bg_anim_star;
        }
        else if (tod == 3) {
            return R.drawable.bg_sunset_clear_1;
        }
        return R.drawable.bg_anim_clear;
    }

    private static int getPrecipBackground(int family) {
        switch (family) {
            case PARTLY_CLOUDY:
                return R.drawable.bg_anim_partly_cloudy;
            case CLOUDY:
                return R.drawable.bg_anim_mostly_cloudy;
            case RAIN:
            case STORM:
                return R.drawable.bg_anim_rain;
            case SNOW:
                return R.drawable.bg_anim_snow;
            case FOG:
                return R.drawable.bg_anim_fog;
            default:
                return -1;
        }
    }

    /** OpenWeatherMap condition codes: 2xx thunder, 3xx drizzle, 5xx rain, 6xx snow, 7xx atmosphere, 80x sky, 9xx extreme and wind. */
    private static int getOwmFamily(int code) {
        if (code >= 200 && code < 300) {
            return STORM;
        }
        else if ((code >= 300 && code < 400) || (code >= 500 && code < 600)) {
            return RAIN;
        }
        else if ((code >= 600 && code < 700) || code == 906) {
            return SNOW;
        }
        else if (code == 771 || code == 905 || (code >= 952 && code <= 959)) {
            return WIND;
        }
        else if (code == 781 || (code >= 900 && code <= 902) || (code >= 960 && code <= 962)) {
            return STORM;
        }
        else if (code >= 700 && code < 800) {
            return FOG;
        }
        else if (code == 800 || code == 904 || code == 951) {
            return CLEAR;
        }
        else if (code == 801 || code == 802) {
            return PARTLY_CLOUDY;
        }
        else if (code == 803 || code == 804) {
            return CLOUDY;
        }
        else if (code == 903) {
            return FROST;
        }
        return UNKNOWN;
    }

    private static int getYahooFamily(int code) {
        if (code >= 0 && code < YAHOO_FAMILIES.length) {
            return YAHOO_FAMILIES[code];
        }
        return UNKNOWN;
    }

    /** NOAA weather summaries such as "Sunny", "Chance Rain Showers" or "Thunderstorms", by keyword. */
    private static int getNoaaFamily(String summary) {
        String s = summary == null ? "" : summary.toLowerCase();

        if (s.contains("thunder") || s.contains("t-storm") || s.contains("tornado") || s.contains("hurricane")
                || s.contains("tropical storm")) {
            return STORM;
        }
        else if (s.contains("snow") || s.contains("sleet") || s.contains("flurries") || s.contains("blizzard")
                || s.contains("hail") || s.contains("ice pellets")) {
            return SNOW;
        }
        else if (s.contains("rain") || s.contains("shower") || s.contains("drizzle")) {
            return RAIN;
        }
        else if (s.contains("fog") || s.contains("haze") || s.contains("smoke") || s.contains("dust")
                || s.contains("mist")) {
            return FOG;
        }
        else if (s.contains("wind") || s.contains("breezy") || s.contains("blustery")) {
            return WIND;
        }
        else if (s.contains("frost") || s.contains("cold")) {
            return FROST;
        }
        else if (s.contains("partly") || s.contains("mostly sunny") || s.contains("few clouds")) {
            return PARTLY_CLOUDY;
        }
        else if (s.contains("cloud") || s.contains("overcast")) {
            return CLOUDY;
        }
        else if (s.contains("sunny") || s.contains("clear") || s.contains("fair") || s.contains("hot")) {
            return CLEAR;
        }
        return UNKNOWN;
    }
}
