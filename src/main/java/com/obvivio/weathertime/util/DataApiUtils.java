/*
 * Moves settings and single values between the app and the Wearable Data API. The two readers
 * block on getDataItems for up to five seconds and scan every returned item for a path.
 * readSettings keeps the settingsData array with the newest timestamp, as judged by
 * WeatherUtils.getNewestDataApiStringArray, and turns it into a WeatherTimePrefs through
 * getDataFromSettingsDataMessage, which maps array positions to setters. The two writers wrap a
 * string or a PNG-encoded bitmap in an urgent put request and send it without waiting for the
 * outcome. Errors are logged through MyLog, and the readers then return their defaults.
 */
package com.obvivio.weathertime.util;

import android.graphics.Bitmap;

import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static methods and no state, so calls share nothing but the GoogleApiClient passed
 * in.
 */
public class DataApiUtils {

    /**
     * Blocks the calling thread for up to 5 seconds, like getDataMapStringBlocking. Default prefs
     * are returned when no settings are stored or the request fails.
     */
    public static WeatherTimePrefs readSettings(GoogleApiClient gac) {

        // A one-element array lets the anonymous callback replace the result, since a local
        // captured by an inner class must be effectively final. Its default WeatherTimePrefs is
        // what comes back when no item matches, no timestamp is valid or reading fails.
        final WeatherTimePrefs[] wtp = {new WeatherTimePrefs()};

        try {
            // The request is awaited and its result handed to the callback at once, so wtp[0]
            // holds the stored settings when this method returns.
            new ResultCallback<DataItemBuffer>() {
                @Override
                public void onResult(DataItemBuffer dataItemBuffer) {

                    // Starting at null means the first matching item is taken only if its
                    // timestamp parses as a number above zero. Each later one replaces the current
                    // array only when its timestamp is strictly greater. For example, timestamps
                    // "100" then "250" keep the second array, while "250" then "250" keep the
                    // first.
                    String[] settingsData = null;

                    try {
                        if(dataItemBuffer.getStatus().isSuccess()) {
                            for(int i = 0; i < dataItemBuffer.getCount(); i++) {
                                // getPath leaves out the node part of the item URI, so matching
                                // items from any node are compared here.
                                if(dataItemBuffer.get(i).getUri().getPath().equals("/weathertime/settingsData")) {
                                    // element 42 of the settings array holds its timestamp
                                    settingsData = WeatherUtils.getNewestDataApiStringArray(settingsData, DataMapItem.fromDataItem(dataItemBuffer.get(i)).
                                            getDataMap().getStringArray("settingsData"), 42);
                                }
                            }
                            if (settingsData != null) {
                                // Reached only when some item carried a usable timestamp;
                                // otherwise wtp[0] keeps the defaults.
                                wtp[0] = getDataFromSettingsDataMessage(settingsData);
                            }
                        }

                        // The buffer must be released after reading, also after a failed
                        // request. The catch below releases it too when reading throws.
                        dataItemBuffer.release();
                    } catch (Exception e) {
                        dataItemBuffer.release();
                    }
                }
            }.onResult(Wearable.DataApi.getDataItems(gac).await(5L, TimeUnit.SECONDS));
        }
        catch (Exception e) {
            // A timed-out await hands back a result whose status is not success, which the
            // callback handles. This catch covers exceptions thrown by the call itself, after
            // which the default prefs are returned.
            MyLog.e(e, "couldn't get data map items");
        }
        return wtp[0];
    }

    /**
     * Returns the string under key in the data item at path, blocking up to five seconds. When
     * several items share the path, each one overwrites returnVal in buffer order, so the last
     * wins with no timestamp check, and whatever getString gives for a missing key replaces
     * defaultVal. defaultVal stays when the status is not success, no item matches, or an
     * exception is thrown before a match.
     */
    public static String getDataMapStringBlocking(GoogleApiClient gac, String path, String key, String defaultVal) {

        String returnVal = defaultVal;

        try {
            DataItemBuffer dataItemBuffer = Wearable.DataApi.getDataItems(gac).await(5L, TimeUnit.SECONDS);
            if(dataItemBuffer.getStatus().isSuccess()) {
                for(int i = 0; i < dataItemBuffer.getCount(); i++) {
                    if(dataItemBuffer.get(i).getUri().getPath().equals(path)) {
                        returnVal = DataMapItem.fromDataItem(dataItemBuffer.get(i)).getDataMap().getString(key);
                    }
                }
            }
            dataItemBuffer.release();
        }
        catch (Exception e) {
            MyLog.e(e, "couldn't get data map item");
        }
        return returnVal;
    }

