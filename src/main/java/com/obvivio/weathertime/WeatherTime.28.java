package com.obvivio.weathertime;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.obvivio.weathertimelib.AgendaHelper;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WeatherTime extends CanvasWatchFaceService {

    private class Engine extends CanvasWatchFaceService.Engine{
        private PowerManager mPowerManager;
        private Bitmap mRandomPhoto;
        private Bitmap mCustomPhoto;

        private AgendaHelper mAgendaHelper;

        private CurrentConditions m_Conditions;
        private String phoneBattery;
        private boolean phoneConnected;
        private WeatherTimePrefs wtp;

        private PowerManager.WakeLock mWakeLock;

        List<Node> mNodes;

        /**
         * One-shot worker for a single command string. Every instance builds its own
         * GoogleApiClient and nulls it in onPostExecute, so a new task is needed for each command.
         */
        private class BackgroundTasks extends AsyncTask<String, String, String> {
            //GoogleApiClient instance
            GoogleApiClient googleApiClient;
            {
                googleApiClient = new GoogleApiClient.Builder(WeatherTime.this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        // The callbacks are left empty because every command connects with
                        // blockingConnect and checks isConnected() itself.
                        @Override
                        public void onConnected(Bundle bundle) {}

                        @Override
                        public void onConnectionSuspended(int i) {}
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            MyLog.e("background tasks google api client onConnectionFailed: " + connectionResult.getErrorCode() + " " + connectionResult.getErrorMessage() + " " + connectionResult.getResolution());
                        }
                    })
                    .addApi(Wearable.API).build();
            }

            @Override
            protected String doInBackground(String... params) {
                // Exactly one command is read. Running the task with no arguments throws here.
                String command = params[0];

                // A command that matches none of these strings does nothing, and the task still
                // completes normally.
                if ("WEATHER_DATA_CHECK".equals(command))
                    getWeatherData();
                else if ("STAY_AWAKE".equals(command))
                    stayAwake();
                else if ("SET_CHARGING".equals(command))
                    setCharging(true);
                else if ("SET_DISCHARGING".equals(command))
                    setCharging(false);
                else if ("NODE_CHECK".equals(command))
                    doNodeCheck();
                else if ("AUTO_START".equals(command))
                    doAutoStart();
                else if ("TOGGLE_WEATHER_DISPLAY".equals(command)) {
                    // Stays "temp" when the stored display is not one of the known values, so an
                    // unknown value restarts the cycle.
                    String td = "temp";
                    // determine what the next display should be
                    String current = wtp.getWeatherDisplay();

                    // Cycle order: temp, tempConditions, tempLocation, tempCalendar, tempSteps,
                    // highLow, tempWind, upcoming, forecast, then back to temp. A new mode must be
                    // added to this chain or it will never be reached.
                    if (current.equals("temp"))
                        td = "tempConditions";
                    else if (current.equals("tempConditions"))
                        td = "tempLocation";
                    else if (current.equals("tempLocation"))
                        td = "tempCalendar";
                    else if (current.equals("tempCalendar"))
                        td = "tempSteps";
                    else if (current.equals("tempSteps"))
                        td = "highLow";
                    else if (current.equals("highLow"))
                        td = "tempWind";
                    else if (current.equals("tempWind"))
                        td = "upcoming";
                    else if (current.equals("upcoming"))
                        td = "forecast";
                    else if (current.equals("forecast"))
                        td = "temp";

                    // The new mode is sent and saved first, so prepLayouts() sees it. If the
                    // client could not connect, nothing is saved and the layouts are rebuilt for
                    // the unchanged mode.
                    doToggleWeatherDisplay(td);
                    prepLayouts();
                    invalidate();

                    // doToggleWeatherDisplay has already disconnected, so the ping opens its own
                    // connection.
                    doPing();
                }
                else if ("PING".equals(command))
                    doPing();
                else if ("GET_BITMAP".equals(command))
                    getBitmap();
                else if ("GET_RANDOM_BITMAP".equals(command))
                    getRandomBitmap();

                return "";
            }

            /**
             * Sends the start message and then a payload-less message on the watchfaceset path to
             * every connected node. All of it is skipped if the client cannot connect within 30
             * seconds.
             */
            private void doAutoStart() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    // record the last watchface check
                    putLastWatchfaceCheck(googleApiClient);

                    sendAlarmStartMessage(googleApiClient);

                    //Retrieve the connected devices, known as nodes
                    NodeApi.GetConnectedNodesResult result =
                        Wearable.NodeApi.getConnectedNodes(googleApiClient).
                            await(10, TimeUnit.SECONDS);

                    if (result.getStatus().isSuccess()) {
                        // This also overwrites the node list that doNodeCheck compares against. A
                        // NODE_CHECK that runs right after this will see no reconnect edge and
                        // will not vibrate.
                        mNodes = result.getNodes();
                        if (mNodes != null && mNodes.size() > 0) {
                            // A send that fails or times out after 10 seconds is only logged. The
                            // remaining nodes are still messaged.
                            for (Node node : mNodes) {
                                //Send a message to a connected device, specifying the node it's registered by and a unique path and data
                                MessageApi.SendMessageResult messageResult = Wearable.MessageApi.sendMessage(
                                    googleApiClient, node.getId(), "/obvivio-weathertime-watchfaceset",
                                    null).await(10, TimeUnit.SECONDS);

                                //Check if the message was send successfully
                                if (!messageResult.getStatus().isSuccess())
                                    MyLog.e("Failed to send message with status code: " + messageResult.getStatus().getStatusCode());
                            }
                        }

                    }

                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            /**
             * Vibrates and redraws only on an edge: from no nodes to some, or from some to none.
             * Repeated checks in the same state change nothing.
             */
            private void doNodeCheck() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    // record the last watchface check
                    putLastWatchfaceCheck(googleApiClient);

                    //Retrieve the connected devices, known as nodes
                    NodeApi.GetConnectedNodesResult result =
                        Wearable.NodeApi.getConnectedNodes(googleApiClient).
                            await(10, TimeUnit.SECONDS);

                    if (result.getStatus().isSuccess()) {
                        // check the previous list as well, in case we got disconnected
                        int prevSize = 0;
                        if (mNodes != null)
                            prevSize = mNodes.size();

                        // prevSize comes from the previous successful check. That is why mNodes is
                        // replaced only after both comparisons.
                        if (result.getNodes() != null && result.getNodes().size() > 0 && prevSize == 0) {
                            // we just reconnected
                            if (wtp.getVibPhoneDisconnect() != null && !"".equals(wtp.getVibPhoneDisconnect()) && "true".equals(wtp.getVibPhoneDisconnect()))
                                connectVibrate();

                            phoneConnected = true;
                            invalidate();
                        }
                        else if (prevSize > 0 && (result.getNodes() == null || result.getNodes().size() == 0)) {
                            // Only the exact preference value "true" enables the connect and
                            // disconnect vibrations.
                            if (wtp.getVibPhoneDisconnect() != null && !"".equals(wtp.getVibPhoneDisconnect()) && "true".equals(wtp.getVibPhoneDisconnect()))
                                disconnectVibrate();

                            phoneConnected = false;
                            invalidate();
                        }

                        // A failed node query leaves the old list in place, so the next successful
                        // query is compared against the last known state.
                        mNodes = result.getNodes();
                    }

                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            private void doPing() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    // record the last watchface check
                    putLastWatchfaceCheck(googleApiClient);

                    sendPackageList(googleApiClient);

                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            private void doToggleWeatherDisplay(String nextWeatherDisplay) {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    // record the last watchface check
                    putLastWatchfaceCheck(googleApiClient);

                    sendToggleWeatherDisplay(googleApiClient, nextWeatherDisplay);

                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();

                    // Saved only after a connected send, so the watch setting does not move ahead
                    // of what the phone was told.
                    wtp.setWeatherDisplay(nextWeatherDisplay);
                }
            }

            private void getBitmap() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    getBitmapOnDemand();
                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            private void getBitmapOnDemand() {
                try {
                    DataItemBuffer buffer = Wearable.DataApi.getDataItems(googleApiClient).await(10,TimeUnit.SECONDS);

                    if(buffer.getStatus().isSuccess()) {
                        Asset customPhotoAsset = null;
                        for (int i=0; i<buffer.getCount(); i++) {
                            // If several items share this path, the first one found wins.
                            if (buffer.get(i).getUri().getPath().equals("/weathertime/settings/customPhoto")) {
                                customPhotoAsset = DataMapItem.fromDataItem(buffer.get(i)).getDataMap().getAsset("customPhoto");
                                break;
                            }
                        }
                        // The asset reference is taken out before the buffer is released. The file
                        // descriptor is fetched afterwards with a longer 30-second wait.
                        buffer.release();
                        if (customPhotoAsset != null) {
                            DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(googleApiClient, customPhotoAsset).await(30, TimeUnit.SECONDS);
                            if (result.getStatus().isSuccess()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // A stream that BitmapFactory cannot decode gives null, which then
                                // replaces the previous custom photo.
                                mCustomPhoto = BitmapFactory.decodeStream(result.getInputStream(), null, options);
                                setBackgroundImage();
                                invalidate();
                            }
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(e, "couldn't get data map items");
                }

            }

            private void getRandomBitmap() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    getRandomBitmapOnDemand();
                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            private void getRandomBitmapOnDemand() {
                try {
                    DataItemBuffer buffer = Wearable.DataApi.getDataItems(googleApiClient).await(10,TimeUnit.SECONDS);

                    if(buffer.getStatus().isSuccess()) {
                        Asset randomPhotoAsset = null;
                        for (int i=0; i<buffer.getCount(); i++) {
                            if (buffer.get(i).getUri().getPath().equals("/weathertime/settings/randomPhoto")) {
                                randomPhotoAsset = DataMapItem.fromDataItem(buffer.get(i)).getDataMap().getAsset("randomPhoto");
                                break;
                            }
                        }
                        buffer.release();
                        if (randomPhotoAsset != null) {
                            DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(googleApiClient, randomPhotoAsset).await(30, TimeUnit.SECONDS);
                            if (result.getStatus().isSuccess()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                mRandomPhoto = BitmapFactory.decodeStream(result.getInputStream(), null, options);
                                setBackgroundImage();
                                invalidate();
                            }
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(e, "couldn't get data map items");
                }

            }

            /**
             * Pulls every synced data item and rebuilds the face state from it. Runs only while
             * getWeatherData holds the connection.
             */
            private void getDataItemsOnDemand() {
                DataItemBuffer dataItems = null;
                try {
                    dataItems = Wearable.DataApi.getDataItems(googleApiClient).await(10,TimeUnit.SECONDS);

                    if(dataItems.getStatus().isSuccess()) {
                        // Created lazily so the setters below always have a target.
                        if (m_Conditions == null)
                            m_Conditions = new CurrentConditions();

                        String[] alarmDataAllArray = null;
                        String[] agendaArray = null;
                        String[] alarmDataSettingsArray = null;
                        String[] settingsDataArray = null;
                        String[] phoneBatteryArray = null;
                        // The same path can appear in several items. getNewestDataApiStringArray
                        // keeps one array per path across all of them, so no single item decides
                        // on its own.
                        for (int i=0; i<dataItems.getCount(); i++) {
                            if (dataItems.get(i).getUri().getPath().equals("/weathertime/alarmDataAll")) {
                                alarmDataAllArray = WeatherUtils.getNewestDataApiStringArray(alarmDataAllArray, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("alarmDataAll"), 43);
                            } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/stats/agendaArray")) {
                                agendaArray = WeatherUtils.getNewestDataApiStringArray(agendaArray, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("agendaArray"), 2);
                            } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/alarmDataSettings")) {
                                alarmDataSettingsArray = WeatherUtils.getNewestDataApiStringArray(alarmDataSettingsArray, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("alarmDataSettings"), 6);
                            } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/settingsData")) {
                                settingsDataArray = WeatherUtils.getNewestDataApiStringArray(settingsDataArray, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("settingsData"), 42);
                            } else if (dataItems.get(i).getUri().getPath().equals("/weathertime/stats/phoneBatteryArray")) {
                                phoneBatteryArray = WeatherUtils.getNewestDataApiStringArray(phoneBatteryArray, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("phoneBatteryArray"), 1);
                            }
                        }

                        // The raw setters run first. The derived steps after them must see all of
                        // the new values together.
                        if (alarmDataAllArray != null)
                            setDataFromAlarmDataAllMessage(alarmDataAllArray);

                        if (alarmDataSettingsArray != null)
                            setDataFromAlarmDataSettingsMessage(alarmDataSettingsArray);

                        if (settingsDataArray != null)
                            setDataFromSettingsDataMessage(settingsDataArray);

                        // Only the first element of the agenda array is used.
                        if (agendaArray != null) {
                            mAgendaHelper = new AgendaHelper(agendaArray[0]);
                            setNextCalendarEvent();
                        }

                        if (phoneBatteryArray != null) {
                            phoneBattery = phoneBatteryArray[0];
                        }

                        // These steps run even when no matching item was found, and then recompute
                        // from the existing state.
                        setInteractiveUpdateRateMs();

                        parseDndTimes();

                        setWatchFaceStyle();

                        populateForecastDetails();
                        populateHourlyForecastDetails();
                        prepLayouts();

                        setBackgroundImage();
                        dataItems.release();

                        invalidate();
                    }
                } catch (Exception e) {
                    // dataItems is still null if the await itself threw. The nested catch keeps
                    // that from masking the original error.
                    try {
                        dataItems.release();
                    } catch (Exception ex) {
                        MyLog.e(ex, "error releasing data items");
                    }
                    MyLog.e(e, "couldn't get data map items");
                }


            }

            /**
             * The node query has its own shorter 5-second wait. Its failure is only logged and
             * does not stop the data fetch.
             */
            private void getWeatherData() {
                //Connect the GoogleApiClient
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    try {
                        NodeApi.GetConnectedNodesResult result =
                            Wearable.NodeApi.getConnectedNodes(googleApiClient).await(5, TimeUnit.SECONDS);

                        // phoneConnected is left unchanged when the node query does not succeed.
                        if (result.getStatus().isSuccess())
                            phoneConnected = result.getNodes().size() > 0;
                    } catch (Exception e) {
                        MyLog.e(e, "error checking for connected nodes");
                    }

                    // record the time we checked
                    putLastWatchfaceCheck(googleApiClient);

                    // get the data
                    getDataItemsOnDemand();

                    //Disconnect from the GoogleApiClient
                    googleApiClient.disconnect();
                }
            }

            /**
             * The charging state is sent only if a connection is made within 30 seconds. Otherwise
             * this change is not sent.
             */
            private void setCharging(boolean isCharging) {
                googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

                if (googleApiClient.isConnected()) {
                    putChargingState(googleApiClient, isCharging);
                    googleApiClient.disconnect();
                }
            }

            private void stayAwake() {
                try {
                    if ("true".equals(wtp.getScreenTimeout()) && mPowerManager != null) {
                        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                        // Passing a null receiver only returns the sticky battery intent. No
                        // receiver stays registered.
                        Intent batteryStatus = WeatherTime.this.registerReceiver(null, ifilter);

                        // Are we charging / charged?
                        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                        // A missing status extra reads as -1 and counts as not charging, so the
                        // wake lock is taken.
                        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;

                        // if we're plugged in, don't wake lock
                        if (!isCharging) {
                            // Each call creates a new lock and replaces the reference to the
                            // previous one.
                            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WatchFaceWakelockTag");
                            // The preference holds seconds, for example "15" becomes 15000 ms. A
                            // non-numeric value throws, which is caught and logged below, and no
                            // lock is taken.
                            long timeout = TimeUnit.SECONDS.toMillis(Long.parseLong(wtp.getScreenTimeoutLength()));
                            // The timed acquire lets the lock lapse without an explicit release.
                            mWakeLock.acquire(timeout);
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(e, "error acquiring wake lock");
                }
            }

            /**
             * Runs after doInBackground. Each command path normally disconnects itself already, so
             * this only catches a client that was left connected.
             */
            @Override
            protected void onPostExecute(String result) {
                try {
                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        googleApiClient.disconnect();
                        googleApiClient = null;
                    }
                } finally {
                    // Cleared on every path, including when disconnect throws, so this task's
                    // client is never reused.
                    googleApiClient = null;
                }
            }

        }



    }



}
