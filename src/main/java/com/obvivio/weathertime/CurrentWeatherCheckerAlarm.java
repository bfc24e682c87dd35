/*
 * Keeps a paired watch supplied with weather, calendar agenda, phone battery level and an optional
 * background photo, all gathered on the phone in a chain of steps started by an alarm. The steps
 * hand off through client callbacks and AsyncTask completion handlers rather than by returning, so
 * the fields of one receiver instance carry the cycle's state: m_conditions, mWeatherStatus,
 * mCurrentLocation, the wake lock and the stats read back from the watch. Shared preferences hold
 * what must outlive a firing: the last alarm time, the last successful fetch and the user's
 * settings. Weather comes from up to three XML services. The chosen provider is tried first,
 * others fill the gaps, and the merged result is published as fixed-position string arrays on
 * Wearable data paths.
 */
package com.obvivio.weathertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import com.obvivio.weathertime.util.DataApiUtils;
import com.obvivio.weathertime.util.WeatherUtils;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Alarm receiver that runs one refresh cycle per firing and re-arms itself each time. A cycle
 * goes: record the alarm time, schedule the next alarm, read the watch's stats, then
 * decideWeatherRefresh decides whether to refresh. A refresh goes through location lookup and
 * CallAPI, then LoadMeetingsTask and GetRandomPhotoTask. Finally weatherDataApiClient publishes to
 * the watch and releases the wake lock. Without a refresh, decideWeatherRefresh goes straight to
 * LoadMeetingsTask. A location failure skips meetings and photo and connects
 * weatherDataApiClient directly.
 */
public class CurrentWeatherCheckerAlarm extends BroadcastReceiver {

    /**
     * Compared in decideWeatherRefresh with the minutes since the watch face last checked in. At
     * 240 minutes (four hours) or more, the cycle ends with no fetch and no publish. A watch that
     * never reported a check-in time skips this test.
     */
    private static long DISCONNECT_MINUTES_SHUTOFF = 240;

    /**
     * $LAT and $LON are replaced in getWeather by Double.toString of the coordinates. The request
     * asks for metric units, which is why parsed OWM wind is labelled "mps" and OWM forecast
     * strings end in "celsius|mps|owm".
     */
    private static String OWM_CURR_CONDITIONS_URL = "http://api.openweathermap.org/data/2.5/weather?lat=$LAT&lon=$LON&units=metric&APPID=YOUR_OWM_APP_ID&mode=xml";
    /**
     * Daily forecast request; cnt=10 asks for ten days, matching the ten forecast slots that
     * getForecastData fills from the returned time nodes.
     */
    private static String OWM_FORECAST_URL = "http://api.openweathermap.org/data/2.5/forecast/daily?lat=$LAT&lon=$LON&units=metric&APPID=YOUR_OWM_APP_ID&mode=xml&cnt=10";
    /**
     * Hourly forecast request; getHourlyForecastData keeps at most the first five time nodes of
     * the answer.
     */
    private static String OWM_HOUR_FORECAST_URL = "http://api.openweathermap.org/data/2.5/forecast?lat=$LAT&lon=$LON&units=metric&APPID=YOUR_OWM_APP_ID&mode=xml";

    /**
     * The _FIXED templates name the place instead of giving coordinates: getFixedWeather replaces
     * $LOC with the URL-encoded prefLocation text, so the service resolves the name itself.
     */
    private static String OWM_CURR_CONDITIONS_URL_FIXED = "http://api.openweathermap.org/data/2.5/weather?q=$LOC&units=metric&APPID=YOUR_OWM_APP_ID&mode=xml";
    private static String OWM_FORECAST_URL_FIXED = "http://api.openweathermap.org/data/2.5/forecast/daily?q=$LOC&units=metric&APPID=YOUR_OWM_APP_ID&mode=xml&cnt=10";
    private static String OWM_HOUR_FORECAST_URL_FIXED = "http://api.openweathermap.org/data/2.5/forecast?q=$LOC&units=metric&APPID=YOUR_OWM_APP_ID&mode=xml";

    /**
     * NOAA needs coordinates in both modes: getWeather fills them from the device fix,
     * getFixedWeather from a geocoder lookup of prefLocation; FcstType=dwml selects the dwml
     * document read by getNoaaConditionsData.
     */
    private static String NOAA_CURR_CONDITIONS_URL = "http://forecast.weather.gov/MapClick.php?lon=$LON&lat=$LAT&FcstType=dwml";
    /**
     * The query is already percent-encoded; only $LAT and $LON are spliced in, inside the quoted
     * text, so the coordinates end up as one search string "lat, lon". u=f matches the "f" and
     * "mph" units written into getYahooForecastValue's strings.
     */
    private static String YAHOO_FORECAST_URL = "https://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20in%20(SELECT%20woeid%20FROM%20geo.placefinder(1)%20WHERE%20text=%22$LAT,%20$LON%22%20and%20gflags=%22R%22)&format=xml&u=f";
    /**
     * Same query as above but looking the place up by the encoded prefLocation text put in for
     * $LOC.
     */
    private static String YAHOO_FORECAST_URL_FIXED = "https://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20in%20(select%20woeid%20from%20geo.places(1)%20where%20text=%22$LOC%22)&format=xml&u=f";

    /**
     * Set again at the start of onReceive and SetNextAlarm; every API client, preference read,
     * geocoder and file path in the cycle uses it.
     */
    Context mContext;
    /**
     * Cleared at the start of each refresh so that only a fix obtained in this cycle counts; set
     * by the fused last-location call or by locListener, and checked by the 30-second timeout in
     * getLocationByLocationManager.
     */
    Location mCurrentLocation;

    /**
     * Mirrors of stored preferences, reloaded by getPrefs. prefLastAlarm is the firing time
     * onReceive stores, and prefLastPreWeatherCheckMs is written just before a refresh starts.
     */
    private Long prefLastAlarm;
    /**
     * Milliseconds as a decimal string, parsed with Long.parseLong in decideWeatherRefresh; the
     * default "3600000" is one hour.
     */
    private String prefRefreshInterval;
    private String prefUnit;
    /**
     * Written by each parser as "yyyy-MM-dd HH:mm:ss" after a successful fetch; "", "-1" and "0"
     * are all read as never checked and force a refresh.
     */
    private String prefLastCheck;
    private Long prefLastPreWeatherCheckMs;
    /**
     * Chooses the alarm spacing in SetNextAlarm: two minutes when true, ten when false.
     */
    private Boolean prefDisplayPhoneBattery;
    /**
     * True sends the cycle through device location; false uses the typed prefLocation via
     * getFixedWeather.
     */
    private Boolean prefMyLocation;
    private String prefLocation;
    /**
     * "noaa" or "yahoo" pick those services first in CallAPI; any other value, including the
     * default "owm", runs OWM first.
     */
    private String prefProvider;
    private String prefServerUrl;
    /**
     * Filled from a geocoder result before CallAPI starts and copied into the station name by
     * getNoaaConditionsData.
     */
    private String noaaLocationName;

    /**
     * Built in decideWeatherRefresh but connected only for a due refresh using device location
     * when Play services report success.
     */
    GoogleApiClient locationApiClient;
    /**
     * Connecting this client is the last step of a cycle that gets past decideWeatherRefresh's
     * early returns. Its onConnected publishes the results and releases the wake lock, and its
     * suspension and failure callbacks also release the lock, so each path that ends the cycle
     * calls connect() on it.
     */
    GoogleApiClient weatherDataApiClient;
    /**
     * Used only by checkWatchfaceStatus, and disconnected there once the stats are read.
     */
    GoogleApiClient wfStatusDataApiClient;
    /**
     * Replaced by a new CurrentConditions at the start of each CallAPI run. It stays null when
     * this instance fetched nothing, and weatherDataApiClient then publishes only the short
     * settings array.
     */
    private CurrentConditions m_conditions = null;

    /**
     * -1 means no value was found. It then makes the elapsed time in decideWeatherRefresh larger
     * than any interval, so a refresh is due.
     */
    private long lastWeatherCheckMs;
    /**
     * 0 means no photo time was found, which GetRandomPhotoTask treats as a download being due at
     * once.
     */
    private long lastRandPhotoMs;
    /**
     * -1 means the watch face never reported a check-in, which skips the four-hour shutoff test.
     */
    private long lastWatchfaceCheckMs;
    /**
     * Taken from the first element of the newest chargingStateArray on the watch. Stays false when
     * none is found or it does not parse as true.
     */
    private Boolean isWatchCharging;
    /**
     * "OK" at the start of each decision. Parsers set "LOCATION_UNKNOWN" when a service reports no
     * such place, and the location steps set "LOCATION_UNAVAILABLE" when no fix arrives. It is
     * published at index 4 of either array.
     */
    private String mWeatherStatus;

    /**
     * Fetched lazily by whichever location helper runs first, then reused so removeUpdates acts on
     * the same manager that registered locListener.
     */
    private LocationManager mLocMgr;
    /**
     * Held from decideWeatherRefresh until the cycle ends; see releaseWakeLock.
     */
    private PowerManager.WakeLock wl;

    /**
     * Runs once per alarm firing. The firing time is stored before SetNextAlarm runs because
     * SetNextAlarm spaces the next alarm from prefLastAlarm. A failure writing it is swallowed so
     * rescheduling still happens.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        try {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            // commit() writes synchronously, so getPrefs in SetNextAlarm on the next line already
            // reads this firing's time.
            prefEditor.putLong("prefLastAlarm", System.currentTimeMillis());
            prefEditor.commit();
        } catch (Exception ex) {
        }
        // Rescheduling comes before any network work, so a failure later in the cycle still leaves
        // the next alarm armed.
        SetNextAlarm(mContext);

        // Returns right away; the rest of the cycle runs in the data client's callbacks started
        // here.
        checkWatchfaceStatus();
    }

    /**
     * Public so other code can arm the alarm with just a context; it reloads the preferences
     * itself and does not depend on onReceive having run.
     */
    public void SetNextAlarm(Context context) {

        mContext = context;
        getPrefs();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, CurrentWeatherCheckerAlarm.class);
        // Request code 0 and no flags give the same PendingIntent each time, so each call replaces
        // the alarm already set for this receiver instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

        Long currMs = System.currentTimeMillis();
        // Example: a pre-check stored 45000 ms ago gives 45000 here; it only matters in the
        // first-run branch below.
        Long msSinceLastPreWeatherCheck = currMs - prefLastPreWeatherCheckMs;
        long twoMinInMs = 120000;
        long tenMinInMs = 600000;
        // This default is overwritten by every branch below. After a normal firing onReceive has
        // just stored prefLastAlarm, so the later branch applies: a firing at T schedules T+120000
        // ms with the phone battery option on and T+600000 ms without it.
        long nextCheck = currMs + twoMinInMs;

        // if never checked or no alarm time set, then set as soon as possible
        if ("-1".equals(prefLastCheck) || prefLastAlarm <= 0) {
            // A trigger time in the past makes the alarm fire at once, hence the 5-second-ago
            // values. In the wait case, with 45000 ms since the last pre-check, the alarm is set
            // 75000 ms from now.
            if (prefLastPreWeatherCheckMs <= 0) {
                // this is our first run ever, so set next check to 5 seconds ago if we haven't checked phone data
                nextCheck = currMs - 5000;
            } else if (msSinceLastPreWeatherCheck >= twoMinInMs) {
                // if it has been at least 2 minutes since we last checked phone data, then set next check to 5 seconds ago
                nextCheck = currMs - 5000;
            } else {
                // less than 2 minutes since our last phone data check, wait for the rest of the 2 minutes
                nextCheck = currMs + (twoMinInMs - msSinceLastPreWeatherCheck);
            }
        } else {
            // checked at least once before, so set next check
            if (prefDisplayPhoneBattery)
                nextCheck = prefLastAlarm + twoMinInMs;
            else
                nextCheck = prefLastAlarm + tenMinInMs;
        }

