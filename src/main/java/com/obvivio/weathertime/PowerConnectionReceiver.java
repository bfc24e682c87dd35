/*
 * Forwards the battery level carried by a received broadcast to the Wearable data layer. onReceive
 * reads the level, builds a Wearable API client and starts an asynchronous connect. Only when
 * onConnected fires is the level written as a data item through PutDataMapString, after which the
 * client is disconnected. Connection failures and suspensions are ignored, so nothing is sent if
 * the connection never succeeds.
 */
package com.obvivio.weathertime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.obvivio.weathertimelib.MyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class PowerConnectionReceiver extends BroadcastReceiver {

    private GoogleApiClient battLevelApiClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is the raw EXTRA_LEVEL as sent, not scaled to a percentage; a broadcast without it
        // yields -1, which is then sent as the string "-1".
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        try {
            battLevelApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // The level travels as text, so 57 becomes "57", and the put is queued
                            // before disconnect is called.
                            PutDataMapString("/weathertime/phoneBatteryLevel", "phoneBatteryLevel", Integer.toString(level), battLevelApiClient);
                            battLevelApiClient.disconnect();
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                        }
                    })
                    .addApi(Wearable.API)
                    .build();

            battLevelApiClient.connect();
        } catch (Exception ex) {
        }
    }

    private void PutDataMapString(String path, String key, String value, GoogleApiClient gac) {
        try {
            PutDataMapRequest dataMap = PutDataMapRequest.create(path);
            try {
                // Urgency is asked for on the map request and again on the built request; if
                // either call throws, the error is logged and the item is still sent without it.
                dataMap = dataMap.setUrgent();
            } catch (Exception ex) {
                MyLog.e(ex, "error setting priority of data map request: " + ex.getMessage());
            }
            dataMap.getDataMap().putString(key, value);
            PutDataRequest request = dataMap.asPutDataRequest();
            try {
                request = request.setUrgent();
            } catch (Exception ex) {
                MyLog.e(ex, "error setting priority of data request: " + ex.getMessage());
            }
            Wearable.DataApi.putDataItem(gac, request);
        } catch (Exception ex) {
            MyLog.e(ex);
        }
    }
}