    /**
     * A null array skips every setter, so this yields the plain defaults of a new
     * WeatherTimePrefs.
     */
    public static WeatherTimePrefs getDataFromSettingsDataMessage(String[] dataMapSA) {
        return getDataFromSettingsDataMessage(dataMapSA, new WeatherTimePrefs());
    }

    /**
     * Copies positional strings onto wtp and returns that same object, so callers may pass prefs
     * that already hold values to overlay. Positions 0 to 41 are read unguarded, and position 42,
     * the timestamp, is not read at all. Later positions come in groups, each applied only when
     * the array reaches the group's guard length, so shorter arrays still load and the fields they
     * lack keep wtp's values. For example, a length of 50 sets positions up to 46 and leaves 47
     * onward as they were.
     */
    public static WeatherTimePrefs getDataFromSettingsDataMessage(String[] dataMapSA, WeatherTimePrefs wtp) {
        if (dataMapSA != null) {
            // Temp unit
            try {
                wtp.setTempUnit(dataMapSA[0]);
                // hot word placement
                wtp.setHotWordPlacement(dataMapSA[1]);
                // hourly chime
                wtp.setHourlyChime(dataMapSA[2]);
                // unread count
                wtp.setUnreadCount(dataMapSA[3]);
                // protection mode
                wtp.setProtectionMode(dataMapSA[4]);
                // wind unit
                wtp.setWindUnit(dataMapSA[5]);
                // Barometer pressure unit
                wtp.setPressureUnit(dataMapSA[6]);
                // refresh interval
                wtp.setRefreshInterval(dataMapSA[7]);

                // clock format
                wtp.setClockFormat(dataMapSA[8]);
                // date format
                wtp.setDateFormat(dataMapSA[9]);

                // Black on dim
                wtp.setBlackOnDim(dataMapSA[10]);
                // Vibrate on temperature change
                wtp.setVibTempChange(dataMapSA[11]);
                // Vibrate on phone disconnect
                wtp.setVibPhoneDisconnect(dataMapSA[12]);
                // background
                wtp.setBackground(dataMapSA[13]);
                // icon pack
                wtp.setIconPack(dataMapSA[14]);
                // seconds in ambient mode
                wtp.setSecondsInAmbient(dataMapSA[15]);
                // custom background color
                wtp.setCustomBackgroundColor(dataMapSA[16]);
                // phone battery
                wtp.setPhoneBattery(dataMapSA[17]);
                // watch battery
                wtp.setWatchBattery(dataMapSA[18]);
                // large battery
                wtp.setLargeBattery(dataMapSA[19]);
                // large datetime
                wtp.setLargeDateTime(dataMapSA[20]);
                // clock font size
                wtp.setClockFontSize(dataMapSA[21]);
                // clock top padding
                wtp.setClockTopPadding(dataMapSA[22]);
                // date font size
                wtp.setDateFontSize(dataMapSA[23]);
                // GS icons in ambient mode
                wtp.setGSIconsAmbient(dataMapSA[24]);

                // font
                wtp.setFont(dataMapSA[25]);
                // fontStyle
                wtp.setFontStyle(dataMapSA[26]);
                // ambientFontColor
                wtp.setAmbientFontColor(dataMapSA[27]);
                // fontColor
                wtp.setFontColor(dataMapSA[28]);
                // fontShadowColor
                wtp.setFontShadowColor(dataMapSA[29]);
                // fontShadowRadius
                wtp.setFontShadowRadius(dataMapSA[30]);
                // fontShadowOffset
                wtp.setFontShadowOffset(dataMapSA[31]);
                // weather display
                wtp.setWeatherDisplay(dataMapSA[32]);
                // short peek card
                wtp.setUseShortPeekCard(dataMapSA[33]);
                // translucent peek card
                wtp.setUseTranslucentPeekCard(dataMapSA[34]);
                // peek card hidden in ambient mode
                wtp.setAmbientPeekCardHidden(dataMapSA[35]);
                // use my location
                wtp.setMyLocation(dataMapSA[36]);
                // location
                wtp.setLocation(dataMapSA[37]);

                // dnd enabled
                wtp.setDnd(dataMapSA[38]);
                // dnd start
                wtp.setDndStart(dataMapSA[39]);
                // dnd end
                wtp.setDndEnd(dataMapSA[40]);
                // status bar placement
                wtp.setStatusBarPlacement(dataMapSA[41]);

                // Length 44 is the least that holds position 43; position 42, between the
                // unguarded block and this one, is the timestamp.
                if (dataMapSA.length >= 44) {
                    wtp.setDateTopPadding(dataMapSA[43]);
                }

                if (dataMapSA.length >= 46) {
                    wtp.setScreenTimeout(dataMapSA[44]);
                    wtp.setScreenTimeoutLength(dataMapSA[45]);
                }

                if (dataMapSA.length >= 47) {
                    wtp.setSmallSeconds(dataMapSA[46]);
                }

                // These nine colour and background fields come all or nothing: a length of 50 to
                // 55 applies none of them.
                if (dataMapSA.length >= 56) {
                    wtp.setAmbientBackground(dataMapSA[47]);
                    wtp.setCustomAmbientBackgroundColor(dataMapSA[48]);
                    wtp.setSecondsFontColor(dataMapSA[49]);
                    wtp.setDateFontColor(dataMapSA[50]);
                    wtp.setWeatherFontColor(dataMapSA[51]);
                    wtp.setBatteryFontColor(dataMapSA[52]);
                    wtp.setAmbientDateFontColor(dataMapSA[53]);
                    wtp.setAmbientWeatherFontColor(dataMapSA[54]);
                    wtp.setAmbientBatteryFontColor(dataMapSA[55]);
                }

                if (dataMapSA.length >= 57) {
                    wtp.setIgnoreAllDayEvents(dataMapSA[56]);
                    wtp.setSecondsInterval(dataMapSA[57]);
                }

                if (dataMapSA.length >= 65) {
                    wtp.setBatteryIndicatorSize(dataMapSA[58]);
                    wtp.setBatteryFontSize(dataMapSA[59]);
                    wtp.setBatteryLocation(dataMapSA[60]);
                    wtp.setBatteryPadding(dataMapSA[61]);
                    wtp.setClockHorizontalAlign(dataMapSA[62]);
                    wtp.setFitWeather(dataMapSA[63]);
                    wtp.setWatchBatteryStyle(dataMapSA[64]);
                }

                if (dataMapSA.length >= 69) {
                    wtp.setTouchEvents(dataMapSA[65]);
                    wtp.setTouchWeatherIcon(dataMapSA[66]);
                    wtp.setTouchCalendarIcon(dataMapSA[67]);
                    wtp.setTouchDate(dataMapSA[68]);
                }

                if (dataMapSA.length >= 76) {
                    wtp.setCloudSpeed(dataMapSA[69]);
                    wtp.setRainSpeed(dataMapSA[70]);
                    wtp.setSnowSpeed(dataMapSA[71]);
                    wtp.setCloudOpac(dataMapSA[72]);
                    wtp.setRainOpac(dataMapSA[73]);
                    wtp.setSnowOpac(dataMapSA[74]);
                    wtp.setFrameRate(dataMapSA[75]);
                }

                if (dataMapSA.length >= 77) {
                    wtp.setShowingFeatures(dataMapSA[76]);
                }

                if (dataMapSA.length >= 83) {
                    wtp.setClockTouchAction(dataMapSA[77]);
                    wtp.setDateTouchAction(dataMapSA[78]);
                    wtp.setWeatherIconTouchAction(dataMapSA[79]);
                    wtp.setTempTouchAction(dataMapSA[80]);
                    wtp.setCalIconTouchAction(dataMapSA[81]);
                    wtp.setStepIconTouchAction(dataMapSA[82]);
                }

                if (dataMapSA.length >= 85) {
                    wtp.setLowBatt(dataMapSA[83]);
                    wtp.setLowBattThreshold(dataMapSA[84]);
                }

                if (dataMapSA.length >= 89) {
                    wtp.setAmbVisClock(dataMapSA[85]);
                    wtp.setAmbVisDate(dataMapSA[86]);
                    wtp.setAmbVisWeather(dataMapSA[87]);
                    wtp.setAmbVisBattery(dataMapSA[88]);
                }

                // The largest group, twenty analog clock fields at positions 89 to 108, needs a
                // length of at least 109.
                if (dataMapSA.length >= 109) {
                    wtp.setClockType(dataMapSA[89]);
                    wtp.setShowMinuteHand(dataMapSA[90]);
                    wtp.setShowSecondHand(dataMapSA[91]);
                    wtp.setSecondsType(dataMapSA[92]);
                    wtp.setTickMarkStyle(dataMapSA[93]);
                    wtp.setHandStyle(dataMapSA[94]);
                    wtp.setHourHandOpacity(dataMapSA[95]);
                    wtp.setMinuteHandOpacity(dataMapSA[96]);
                    wtp.setSecondHandOpacity(dataMapSA[97]);
                    wtp.setTickMarkOpacity(dataMapSA[98]);
                    wtp.setHandsOnTop(dataMapSA[99]);
                    wtp.setTickMarkColor(dataMapSA[100]);
                    wtp.setHourHandColor(dataMapSA[101]);
                    wtp.setMinuteHandColor(dataMapSA[102]);
                    wtp.setSecondHandColor(dataMapSA[103]);
                    wtp.setAmbientHourHandColor(dataMapSA[104]);
                    wtp.setAmbientMinuteHandColor(dataMapSA[105]);
                    wtp.setAmbVisAnalogClock(dataMapSA[106]);
                    wtp.setAmbVisTickMarks(dataMapSA[107]);
                    wtp.setWakeAnimation(dataMapSA[108]);
                }

                if (dataMapSA.length >= 111) {
                    wtp.setForecastBackground(dataMapSA[109]);
                    wtp.setCustomForecastBackgroundColor(dataMapSA[110]);
                }

                if (dataMapSA.length >= 112) {
                    wtp.setClockAnimation(dataMapSA[111]);
                }

                if (dataMapSA.length >= 117) {
                    wtp.setHourHandColor2(dataMapSA[112]);
                    wtp.setMinuteHandColor2(dataMapSA[113]);
                    wtp.setSecondHandColor2(dataMapSA[114]);
                    wtp.setAmbientHourHandColor2(dataMapSA[115]);
                    wtp.setAmbientMinuteHandColor2(dataMapSA[116]);
                }
                if (dataMapSA.length >= 118) {
                    // weather provider
                    wtp.setProvider(dataMapSA[117]);
                }
                if (dataMapSA.length >= 120) {
                    wtp.setIsPremium(dataMapSA[118]);
                    wtp.setRandomPhotoRefreshInterval(dataMapSA[119]);
                }
                if (dataMapSA.length >= 121) {
                    wtp.setRandomPhotoCategory(dataMapSA[120]);
                }
            } catch (Exception e) {
                // A setter or index that throws ends the copying there: fields already set keep
                // their new values, the rest keep wtp's, and wtp is still returned.
                MyLog.e(e, "error setting settings data");
            }
        }

        return wtp;
    }
    /**
     * Encodes bmp as a PNG Asset stored under key at path and queues it with putDataItem without
     * waiting for the result. Urgent priority is asked for twice, on the map request and on the
     * built request, each in its own try, so if setUrgent throws the item is still sent with the
     * priority it had. A null bitmap ends in the outer catch and nothing is sent.
     */
    public static void putDataMapBitmap(String path, String key, Bitmap bmp, GoogleApiClient gac) {
        try {

            Asset ast = createAssetFromBitmap(bmp);
            PutDataMapRequest dataMap = PutDataMapRequest.create(path);
            try {
                dataMap = dataMap.setUrgent();
            } catch (Exception e) {
                MyLog.e(e, "error setting priority of data map request");
            }

            dataMap.getDataMap().putAsset(key, ast);
            PutDataRequest request = dataMap.asPutDataRequest();
            try {
                request = request.setUrgent();
            } catch (Exception e) {
                MyLog.e(e, "error setting priority of data request");
            }
            // The returned PendingResult is not kept, so the caller gets no outcome; only
            // exceptions thrown during this call are logged.
            Wearable.DataApi.putDataItem(gac, request);
        }
        catch (Exception e) {
            MyLog.e(e, "Error putting data map asset");
        }
    }

    /**
     * Compresses the whole bitmap into memory before wrapping the bytes. PNG is lossless, so the
     * quality of 100 does not change the output. A null bitmap throws here, which
     * putDataMapBitmap's catch logs.
     */
    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream byteStream =
                new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Same flow as putDataMapBitmap with a string value. The request starts from the empty map
     * made by PutDataMapRequest.create, so each call puts an item holding just this one key.
     */
    public static void putDataMapString(String path, String key, String value, GoogleApiClient gac) {
        try {
            PutDataMapRequest dataMap = PutDataMapRequest.create(path);
            try {
                dataMap = dataMap.setUrgent();
            }
            catch (Exception ex) {
                MyLog.e(ex, "error setting priority of data map request: " + ex.getMessage());
            }
            dataMap.getDataMap().putString(key, value);
            PutDataRequest request = dataMap.asPutDataRequest();
            try {
                request = request.setUrgent();
            }
            catch (Exception ex) {
                MyLog.e(ex, "error setting priority of data request: " + ex.getMessage());
            }
            Wearable.DataApi.putDataItem(gac, request);

        }
        catch (Exception ex) {
            MyLog.e(ex);
        }
    }
}