        // setExactAndAllowWhileIdle still fires during Doze on API 23 and later; setExact is used
        // from API 19 because plain set() became inexact there; older releases fire set() exactly.
        // RTC_WAKEUP wakes the device at that wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextCheck, pi); // Exact Android 6.0
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, nextCheck, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, nextCheck, pi);
        }
    }

    /**
     * Reads the stats under /weathertime/stats/ (watch face check-in, last weather check, last
     * random photo, charging state) into fields, then continues with decideWeatherRefresh.
     */
    private void checkWatchfaceStatus() {

        // Defaults for "watch did not report": not charging, no check-in (skips the shutoff),
        // photo due and weather due.
        isWatchCharging = false;
        lastWatchfaceCheckMs = -1;
        lastRandPhotoMs = 0;
        lastWeatherCheckMs = -1;

        try {

            // decideWeatherRefresh is called from success, exception, suspension and connection
            // failure alike, so the cycle always moves on past this step.
            wfStatusDataApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                            try {

                                // Returns every data item the data layer holds, which can include
                                // items on the same path from several nodes. The loop keeps the
                                // largest value per stat, so the most recent report wins.
                                Wearable.DataApi.getDataItems(wfStatusDataApiClient)
                                        .setResultCallback(new ResultCallback<DataItemBuffer>() {
                                            @Override
                                            public void onResult(DataItemBuffer dataItems) {

                                                String[] chargingStateArray = null;

                                                // get the data for the watchface stats
                                                for (int i = 0; i < dataItems.getCount(); i++) {

                                                    // Paths are matched exactly; items on any other path
                                                    // are ignored.
                                                    if (dataItems.get(i).getUri().getPath().equals("/weathertime/stats/lastWatchfaceCheckMs")) {

                                                        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItems.get(i));
                                                        String sLastWatchfaceCheckMs = dataMapItem.getDataMap().getString("lastWatchfaceCheckMs");

                                                        // An empty string is skipped. A missing key yields
                                                        // null, which fails parseLong and is logged like any
                                                        // non-numeric value, leaving the default.
                                                        if (!"".equals(sLastWatchfaceCheckMs)) {

                                                            try {

                                                                long lTemp = Long.parseLong(sLastWatchfaceCheckMs);

                                                                // Keeps the maximum across items, e.g. two items
                                                                // holding 1000 and 2000 leave 2000.
                                                                if (lTemp > lastWatchfaceCheckMs) {
                                                                    lastWatchfaceCheckMs = lTemp;
                                                                }


                                                            } catch (Exception ex) {
                                                                MyLog.e(ex, "error parsing lastWatchfaceCheckMs");
                                                            }
                                                        }

                                                    } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/stats/lastWeatherCheck")) {

                                                        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItems.get(i));
                                                        String sLastWeatherCheckMs = dataMapItem.getDataMap().getString("lastWeatherCheck");

                                                        if (!"".equals(sLastWeatherCheckMs)) {

                                                            try {

                                                                long lTemp = Long.parseLong(sLastWeatherCheckMs);

                                                                if (lTemp > lastWeatherCheckMs) {
                                                                    lastWeatherCheckMs = lTemp;
                                                                }

                                                            } catch (Exception ex) {
                                                                MyLog.e(ex, "error parsing lastWeatherCheck");
                                                            }
                                                        }

                                                    } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/stats/lastRandPhotoCheck")) {

                                                        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItems.get(i));
                                                        String sLastRandPhotoMs = dataMapItem.getDataMap().getString("lastRandPhotoCheck");

                                                        if (!"".equals(sLastRandPhotoMs)) {

                                                            try {

                                                                long lTemp = Long.parseLong(sLastRandPhotoMs);

                                                                if (lTemp > lastRandPhotoMs) {
                                                                    lastRandPhotoMs = lTemp;
                                                                }
                                                            } catch (Exception ex) {
                                                                MyLog.e(ex, "error parsing lastRandPhotoCheck");
                                                            }
                                                        }
                                                    } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/stats/chargingStateArray")) {


                                                        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItems.get(i));

                                                        String[] newCharingStateArray = dataMapItem.getDataMap().getStringArray("chargingStateArray");
                                                        // When several items hold this array,
                                                        // WeatherUtils.getNewestDataApiStringArray chooses
                                                        // between the running choice and this one; the
                                                        // argument 1 is passed through as given.
                                                        chargingStateArray = WeatherUtils.getNewestDataApiStringArray(chargingStateArray, newCharingStateArray, 1);
                                                    }

                                                }
                                                // DataItemBuffer holds data-layer resources that
                                                // must be released once the loop is done with it.
                                                dataItems.release();

                                                if (chargingStateArray != null) {
                                                    try {
                                                        // parseBoolean gives true only for "true" in any
                                                        // letter case. An empty array throws, which is
                                                        // swallowed and leaves false.
                                                        isWatchCharging = Boolean.parseBoolean(chargingStateArray[0]);
                                                    } catch (Exception ex) {
                                                    }
                                                }

                                                // Disconnected before moving on;
                                                // decideWeatherRefresh builds its own clients.
                                                wfStatusDataApiClient.disconnect();

                                                // This is one of five call sites. Success, the
                                                // exception paths, suspension and connection failure
                                                // all continue the cycle here.
                                                decideWeatherRefresh();
                                            }
                                        });


                            } catch (Exception ex) {
                                MyLog.e(ex, "couldn't get data map items");

                                wfStatusDataApiClient.disconnect();

                                decideWeatherRefresh();
                            }

                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                            decideWeatherRefresh();
                        }
                    })

                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {

                            MyLog.e("watchface status Google api client onConnectionFailed: " + connectionResult.getErrorMessage());

                            decideWeatherRefresh();
                        }
                    })
                    .addApi(Wearable.API)
                    .build();

            // connect() returns at once; the work above happens later in onConnected or
            // onConnectionFailed.
            wfStatusDataApiClient.connect();

        } catch (Exception ex) {
            MyLog.e(ex, "error checking watch face status");

            decideWeatherRefresh();
        }
    }

    /**
     * Acquires a partial wake lock so the CPU keeps running after onReceive has returned. The
     * charging and shutoff returns release it at once; otherwise the weatherDataApiClient
     * callbacks release it at the end of the cycle.
     */
    private void decideWeatherRefresh() {

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();

        // Each decision starts at "OK"; the location and parsing steps may overwrite it before the
        // publish.
        mWeatherStatus = "OK";

        // Reloaded here so prefLastCheck reflects fetches completed since SetNextAlarm read it.
        getPrefs();

        Boolean bTimeForWeatherRefresh = false;
        // The preference must hold a decimal millisecond count, e.g. "1800000" for thirty minutes.
        long lRefreshInterval = Long.parseLong(prefRefreshInterval);

        // The never-checked markers force a refresh ahead of the charging and check-in tests, so a
        // new install fetches even on a charging watch.
        if ("-1".equals(prefLastCheck) || "".equals(prefLastCheck) || "0".equals(prefLastCheck)) {
            bTimeForWeatherRefresh = true;

        } else {

            // we are not refreshing due to first time run, now try time based refresh checks

            if (isWatchCharging) {

                // Ends the cycle here: no battery send, no meetings, no photo and no publish.
                releaseWakeLock();

                // this watch is charging (->not active), so don't update weather
                return;
            }

            // Example: a check-in 300 minutes ago gives 300 ≥ 240, so the cycle ends here.
            if (lastWatchfaceCheckMs >= 0) {

                try {

                    long currMs = System.currentTimeMillis();
                    long msDiff = currMs - lastWatchfaceCheckMs;
                    long lDiffMins = TimeUnit.MILLISECONDS.toMinutes(msDiff);

                    if (lDiffMins >= DISCONNECT_MINUTES_SHUTOFF) {

                        // the watch face has not checked in for an extended time, so don't update weather
                        releaseWakeLock();
                        return;
                    }
                } catch (Exception ex) {
                    MyLog.e(ex, "error parsing prefLastWatchfaceCheckMs: ");
                }
            }

            try {

                // Example: with the default 3600000 ms interval, a fetch 40 minutes ago gives
                // 2400000 and no refresh; a missing stat (-1) always makes a refresh due.
                if ((System.currentTimeMillis() - lastWeatherCheckMs) >= lRefreshInterval) {
                    bTimeForWeatherRefresh = true;
                } else {
                    bTimeForWeatherRefresh = false;
                }
            } catch (Exception ex) {
                MyLog.e(ex, "Error checking if due for weather check by ms");
            }
        }

        try {

            // Built on every pass but connected only when a device-location refresh is due. On
            // connect it tries the cached fused location first and falls back to the location
            // manager.
            locationApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                            try {
                                // Returns null when no cached fix exists, which sends the cycle to
                                // the location manager's single update.
                                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(locationApiClient);

                                if (mCurrentLocation == null) {
                                    getLocationByLocationManager();
                                } else {
                                    getWeather();
                                }
                            } catch (Exception ex) {
                                getLocationByLocationManager();
                            }

                            // Disconnected once getWeather has started CallAPI or the location
                            // manager has taken over; neither needs this client afterwards.
                            locationApiClient.disconnect();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }

                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {

                            MyLog.e("location Google api client onConnectionFailed " + connectionResult.getErrorMessage());

                            getLocationByLocationManager();
                        }

                    })
                    .addApi(LocationServices.API)
                    .build();

        } catch (Exception ex) {
            MyLog.e(ex, "Error building location google api client");
        }

        try {

            // Built before any fetch starts, so every later step can finish the cycle by calling
            // connect() on it.
            weatherDataApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {

                            // Fixed layouts that the receiving side reads by position. The full
                            // array holds the settings echo in 0–3, status in 4, current
                            // conditions in 5–26, ten daily forecasts in 27–36, five hourly ones
                            // in 37–41, then "NA", send time and "". The settings array repeats
                            // 0–4, then "NA", send time and "".
                            String[] dataMapItemArrayAll = new String[45];
                            String[] dataMapItemArraySettings = new String[8];

                            // The full array goes out when conditions were parsed, or when the
                            // place was unknown so the watch still receives that status with empty
                            // fields. Otherwise only the status and settings are sent.
                            if (m_conditions != null && (!m_conditions.isEmpty() || "LOCATION_UNKNOWN".equals(mWeatherStatus))) {

                                // Indexes 0–3 echo the user's settings so the watch can show which
                                // provider and location the data came from.
                                dataMapItemArrayAll[0] = prefProvider;
                                dataMapItemArrayAll[1] = "NA";
                                dataMapItemArrayAll[2] = Boolean.toString(prefMyLocation);
                                dataMapItemArrayAll[3] = prefLocation;

                                dataMapItemArrayAll[4] = mWeatherStatus;
                                dataMapItemArrayAll[5] = m_conditions.getProvider();
                                dataMapItemArrayAll[6] = m_conditions.getTempUnit();
                                dataMapItemArrayAll[7] = m_conditions.getTemp();
                                dataMapItemArrayAll[8] = m_conditions.getTempMin();
                                dataMapItemArrayAll[9] = m_conditions.getTempMax();
                                dataMapItemArrayAll[10] = m_conditions.getWindSpeed();
                                dataMapItemArrayAll[11] = m_conditions.getWindDir();
                                dataMapItemArrayAll[12] = m_conditions.getPrecipMode();
                                dataMapItemArrayAll[13] = m_conditions.getWindUnit();
                                dataMapItemArrayAll[14] = m_conditions.getHumidity();
                                dataMapItemArrayAll[15] = m_conditions.getHumidityUnit();
                                dataMapItemArrayAll[16] = m_conditions.getPressure();
                                dataMapItemArrayAll[17] = m_conditions.getPressureUnit();
                                dataMapItemArrayAll[18] = m_conditions.getSunrise();
                                dataMapItemArrayAll[19] = m_conditions.getSunset();
                                dataMapItemArrayAll[20] = m_conditions.getLastUpdate();
                                dataMapItemArrayAll[21] = m_conditions.getLastCheck();
                                dataMapItemArrayAll[22] = m_conditions.getWeatherCode();
                                dataMapItemArrayAll[23] = m_conditions.getYahooWeatherCode();
                                dataMapItemArrayAll[24] = m_conditions.getStationName();
                                dataMapItemArrayAll[25] = m_conditions.getNoaaSummary();
                                dataMapItemArrayAll[26] = m_conditions.getOwmSummary();

                                dataMapItemArrayAll[42] = "NA";
                                // Send time in milliseconds, which lets the watch compare arrays
                                // from different sends.
                                dataMapItemArrayAll[43] = Long.toString(Calendar.getInstance().getTimeInMillis());
                                dataMapItemArrayAll[44] = "";

                                // forecast variables
                                if (isForecastEmpty() && !"LOCATION_UNKNOWN".equals(mWeatherStatus)) {
                                    // With no daily forecast and a known place, all fifteen
                                    // forecast slots, hourly ones included, go out as "" rather
                                    // than the values held in m_conditions.
                                    for (int i = 27; i <= 41; i++) {
                                        dataMapItemArrayAll[i] = "";
                                    }
                                } else {
                                    dataMapItemArrayAll[27] = m_conditions.getForecast1();
                                    dataMapItemArrayAll[28] = m_conditions.getForecast2();
                                    dataMapItemArrayAll[29] = m_conditions.getForecast3();
                                    dataMapItemArrayAll[30] = m_conditions.getForecast4();
                                    dataMapItemArrayAll[31] = m_conditions.getForecast5();
                                    dataMapItemArrayAll[32] = m_conditions.getForecast6();
                                    dataMapItemArrayAll[33] = m_conditions.getForecast7();
                                    dataMapItemArrayAll[34] = m_conditions.getForecast8();
                                    dataMapItemArrayAll[35] = m_conditions.getForecast9();
                                    dataMapItemArrayAll[36] = m_conditions.getForecast10();
                                    dataMapItemArrayAll[37] = m_conditions.getHourlyForecast1();
                                    dataMapItemArrayAll[38] = m_conditions.getHourlyForecast2();
                                    dataMapItemArrayAll[39] = m_conditions.getHourlyForecast3();
                                    dataMapItemArrayAll[40] = m_conditions.getHourlyForecast4();
                                    dataMapItemArrayAll[41] = m_conditions.getHourlyForecast5();
                                }

                                // Publishes when the last successful fetch finished.
                                // checkWatchfaceStatus reads this back on the next alarm, and
                                // decideWeatherRefresh compares it with the refresh interval. Sends
                                // -1 if no fetch has ever stored prefLastCheckMs.
                                DataApiUtils.putDataMapString("/weathertime/stats/lastWeatherCheck", "lastWeatherCheck", Long.toString(PreferenceManager.getDefaultSharedPreferences(mContext).getLong("prefLastCheckMs", -1)), weatherDataApiClient);

                                // Written on a different path from the settings array, so each
                                // kind keeps its own latest item.
                                putDataMapArray(weatherDataApiClient, "/weathertime/alarmDataAll", "alarmDataAll", dataMapItemArrayAll);

                            } else {

                                dataMapItemArraySettings[0] = prefProvider;
                                dataMapItemArraySettings[1] = "NA";
                                dataMapItemArraySettings[2] = Boolean.toString(prefMyLocation);
                                dataMapItemArraySettings[3] = prefLocation;

                                dataMapItemArraySettings[4] = mWeatherStatus;
                                dataMapItemArraySettings[5] = "NA";

                                // Send time in the short array sits at index 6 instead of 43.
                                dataMapItemArraySettings[6] = Long.toString(Calendar.getInstance().getTimeInMillis());
                                dataMapItemArraySettings[7] = "";

                                putDataMapArray(weatherDataApiClient, "/weathertime/alarmDataSettings", "alarmDataSettings", dataMapItemArraySettings);
                            }

                            // Disconnect and lock release end the cycle once the data items have
                            // been handed to the data layer.
                            weatherDataApiClient.disconnect();

                            releaseWakeLock();
                        }

                        // Suspension or connection failure also ends the cycle, without any
                        // publish.
                        @Override
                        public void onConnectionSuspended(int i) {
                            releaseWakeLock();
                        }
                    })

                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {

                            MyLog.e("weatherDataApiClient failed to connect: " + connectionResult.getErrorCode() + " - " + connectionResult.getErrorMessage());
                            releaseWakeLock();
                        }
                    })
                    .addApi(Wearable.API)
                    .build();

        } catch (Exception e) {
            MyLog.e(e, "error building weatherDataApiClient");
        }

        // send the phone battery level to the watch in a background task
        new PhoneBatteryBackgroundTasks().execute();

        // get weather
        if (bTimeForWeatherRefresh) {

            // set pre weather check ms
            prefLastPreWeatherCheckMs = System.currentTimeMillis();
            // Stored before fetching. If the fetch never sets prefLastCheck, SetNextAlarm's
            // first-run branch waits out the rest of two minutes from this moment instead of
            // firing at once.
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            prefEditor.putLong("prefLastPreWeatherCheckMs", prefLastPreWeatherCheckMs);
            prefEditor.commit();

            // Cleared so the timeout in getLocationByLocationManager cannot mistake an older fix
            // for this cycle's.
            mCurrentLocation = null;

            // A fixed location needs no fix, so both location APIs are skipped.
            if (!prefMyLocation) {
                getFixedWeather();
            } else {

                // Fused location is used only when Play services report success; otherwise the
                // platform location manager is asked directly.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
                    locationApiClient.connect();
                } else {
                    getLocationByLocationManager();
                }
            }
        } else {

            // refresh meetings
            new LoadMeetingsTask().execute();
        }
    }


    /**
     * Asks for one fix, preferring the network provider, then GPS, then any coarse provider. The
     * listener and the 30-second timeout run on the looper of the calling thread. With both
     * providers off, the publish starts at once with mWeatherStatus left unchanged.
     */
    private void getLocationByLocationManager() {

        if (isLocationEnabled()) {

            if (mLocMgr == null) {
                mLocMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }

            // The same looper is given to requestSingleUpdate and to the timeout handler, so the
            // fix and the timeout are handled on one thread and cannot run concurrently.
            Looper myLooper = Looper.myLooper();

            try {

                if (IsNetworkLocationEnabled())
                    mLocMgr.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locListener, myLooper);
                else if (IsGPSLocationEnabled())
                    mLocMgr.requestSingleUpdate(LocationManager.GPS_PROVIDER, locListener, myLooper);
                else {
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    mLocMgr.requestSingleUpdate(criteria, locListener, myLooper);
                }

                // After 30000 ms the cycle is finished here if no fix came: status
                // LOCATION_UNAVAILABLE and publish. If a fix did arrive, getWeather has already
                // moved on and only the listener removal below runs.
                Handler myHandler = new Handler(myLooper);
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mCurrentLocation == null) {
                            mWeatherStatus = "LOCATION_UNAVAILABLE";
                            weatherDataApiClient.connect();
                        }

                        try {
                            mLocMgr.removeUpdates(locListener);
                        } catch (SecurityException ex) {
                            MyLog.e(ex, "Unable to remove location manager updates, user needs to grant permission");
                        }
                    }
                }, 30000);

            } catch (SecurityException ex) {
                // A SecurityException here means the app lacks location permission; the cycle
                // publishes LOCATION_UNAVAILABLE instead of waiting for the timeout.
                MyLog.e(ex, "Error getting location with best provider, user needs to grant permission");

                mWeatherStatus = "LOCATION_UNAVAILABLE";
                try {
                    mLocMgr.removeUpdates(locListener);
                } catch (SecurityException ex2) {
                    MyLog.e(ex2, "unable to remove location manager updates, user needs to grant permission");
                }
                weatherDataApiClient.connect();
            } catch (Exception ex) {
                MyLog.e(ex, "Error getting  location with best provider");

                mWeatherStatus = "LOCATION_UNAVAILABLE";

                try {
                    mLocMgr.removeUpdates(locListener);
                } catch (SecurityException ex2) {
                    MyLog.e(ex2, "unable to remove location manager updates, user needs to grant permission");
                }

                weatherDataApiClient.connect();
            }
        } else {
            // Reached when both providers are off: the publish starts without a location and
            // without changing mWeatherStatus.
            weatherDataApiClient.connect();
        }
    }

    /**
     * True only when all ten daily slots equal "". A null slot counts as non-empty, because
     * "".equals(null) is false.
     */
    private boolean isForecastEmpty() {
        return ("".equals(m_conditions.getForecast1()) && "".equals(m_conditions.getForecast2()) && "".equals(m_conditions.getForecast3())
                && "".equals(m_conditions.getForecast4()) && "".equals(m_conditions.getForecast5()) && "".equals(m_conditions.getForecast6())
                && "".equals(m_conditions.getForecast7()) && "".equals(m_conditions.getForecast8()) && "".equals(m_conditions.getForecast9())
                && "".equals(m_conditions.getForecast10()));
    }

    /**
     * Failures are caught and logged, so a second call, or a call with no lock acquired, does not
     * throw.
     */
    private void releaseWakeLock() {

        try {
            wl.release();
        } catch (Exception ex) {
            MyLog.e(ex, "error releasing wake lock");
        }
    }

    /**
     * True when either provider is on; the criteria-based request in getLocationByLocationManager
     * depends on this check first.
     */
    private boolean isLocationEnabled() {
        return (IsNetworkLocationEnabled() || IsGPSLocationEnabled());
    }

    /**
     * Returns false if the manager throws, which the callers treat as "provider off".
     */
    private boolean IsNetworkLocationEnabled() {

        boolean result = false;

        if (mLocMgr == null) {
            mLocMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            result = mLocMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            MyLog.e(ex, "error determining if network location is enabled");
        }

        return result;

    }

    private boolean IsGPSLocationEnabled() {

        boolean result = false;

        if (mLocMgr == null) {
            mLocMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            result = mLocMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            MyLog.e(ex, "error determining if GPS is enabled");
        }

        return result;

    }

    /**
     * Writes one string array under one key on the given path. Failing to mark the request urgent
     * is logged and the item is still put. The put result is not awaited.
     */
    private void putDataMapArray(GoogleApiClient gac, String path, String key, String[] value) {

        try {
                PutDataMapRequest dataMap = PutDataMapRequest.create(path);

                try {
                    // Urgent requests are delivered to the watch without the data layer's usual
                    // batching delay.
                    dataMap = dataMap.setUrgent();
                } catch (Exception ex) {
                    MyLog.e(ex, "error setting priority of data map request");
                }

                dataMap.getDataMap().putStringArray(key, value);
                PutDataRequest request = dataMap.asPutDataRequest();

                try {
                    request = request.setUrgent();
                } catch (Exception ex) {
                    MyLog.e(ex, "error setting priority of data request");
                }

                Wearable.DataApi.putDataItem(gac, request);

        } catch (Exception ex) {
            MyLog.e(ex, "error putting data map array");
        }

    }

    /**
     * Sends the phone's battery percentage and the send time as
     * /weathertime/stats/phoneBatteryArray on every cycle that gets past decideWeatherRefresh's
     * early returns.
     */
    private class PhoneBatteryBackgroundTasks extends AsyncTask<String, String, String> {

        /**
         * Built when the task object is created on the caller's thread; connected only inside
         * doInBackground.
         */
        GoogleApiClient batteryApiClient = new GoogleApiClient.Builder(mContext)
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

                        MyLog.e("background tasks google api client onConnectionFailed: " + connectionResult.getErrorCode() + " " + connectionResult.getErrorMessage() + " " + connectionResult.getResolution());
                    }
                })
                .addApi(Wearable.API)
                .build();

        @Override
        protected String doInBackground(String... params) {

            // blockingConnect waits up to 30 seconds, which is only allowed off the main thread;
            // if the connection fails, nothing is sent.
            batteryApiClient.blockingConnect(30, TimeUnit.SECONDS);

            if (batteryApiClient.isConnected()) {

                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED intent returns
                // the last battery intent without registering anything.
                Intent batteryStatus = mContext.getApplicationContext().registerReceiver(null, ifilter);

                float batteryPct = 0.0f;

                if (batteryStatus != null) {

                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    batteryPct = level / (float) scale;
                }

                String[] phoneBatteryLevelArray = new String[2];
                phoneBatteryLevelArray[0] = Long.toString(Math.round(batteryPct * 100));
                // Send time in milliseconds as the second element, so the watch can tell how old
                // the reading is.
                phoneBatteryLevelArray[1] = Long.toString(System.currentTimeMillis());

                // Removes the previous item on this path from every node (the * host), waiting up
                // to 5 seconds, before the new one is written.
                Wearable.DataApi.deleteDataItems(batteryApiClient, Uri.parse("wear://*/weathertime/stats/phoneBatteryArray")).await(5L, TimeUnit.SECONDS);

                putDataMapArray(batteryApiClient, "/weathertime/stats/phoneBatteryArray", "phoneBatteryArray", phoneBatteryLevelArray);

                batteryApiClient.disconnect();

            }

            return "";
        }

        /**
         * doInBackground already disconnects on success; this drops the reference whatever the
         * connection state.
         */
        @Override
        protected void onPostExecute(String result) {

            try {
                if (batteryApiClient != null && batteryApiClient.isConnected()) {
                    batteryApiClient.disconnect();
                    batteryApiClient = null;
                }
            } finally {
                batteryApiClient = null;
            }
        }

    }

    /**
     * Reloads every preference field, so SetNextAlarm and decideWeatherRefresh each start from the
     * stored values.
     * On failure the fields keep their previous values, which are null on a new instance.
     */
    public void getPrefs() {

        try {

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            // Defaults: one-hour refresh, unit "imperial", never checked (""), no pre-check (-1),
            // battery display off, device location on, provider "owm", no replacement server, and
            // no alarm stored (-1).
            prefRefreshInterval = sharedPrefs.getString("prefRefreshInterval", "3600000");
            prefUnit = sharedPrefs.getString("prefUnit", "imperial");
            prefLastCheck = sharedPrefs.getString("prefLastCheck", "");
            prefLastPreWeatherCheckMs = sharedPrefs.getLong("prefLastPreWeatherCheckMs", -1);
            prefDisplayPhoneBattery = sharedPrefs.getBoolean("prefPhoneBattery", false);
            prefMyLocation = sharedPrefs.getBoolean("prefMyLocation", true);
            prefLocation = sharedPrefs.getString("prefLocation", "");
            prefProvider = sharedPrefs.getString("prefProvider", "owm");
            prefServerUrl = sharedPrefs.getString("prefServerUrl", "");

            // Stored by onReceive at each firing; read by SetNextAlarm as the base for the next
            // alarm time.
            prefLastAlarm = sharedPrefs.getLong("prefLastAlarm", -1);

        } catch (Exception ex) {
            MyLog.e(ex, "error reading prefs for weather checker alarm");
        }
    }

    /**
     * Builds all five request URLs from the typed location and starts CallAPI. NOAA takes
     * coordinates, so the name is geocoded first. When prefLocation is null, CallAPI is not
     * started.
     */
    public void getFixedWeather() {

        try {
            if (prefLocation != null) {

                // Form encoding, so spaces become "+" and commas "%2C", e.g. "Paris, FR" becomes
                // "Paris%2C+FR".
                String locationEcode = URLEncoder.encode(this.prefLocation, "utf-8");

                String conditionsUrl = OWM_CURR_CONDITIONS_URL_FIXED.replace("$LOC", locationEcode).replace("$UNIT", prefUnit);
                String forecastUrl = OWM_FORECAST_URL_FIXED.replace("$LOC", locationEcode).replace("$UNIT", prefUnit);
                String hourlyForecastUrl = OWM_HOUR_FORECAST_URL_FIXED.replace("$LOC", locationEcode).replace("$UNIT", prefUnit);

                // Stays "" when geocoding fails, which getNoaaConditionsData reads as "skip NOAA".
                String noaaConditionsUrl = "";
                String yahooUrl = YAHOO_FORECAST_URL_FIXED.replace("$LOC", locationEcode);

                try {
                    Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                    // At most one match. An empty list makes get(0) throw, which is logged and
                    // leaves the NOAA URL empty.
                    List<Address> addresses = geocoder.getFromLocationName(this.prefLocation, 1);

                    Address address = addresses.get(0);

                    double longitude = address.getLongitude();
                    double latitude = address.getLatitude();

                    // The geocoded place name is kept for the NOAA station name.
                    noaaLocationName = formatLocationName(address.getLocality(), address.getSubLocality(), address.getAdminArea(), address.getSubAdminArea());

                    noaaConditionsUrl = NOAA_CURR_CONDITIONS_URL.replace("$LAT", Double.toString(latitude)).replace("$LON", Double.toString(longitude));
                } catch (Exception ex) {
                    MyLog.e(ex, "Couldn't get lat and long from fixed location for noaa call");
                }

                // Argument order is fixed: CallAPI.doInBackground reads conditions, NOAA, daily,
                // hourly and Yahoo from params[0] to params[4].
                new CallAPI().execute(conditionsUrl, noaaConditionsUrl, forecastUrl, hourlyForecastUrl, yahooUrl);
            }
        } catch (Exception ex) {
            MyLog.e(ex, "error getting fixed weather");
        }

    }

    /**
     * When prefServerUrl is set (a replacement server), it takes the place of url's scheme and host:
     * with "http://127.0.0.1:8080", "https://source.unsplash.com/random/600x600" becomes
     * "http://127.0.0.1:8080/random/600x600". Empty leaves url as written.
     */
    private String serverUrl(String url) {
        return "".equals(prefServerUrl) ? url : prefServerUrl + url.substring(url.indexOf('/', 8));
    }

    /**
     * Parameters come longitude first, but Geocoder takes latitude first, and the call below swaps
     * them back. Returns null when the geocoder gives null. Returns "" when the lookup throws or
     * when the first result has none of the name fields.
     */
    public String getLocalityFromCoords(double lon, double lat) {

        Geocoder coder = new Geocoder(mContext);
        List<Address> addresses;
        String locName = "";

        try {
            // Up to five results are requested; only the first is used.
            addresses = coder.getFromLocation(lat, lon, 5);

            if (addresses == null) {
                locName = null;
            } else {

                Address address = addresses.get(0);

                locName = formatLocationName(address.getLocality(), address.getSubLocality(), address.getAdminArea(), address.getSubAdminArea());
            }
        } catch (Exception ex) {
            MyLog.e(ex, "error getting locality from coordinates");
        }

        return locName;
    }

    /**
     * Returns the first non-null field in the order locality, sub-locality, admin area, sub-admin
     * area. Example: locality null and sub-locality "Soho" give "Soho"; all null gives "".
     */
    private String formatLocationName(String locality, String subLocality, String adminArea, String subAdminArea) {

        String locName = "";

        if (locality != null) {
            locName = locality;
        } else if (subLocality != null) {
            locName = subLocality;
        } else if (adminArea != null) {
            locName = adminArea;
        } else if (subAdminArea != null) {
            locName = subAdminArea;
        }

        return locName;
    }

    /**
     * Called both from the fused location callback and from locListener. The single-update
     * listener is removed first, so a later fix cannot start a second fetch. The pending timeout
     * then sees a non-null location and only removes updates.
     */
    public void getWeather() {

        try {

            if (mLocMgr != null) {
                mLocMgr.removeUpdates(locListener);
            }
        } catch (SecurityException ex) {
            MyLog.e(ex, "User needs to grant permission");
        } catch (Exception ex) {
            MyLog.e(ex, "error removing location manager updates");
        }

        if (mCurrentLocation != null) {

            try {

                String strLat = Double.toString(mCurrentLocation.getLatitude());
                String strLon = Double.toString(mCurrentLocation.getLongitude());

                if (!"".equals(strLat) && !"".equals(strLon)) {

                    // Coordinates go into the URLs exactly as Double.toString prints them, e.g.
                    // 51.5 and -0.12.
                    String conditionsUrl = OWM_CURR_CONDITIONS_URL.replace("$LAT", strLat).replace("$LON", strLon).replace("$UNIT", prefUnit);
                    String noaaConditionsUrl = NOAA_CURR_CONDITIONS_URL.replace("$LAT", strLat).replace("$LON", strLon);

                    // Longitude is passed first, matching getLocalityFromCoords' parameter order.
                    noaaLocationName = getLocalityFromCoords(mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());

                    String forecastUrl = OWM_FORECAST_URL.replace("$LAT", strLat).replace("$LON", strLon).replace("$UNIT", prefUnit);
                    String hourlyForecastUrl = OWM_HOUR_FORECAST_URL.replace("$LAT", strLat).replace("$LON", strLon).replace("$UNIT", prefUnit);
                    String yahooUrl = YAHOO_FORECAST_URL.replace("$LAT", strLat).replace("$LON", strLon);

                    // Same argument order as in getFixedWeather; CallAPI reads the five URLs by
                    // position.
                    new CallAPI().execute(conditionsUrl, noaaConditionsUrl, forecastUrl, hourlyForecastUrl, yahooUrl);
                }
            } catch (Exception ex) {
                MyLog.e(ex);
            }

        }

    }

    /**
     * One shared instance, so removeUpdates in getWeather and in the timeout removes exactly what
     * requestSingleUpdate registered.
     */
    final LocationListener locListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // The fix is stored before getWeather runs, because getWeather reads the field rather
            // than a parameter.
            mCurrentLocation = location;
            getWeather();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    /**
     * Reads the visible calendar events of the coming week, packs them into one string and sends
     * it to the watch. It then starts GetRandomPhotoTask, even if cancelled, so the cycle always
     * moves on to the photo step.
     */
    private class LoadMeetingsTask extends AsyncTask<Void, Void, Integer> {

        GoogleApiClient agendaApiClient = new GoogleApiClient.Builder(mContext)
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

                        MyLog.e("background tasks google api client onConnectionFailed: " + connectionResult.getErrorCode() + " " + connectionResult.getErrorMessage() + " " + connectionResult.getResolution());
                    }
                })
                .addApi(Wearable.API)
                .build();

        @Override
        protected Integer doInBackground(Void... voids) {

            int numMeetings = 0;

            Cursor cursor = null;

            // Waits up to 30 seconds off the main thread. Without a connection, no agenda is read
            // or sent, but onPostExecute still continues the cycle.
            agendaApiClient.blockingConnect(30, TimeUnit.SECONDS);

            if (agendaApiClient.isConnected()) {

                try {

                    String agendaString = "";

                    // The indices for the query fields below.
                    final int PROJECTION_TITLE_INDEX = 0;
                    final int PROJECTION_BEGIN_INDEX = 1;
                    final int PROJECTION_END_INDEX = 2;
                    final int PROJECTION_EVENT_TIMEZONE_INDEX = 3;
                    final int PROJECTION_ALL_DAY_INDEX = 4;
                    final int PROJECTION_CALENDAR_COLOR_INDEX = 5;
                    final int PROJECTION_VISIBLE_INDEX = 6;

                    // The window runs from now to exactly seven days later in milliseconds.
                    long begin = System.currentTimeMillis();

                    long end = begin + DateUtils.WEEK_IN_MILLIS; // add one week

                    // Appending begin and end to the Instances URI asks for every event instance
                    // overlapping that window, with recurring events expanded into separate rows.
                    Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                    ContentUris.appendId(builder, begin);
                    ContentUris.appendId(builder, end);

                    // The column order here must match the PROJECTION_* indexes above, e.g.
                    // "begin" at 1 and "visible" at 6.
                    String[] queryFields = new String[]{"title", "begin", "end", "eventTimezone", "allDay", "calendar_color", "visible"};
                    // Needs calendar read permission. A SecurityException lands in the catch
                    // below, so nothing is sent and the cursor is closed.
                    cursor = mContext.getContentResolver().query(builder.build(), queryFields, null, null, "begin ASC");

                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {

                            // Begin and end are UTC milliseconds; the event's own time zone name
                            // is sent alongside them.
                            long evtStart = cursor.getLong(PROJECTION_BEGIN_INDEX);
                            long evtEnd = cursor.getLong(PROJECTION_END_INDEX);
                            String eventTitle = cursor.getString(PROJECTION_TITLE_INDEX);
                            String eventTimezone = cursor.getString(PROJECTION_EVENT_TIMEZONE_INDEX);
                            int eventAllDay = cursor.getInt(PROJECTION_ALL_DAY_INDEX);
                            String calColor = cursor.getString(PROJECTION_CALENDAR_COLOR_INDEX);
                            int visible = cursor.getInt(PROJECTION_VISIBLE_INDEX);

                            // only events of visible calendars
                            if (visible == 1) {
                                // Each event becomes six fields, each followed by "#WTAF#" (start,
                                // end, all-day flag, time zone, title, colour), then "#WTA#".
                                // Example:
                                // "1000#WTAF#2000#WTAF#0#WTAF#UTC#WTAF#Lunch#WTAF#123#WTAF##WTA#".
                                // The trailing "#WTA#" of the last event is then cut off.
                                numMeetings += 1;
                                agendaString = agendaString + Long.toString(evtStart) + "#WTAF#";
                                agendaString = agendaString + Long.toString(evtEnd) + "#WTAF#";
                                agendaString = agendaString + Integer.toString(eventAllDay) + "#WTAF#";
                                agendaString = agendaString + eventTimezone + "#WTAF#";
                                agendaString = agendaString + eventTitle + "#WTAF#";
                                agendaString = agendaString + calColor + "#WTAF#";
                                agendaString = agendaString + "#WTA#";
                            }
                        }

                        // check last 5 chars
                        if (agendaString.endsWith("#WTA#")) {
                            // remove
                            agendaString = agendaString.substring(0, agendaString.length() - 5);
                        }
                    }

                    // The array holds the packed agenda (possibly "" when there are no visible
                    // events), the source tag "phone" and the send time.
                    String[] agendaArray = new String[3];
                    agendaArray[0] = agendaString;
                    agendaArray[1] = "phone";
                    agendaArray[2] = Long.toString(System.currentTimeMillis());

                    // The old agenda item is removed from every node, waiting up to 5 seconds,
                    // before the new one is written.
                    Wearable.DataApi.deleteDataItems(agendaApiClient, Uri.parse("wear://*/weathertime/stats/agendaArray")).await(5L, TimeUnit.SECONDS);
                    putDataMapArray(agendaApiClient, "/weathertime/stats/agendaArray", "agendaArray", agendaArray);

                    agendaApiClient.disconnect();

                } catch (Exception ex) {
                    MyLog.e(ex, "Error getting calendar items");
                } finally {

                    // Closed on every path, including after an exception.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

            // The count of visible events; onPostExecute does not use it.
            return numMeetings;
        }

        /**
         * The photo step starts whether or not the agenda was sent.
         */
        @Override
        protected void onPostExecute(Integer result) {

            try {
                if (agendaApiClient != null && agendaApiClient.isConnected()) {
                    agendaApiClient.disconnect();
                    agendaApiClient = null;
                }
            } finally {
                agendaApiClient = null;
            }

            // download random photo and send it to the watch
            new GetRandomPhotoTask().execute();
        }

        @Override
        protected void onCancelled() {

            new GetRandomPhotoTask().execute();
        }

    }

    /**
     * Fetches weather on a background thread into a fresh m_conditions and persists parts of it to
     * preferences. On completion or cancellation it continues the cycle with LoadMeetingsTask.
     */
    private class CallAPI extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {

            // refresh meetings
            new LoadMeetingsTask().execute();
        }

        @Override
        protected void onCancelled() {

            new LoadMeetingsTask().execute();
        }

        /**
         * Any exception from the fetchers is logged and an empty result returned, so onPostExecute
         * still moves the cycle on.
         */
        @Override
        protected String doInBackground(String... params) {

            try {

                String urlString = params[0]; // URL to call
                String noaaConditionsUrlString = params[1]; // URL to call
                String forecastUrlString = params[2]; // URL to call
                String hourlyForecastUrlString = params[3]; // URL to call
                String yahooUrlString = params[4]; // URL to call

                // A new object each run. Later fetchers check for "" before filling some fields,
                // so the first source to answer keeps those fields.
                m_conditions = new CurrentConditions();

                // Order by provider. "noaa" runs NOAA, then OWM current, daily and hourly, and
                // adds Yahoo when temperature, sunrise or sunset is still empty. "yahoo" runs
                // Yahoo and hourly, with OWM as fallback when there is no temperature. Anything
                // else runs OWM first with Yahoo as fallback.
                if ("noaa".equals(prefProvider)) {

                    getNoaaConditionsData(noaaConditionsUrlString);
                    getOwmConditionsData(urlString);
                    getForecastData(forecastUrlString);
                    getHourlyForecastData(hourlyForecastUrlString);

                    // check if we need to run the yahoo forecast
                    if ("".equals(m_conditions.getTemp()) || "".equals(m_conditions.getSunrise()) || "".equals(m_conditions.getSunset())) {

                        // Yahoo sets temperature and other fields without checking them, so in
                        // this branch it replaces NOAA's values whenever it answers. Hourly is
                        // fetched again after it.
                        getYahooData(yahooUrlString);
                        getHourlyForecastData(hourlyForecastUrlString);
                    }
                } else if ("yahoo".equals(prefProvider)) {

                    getYahooData(yahooUrlString);
                    getHourlyForecastData(hourlyForecastUrlString);

                    // An empty temperature after Yahoo means no usable Yahoo answer, e.g. an
                    // unknown place, so the OWM requests are run instead.
                    if ("".equals(m_conditions.getTemp())) {

                        getOwmConditionsData(urlString);
                        getForecastData(forecastUrlString);
                        getHourlyForecastData(hourlyForecastUrlString);
                    }
                } else {

                    getOwmConditionsData(urlString);
                    getForecastData(forecastUrlString);
                    getHourlyForecastData(hourlyForecastUrlString);

                    // Same fallback the other way round: with no OWM temperature, Yahoo is tried,
                    // then hourly data is fetched again.
                    if ("".equals(m_conditions.getTemp())) {

                        getYahooData(yahooUrlString);
                        getHourlyForecastData(hourlyForecastUrlString);
                    }
                }

            } catch (Exception ex) {
                MyLog.e(ex, "error getting weather data");
            }

            return "";
        }

        /**
         * Reads the stream to its end in 1024-byte chunks. The bytes are decoded with the platform
         * default charset.
         */
        public String readFully(InputStream inputStream)
                throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            byte[] result = baos.toByteArray();
            return new String(result);
        }

        /**
         * Downloads and parses the Yahoo answer, fills m_conditions and stores the main fields in
         * preferences. Connection or parse failures return early without touching m_conditions or
         * preferences.
         */
        private void getYahooData(String yahooUrl) {

            URL url;

            InputStream in;
            HttpURLConnection urlConnection;

            try {

                url = new URL(serverUrl(yahooUrl));
                urlConnection = (HttpURLConnection) url.openConnection();
                // 15 seconds each for connecting and for reading, the same limits as the other
                // weather requests.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                in = new BufferedInputStream(urlConnection.getInputStream());

            } catch (Exception ex) {
                MyLog.e(ex, "Error opening connection to web service: " + ex.getMessage());
                return;
            }

            BufferedInputStream bis = new BufferedInputStream(in);
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            // don't resolve external entities in the downloaded xml
            try {
                // External entity resolution is switched off before parsing downloaded XML; a
                // parser that rejects the feature parses with its defaults.
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }

            DocumentBuilder builder;

            try {
                builder = builderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                MyLog.e(e);
                return;
            }

            Document document;

            try {
                document = builder.parse(bis);
            } catch (SAXException | IOException e) {
                MyLog.e(e);
                return;
            } finally {
                // In finally, so the connection is closed after both a successful and a failed
                // parse; the early returns before this point leave it open.
                urlConnection.disconnect();
            }

            // check if location is unknown
            try {

                // The root element's yahoo:count attribute holds the number of matched places. "0"
                // sets LOCATION_UNKNOWN and returns before anything is written, so prefLastCheck
                // stays as it was.
                String locationCount = getValueFromXML(document, "/query/@*[name()='yahoo:count']");

                if ("0".equals(locationCount)) {
                    mWeatherStatus = "LOCATION_UNKNOWN";
                    return;
                }

            } catch (Exception ex) {
                MyLog.e(ex, "Error checking yahoo location count ");
            }

            Calendar now = Calendar.getInstance();
            Date currDate = now.getTime();

            try {

                // No locale or zone is given, so the check time is written in device-local time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String sCurrDate = format.format(currDate);
                m_conditions.setLastCheck(sCurrDate);

                m_conditions.setTemp(getValueFromXML(document, "//*[name()='yweather:condition']/@temp"));
                m_conditions.setProvider("yahoo");
                // A missing attribute gives "" rather than null (see getValueFromXML), so
                // toLowerCase is safe; "F" becomes "f".
                m_conditions.setTempUnit(getValueFromXML(document, "//*[name()='yweather:units']/@temperature").toLowerCase());
                m_conditions.setYahooWeatherCode(getValueFromXML(document, "//*[name()='yweather:condition']/@code"));
                m_conditions.setWindSpeed(getValueFromXML(document, "//*[name()='yweather:wind']/@speed"));
                m_conditions.setWindDir(getValueFromXML(document, "//*[name()='yweather:wind']/@direction"));
                m_conditions.setWindUnit(getValueFromXML(document, "//*[name()='yweather:units']/@speed"));
                m_conditions.setHumidityUnit("%");
                m_conditions.setHumidity(getValueFromXML(document, "//*[name()='yweather:atmosphere']/@humidity"));
                m_conditions.setPressure(getValueFromXML(document, "//*[name()='yweather:atmosphere']/@pressure"));
                m_conditions.setPressureUnit(getValueFromXML(document, "//*[name()='yweather:units']/@pressure"));
                m_conditions.setStationName(getValueFromXML(document, "//*[name()='yweather:location']/@city"));

                try {

                    String sunrise = getValueFromXML(document, "//*[name()='yweather:astronomy']/@sunrise");
                    String sunset = getValueFromXML(document, "//*[name()='yweather:astronomy']/@sunset");

                    // Need to parse these values to Date format
                    SimpleDateFormat sunriseFormat = new SimpleDateFormat("h:mm a");
                    // "h:mm a" gives only a time, e.g. 6:45 AM on the epoch day; the date fields
                    // are then set to today so the UTC conversion below uses today's offset.
                    Date dSunrise = sunriseFormat.parse(sunrise);
                    Date dSunset = sunriseFormat.parse(sunset);


                    Calendar c = Calendar.getInstance();
                    c.setTime(dSunrise);
                    c.set(Calendar.YEAR, now.get(Calendar.YEAR));
                    c.set(Calendar.MONTH, now.get(Calendar.MONTH));
                    c.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

                    dSunrise = c.getTime();

                    c = Calendar.getInstance();
                    c.setTime(dSunset);
                    c.set(Calendar.YEAR, now.get(Calendar.YEAR));
                    c.set(Calendar.MONTH, now.get(Calendar.MONTH));
                    c.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

                    dSunset = c.getTime();

                    // Set equivalent UTC value
                    SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    TimeZone utcZone = TimeZone.getTimeZone("UTC");
                    // Output is UTC without a zone marker. Example: 6:45 AM in a zone two hours
                    // ahead of UTC comes out with time 04:45:00.
                    formatUtc.setTimeZone(utcZone);

                    m_conditions.setSunrise(formatUtc.format(dSunrise));
                    m_conditions.setSunset(formatUtc.format(dSunset));

                } catch (Exception ex) {
                    MyLog.e(ex, "error converting yahoo sunrise/sunset dates ");
                }

                try {

                    // Read as the element's text, unlike the attribute reads above. A value that
                    // does not match the pattern below is logged and last update stays empty.
                    String lastUpdate = getValueFromXMLNode(document, "/query/results/channel/lastBuildDate");

                    // Need to parse these values to Date format
                    SimpleDateFormat weatherUpdateFormat = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a z");
                    Date d = weatherUpdateFormat.parse(lastUpdate);

                    // Set equivalent UTC value
                    SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    TimeZone utcZone = TimeZone.getTimeZone("UTC");
                    formatUtc.setTimeZone(utcZone);

                    m_conditions.setLastUpdate(formatUtc.format(d));

                } catch (Exception ex) {
                    MyLog.e(ex, "error converting yahoo last update to utc time ");
                }

                try {
                    XPath path = XPathFactory.newInstance().newXPath();

                    try {

                        String expression = "//*[name()='yweather:forecast']";
                        // Each yweather:forecast node becomes one slot, in document order: index 0
                        // to forecast1 and up to index 9 to forecast10. Any nodes after the tenth
                        // are ignored, and days before today become "".
                        NodeList forecastDayNodes = (NodeList) path.compile(expression).evaluate(document, XPathConstants.NODESET);

                        for (int i = 0; i < forecastDayNodes.getLength(); i++) {
                            String forecastVal = getYahooForecastValue(forecastDayNodes.item(i));

                            switch (i) {
                                case 0:
                                    m_conditions.setForecast1(forecastVal);
                                    break;
                                case 1:
                                    m_conditions.setForecast2(forecastVal);
                                    break;
                                case 2:
                                    m_conditions.setForecast3(forecastVal);
                                    break;
                                case 3:
                                    m_conditions.setForecast4(forecastVal);
                                    break;
                                case 4:
                                    m_conditions.setForecast5(forecastVal);
                                    break;
                                case 5:
                                    m_conditions.setForecast6(forecastVal);
                                    break;
                                case 6:
                                    m_conditions.setForecast7(forecastVal);
                                    break;
                                case 7:
                                    m_conditions.setForecast8(forecastVal);
                                    break;
                                case 8:
                                    m_conditions.setForecast9(forecastVal);
                                    break;
                                case 9:
                                    m_conditions.setForecast10(forecastVal);
                                    break;
                            }
                        }
                    } catch (Exception ex) {
                        MyLog.e(ex, "error getting yahoo data");
                    }
                } catch (Exception ex) {
                    MyLog.e(ex, "error getting yahoo data");
                }

                // Min and max come from fields 7 and 8 of the first non-empty forecast among the
                // first three. In a Yahoo string those are low and high.
                // "<date>|32|Sunny|||||60|75|..." gives min "60" and max "75".
                if (!"".equals(m_conditions.getForecast1())) {
                    m_conditions.setTempMin(m_conditions.getForecast1().split("\\|")[7]);
                    m_conditions.setTempMax(m_conditions.getForecast1().split("\\|")[8]);
                } else if (!"".equals(m_conditions.getForecast2())) {
                    m_conditions.setTempMin(m_conditions.getForecast2().split("\\|")[7]);
                    m_conditions.setTempMax(m_conditions.getForecast2().split("\\|")[8]);
                } else if (!"".equals(m_conditions.getForecast3())) {
                    m_conditions.setTempMin(m_conditions.getForecast3().split("\\|")[7]);
                    m_conditions.setTempMax(m_conditions.getForecast3().split("\\|")[8]);
                }

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor prefEditor = sharedPrefs.edit();
                // Written only after a parse reached this point. prefLastCheck resets the
                // never-checked test, and prefLastCheckMs is published to the watch as the
                // lastWeatherCheck stat.
                prefEditor.putString("prefLastCheck", m_conditions.getLastCheck());
                prefEditor.putLong("prefLastCheckMs", System.currentTimeMillis());
                prefEditor.putString("prefLastUpdate", m_conditions.getLastUpdate());
                prefEditor.putString("prefStation", m_conditions.getStationName());
                prefEditor.putString("prefTemp", m_conditions.getTemp());
                prefEditor.putString("prefCurrTempUnit", m_conditions.getTempUnit());
                prefEditor.putString("prefSunrise", m_conditions.getSunrise());
                prefEditor.putString("prefSunset", m_conditions.getSunset());
                prefEditor.putString("prefWeatherProvidedBy", "Yahoo!");
                prefEditor.commit();

            } catch (Exception ex) {
                MyLog.e(ex, "error getting yahoo data");
            }
        }

        /**
         * Skipped entirely for an empty URL, which getFixedWeather leaves when geocoding failed.
         * On success it fills m_conditions from the current-observations block.
         */
        private void getNoaaConditionsData(String conditionsUrl) {

            if (!"".equals(conditionsUrl)) {

                URL url;

                InputStream in;
                HttpURLConnection urlConnection;

                try {

                    url = new URL(serverUrl(conditionsUrl));
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);

                    in = new BufferedInputStream(urlConnection.getInputStream());

                } catch (Exception ex) {
                    MyLog.e(ex, "Error opening connection to web service: " + ex.getMessage());
                    return;
                }

                BufferedInputStream bis = new BufferedInputStream(in);

                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

                // don't resolve external entities in the downloaded xml
                try {
                    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    // feature not supported by this parser
                }

                DocumentBuilder builder;

                try {
                    builder = builderFactory.newDocumentBuilder();
                } catch (ParserConfigurationException e) {
                    MyLog.e(e);
                    return;
                }

                Document document;

                try {
                    // The same parse pattern as the other fetchers: external entities off,
                    // connection closed in finally, and early return on failure.
                    document = builder.parse(bis);
                } catch (SAXException | IOException e) {
                    MyLog.e(e);
                    return;
                } finally {
                    urlConnection.disconnect();
                }

                try {

                    Calendar now = Calendar.getInstance();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date currDate = now.getTime();
                    String sCurrDate = format.format(currDate);

                    m_conditions.setLastCheck(sCurrDate);
                    // Reads the element text of the apparent temperature, while units come from
                    // attributes, hence the two different helpers.
                    m_conditions.setTemp(getValueFromXMLNode(document, "/dwml/data[@type='current observations']/parameters/temperature[@type='apparent']/value"));
                    m_conditions.setProvider("noaa");
                    m_conditions.setTempUnit(getValueFromXML(document, "/dwml/data[@type='current observations']/parameters/temperature[@type='apparent']/@units").toLowerCase());
                    m_conditions.setNoaaSummary(getValueFromXML(document, "/dwml/data[@type='current observations']/parameters/weather/weather-conditions/@weather-summary"));

                    m_conditions.setWindSpeed(getValueFromXMLNode(document, "/dwml/data[@type='current observations']/parameters/wind-speed[@type='sustained']/value"));

                    m_conditions.setWindDir(getValueFromXMLNode(document, "/dwml/data[@type='current observations']/parameters/direction[@type='wind']/value"));

                    m_conditions.setWindUnit(getValueFromXML(document, "/dwml/data[@type='current observations']/parameters/wind-speed[@type='sustained']/@units"));
                    m_conditions.setHumidityUnit("%");
                    m_conditions.setHumidity(getValueFromXMLNode(document, "/dwml/data[@type='current observations']/parameters/humidity[@type='relative']/value"));
                    m_conditions.setPressure(getValueFromXMLNode(document, "/dwml/data[@type='current observations']/parameters/pressure[@type='barometer']/value"));

                    m_conditions.setPressureUnit(getValueFromXML(document, "/dwml/data[@type='current observations']/parameters/pressure[@type='barometer']/@units"));

                    // Station name comes from the geocoder, not from the response, and may be ""
                    // or null when no place name was found.
                    m_conditions.setStationName(noaaLocationName);

                    try {

                        // The value carries a zone offset after the time, e.g. ending
                        // "T10:53:00-05:00". Everything from the last "-" is cut off, and the rest
                        // is parsed in the device's default zone and written as UTC.
                        String lastUpdate = getValueFromXMLNode(document, "/dwml/data[@type='current observations']/time-layout/start-valid-time");
                        lastUpdate = lastUpdate.substring(0, lastUpdate.lastIndexOf("-"));

                        // Need to parse these values to Date format
                        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                        Date d = format2.parse(lastUpdate);

                        // Set equivalent UTC value
                        SimpleDateFormat formatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        TimeZone utcZone = TimeZone.getTimeZone("UTC");
                        formatUtc.setTimeZone(utcZone);

                        m_conditions.setLastUpdate(formatUtc.format(d));

                    } catch (Exception ex) {
                        MyLog.e(ex, "error converting noaa last update to utc time " + ex.getMessage());
                    }

                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor prefEditor = sharedPrefs.edit();

                    // NOAA stores fewer preferences than the other fetchers: no station, sunrise
                    // or sunset, since it sets neither of the latter.
                    prefEditor.putString("prefLastCheck", m_conditions.getLastCheck());
                    prefEditor.putLong("prefLastCheckMs", System.currentTimeMillis());
                    prefEditor.putString("prefLastUpdate", m_conditions.getLastUpdate());
                    prefEditor.putString("prefTemp", m_conditions.getTemp());
                    prefEditor.putString("prefCurrTempUnit", m_conditions.getTempUnit());
                    prefEditor.putString("prefWeatherProvidedBy", "NOAA");
                    prefEditor.commit();

                } catch (Exception ex) {
                    MyLog.e(ex);
                }
            }
        }

        /**
         * Downloads OWM current conditions. It fills temperature, humidity, pressure, wind,
         * station and last update only where still empty, and always overwrites min, max,
         * precipitation mode, weather code, summary, sunrise and sunset.
         */
        private void getOwmConditionsData(String conditionsUrl) {

            URL url;

            InputStream in;
            HttpURLConnection urlConnection;

            try {
                url = new URL(serverUrl(conditionsUrl));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                in = new BufferedInputStream(urlConnection.getInputStream());
            } catch (Exception ex) {
                MyLog.e(ex, "Error opening connection to web service: " + ex.getMessage());
                return;
            }

            BufferedInputStream bis = new BufferedInputStream(in);

            // check if location is unknown
            try {

                // Marks the buffered stream so a body of up to 500000 bytes can be rewound after
                // readFully consumes it for the text check.
                bis.mark(500000);  //this is the maximum size you expect to read.

                String result = readFully(bis);

                // A body containing "Not found city" sets LOCATION_UNKNOWN and returns before
                // anything is parsed or stored.
                if (result.contains("Not found city")) {
                    mWeatherStatus = "LOCATION_UNKNOWN";
                    urlConnection.disconnect();
                    return;
                }

                // Rewinds to the mark so the XML parser reads the body from its start.
                bis.reset();

            } catch (Exception ex) {
                MyLog.e(ex, "Could not reset input stream");
            }

            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            // don't resolve external entities in the downloaded xml
            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }

            DocumentBuilder builder;

            try {
                builder = builderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                MyLog.e(e);
                return;
            }


            Document document;
            try {
                document = builder.parse(bis);
            } catch (SAXException | IOException e) {
                MyLog.e(e);
                return;
            } finally {
                urlConnection.disconnect();
            }


            try {

                // Stays "" unless OWM supplies the temperature, in which case the "provided by"
                // preference is switched to OWM.
                String sProvider = "";

                Calendar now = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currDate = now.getTime();
                String sCurrDate = format.format(currDate);
                m_conditions.setLastCheck(sCurrDate);

                // Keeps a station name set by NOAA and fills it only when empty.
                if ("".equals(m_conditions.getStationName()))
                    m_conditions.setStationName(getValueFromXML(document, "/current/city/@name"));

                if ("".equals(m_conditions.getTemp())) {
                    sProvider = "Open Weather Map";
                    m_conditions.setProvider("owm");
                    m_conditions.setTemp(getValueFromXML(document, "/current/temperature/@value"));
                    m_conditions.setTempUnit(getValueFromXML(document, "/current/temperature/@unit"));
                }

                // Always overwritten; with provider "yahoo" and OWM as fallback, these replace the
                // values derived from the Yahoo forecast.
                m_conditions.setTempMin(getValueFromXML(document, "/current/temperature/@min"));
                m_conditions.setTempMax(getValueFromXML(document, "/current/temperature/@max"));

                if ("".equals(m_conditions.getHumidity())) {
                    m_conditions.setHumidity(getValueFromXML(document, "/current/humidity/@value"));
                    m_conditions.setHumidityUnit(getValueFromXML(document, "/current/humidity/@unit"));
                }

                if ("".equals(m_conditions.getPressure())) {
                    m_conditions.setPressure(getValueFromXML(document, "/current/pressure/@value"));
                    m_conditions.setPressureUnit(getValueFromXML(document, "/current/pressure/@unit"));
                }

                if ("".equals(m_conditions.getWindSpeed())) {
                    m_conditions.setWindSpeed(getValueFromXML(document, "/current/wind/speed/@value"));
                    // Fixed label, matching the metric units requested in the OWM URLs.
                    m_conditions.setWindUnit("mps");
                    m_conditions.setWindDir(getValueFromXML(document, "/current/wind/direction/@code"));
                }

                m_conditions.setPrecipMode(getValueFromXML(document, "/current/precipitation/@mode"));
                m_conditions.setWeatherCode(getValueFromXML(document, "/current/weather/@number"));
                m_conditions.setOwmSummary(getValueFromXML(document, "/current/weather/@value"));

                // Always taken from OWM. With provider "noaa" these are the only sunrise and
                // sunset values unless Yahoo runs afterwards.
                m_conditions.setSunrise(getValueFromXML(document, "/current/city/sun/@rise"));
                m_conditions.setSunset(getValueFromXML(document, "/current/city/sun/@set"));

                if ("".equals(m_conditions.getLastUpdate()))
                    m_conditions.setLastUpdate(getValueFromXML(document, "/current/lastupdate/@value"));

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor prefEditor = sharedPrefs.edit();

                if (!"".equals(sProvider))
                    prefEditor.putString("prefWeatherProvidedBy", sProvider);

                prefEditor.putString("prefLastCheck", m_conditions.getLastCheck());
                // Time of this successful parse in milliseconds; weatherDataApiClient publishes it
                // as the lastWeatherCheck stat.
                prefEditor.putLong("prefLastCheckMs", System.currentTimeMillis());
                prefEditor.putString("prefLastUpdate", m_conditions.getLastUpdate());
                prefEditor.putString("prefStation", m_conditions.getStationName());
                prefEditor.putString("prefTemp", m_conditions.getTemp());
                prefEditor.putString("prefCurrTempUnit", m_conditions.getTempUnit());
                prefEditor.putString("prefSunrise", m_conditions.getSunrise());
                prefEditor.putString("prefSunset", m_conditions.getSunset());
                prefEditor.commit();

            } catch (Exception ex) {
                MyLog.e(ex, "error getting owm conditions data");
            }

        }

        /**
         * Fills forecast1 to forecast10 from the OWM daily forecast, one slot per time node, using
         * the same "Not found city" check and rewind as getOwmConditionsData.
         */
        private void getForecastData(String forecastUrl) {

            URL url;

            InputStream in;
            HttpURLConnection urlConnection;

            try {

                url = new URL(serverUrl(forecastUrl));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                in = new BufferedInputStream(urlConnection.getInputStream());

            } catch (Exception ex) {
                MyLog.e(ex, "Error opening connection to web service: " + ex.getMessage());
                return;
            }

            BufferedInputStream bis = new BufferedInputStream(in);

            // check if location is unknown
            try {

                bis.mark(500000);

                String result = readFully(bis);

                if (result.contains("Not found city")) {
                    mWeatherStatus = "LOCATION_UNKNOWN";
                    urlConnection.disconnect();
                    return;
                }

                bis.reset();

            } catch (Exception ex) {
                MyLog.e(ex, "Could not reset input stream");
            }

            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            // don't resolve external entities in the downloaded xml
            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }

            DocumentBuilder builder;

            try {
                builder = builderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                MyLog.e(e);
                return;
            }

            Document document;

            try {
                document = builder.parse(bis);
            } catch (SAXException | IOException e) {
                MyLog.e(e);
                return;
            } finally {
                urlConnection.disconnect();
            }

            try {

                XPath path = XPathFactory.newInstance().newXPath();

                try {

                    String expression = "/weatherdata/forecast/time";
                    NodeList forecastDayNodes = (NodeList) path.compile(expression).evaluate(document, XPathConstants.NODESET);

                    // Slots beyond the number of returned nodes keep whatever they held. Nodes
                    // past the tenth match no case and are dropped.
                    for (int i = 0; i < forecastDayNodes.getLength(); i++) {
                        String forecastVal = getForecastValue(forecastDayNodes.item(i));

                        switch (i) {
                            case 0:
                                m_conditions.setForecast1(forecastVal);
                                break;
                            case 1:
                                m_conditions.setForecast2(forecastVal);
                                break;
                            case 2:
                                m_conditions.setForecast3(forecastVal);
                                break;
                            case 3:
                                m_conditions.setForecast4(forecastVal);
                                break;
                            case 4:
                                m_conditions.setForecast5(forecastVal);
                                break;
                            case 5:
                                m_conditions.setForecast6(forecastVal);
                                break;
                            case 6:
                                m_conditions.setForecast7(forecastVal);
                                break;
                            case 7:
                                m_conditions.setForecast8(forecastVal);
                                break;
                            case 8:
                                m_conditions.setForecast9(forecastVal);
                                break;
                            case 9:
                                m_conditions.setForecast10(forecastVal);
                                break;
                        }
                    }

                } catch (Exception ex) {
                    MyLog.e(ex, "error getting forecast data");
                }

            } catch (Exception ex) {
                MyLog.e(ex, "error getting forecast data");
            }

        }

        /**
         * Turns one Yahoo forecast node into a 17-field "|" string with the same positions as the
         * OWM layout, so consumers can read min at 7 and max at 8 from either source. Past days,
         * or a date that will not parse, give "".
         */
        private String getYahooForecastValue(Node n) {

            String forecastVal = "";

            SimpleDateFormat yahooForecastFormat = new SimpleDateFormat("d MMM yyyy");
            SimpleDateFormat forecastFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {

                String strForecastDate = n.getAttributes().getNamedItem("date").getNodeValue();
                Calendar currCal = Calendar.getInstance();
                Date dtCurrDate = currCal.getTime();
                Date dtForecastDate;

                try {
                    dtForecastDate = yahooForecastFormat.parse(strForecastDate);
                    // The format and parse round trip cuts today's time down to midnight, so
                    // today's forecast counts as current and yesterday's as past.
                    String strCurrDate = forecastFormat.format(dtCurrDate);
                    dtCurrDate = forecastFormat.parse(strCurrDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return "";
                }

                if (dtForecastDate.getTime() < dtCurrDate.getTime()) {

                    // Ignore DateTime values less than current time
                    forecastVal = "";

                } else {
                    // Field layout: date, code, text, four empty fields, low, high, empty, "in",
                    // empty, "%", empty, "f", "mph", "yahoo".
                    forecastVal = forecastFormat.format(dtForecastDate) + "|";

                    forecastVal = forecastVal + n.getAttributes().getNamedItem("code").getNodeValue() + "|";
                    forecastVal = forecastVal + n.getAttributes().getNamedItem("text").getNodeValue() + "|";
                    forecastVal = forecastVal + "|";
                    forecastVal = forecastVal + "|";
                    forecastVal = forecastVal + "|";
                    forecastVal = forecastVal + "|";
                    forecastVal = forecastVal + n.getAttributes().getNamedItem("low").getNodeValue() + "|";
                    forecastVal = forecastVal + n.getAttributes().getNamedItem("high").getNodeValue() + "|";
                    forecastVal = forecastVal + "|";
                    forecastVal = forecastVal + "in|";
                    forecastVal = forecastVal + "|";
                    forecastVal = forecastVal + "%|";
                    forecastVal = forecastVal + "|";
                    forecastVal = forecastVal + "f|";
                    forecastVal = forecastVal + "mph|";

                    forecastVal = forecastVal + "yahoo";
                }

            } catch (Exception ex) {
                MyLog.e(ex);
            }

            return forecastVal;
        }

        /**
         * Turns one OWM daily time node into a "|" string. It starts with the day, then each known
         * child in document order adds fixed fields, and the string ends "celsius|mps|owm". With
         * children symbol, precipitation, windDirection, windSpeed, temperature, the minimum lands
         * at field 7 and the maximum at 8.
         */
        private String getForecastValue(Node n) {

            String forecastVal = "";

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            try {

                // The day attribute is "yyyy-MM-dd" and is copied as is into field 0.
                String strForecastDate = n.getAttributes().getNamedItem("day").getNodeValue();
                Calendar currCal = Calendar.getInstance();
                Date dtCurrDate = currCal.getTime();
                Date dtForecastDate;

                try {

                    dtForecastDate = format.parse(strForecastDate);
                    String strCurrDate = format.format(dtCurrDate);
                    dtCurrDate = format.parse(strCurrDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                    return "";
                }

                // Both dates are compared at midnight, so today's entry is kept and earlier days
                // become "".
                if (dtForecastDate.getTime() < dtCurrDate.getTime()) {

                    // Ignore DateTime values less than current time
                    forecastVal = "";

                } else {

                    forecastVal = strForecastDate + "|";

                    for (int i = 0; i < n.getChildNodes().getLength(); i++) {

                        boolean bError;

                        if ("symbol".equals(n.getChildNodes().item(i).getNodeName())) {
                            // getNamedItem returns null for a missing attribute, and the call on
                            // it throws. The catch then adds an empty field, so every later field
                            // stays at its position.
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("number").getNodeValue()) + "|";
                                bError = false;
                            } catch (Exception ex) {
                                bError = true;
                            }

                            if (bError) {
                                forecastVal = forecastVal + "|";
                            }

                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("name").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("precipitation".equals(n.getChildNodes().item(i).getNodeName())) {
                            // A precipitation element without a value attribute still gives two
                            // fields, the value being empty.
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("value").getNodeValue()) + "|";
                                bError = false;
                            } catch (Exception ex) {
                                bError = true;
                            }

                            if (bError) {
                                forecastVal = forecastVal + "|";
                            }

                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("type").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("windDirection".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("code").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("windSpeed".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("mps").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }

                        } else if ("temperature".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("min").getNodeValue()) + "|";
                                bError = false;
                            } catch (Exception ex) {
                                bError = true;
                            }

                            if (bError) {
                                forecastVal = forecastVal + "|";
                            }
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("max").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("pressure".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("value").getNodeValue()) + "|";
                                bError = false;
                            } catch (Exception ex) {
                                bError = true;
                            }

                            if (bError) {
                                forecastVal = forecastVal + "|";
                            }
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("unit").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("humidity".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("value").getNodeValue()) + "|";
                                bError = false;
                            } catch (Exception ex) {
                                bError = true;
                            }

                            if (bError) {
                                forecastVal = forecastVal + "|";
                            }
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("unit").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("clouds".equals(n.getChildNodes().item(i).getNodeName())) {
                            // A missing "all" attribute adds nothing, unlike the other elements,
                            // so the clouds field disappears instead of being left empty.
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("all").getNodeValue()) + "|";
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // Fixed unit labels and source tag; the watch reads them as the last three
                    // fields.
                    forecastVal = forecastVal + "celsius|mps|owm";
                }

            } catch (Exception ex) {
                MyLog.e(ex);
            }

            return forecastVal;
        }

        /**
         * Fills hourlyForecast1 to hourlyForecast5 from the first five OWM time nodes. The shared
         * body check and rewind steps are the same as in the other OWM fetchers.
         */
        private void getHourlyForecastData(String hourlyForecastUrl) {

            URL url;

            InputStream in;
            HttpURLConnection urlConnection;

            try {
                url = new URL(serverUrl(hourlyForecastUrl));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                in = new BufferedInputStream(urlConnection.getInputStream());

            } catch (Exception ex) {
                MyLog.e(ex, "Error opening connection to web service: " + ex.getMessage());
                return;
            }

            BufferedInputStream bis = new BufferedInputStream(in);

            // check if location is unknown
            try {

                bis.mark(500000);

                String result = readFully(bis);

                if (result.contains("Not found city")) {
                    mWeatherStatus = "LOCATION_UNKNOWN";
                    urlConnection.disconnect();
                    return;
                }

                bis.reset();

            } catch (Exception ex) {
                MyLog.e(ex, "Could not reset input stream");
            }

            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            // don't resolve external entities in the downloaded xml
            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }

            DocumentBuilder builder;

            try {
                builder = builderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                MyLog.e(e);
                return;
            }

            Document document;

            try {
                document = builder.parse(bis);
            } catch (SAXException | IOException e) {
                MyLog.e(e);
                return;
            } finally {
                urlConnection.disconnect();
            }

            try {

                XPath path = XPathFactory.newInstance().newXPath();

                try {

                    String expression = "/weatherdata/forecast/time";
                    NodeList forecastDayNodes = (NodeList) path.compile(expression).evaluate(document, XPathConstants.NODESET);

                    int nodesToParse = forecastDayNodes.getLength();
                    if (nodesToParse > 5) nodesToParse = 5; // need 5 hourly forecasts for watch face

                    for (int i = 0; i < nodesToParse; i++) {
                        // Nodes are taken in document order, so slot 1 holds the earliest period
                        // returned.
                        String forecastVal = getHourlyForecastValue(forecastDayNodes.item(i));

                        switch (i) {
                            case 0:
                                m_conditions.setHourlyForecast1(forecastVal);
                                break;
                            case 1:
                                m_conditions.setHourlyForecast2(forecastVal);
                                break;
                            case 2:
                                m_conditions.setHourlyForecast3(forecastVal);
                                break;
                            case 3:
                                m_conditions.setHourlyForecast4(forecastVal);
                                break;
                            case 4:
                                m_conditions.setHourlyForecast5(forecastVal);
                                break;
                        }
                    }

                } catch (Exception ex) {
                    MyLog.e(ex, "error getting hourly forecast data");
                }

            } catch (Exception ex) {
                MyLog.e(ex, "error getting hourly forecast data");
            }

        }

        /**
         * Same field layout as getForecastValue, but keyed on the node's "from" timestamp, which
         * is parsed as UTC. Example: a period starting at 09:00 when it is 10:30 counts as past
         * and gives "", so periods already under way come out empty.
         */
        private String getHourlyForecastValue(Node n) {

            String forecastVal = "";

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            TimeZone utcZone = TimeZone.getTimeZone("UTC");
            format.setTimeZone(utcZone);

            try {

                String strForecastDate = n.getAttributes().getNamedItem("from").getNodeValue();
                Calendar currCal = Calendar.getInstance();
                Date dtCurrDate = currCal.getTime();
                Date dtForecastDate;

                try {

                    dtForecastDate = format.parse(strForecastDate);
                    String strCurrDate = format.format(dtCurrDate);
                    // The round trip drops milliseconds, so a period starting in the current
                    // second still counts as current.
                    dtCurrDate = format.parse(strCurrDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                    return "";
                }

                if (dtForecastDate.getTime() < dtCurrDate.getTime()) {

                    // Ignore DateTime values less than current time
                    forecastVal = "";

                } else {

                    // The original "from" text, not a reformatted date, becomes field 0.
                    forecastVal = strForecastDate + "|";

                    for (int i = 0; i < n.getChildNodes().getLength(); i++) {

                        boolean bError;

                        if ("symbol".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("number").getNodeValue()) + "|";
                                bError = false;
                            } catch (Exception ex) {
                                bError = true;
                            }

                            if (bError) {
                                forecastVal = forecastVal + "|";
                            }

                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("name").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("precipitation".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("value").getNodeValue()) + "|";
                                bError = false;
                            } catch (Exception ex) {
                                bError = true;
                            }

                            if (bError) {
                                forecastVal = forecastVal + "|";
                            }

                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("type").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("windDirection".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("code").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("windSpeed".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("mps").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }

                        } else if ("temperature".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("min").getNodeValue()) + "|";
                                bError = false;
                            } catch (Exception ex) {
                                bError = true;
                            }

                            if (bError) {
                                forecastVal = forecastVal + "|";
                            }
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("max").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("pressure".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("value").getNodeValue()) + "|";
                                bError = false;
                            } catch (Exception ex) {
                                bError = true;
                            }

                            if (bError) {
                                forecastVal = forecastVal + "|";
                            }
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("unit").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("humidity".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("value").getNodeValue()) + "|";
                                bError = false;
                            } catch (Exception ex) {
                                bError = true;
                            }

                            if (bError) {
                                forecastVal = forecastVal + "|";
                            }
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("unit").getNodeValue()) + "|";
                            } catch (Exception ex) {
                                forecastVal = forecastVal + "|";
                            }
                        } else if ("clouds".equals(n.getChildNodes().item(i).getNodeName())) {
                            try {
                                forecastVal = forecastVal + (n.getChildNodes().item(i).getAttributes().getNamedItem("all").getNodeValue()) + "|";
                            } catch (Exception ex) {

                            }

                        }

                    }

                    forecastVal = forecastVal + "celsius|mps|owm";

                }

            } catch (Exception ex) {
                MyLog.e(ex);
            }

            return forecastVal;
        }

        /**
         * Evaluates the path as a string. A path that matches nothing gives "", which the ""
         * checks throughout CallAPI depend on; an invalid path is logged and also gives "".
         */
        private String getValueFromXML(Document d, String path) {

            String result = "";

            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xPath = xPathFactory.newXPath();

            try {
                XPathExpression xPathExpression = xPath.compile(path);
                result = (String) xPathExpression.evaluate(d, XPathConstants.STRING);
            } catch (Exception ex) {
                MyLog.e(ex, "Error getting value for XML path " + path);
            }

            return result;
        }

        /**
         * Evaluates the path to its first matching node and returns that node's text content,
         * including descendants. When nothing matches, the null node makes getTextContent throw,
         * which is logged and gives "".
         */
        private String getValueFromXMLNode(Document d, String path) {

            String result = "";

            XPathFactory xPathFactory = XPathFactory.newInstance();
            XPath xPath = xPathFactory.newXPath();

            try {
                XPathExpression xPathExpression = xPath.compile(path);
                Node n = (Node) xPathExpression.evaluate(d, XPathConstants.NODE);

                result = n.getTextContent();
            } catch (Exception ex) {
                MyLog.e(ex, "Error getting value for XML path " + path);
            }

            return result;
        }

    }

    /**
     * Reads the watch's settings to decide whether a new background photo is due, downloads it to
     * a cache file and sends it as a bitmap item. Completion or cancellation then connects
     * weatherDataApiClient, the cycle's final step.
     */
    private class GetRandomPhotoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean result = false;

            String[] settingsData = null;
            WeatherTimePrefs wtp = null;

            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(mContext)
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
                        public void onConnectionFailed(ConnectionResult r) {
                            MyLog.e("google api client connection failed: " + r.getErrorMessage());
                        }
                    })
                    .addApi(Wearable.API)
                    .build();

            // Waits at most 5 seconds. Without a connection, wtp stays null and the task goes
            // straight to its end.
            googleApiClient.blockingConnect(5, TimeUnit.SECONDS);

            if (googleApiClient.isConnected()) {

                // await() has no time limit; it blocks this background thread until the data layer
                // answers.
                DataItemBuffer dataItemBuffer = Wearable.DataApi.getDataItems(googleApiClient).await();

                if (dataItemBuffer.getStatus().isSuccess()) {

                    // get the data for the settings
                    for (int i = 0; i < dataItemBuffer.getCount(); i++) {

                        if (dataItemBuffer.get(i).getUri().getPath().equals("/weathertime/settingsData")) {

                            DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItemBuffer.get(i));
                            String[] newSettingsData = dataMapItem.getDataMap().getStringArray("settingsData");

                            // When several items hold settings,
                            // WeatherUtils.getNewestDataApiStringArray chooses between the running
                            // choice and this one; the argument 42 is passed through as given.
                            settingsData = WeatherUtils.getNewestDataApiStringArray(settingsData, newSettingsData, 42);
                        }
                    }

                    dataItemBuffer.release();

                    if (settingsData != null) {
                        // Turns the raw settings array into a WeatherTimePrefs for the interval,
                        // background and category checks below.
                        wtp = DataApiUtils.getDataFromSettingsDataMessage(settingsData);
                    }
                }

                dataItemBuffer.release();
            }

            if (wtp != null) {

                try {
                    Long currMs = System.currentTimeMillis();
                    // The stored value is multiplied by 60 and then read as minutes. Example: "2"
                    // gives 120, which TimeUnit turns into 7200000 ms.
                    Integer prefRandPhotoRefreshIntervalMins = Integer.parseInt(wtp.getRandomPhotoRefreshInterval()) * 60;

                    String strUrl = "https://source.unsplash.com/random/600x600";

                    // A download happens only with the "randomPhoto" background and either no
                    // photo time stored (0) or the interval elapsed since the last one.
                    if ((lastRandPhotoMs == 0 || (currMs - lastRandPhotoMs) >= TimeUnit.MINUTES.toMillis(prefRandPhotoRefreshIntervalMins))
                            && "randomPhoto".equals(wtp.getBackground())) {

                        // Stamped before the download, so a slow or failing attempt is not retried
                        // within the interval. A zero-byte result below resets it to 0.
                        DataApiUtils.putDataMapString("/weathertime/stats/lastRandPhotoCheck", "lastRandPhotoCheck", Long.toString(currMs), googleApiClient);

                        // An unknown category keeps the default "any" URL set above.
                        if ("any".equals(wtp.getRandomPhotoCategory()))
                            strUrl = "https://source.unsplash.com/random/600x600";
                        else if ("buildings".equals(wtp.getRandomPhotoCategory()))
                            strUrl = "https://source.unsplash.com/category/buildings/600x600";
                        else if ("food".equals(wtp.getRandomPhotoCategory()))
                            strUrl = "https://source.unsplash.com/category/food/600x600";
                        else if ("nature".equals(wtp.getRandomPhotoCategory()))
                            strUrl = "https://source.unsplash.com/category/nature/600x600";
                        else if ("people".equals(wtp.getRandomPhotoCategory()))
                            strUrl = "https://source.unsplash.com/category/people/600x600";
                        else if ("technology".equals(wtp.getRandomPhotoCategory()))
                            strUrl = "https://source.unsplash.com/category/technology/600x600";
                        else if ("objects".equals(wtp.getRandomPhotoCategory()))
                            strUrl = "https://source.unsplash.com/category/objects/600x600";

                        // serverUrl lets a configured replacement server answer in place of the
                        // photo service.
                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(serverUrl(strUrl)).openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                        urlConnection.setRequestProperty("Accept", "*/*");
                        urlConnection.setDoOutput(false);
                        // 10 seconds each for connect and read, shorter than the weather requests'
                        // 15.
                        urlConnection.setConnectTimeout(10 * 1000);
                        urlConnection.setReadTimeout(10 * 1000);
                        urlConnection.connect();

                        File outputDir = null;

                        // Uses the internal cache when external storage is unmounted and
                        // removable, and the external cache otherwise. If the chosen directory is
                        // null, nothing is downloaded.
                        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
                            if (mContext.getCacheDir() != null)
                                outputDir = mContext.getCacheDir();
                        } else {
                            if (mContext.getExternalCacheDir() != null)
                                outputDir = mContext.getExternalCacheDir();
                        }

                        if (outputDir != null) {

                            // A fixed file name, so each download overwrites the previous one.
                            File outputFile = new File(outputDir, "WEATHER_TIME_RAND_PHOTO.JPG");
                            FileOutputStream fileOutput = new FileOutputStream(outputFile);

                            InputStream inputStream;

                            int downloadedSize = 0;

                            try {
                                // For status 400 and above the error body is read instead. It is
                                // written to the file and counted, and decodeFile then yields no
                                // bitmap, so nothing is sent.
                                if (urlConnection.getResponseCode() >= 400)
                                    inputStream = urlConnection.getErrorStream();
                                else
                                    inputStream = urlConnection.getInputStream();

                                byte[] buffer = new byte[1024];
                                int bufferLength = 0; //used to store a temporary size of the buffer

                                // Reads stop at end of stream (-1); downloadedSize totals the
                                // bytes written to the file.
                                while ((bufferLength = inputStream.read(buffer)) > 0) {

                                    fileOutput.write(buffer, 0, bufferLength);
                                    downloadedSize += bufferLength;
                                }
                            } finally {
                                // Also after a read error or timeout: the file and the download are closed.
                                fileOutput.close();
                                urlConnection.disconnect();
                            }

                            if (downloadedSize > 0) {
                                result = true;

                                // we've got the photo, set timestamp of last random photo check so that we don't run more often than the refresh interval
                                DataApiUtils.putDataMapString("/weathertime/stats/lastRandPhotoCheck", "lastRandPhotoCheck", Long.toString(currMs), googleApiClient);
                                // Stays null if decoding fails, so neither the send nor the
                                // recycle below happens.
                                Bitmap bmp = null;

                                if (!"".equals(outputFile.getName())) {
                                    // The path is built from the directory and the fixed file name
                                    // written above.
                                    bmp = BitmapFactory.decodeFile(outputDir + "/" + outputFile.getName());

                                    if (bmp != null) {

                                        // The old photo item is removed from every node, waiting
                                        // up to 5 seconds, before the new bitmap is put.
                                        Wearable.DataApi.deleteDataItems(googleApiClient, Uri.parse("wear://*/weathertime/settings/randomPhoto")).await(5L, TimeUnit.SECONDS);

                                        DataApiUtils.putDataMapBitmap("/weathertime/settings/randomPhoto", "randomPhoto", bmp, googleApiClient);
                                    }
                                }

                                if (bmp != null) {
                                    try {

                                        // Frees the bitmap's pixel memory once the put call has
                                        // returned.
                                        bmp.recycle();

                                    } catch (Exception ex) {
                                        MyLog.e(ex, "error recycling bitmap");
                                    }
                                }
                            } else {
                                // An empty download stores 0, which the next cycle reads as "photo
                                // due", so the attempt is repeated.
                                DataApiUtils.putDataMapString("/weathertime/stats/lastRandPhotoCheck", "lastRandPhotoCheck", Long.toString(0), googleApiClient);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    MyLog.e(e, "error getting random photo");
                }
            }

            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }

            // The result is not used by onPostExecute; the cycle finishes the same way either way.
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Hands over to the publish step, which sends the weather arrays and releases the wake
            // lock.
            weatherDataApiClient.connect();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task still runs the publish step, so the wake lock is released.
            weatherDataApiClient.connect();
        }
    }
}
