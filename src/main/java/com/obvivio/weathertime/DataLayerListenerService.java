/*
 * Relays Wearable Data Layer callbacks to the rest of the app as local broadcasts with action
 * SEND, each carrying a payload in a path-specific extra. onCapabilityChanged reduces the
 * capability's nodes to a connected or disconnected message. onDataChanged dispatches each data
 * event by its URI path, reading the payload from the DataMap under a key equal to the last path
 * segment. Two paths act directly instead of broadcasting: one schedules an alarm and one stores a
 * string in default shared preferences. Each event is processed in its own try, so one malformed
 * item does not stop the rest of the batch.
 */
package com.obvivio.weathertime;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.obvivio.weathertimelib.MyLog;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

public class DataLayerListenerService extends WearableListenerService {
    /**
     * Treats the phone as connected only if at least one node of the capability is nearby; an
     * empty node set or only non-nearby nodes yields phoneDisconnected. A message is broadcast on
     * every call either way, so receivers see each change.
     */
    @Override
    public void onCapabilityChanged(CapabilityInfo cinfo) {
        try {
            boolean phoneConnected = false;
            if (cinfo.getNodes().size() > 0){
                for (Node n : cinfo.getNodes()){
                    if (n.isNearby()){
                        phoneConnected = true;
                        break;
                    }
                }
            }
            if (phoneConnected) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("weatherTimeMessage", "phoneConnected");
                // LocalBroadcastManager delivers only to receivers registered with it inside this
                // app's process, not to other apps.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("weatherTimeMessage", "phoneDisconnected");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } catch (Exception ce) {
            MyLog.e(ce, "error detecting phone connectivity");
        }
    }

    /**
     * The event type is not checked, so a deleted item at a known path is handled like a changed
     * one. Every branch except startAlarm and packageInfo ends in a broadcast; paths that do not
     * start with /weathertime are ignored.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        for (DataEvent event : dataEvents) {
            try {
                // Skips null events or items without a URI, since getPath would otherwise throw
                // before reaching a branch.
                if (event != null && event.getDataItem() != null) {
                    if (event.getDataItem().getUri() != null) {
                        String path = event.getDataItem().getUri().getPath();
                        if (path.equals("/weathertime/stats/phoneBatteryArray")) {
                            try {
                                // The key is the last path segment, so this reads the array stored
                                // under "phoneBatteryArray"; the same derivation gives
                                // "agendaArray" and the other keys below.
                                String varName = path.substring(path.lastIndexOf("/") + 1);
                                String[] dataArray = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getStringArray(varName);
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.SEND");
                                intent.putExtra("weatherTimeMessage_PhoneBatteryArray", dataArray);
                                bm.sendBroadcast(intent);
                            } catch (Exception dme) {
                                MyLog.e(dme, "Error parsing phoneBattery item");
                            }
                        } else if (path.equals("/weathertime/stats/agendaArray")){
                            try {
                                String varName = path.substring(path.lastIndexOf("/") + 1);
                                String[] dataArray = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getStringArray(varName);
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.SEND");
                                // Only the first element is forwarded as a single string; a null
                                // or empty array throws here and the event is just logged.
                                intent.putExtra("weatherTimeMessage_Agenda", dataArray[0]);
                                bm.sendBroadcast(intent);
                            } catch (Exception dme){
                                MyLog.e(dme, "Error parsing phoneBattery item");
                            }
                        } else if (path.equals("/weathertime/alarmDataSettings")){
                            try {
                                String varName = path.substring(path.lastIndexOf("/") + 1);
                                String[] dataArray = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getStringArray(varName);
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.SEND");
                                // When no array is stored under the key, a boolean Reset extra is
                                // sent instead, so receivers can tell a cleared value from a
                                // missing broadcast.
                                if (dataArray != null) {
                                    intent.putExtra("weatherTimeMessage_AlarmDataSettings", dataArray);
                                } else {
                                    intent.putExtra("weatherTimeMessage_AlarmDataSettingsReset", true);
                                }
                                bm.sendBroadcast(intent);
                            } catch (Exception dme){
                                MyLog.e(dme, "Error parsing alarmDataSettings item");
                            }
                        } else if (path.equals("/weathertime/alarmDataAll")){
                            try {
                                String varName = path.substring(path.lastIndexOf("/") + 1);
                                String[] dataArray = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getStringArray(varName);
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.SEND");
                                if (dataArray != null) {
                                    intent.putExtra("weatherTimeMessage_AlarmDataAll", dataArray);
                                } else {
                                    intent.putExtra("weatherTimeMessage_AlarmDataAllReset", true);
                                }
                                bm.sendBroadcast(intent);
                            } catch (Exception dme) {
                                MyLog.e(dme, "Error parsing alarmDataAll item");
                            }
                        } else if (path.equals("/weathertime/settingsData")) {
                            try {
                                String varName = path.substring(path.lastIndexOf("/") + 1);
                                String[] dataArray = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getStringArray(varName);
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.SEND");
                                // The array is forwarded as is; turning it into preferences is
                                // left to the receiver, for example via
                                // DataApiUtils.getDataFromSettingsDataMessage.
                                if (dataArray != null) {
                                    intent.putExtra("weatherTimeMessage_SettingsData", dataArray);
                                } else {
                                    intent.putExtra("weatherTimeMessage_SettingsDataReset", true);
                                }
                                bm.sendBroadcast(intent);
                            } catch (Exception e) {
                                MyLog.e(e, "Error parsing settingsData item");
                            }
                        } else if (path.equals("/weathertime/settings/customPhoto")){
                            try {
                                // The item's contents are not read; the broadcast is only a signal
                                // that a new photo should be fetched.
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.SEND");
                                intent.putExtra("weatherTimeMessage_CustomPhotoData", "getNewPhoto");
                                bm.sendBroadcast(intent);
                            } catch (Exception e){
                                MyLog.e(e, "Error parsing customPhoto item");
                            }
                        } else if (path.equals("/weathertime/settings/randomPhoto")){
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.SEND");
                                intent.putExtra("weatherTimeMessage_RandomPhotoData", "getNewPhoto");
                                bm.sendBroadcast(intent);
                            } catch (Exception e){
                                MyLog.e(e, "Error parsing randomPhoto item");
                            }
                        } else if (path.equals("/weathertime/stats/startAlarm")) {
                            // Schedules the next alarm with this service as context and sends no
                            // broadcast; an exception here is caught by the outer handler.
                            new CurrentWeatherCheckerAlarm().SetNextAlarm(this);
                        } else if (path.equals("/weathertime/stats/packageInfo")) {
                            // Stored synchronously with commit under the preference key
                            // wearPackageList; a missing value is written as whatever getString
                            // returns.
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("wearPackageList",
                                    DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("packageInfo")).commit();
                        } else if (path.startsWith("/weathertime")) {
                            try {
                                String varName = path.substring(path.lastIndexOf("/") + 1);
                                String dataString = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString(varName);
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.SEND");
                                intent.putExtra("weatherTimeMessage", varName + "##" + dataString);
                                bm.sendBroadcast(intent);
                            } catch (Exception e) {
                                MyLog.e(e, "Error parsing weathertime item");
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                // Errors outside the branch handlers, such as in the path checks or the alarm
                // call, are logged and the loop moves on to the next event.
                MyLog.e(e1, "Error parsing through data items");
            }
        }
    }

}
