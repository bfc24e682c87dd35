/*
 * Converts watch-face settings between a WeatherTimePrefs object and a positional String array,
 * and reads or writes single values in the Wearable Data Layer. putSettings flattens the prefs
 * with getStringArrayFromSettingsData and publishes the array urgently under
 * /weathertime/settingsData. getDataFromSettingsDataMessage reverses that order on the receiving
 * side, reading each later block of fields only when the array is long enough to hold it.
 * getDataMapStringBlocking fetches every data item synchronously and returns the string stored
 * under one key at one path. The two converters share one index order, so a field added to one
 * must be added to the other at the same position.
 */
package com.obvivio.weathertime;

import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Holds no fields; every member is static, so the helpers share no state and can be called from
 * any component that has a connected GoogleApiClient.
 */
public class DataApiUtils {
    /**
     * Rebuilds preferences from the array produced by getStringArrayFromSettingsData. Indexes 0 to
     * 41 are read unconditionally, so an array shorter than 42 throws partway through; the
     * exception is caught below, and the caller gets the object with the fields set before the
     * failing index and whatever the constructor left in the rest. A null array returns the
     * freshly constructed object untouched.
     */
    public static WeatherTimePrefs getDataFromSettingsDataMessage(String[] settingsData){
        WeatherTimePrefs wtPrefs = new WeatherTimePrefs();
        try {
            if (settingsData != null) {
                // Each index here must match the position of the same getter in
                // getStringArrayFromSettingsData.
                wtPrefs.setTempUnit(settingsData[0]);
                wtPrefs.setHotWordPlacement(settingsData[1]);
                wtPrefs.setHourlyChime(settingsData[2]);
                wtPrefs.setUnreadCount(settingsData[3]);
                wtPrefs.setProtectionMode(settingsData[4]);
                wtPrefs.setWindUnit(settingsData[5]);
                wtPrefs.setPressureUnit(settingsData[6]);
                wtPrefs.setRefreshInterval(settingsData[7]);
                wtPrefs.setClockFormat(settingsData[8]);
                wtPrefs.setDateFormat(settingsData[9]);
                wtPrefs.setBlackOnDim(settingsData[10]);
                wtPrefs.setVibTempChange(settingsData[11]);
                wtPrefs.setVibPhoneDisconnect(settingsData[12]);
                wtPrefs.setBackground(settingsData[13]);
                wtPrefs.setIconPack(settingsData[14]);
                wtPrefs.setSecondsInAmbient(settingsData[15]);
                wtPrefs.setCustomBackgroundColor(settingsData[16]);
                wtPrefs.setPhoneBattery(settingsData[17]);
                wtPrefs.setWatchBattery(settingsData[18]);
                wtPrefs.setLargeBattery(settingsData[19]);
                wtPrefs.setLargeDateTime(settingsData[20]);
                wtPrefs.setClockFontSize(settingsData[21]);
                wtPrefs.setClockTopPadding(settingsData[22]);
                wtPrefs.setDateFontSize(settingsData[23]);
                wtPrefs.setGSIconsAmbient(settingsData[24]);
                wtPrefs.setFont(settingsData[25]);
                wtPrefs.setFontStyle(settingsData[26]);
                wtPrefs.setAmbientFontColor(settingsData[27]);
                wtPrefs.setFontColor(settingsData[28]);
                wtPrefs.setFontShadowColor(settingsData[29]);
                wtPrefs.setFontShadowRadius(settingsData[30]);
                wtPrefs.setFontShadowOffset(settingsData[31]);
                wtPrefs.setWeatherDisplay(settingsData[32]);
                wtPrefs.setUseShortPeekCard(settingsData[33]);
                wtPrefs.setUseTranslucentPeekCard(settingsData[34]);
                wtPrefs.setAmbientPeekCardHidden(settingsData[35]);
                wtPrefs.setMyLocation(settingsData[36]);
                wtPrefs.setLocation(settingsData[37]);
                wtPrefs.setDnd(settingsData[38]);
                wtPrefs.setDndStart(settingsData[39]);
                wtPrefs.setDndEnd(settingsData[40]);
                wtPrefs.setStatusBarPlacement(settingsData[41]);
                // index 42 holds the send timestamp and is not a setting
                if (settingsData.length >= 44) {
                    // Each length test equals one past the highest index in its block, so a block
                    // is applied whole or skipped whole. A 44-entry array sets date top padding
                    // and stops; 46 entries are needed before both screen timeout values at 44 and
                    // 45 are read.
                    wtPrefs.setDateTopPadding(settingsData[43]);
                }
                // Worked case: an array of 50 entries passes the 44, 46 and 47 checks, sets
                // indexes up to 46, then fails the 56 check, so indexes 47 to 49 are ignored even
                // though they exist.
                if (settingsData.length >= 46) {
                    wtPrefs.setScreenTimeout(settingsData[44]);
                    wtPrefs.setScreenTimeoutLength(settingsData[45]);
                }
                if (settingsData.length >= 47) {
                    wtPrefs.setSmallSeconds(settingsData[46]);
                }
                if (settingsData.length >= 56) {
                    wtPrefs.setAmbientBackground(settingsData[47]);
                    wtPrefs.setCustomAmbientBackgroundColor(settingsData[48]);
                    wtPrefs.setSecondsFontColor(settingsData[49]);
                    wtPrefs.setDateFontColor(settingsData[50]);
                    wtPrefs.setWeatherFontColor(settingsData[51]);
                    wtPrefs.setBatteryFontColor(settingsData[52]);
                    wtPrefs.setAmbientDateFontColor(settingsData[53]);
                    wtPrefs.setAmbientWeatherFontColor(settingsData[54]);
                    wtPrefs.setAmbientBatteryFontColor(settingsData[55]);
                }
                if (settingsData.length >= 58) {
                    wtPrefs.setIgnoreAllDayEvents(settingsData[56]);
                    wtPrefs.setSecondsInterval(settingsData[57]);
                }
                if (settingsData.length >= 65) {
                    wtPrefs.setBatteryIndicatorSize(settingsData[58]);
                    wtPrefs.setBatteryFontSize(settingsData[59]);
                    wtPrefs.setBatteryLocation(settingsData[60]);
                    wtPrefs.setBatteryPadding(settingsData[61]);
                    wtPrefs.setClockHorizontalAlign(settingsData[62]);
                    wtPrefs.setFitWeather(settingsData[63]);
                    wtPrefs.setWatchBatteryStyle(settingsData[64]);
                }
                if (settingsData.length >= 69){
                    wtPrefs.setTouchEvents(settingsData[65]);
                    wtPrefs.setTouchWeatherIcon(settingsData[66]);
                    wtPrefs.setTouchCalendarIcon(settingsData[67]);
                    wtPrefs.setTouchDate(settingsData[68]);
                }
                if (settingsData.length >= 76){
                    wtPrefs.setCloudSpeed(settingsData[69]);
                    wtPrefs.setRainSpeed(settingsData[70]);
                    wtPrefs.setSnowSpeed(settingsData[71]);
                    wtPrefs.setCloudOpac(settingsData[72]);
                    wtPrefs.setRainOpac(settingsData[73]);
                    wtPrefs.setSnowOpac(settingsData[74]);
                    wtPrefs.setFrameRate(settingsData[75]);
                }
                if (settingsData.length >= 77){
                    wtPrefs.setShowingFeatures(settingsData[76]);
                }
                if (settingsData.length >= 83){
                    wtPrefs.setClockTouchAction(settingsData[77]);
                    wtPrefs.setDateTouchAction(settingsData[78]);
                    wtPrefs.setWeatherIconTouchAction(settingsData[79]);
                    wtPrefs.setTempTouchAction(settingsData[80]);
                    wtPrefs.setCalIconTouchAction(settingsData[81]);
                    wtPrefs.setStepIconTouchAction(settingsData[82]);
                }
                if (settingsData.length >= 85){
                    wtPrefs.setLowBatt(settingsData[83]);
                    wtPrefs.setLowBattThreshold(settingsData[84]);
                }
                if (settingsData.length >= 89){
                    wtPrefs.setAmbVisClock(settingsData[85]);
                    wtPrefs.setAmbVisDate(settingsData[86]);
                    wtPrefs.setAmbVisWeather(settingsData[87]);
                    wtPrefs.setAmbVisBattery(settingsData[88]);
                }
                // The largest block: twenty analog-clock fields at indexes 89 to 108, applied only
                // when all of them are present.
                if (settingsData.length >= 109){
                    wtPrefs.setClockType(settingsData[89]);
                    wtPrefs.setShowMinuteHand(settingsData[90]);
                    wtPrefs.setShowSecondHand(settingsData[91]);
                    wtPrefs.setSecondsType(settingsData[92]);
                    wtPrefs.setTickMarkStyle(settingsData[93]);
                    wtPrefs.setHandStyle(settingsData[94]);
                    wtPrefs.setHourHandOpacity(settingsData[95]);
                    wtPrefs.setMinuteHandOpacity(settingsData[96]);
                    wtPrefs.setSecondHandOpacity(settingsData[97]);
                    wtPrefs.setTickMarkOpacity(settingsData[98]);
                    wtPrefs.setHandsOnTop(settingsData[99]);
                    wtPrefs.setTickMarkColor(settingsData[100]);
                    wtPrefs.setHourHandColor(settingsData[101]);
                    wtPrefs.setMinuteHandColor(settingsData[102]);
                    wtPrefs.setSecondHandColor(settingsData[103]);
                    wtPrefs.setAmbientHourHandColor(settingsData[104]);
                    wtPrefs.setAmbientMinuteHandColor(settingsData[105]);
                    wtPrefs.setAmbVisAnalogClock(settingsData[106]);
                    wtPrefs.setAmbVisTickMarks(settingsData[107]);
                    wtPrefs.setWakeAnimation(settingsData[108]);
                }
                if (settingsData.length >= 111){
                    wtPrefs.setForecastBackground(settingsData[109]);
                    wtPrefs.setCustomForecastBackgroundColor(settingsData[110]);
                }
                if (settingsData.length >= 112){
                    wtPrefs.setClockAnimation(settingsData[111]);
                }
                if (settingsData.length >= 117){
                    wtPrefs.setHourHandColor2(settingsData[112]);
                    wtPrefs.setMinuteHandColor2(settingsData[113]);
                    wtPrefs.setSecondHandColor2(settingsData[114]);
                    wtPrefs.setAmbientHourHandColor2(settingsData[115]);
                    wtPrefs.setAmbientMinuteHandColor2(settingsData[116]);
                }
                if (settingsData.length >= 118){
                    wtPrefs.setProvider(settingsData[117]);
                }
                if (settingsData.length >= 119){
                    wtPrefs.setIsPremium(settingsData[118]);
                }
                if (settingsData.length >= 120){
                    wtPrefs.setRandomPhotoRefreshInterval(settingsData[119]);
                }
                // The array built by getStringArrayFromSettingsData has 121 entries, so an array
                // from that method passes every check and sets every field.
                if (settingsData.length >= 121){
                    wtPrefs.setRandomPhotoCategory(settingsData[120]);
                }
            }
        } catch(Exception e){
            // Any failure, whether an index out of range or a setter throwing on a bad string, is
            // only logged, and the partly filled object is still returned.
            MyLog.e(e, "error setting settings data");
        }
        return wtPrefs;
    }

