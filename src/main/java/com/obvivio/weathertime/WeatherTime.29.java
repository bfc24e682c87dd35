package com.obvivio.weathertime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.obvivio.weathertimelib.AgendaHelper;
import com.obvivio.weathertimelib.MyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import java.util.concurrent.TimeUnit;

/**
 * Watch face service whose Engine takes data pushed in by broadcast and reads today's step count
 * in the background.
 */
public class WeatherTime extends CanvasWatchFaceService {
    private class Engine extends CanvasWatchFaceService.Engine {

        private String phoneBattery;

        boolean mIsVisible = false;

        private com.obvivio.weathertimelib.AgendaHelper mAgendaHelper;
        private CurrentConditions m_Conditions;

        private String mStrStepCount;

        public class MessageReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any failure in a message, such as a missing or empty array extra, is caught and
                // logged below, so one bad broadcast cannot stop later ones from being handled.
                try {
                    // Created here so every branch below can rely on m_Conditions being non-null.
                    if (m_Conditions == null) {
                        m_Conditions = new CurrentConditions();
                    }

                    // Only the first matching extra in this order is handled, so an intent
                    // carrying several of these keys acts on just one of them.
                    if (intent.hasExtra("weatherTimeMessage_PhoneBatteryArray")) {
                        String[] arrPhoneBattery = intent.getStringArrayExtra("weatherTimeMessage_PhoneBatteryArray");
                        // Only the first array element is used; a null or empty array throws and
                        // is logged by the catch below.
                        phoneBattery = arrPhoneBattery[0];
                        invalidate();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_Agenda")) {
                        mAgendaHelper = new AgendaHelper(intent.getStringExtra("weatherTimeMessage_Agenda"));
                        // The next event is chosen from the new agenda before the alarm data is
                        // refreshed.
                        setNextCalendarEvent();
                        alarmDataRefresh();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_AlarmDataSettings")) {
                        String[] alarmSettings = intent.getStringArrayExtra("weatherTimeMessage_AlarmDataSettings");
                        setDataFromAlarmDataSettingsMessage(alarmSettings);

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_AlarmDataSettingsReset")) {
                        // The reset variants pass null in place of the received array.
                        setDataFromAlarmDataSettingsMessage(null);

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_CustomPhotoData")) {
                        new BackgroundTasks().execute("GET_BITMAP");
                    } else if (intent.hasExtra("weatherTimeMessage_RandomPhotoData")) {
                        new BackgroundTasks().execute("GET_RANDOM_BITMAP");
                    } else if (intent.hasExtra("weatherTimeMessage_Chime")) {
                        hourlyChime();
                    } else if (intent.hasExtra("weatherTimeMessage_AlarmDataAll")) {
                        String[] alarm = intent.getStringArrayExtra("weatherTimeMessage_AlarmDataAll");
                        setDataFromAlarmDataAllMessage(alarm);
                        alarmDataRefresh();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_AlarmDataAllReset")) {
                        setDataFromAlarmDataAllMessage(null);
                        alarmDataRefresh();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_SettingsData")) {
                        String[] settings = intent.getStringArrayExtra("weatherTimeMessage_SettingsData");
                        setDataFromSettingsDataMessage(settings);
                        //refresh schedule with new data
                        setInteractiveUpdateRateMs();
                        settingsDataRefresh();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage_SettingsDataReset")) {
                        setDataFromSettingsDataMessage(null);
                        //refresh schedule with new data
                        setInteractiveUpdateRateMs();
                        settingsDataRefresh();

                        new BackgroundTasks().execute("PING");
                    } else if (intent.hasExtra("weatherTimeMessage")) {
                        String phoneConnected = intent.getStringExtra("weatherTimeMessage");
                        // Both connection states trigger the same node check; any other value is
                        // ignored.
                        if ("phoneDisconnected".equals(phoneConnected)) {
                            new BackgroundTasks().execute("NODE_CHECK");
                        } else if ("phoneConnected".equals(phoneConnected)) {
                            new BackgroundTasks().execute("NODE_CHECK");
                        }
                    }
                } catch (Exception e) {
                    MyLog.e(e, "error in message receiver");
                }
            }
        }

        /**
         * Each instance builds its own client and lets it go in onPostExecute, so a new task is
         * needed for each step count read.
         */
        private class StepCountTask extends AsyncTask<String, String, String> {
            GoogleApiClient googleStepCountApiClient;

            StepCountTask() {
                googleStepCountApiClient = createApiClient();
            }

            /**
             * Returns null when building fails; getStepCount retries the build once before giving
             * up.
             */
            private GoogleApiClient createApiClient() {
                GoogleApiClient stepCountApiClient = null;
                try {
                    stepCountApiClient = new GoogleApiClient.Builder(WeatherTime.this)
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
                                    MyLog.e("google step count api client onConnectionFailed: " +
                                            connectionResult.getErrorCode() + " " +
                                            connectionResult.getErrorMessage() + " " +
                                            connectionResult.getResolution());
                                }
                            })
                            .addApi(Fitness.HISTORY_API)
                            .useDefaultAccount()
                            .build();
                } catch (Exception e) {
                    MyLog.e(e, "error creating api client");
                }
                return stepCountApiClient;
            }

            private void getStepCount() {
                if (googleStepCountApiClient == null) {
                    googleStepCountApiClient = createApiClient();
                }
                if (googleStepCountApiClient != null) {
                    // Waits up to 30 seconds for a connection, so this must run on the background
                    // thread and never on the UI thread.
                    googleStepCountApiClient.blockingConnect(30, TimeUnit.SECONDS);
                    if (googleStepCountApiClient.isConnected()) {
                        try {
                            PendingResult<DailyTotalResult> pendingResult = Fitness.HistoryApi.readDailyTotal(googleStepCountApiClient, DataType.AGGREGATE_STEP_COUNT_DELTA);
                            // A timeout here yields an unsuccessful status, which is reported as
                            // "NA" below.
                            DailyTotalResult totalResult = pendingResult.await(30, TimeUnit.SECONDS);
                            if (totalResult.getStatus().isSuccess()) {
                                DataSet totalSet = totalResult.getTotal();
                                // An empty data set means no steps recorded today and shows as 0;
                                // otherwise the first data point holds the daily total.
                                long total = totalSet.isEmpty() ? 0 : totalSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                                parseStepCount(Long.toString(total));
                            } else {
                                mStrStepCount = "NA";
                            }
                        } catch (Exception e) {
                            MyLog.e(e, "error reading daily total step count");
                            mStrStepCount = "NA";
                        }
                        // Disconnected right after the read so the connection is not held between
                        // runs.
                        googleStepCountApiClient.disconnect();
                    } else {
                        // In this case mStrStepCount keeps its previous value instead of being set
                        // to "NA".
                        MyLog.e("could not check step count, api client is not connected");
                    }
                } else {
                    MyLog.e("could not check step count, api client is null");
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                String result = "";
                // Only "STEP_COUNT" does any work; the returned result is always the empty string.
                if ("STEP_COUNT".equals(strings[0])) {
                    getStepCount();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Runs on the UI thread and disconnects the client if it is still connected
                    // after the read.
                    if (googleStepCountApiClient != null && googleStepCountApiClient.isConnected()) {
                        googleStepCountApiClient.disconnect();
                        googleStepCountApiClient = null;
                    }
                } finally {
                    // Cleared even if disconnect throws, so the finished task never holds on to
                    // the client.
                    googleStepCountApiClient = null;
                }
                // Redraws only while the face is visible; otherwise the new count shows on the
                // next draw.
                if (mIsVisible) invalidate();
            }
        }
    }
}