    /**
     * Blocks for up to five seconds while fetching every data item visible to the client, so it
     * must run off the main thread. Returns valueDefault when the fetch throws, times out or
     * reports failure; otherwise each item whose URI path equals pathName replaces the result with
     * what getString returns for keyName, and when several nodes hold that path the last one
     * scanned wins.
     */
    public static String getDataMapStringBlocking(GoogleApiClient googleApiClient, String pathName, String keyName, String valueDefault){
        DataItemBuffer dataItems;
        boolean success;
        String result = valueDefault;
        try {
            // On timeout await does not throw; it yields a buffer whose status is not successful,
            // which is handled by the check below.
            dataItems = Wearable.DataApi.getDataItems(googleApiClient).await(5, TimeUnit.SECONDS);
            success = dataItems.getStatus().isSuccess();
        } catch (Exception e1) {
            MyLog.e(e1, "couldn't get data map item");
            return valueDefault;
        }
        // The buffer must be released on this early return as well, because the finally block
        // below only covers the scanning path.
        if (!success){
            // couldn't get data
            dataItems.release();
            return valueDefault;
        }
        try{
            // The loop has no break, so a later matching item overwrites an earlier one.
            for (int j = 0; j < dataItems.getCount(); j++) {
                if (dataItems.get(j).getUri().getPath().equals(pathName)){
                    result = DataMapItem.fromDataItem(dataItems.get(j)).getDataMap().getString(keyName);
                }
            }
        } catch(Exception e){
            MyLog.e(e, "couldn't get data map item");
        } finally {
            // Runs whether or not parsing threw, so the buffer is released exactly once on this
            // path.
            dataItems.release();
        }
        return result;
    }

    /**
     * Flattens the preferences into the positional array that getDataFromSettingsDataMessage reads
     * back. Entries are whatever the getters return, unconverted; appending new fields at the end
     * keeps earlier indexes stable for readers that test the array length.
     */
    private static String[] getStringArrayFromSettingsData(WeatherTimePrefs prefs){
        // Index 42 is the current time in milliseconds. Because it changes on every call, each
        // published array differs from the last one, so the Data Layer reports a change to
        // listeners even when no setting moved.
        return new String[]{
            prefs.getTempUnit(),
            prefs.getHotWordPlacement(),
            prefs.getHourlyChime(),
            prefs.getUnreadCount(),
            prefs.getProtectionMode(),
            prefs.getWindUnit(),
            prefs.getPressureUnit(),
            prefs.getRefreshInterval(),
            prefs.getClockFormat(),
            prefs.getDateFormat(),
            prefs.getBlackOnDim(),
            prefs.getVibTempChange(),
            prefs.getVibPhoneDisconnect(),
            prefs.getBackground(),
            prefs.getIconPack(),
            prefs.getSecondsInAmbient(),
            prefs.getCustomBackgroundColor(),
            prefs.getPhoneBattery(),
            prefs.getWatchBattery(),
            prefs.getLargeBattery(),
            prefs.getLargeDateTime(),
            prefs.getClockFontSize(),
            prefs.getClockTopPadding(),
            prefs.getDateFontSize(),
            prefs.getGSIconsAmbient(),
            prefs.getFont(),
            prefs.getFontStyle(),
            prefs.getAmbientFontColor(),
            prefs.getFontColor(),
            prefs.getFontShadowColor(),
            prefs.getFontShadowRadius(),
            prefs.getFontShadowOffset(),
            prefs.getWeatherDisplay(),
            prefs.getUseShortPeekCard(),
            prefs.getUseTranslucentPeekCard(),
            prefs.getAmbientPeekCardHidden(),
            prefs.getMyLocation(),
            prefs.getLocation(),
            prefs.getDnd(),
            prefs.getDndStart(),
            prefs.getDndEnd(),
            prefs.getStatusBarPlacement(),
            Long.toString(Calendar.getInstance().getTime().getTime()), // refresh
            prefs.getDateTopPadding(),
            prefs.getScreenTimeout(),
            prefs.getScreenTimeoutLength(),
            prefs.getSmallSeconds(),
            prefs.getAmbientBackground(),
            prefs.getCustomAmbientBackgroundColor(),
            prefs.getSecondsFontColor(),
            prefs.getDateFontColor(),
            prefs.getWeatherFontColor(),
            prefs.getBatteryFontColor(),
            prefs.getAmbientDateFontColor(),
            prefs.getAmbientWeatherFontColor(),
            prefs.getAmbientBatteryFontColor(),
            prefs.getIgnoreAllDayEvents(),
            prefs.getSecondsInterval(),
            prefs.getBatteryIndicatorSize(),
            prefs.getBatteryFontSize(),
            prefs.getBatteryLocation(),
            prefs.getBatteryPadding(),
            prefs.getClockHorizontalAlign(),
            prefs.getFitWeather(),
            prefs.getWatchBatteryStyle(),
            prefs.getTouchEvents(),
            prefs.getTouchWeatherIcon(),
            prefs.getTouchCalendarIcon(),
            prefs.getTouchDate(),
            prefs.getCloudSpeed(),
            prefs.getRainSpeed(),
            prefs.getSnowSpeed(),
            prefs.getCloudOpac(),
            prefs.getRainOpac(),
            prefs.getSnowOpac(),
            prefs.getFrameRate(),
            prefs.getShowingFeatures(),
            prefs.getClockTouchAction(),
            prefs.getDateTouchAction(),
            prefs.getWeatherIconTouchAction(),
            prefs.getTempTouchAction(),
            prefs.getCalIconTouchAction(),
            prefs.getStepIconTouchAction(),
            prefs.getLowBatt(),
            prefs.getLowBattThreshold(),
            prefs.getAmbVisClock(),
            prefs.getAmbVisDate(),
            prefs.getAmbVisWeather(),
            prefs.getAmbVisBattery(),
            prefs.getClockType(),
            prefs.getShowMinuteHand(),
            prefs.getShowSecondHand(),
            prefs.getSecondsType(),
            prefs.getTickMarkStyle(),
            prefs.getHandStyle(),
            prefs.getHourHandOpacity(),
            prefs.getMinuteHandOpacity(),
            prefs.getSecondHandOpacity(),
            prefs.getTickMarkOpacity(),
            prefs.getHandsOnTop(),
            prefs.getTickMarkColor(),
            prefs.getHourHandColor(),
            prefs.getMinuteHandColor(),
            prefs.getSecondHandColor(),
            prefs.getAmbientHourHandColor(),
            prefs.getAmbientMinuteHandColor(),
            prefs.getAmbVisAnalogClock(),
            prefs.getAmbVisTickMarks(),
            prefs.getWakeAnimation(),
            prefs.getForecastBackground(),
            prefs.getCustomForecastBackgroundColor(),
            prefs.getClockAnimation(),
            prefs.getHourHandColor2(),
            prefs.getMinuteHandColor2(),
            prefs.getSecondHandColor2(),
            prefs.getAmbientHourHandColor2(),
            prefs.getAmbientMinuteHandColor2(),
            prefs.getProvider(),
            prefs.getIsPremium(),
            prefs.getRandomPhotoRefreshInterval(),
            prefs.getRandomPhotoCategory()
        };
    }

    /**
     * Publishes one string under key messageName at path messagePath. Urgency is requested on both
     * the map request and the final put request, each in its own try, so a failing setUrgent only
     * logs and the item is still sent without it. Every other exception is logged and swallowed,
     * and the put result is not awaited, so the caller never learns whether delivery succeeded.
     */
    public static void putDataMapString(String messagePath, String messageName, String messageContent, GoogleApiClient googleApiClient){
        try{
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(messagePath);
            try {
                putDataMapRequest = putDataMapRequest.setUrgent();
            } catch (Exception e){
                MyLog.e(e, "error setting priority of data map request: " + e.getMessage());
            }
            // The item at a path holds just this one key; a later put to the same path replaces
            // it.
            putDataMapRequest.getDataMap().putString(messageName, messageContent);
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            try {
                // asPutDataRequest returns a separate request object, so urgency is set again on
                // it before sending.
                request = request.setUrgent();
            } catch (Exception e){
                MyLog.e(e, "error setting priority of data request: " + e.getMessage());
            }
            // Asynchronous: the returned pending result is dropped, so this returns before the
            // item is stored.
            Wearable.DataApi.putDataItem(googleApiClient, request);
        } catch(Exception e){
            MyLog.e(e);
        }
    }

    /**
     * Same flow as putDataMapString but stores a String array. The listener service reads arrays
     * under a key equal to the last segment of the path, so messageName must equal that segment
     * for the receiver to find the data.
     */
    public static void putDataMapStringArray(String messagePath, String messageName, String[] messageContent, GoogleApiClient googleApiClient){
        try {
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(messagePath);
            try {
                putDataMapRequest = putDataMapRequest.setUrgent();
            } catch(Exception e) {
                MyLog.e(e, "error setting priority of data map request: " + e.getMessage());
            }
            putDataMapRequest.getDataMap().putStringArray(messageName, messageContent);
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            try {
                request = request.setUrgent();
            } catch(Exception e) {
                MyLog.e(e, "error setting priority of data request: " + e.getMessage());
            }
            Wearable.DataApi.putDataItem(googleApiClient, request);
        } catch(Exception e){
            MyLog.e(e, "Error putting data map string array" + e.getMessage());
        }
    }

    /**
     * Path and key line up as the listener expects: the last path segment "settingsData" is also
     * the key, which is the name the receiving service looks up.
     */
    public static void putSettings(WeatherTimePrefs prefs, GoogleApiClient googleApiClient){
        putDataMapStringArray("/weathertime/settingsData", "settingsData", getStringArrayFromSettingsData(prefs), googleApiClient);
    }
}
