/*
 * Watch-side activity that loads current weather, a multi-day forecast and display settings from
 * Wearable Data Layer items and shows them as a scrolling list: one current-conditions row, then
 * one row per forecast day. On create it connects two GoogleApiClients. The first writes a
 * timestamp data item, sends a message to a connected node and disconnects itself. The second
 * follows onStart/onStop and reads all data items whenever it connects, on every resume, and when
 * a local broadcast announces new weather. Each read fills m_Conditions and the preference fields,
 * then rebuilds mForecastDetails, refreshes MyListAdapter and picks a background. Tapping a row
 * opens a detail activity that receives that row's ForecastDetail.
 */
package com.obvivio.weathertime;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivio.weathertime.util.WeatherUtils;
import com.obvivio.weathertimelib.MyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class forecast extends Activity implements WearableListView.ClickListener {

    /**
     * Path of the message sent to a connected node right after autoStartDataApiClient connects;
     * the message carries no payload.
     */
    private static final String WATCH_FACE_SET = "/obvivio-weathertime-watchfaceset";

    /**
     * Root view of the layout; its inflation callback supplies the list and the refresh hint, and
     * backgrounds are applied to it.
     */
    private WatchViewStub stub;
    /**
     * Hint shown while no forecast day rows exist; it is assigned only in the stub's inflation
     * callback, so it stays null until that runs.
     */
    private TextView mRefreshTextView;

    /**
     * Scale applied in blur before blurring; at 1.0 a 200x100 source gives a 200x100 copy.
     */
    private static final float BITMAP_SCALE = 1.0f;
    /**
     * Context used by blur for its allocations and script; the allocations are replaced on each
     * call, while the blur script is created once and reused.
     */
    private RenderScript mRenderScript;
    private Allocation mAllocOut, mAllocIn;
    private ScriptIntrinsicBlur mIntrinsicBlur;

    private float mDefaultCircleRadius;
    private float mSelectedCircleRadius;

    /**
     * Reads data items; it is connected in onCreate and onStart and disconnected in onStop.
     */
    private GoogleApiClient weatherDataApiClient;
    /**
     * Used once: after connecting it records a timestamp and messages a node, then disconnects
     * itself in the node-lookup callback.
     */
    private GoogleApiClient autoStartDataApiClient;

    private WearableListView mListView;
    private MyListAdapter mAdapter;

    /**
     * Node chosen by the connected-node lookup; when several nodes are returned, the last one in
     * the result list is kept.
     */
    private Node mNode;

    /**
     * Weather state that is written either from the packed arrays or from per-field items; the
     * receiver and the reader recreate it if it is null.
     */
    private CurrentConditions m_Conditions;
    /**
     * Rows shown by the list; index 0 holds the current conditions. populateForecastDetails
     * replaces the whole list on every rebuild.
     */
    private List<ForecastDetail> mForecastDetails;

    /**
     * Display preferences; they start from the defaults set in onCreate and are overwritten by
     * data items. They are copied into each ForecastDetail when rows are built, so a change shows
     * only after the next rebuild.
     */
    private String prefBackground;
    private String prefCustomBackgroundColor;
    private String sPrefUnits;
    private String sPrefProvider;
    private String prefDateFormat;
    private String sPrefIconPack;
    private String sPrefPressureUnit;
    private String sPrefWindUnit;

    /**
     * Matches Intent.ACTION_SEND; used for the local receiver that is registered in onCreate and
     * unregistered in onDestroy.
     */
    private IntentFilter messageFilter;
    private MessageReceiver messageReceiver;

    /**
     * Handles in-process broadcasts that match messageFilter; one instance is created and
     * registered in onCreate.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The reload below writes into m_Conditions, so the object must exist before it
                // starts.
                if (m_Conditions == null) m_Conditions = new CurrentConditions();
                String message = intent.getStringExtra("weatherTimeMessage");
                // The expected message format is "type##value". The backslash escapes the first
                // '#', so the regex matches a literal "##". A null extra throws here and ends in
                // the catch below. Only "lastWeatherCheck" (the phone's new weather, forwarded by
                // DataLayerListenerService) is acted on, and it triggers a fresh data load.
                if (message.contains("##")) {
                    String[] msgArr = message.split("\\##");
                    String type = msgArr[0];
                    // When nothing follows the separator, as in "lastWeatherCheck##", String.split
                    // drops the trailing empty string and returns one element, so value stays
                    // empty.
                    String value = "";
                    if (msgArr.length > 1) value = msgArr[1];
                    if ("lastWeatherCheck".equals(type)) {
                        getDataItemsOnDemand();
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a missing extra, is only logged, and no reload happens
                // for that broadcast.
                MyLog.e(ex.getMessage());
            }
        }
    }

    /**
     * Runs in this order: register the local receiver, start the one-shot client, set the layout
     * and default preferences, wire the list once it inflates, and finally start the reading
     * client. Both clients connect asynchronously, and their callbacks run only after this method
     * returns. Each default below therefore stays in effect unless a data item overrides it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Applies the zoom animations to this activity's entrance transition.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        try {
            messageFilter = new IntentFilter(Intent.ACTION_SEND);
            messageReceiver = new MessageReceiver();
            // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
            // process reach the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);
        } catch (Exception comEx) {
            MyLog.e(comEx.getMessage());
        }
        try {
            // The one-shot client: all of its work happens in onConnected, and connection
            // suspension or failure is silently ignored.
            autoStartDataApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // The timestamp is written before the node lookup; PutDataMapString
                            // writes through this same client, so the call only works while it is
                            // connected, which is why it sits here.
                            putLastWatchfaceCheck();
                            Wearable.NodeApi.getConnectedNodes(autoStartDataApiClient)
                                    .setResultCallback(
                                            new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                                                @Override
                                                public void onResult(NodeApi.GetConnectedNodesResult result) {
                                                    // Keeps the last node returned. An empty result
                                                    // leaves mNode unchanged, which is null on a first
                                                    // run, and then no message is sent.
                                                    for (Node node : result.getNodes()) {
                                                        mNode = node;
                                                    }
                                                    if (mNode != null) {
                                                        // Sends WATCH_FACE_SET with an empty payload; a
                                                        // failed send is only logged along with its status
                                                        // code.
                                                        Wearable.MessageApi.sendMessage(
                                                                autoStartDataApiClient, mNode.getId(), WATCH_FACE_SET, null).setResultCallback(
                                                                new ResultCallback<MessageApi.SendMessageResult>() {
                                                                    @Override
                                                                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                                                        if (!sendMessageResult.getStatus().isSuccess()) {
                                                                            MyLog.e("Failed to send message with status code: "
                                                                                    + sendMessageResult.getStatus().getStatusCode());
                                                                        }
                                                                    }
                                                                }
                                                        );

                                                    }
                                                    // Disconnects once the node lookup has returned,
                                                    // whether or not a node was found; nothing in this
                                                    // activity reconnects this client afterwards.
                                                    autoStartDataApiClient.disconnect();
                                                }
                                            }
                                    );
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
            // connect returns at once; the work registered above starts when the connection
            // succeeds.
            autoStartDataApiClient.connect();
        } catch (Exception ex) {
            MyLog.e(ex.getMessage());
        }
        // WatchViewStub inflates its round or square layout later, so the views inside it are
        // looked up in the inflation listener below, not here.
        setContentView(R.layout.activity_forecast);
        mForecastDetails = new ArrayList<>();
        m_Conditions = new CurrentConditions();
        // Defaults that apply until a data item supplies a value. The custom colour is kept as the
        // decimal string of Color.CYAN, so Integer.parseInt can turn it back into the same int.
        prefBackground = "partlyCloudy";
        prefCustomBackgroundColor = Integer.toString(Color.CYAN);
        sPrefUnits = "";
        sPrefProvider = "owm";
        sPrefPressureUnit = "inhg";
        sPrefWindUnit = "mph";
        prefDateFormat = "EEEE, MMMM d";
        sPrefIconPack = "1";

        // Created before inflation so it can be attached as soon as the list exists; it reads
        // mForecastDetails directly on every call.
        mAdapter = new MyListAdapter();
        stub = (WatchViewStub)findViewById(R.id.watch_view_stub_forecast);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mRefreshTextView = (TextView) stub.findViewById(R.id.forecast_refresh);
                mListView = (WearableListView) stub.findViewById(R.id.sample_list_view);
                // The list is wired only if the inflated layout contains it; otherwise rows are
                // built but never shown.
                if (mListView != null) {
                    mListView.setAdapter(mAdapter);
                    mListView.setClickListener(forecast.this);
                }
            }
        });
        try {
            // The reading client: each successful connection runs a full read of the data items.
            weatherDataApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // This runs after the connect in onCreate and after every reconnect
                            // from onStart, so data refreshes each time the activity becomes
                            // visible again.
                            getDataItemsOnDemand();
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
            // onStart calls connect again right after this; with GoogleApiClient, a connect on a
            // client that is already connected or connecting does nothing.
            weatherDataApiClient.connect();
        }
        catch (Exception ex2) {
            MyLog.e(ex2.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistration errors are ignored, for example when registration in onCreate had
            // failed.
            LocalBroadcastManager.getInstance(forecast.this).unregisterReceiver(messageReceiver);
        }
        catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        // Reloads on every resume, on top of the read that each connection triggers.
        getDataItemsOnDemand();
    }

    @Override protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so the reading client is connected only while the
        // activity is started.
        weatherDataApiClient.connect();
    }

    @Override protected void onStop() {
        weatherDataApiClient.disconnect();
        super.onStop();
    }

    /**
     * Asks for every data item visible to this node and does all the work in the result callback:
     * first collect the three packed arrays, then fall back to per-field items if any of the
     * arrays is missing, then rebuild the rows, refresh the list and choose a background. It is
     * called from the connection callback, onResume and the message receiver. The try/catch only
     * covers issuing the request, not the work done in the callback.
     */
    private void getDataItemsOnDemand() {
        try {
            PendingResult<DataItemBuffer> results = Wearable.DataApi.getDataItems(weatherDataApiClient);
            results.setResultCallback(new ResultCallback<DataItemBuffer>() {
                @Override
                public void onResult(DataItemBuffer dataItems) {
                    if (m_Conditions == null) m_Conditions = new CurrentConditions();
                    // The packed form of the data; each array stays null unless its path appears
                    // in the buffer.
                    String[] arrSettingsDataMsg = null;
                    String[] arrAlarmDetailMsgAll = null;
                    String[] arrAlarmDetailMsgSettings = null;
                    // For each packed path, WeatherUtils.getNewestDataApiStringArray is given the
                    // current pick and the new candidate, together with a per-path number, so that
                    // a single array per path survives the loop.
                    for (int i = 0; i < dataItems.getCount(); i++) {
                        if (dataItems.get(i).getUri().getPath().equals("/weathertime/alarmDataAll")) {
                            DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                            arrAlarmDetailMsgAll = WeatherUtils.getNewestDataApiStringArray(arrAlarmDetailMsgAll, dataItem.getDataMap().getStringArray("alarmDataAll"), 43);
                        }
                        else if (dataItems.get(i).getUri().getPath().equals("/weathertime/alarmDataSettings")) {
                            DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                            arrAlarmDetailMsgSettings = WeatherUtils.getNewestDataApiStringArray(arrAlarmDetailMsgSettings, dataItem.getDataMap().getStringArray("alarmDataSettings"), 6);
                        }
                        else if (dataItems.get(i).getUri().getPath().equals("/weathertime/settingsData")) {
                            DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                            arrSettingsDataMsg = WeatherUtils.getNewestDataApiStringArray(arrSettingsDataMsg, dataItem.getDataMap().getStringArray("settingsData"), 42);
                        }
                    }
                    // The packed data is used only when all three arrays were found. If any one is
                    // missing, the second scan below reads one item per field path instead.
                    if ((arrAlarmDetailMsgAll != null) && (arrAlarmDetailMsgSettings != null) && (arrSettingsDataMsg != null)) {
                        // Order matters here: the settings array is applied after the all-data
                        // array, so sPrefProvider ends up holding arrAlarmDetailMsgSettings[0].
                        setDataFromAlarmDataAllMessage(arrAlarmDetailMsgAll);
                        setDataFromAlarmDataSettingsMessage(arrAlarmDetailMsgSettings);
                        setDataFromSettingsDataMessage(arrSettingsDataMsg);
                    }
                    else {
                        // Fallback scan: each recognised path overwrites one field, unknown paths
                        // are ignored, and any field without an item keeps its previous value. If
                        // a path appears twice, the later item in buffer order wins.
                        for (int i = 0; i < dataItems.getCount(); i++) {
                            if (dataItems.get(i).getUri().getPath().equals("/weathertime/settings/provider")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                sPrefProvider = dataItem.getDataMap().getString("provider");
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/stationName")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setStationName(dataItem.getDataMap().getString("stationName"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/settings/iconPack")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                sPrefIconPack = dataItem.getDataMap().getString("iconPack");
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/temp")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setTemp(dataItem.getDataMap().getString("temp"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/actualProvider")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setProvider(dataItem.getDataMap().getString("actualProvider"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/tempUnit")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setTempUnit(dataItem.getDataMap().getString("tempUnit"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/tempMin")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setTempMin(dataItem.getDataMap().getString("tempMin"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/tempMax")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setTempMax(dataItem.getDataMap().getString("tempMax"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/windSpeed")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setWindSpeed(dataItem.getDataMap().getString("windSpeed"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/windDir")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setWindDir(dataItem.getDataMap().getString("windDir"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/windUnit")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setWindUnit(dataItem.getDataMap().getString("windUnit"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/humidity")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setHumidity(dataItem.getDataMap().getString("humidity"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/humidityUnit")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setHumidityUnit(dataItem.getDataMap().getString("humidityUnit"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/pressure")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setPressure(dataItem.getDataMap().getString("pressure"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/pressureUnit")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setPressureUnit(dataItem.getDataMap().getString("pressureUnit"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/precipMode")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setPrecipMode(dataItem.getDataMap().getString("precipMode"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/weatherCode")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setWeatherCode(dataItem.getDataMap().getString("weatherCode"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/yahooWeatherCode")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setYahooWeatherCode(dataItem.getDataMap().getString("yahooWeatherCode"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/noaaSummary")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setNoaaSummary(dataItem.getDataMap().getString("noaaSummary"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/owmSummary")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setOwmSummary(dataItem.getDataMap().getString("owmSummary"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/sunrise")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setSunrise(dataItem.getDataMap().getString("sunrise"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/sunset")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setSunset(dataItem.getDataMap().getString("sunset"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/currentconditions/lastUpdate")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setLastUpdate(dataItem.getDataMap().getString("lastUpdate"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/settings/background")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                prefBackground = dataItem.getDataMap().getString("background");
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/settings/unit")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                sPrefUnits = dataItem.getDataMap().getString("unit");
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/settings/prefWindUnit")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                sPrefWindUnit = dataItem.getDataMap().getString("prefWindUnit");
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/settings/prefPressureUnit")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                sPrefPressureUnit = dataItem.getDataMap().getString("prefPressureUnit");
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/settings/dateFormat")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                prefDateFormat = dataItem.getDataMap().getString("dateFormat");
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/forecast/forecast1")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setForecast1(dataItem.getDataMap().getString("forecast1"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/forecast/forecast2")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setForecast2(dataItem.getDataMap().getString("forecast2"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/forecast/forecast3")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setForecast3(dataItem.getDataMap().getString("forecast3"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/forecast/forecast4")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setForecast4(dataItem.getDataMap().getString("forecast4"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/forecast/forecast5")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setForecast5(dataItem.getDataMap().getString("forecast5"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/forecast/forecast6")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setForecast6(dataItem.getDataMap().getString("forecast6"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/forecast/forecast7")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setForecast7(dataItem.getDataMap().getString("forecast7"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/forecast/forecast8")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setForecast8(dataItem.getDataMap().getString("forecast8"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/forecast/forecast9")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setForecast9(dataItem.getDataMap().getString("forecast9"));
                            }
                            else if (dataItems.get(i).getUri().getPath().equals("/weathertime/forecast/forecast10")) {
                                DataMapItem dataItem = DataMapItem.fromDataItem(dataItems.get(i));
                                m_Conditions.setForecast10(dataItem.getDataMap().getString("forecast10"));
                            }
                        }
                    }
                    // The rows are rebuilt before the buffer is released; every value needed has
                    // already been copied out as a String.
                    populateForecastDetails();
                    // Frees the buffer; nothing from dataItems may be used after this point.
                    dataItems.release();

                    // Makes the list rebind every row from the new mForecastDetails.
                    mAdapter.notifyDataSetChanged();

                    // "change" and "changeBasic" derive an image from the current weather and the
                    // time of day, using a helper chosen by provider. The other values map to
                    // fixed drawables or to the custom colour, and any unknown value falls back to
                    // black.
                    if ("change".equals(prefBackground)) {
                        // The NOAA branch needs both provider "noaa" and a non-empty summary. A
                        // "noaa" provider with an empty summary falls through to the final branch,
                        // which uses weatherCode.
                        if ("noaa".equals(m_Conditions.getProvider()) && !"".equals(m_Conditions.getNoaaSummary())) {
                            setAutoNoaaBackground(WeatherUtils.getTimeOfDay(m_Conditions.getSunrise(), m_Conditions.getSunset()), m_Conditions.getNoaaSummary());
                        }
                        else if ("yahoo".equals(m_Conditions.getProvider())) {
                            // An empty code or "-1" selects a fixed image without parsing. Any
                            // other value must be a decimal integer for Integer.parseInt.
                            if (("".equals(m_Conditions.getYahooWeatherCode())) || ("-1".equals(m_Conditions.getYahooWeatherCode()))) {
                                setBackground(R.drawable.bg_partly_cloudy_2);
                            }
                            else {
                                int weatherCode = Integer.parseInt(m_Conditions.getYahooWeatherCode());
                                setAutoYahooBackground(WeatherUtils.getTimeOfDay(m_Conditions.getSunrise(), m_Conditions.getSunset()), weatherCode);
                            }
                        }
                        else {
                            if (("".equals(m_Conditions.getWeatherCode())) || ("-1".equals(m_Conditions.getWeatherCode()))) {
                                setBackground(R.drawable.bg_partly_cloudy_2);
                            }
                            else {
                                int weatherCode = Integer.parseInt(m_Conditions.getWeatherCode());
                                setAutoOwmBackground(WeatherUtils.getTimeOfDay(m_Conditions.getSunrise(), m_Conditions.getSunset()), weatherCode);
                            }
                        }
                    }
                    else if ("changeBasic".equals(prefBackground)) {
                        if ("noaa".equals(m_Conditions.getProvider()) && !"".equals(m_Conditions.getNoaaSummary())) {
                            setAutoBasicNoaaBackground(WeatherUtils.getTimeOfDay(m_Conditions.getSunrise(), m_Conditions.getSunset()), m_Conditions.getNoaaSummary());
                        }
                        else if ("yahoo".equals(m_Conditions.getProvider())) {
                            if (("".equals(m_Conditions.getYahooWeatherCode())) || ("-1".equals(m_Conditions.getYahooWeatherCode()))) {
                                setBackground(R.drawable.bg_partly_cloudy_2);
                            }
                            else {
                                int weatherCode = Integer.parseInt(m_Conditions.getYahooWeatherCode());
                                setAutoBasicYahooBackground(WeatherUtils.getTimeOfDay(m_Conditions.getSunrise(), m_Conditions.getSunset()), weatherCode);
                            }
                        }
                        else {
                            if (("".equals(m_Conditions.getWeatherCode())) || ("-1".equals(m_Conditions.getWeatherCode()))) {
                                setBackground(R.drawable.bg_partly_cloudy_2);
                            }
                            else {
                                int weatherCode = Integer.parseInt(m_Conditions.getWeatherCode());
                                setAutoBasicOwmBackground(WeatherUtils.getTimeOfDay(m_Conditions.getSunrise(), m_Conditions.getSunset()), weatherCode);
                            }
                        }
                    }
                    else if ("customColor".equals(prefBackground)) {
                        // The value is parsed as a signed decimal int, as written by
                        // setDataFromSettingsDataMessage or by the default in onCreate.
                        setBackgroundColor(Integer.parseInt(prefCustomBackgroundColor));
                    }
                    else if ("partlyCloudy".equals(prefBackground)) {
                        setBackground(R.drawable.bg_partly_cloudy_1);
                    }
                    else if ("black".equals(prefBackground)) {
                        setBackground(R.drawable.bg_black);
                    }
                    else if ("blue".equals(prefBackground)) {
                        setBackground(R.drawable.bg_blue);
                    }
                    else if ("purple".equals(prefBackground)) {
                        setBackground(R.drawable.bg_purple);
                    }
                    else if ("green".equals(prefBackground)) {
                        setBackground(R.drawable.bg_green);
                    }
                    else if ("orange".equals(prefBackground)) {
                        setBackground(R.drawable.bg_orange);
                    }
                    else if ("red".equals(prefBackground)) {
                        setBackground(R.drawable.bg_red);
                    }
                    else {
                        setBackground(R.drawable.bg_black);
                    }

                }
            });
        } catch (Exception ex) {
            MyLog.e("couldn't get data map items: " + ex.getMessage());
        }
    }

    /**
     * Only index 0, the provider preference, is used. The caller runs this after
     * setDataFromAlarmDataAllMessage, so this value overrides the one set there.
     */
    private void setDataFromAlarmDataSettingsMessage(String[] arrAlarmDetailSettings) {
        sPrefProvider = arrAlarmDetailSettings[0];
    }

    /**
     * Copies fixed positions of the packed array into m_Conditions, skipping indexes 1 to 4. The
     * array needs at least 42 elements, since the highest index read is 41; a shorter one throws
     * ArrayIndexOutOfBoundsException partway through, leaving earlier fields already updated.
     */
    private void setDataFromAlarmDataAllMessage(String[] arrAlarmDetailAll) {
        sPrefProvider = arrAlarmDetailAll[0];
        m_Conditions.setProvider(arrAlarmDetailAll[5]);
        m_Conditions.setTempUnit(arrAlarmDetailAll[6]);
        m_Conditions.setTemp(arrAlarmDetailAll[7]);
        m_Conditions.setTempMin(arrAlarmDetailAll[8]);
        m_Conditions.setTempMax(arrAlarmDetailAll[9]);
        m_Conditions.setWindSpeed(arrAlarmDetailAll[10]);
        m_Conditions.setWindDir(arrAlarmDetailAll[11]);
        m_Conditions.setPrecipMode(arrAlarmDetailAll[12]);
        m_Conditions.setWindUnit(arrAlarmDetailAll[13]);
        m_Conditions.setHumidity(arrAlarmDetailAll[14]);
        m_Conditions.setHumidityUnit(arrAlarmDetailAll[15]);
        m_Conditions.setPressure(arrAlarmDetailAll[16]);
        m_Conditions.setPressureUnit(arrAlarmDetailAll[17]);
        m_Conditions.setSunrise(arrAlarmDetailAll[18]);
        m_Conditions.setSunset(arrAlarmDetailAll[19]);
        m_Conditions.setLastUpdate(arrAlarmDetailAll[20]);
        m_Conditions.setLastQuery(arrAlarmDetailAll[21]);
        m_Conditions.setWeatherCode(arrAlarmDetailAll[22]);
        m_Conditions.setYahooWeatherCode(arrAlarmDetailAll[23]);
        m_Conditions.setStationName(arrAlarmDetailAll[24]);
        m_Conditions.setNoaaSummary(arrAlarmDetailAll[25]);
        m_Conditions.setOwmSummary(arrAlarmDetailAll[26]);
        // The ten daily slots, indexes 27 to 36, are copied only if at least one is non-empty. An
        // array with no forecast therefore keeps the days already held from an earlier read.
        if (("".equals(arrAlarmDetailAll[27])) &&
                ("".equals(arrAlarmDetailAll[28])) &&
                ("".equals(arrAlarmDetailAll[29])) &&
                ("".equals(arrAlarmDetailAll[30])) &&
                ("".equals(arrAlarmDetailAll[31])) &&
                ("".equals(arrAlarmDetailAll[32])) &&
                ("".equals(arrAlarmDetailAll[33])) &&
                ("".equals(arrAlarmDetailAll[34])) &&
                ("".equals(arrAlarmDetailAll[35])) &&
                ("".equals(arrAlarmDetailAll[36]))
                ) {
            // no need to reset forecast data
        }
        else {
            m_Conditions.setForecast1(arrAlarmDetailAll[27]);
            m_Conditions.setForecast2(arrAlarmDetailAll[28]);
            m_Conditions.setForecast3(arrAlarmDetailAll[29]);
            m_Conditions.setForecast4(arrAlarmDetailAll[30]);
            m_Conditions.setForecast5(arrAlarmDetailAll[31]);
            m_Conditions.setForecast6(arrAlarmDetailAll[32]);
            m_Conditions.setForecast7(arrAlarmDetailAll[33]);
            m_Conditions.setForecast8(arrAlarmDetailAll[34]);
            m_Conditions.setForecast9(arrAlarmDetailAll[35]);
            m_Conditions.setForecast10(arrAlarmDetailAll[36]);
        }
        // The same rule applies to the five hourly slots, indexes 37 to 41: all empty means the
        // previous hourly values stay.
        if (("".equals(arrAlarmDetailAll[37])) &&
                ("".equals(arrAlarmDetailAll[38])) &&
                ("".equals(arrAlarmDetailAll[39])) &&
                ("".equals(arrAlarmDetailAll[40])) &&
                ("".equals(arrAlarmDetailAll[41]))
                ){
            // no need to reset hourly forecast data
        }
        else {
            m_Conditions.setHourlyForecast1(arrAlarmDetailAll[37]);
            m_Conditions.setHourlyForecast2(arrAlarmDetailAll[38]);
            m_Conditions.setHourlyForecast3(arrAlarmDetailAll[39]);
            m_Conditions.setHourlyForecast4(arrAlarmDetailAll[40]);
            m_Conditions.setHourlyForecast5(arrAlarmDetailAll[41]);
        }
    }

    /**
     * Reads settings from fixed positions; the array needs at least 15 elements, since index 14 is
     * read. A length above 110 selects the newer layout, with the background at index 109 and the
     * colour at index 110. For example, length 111 uses indexes 109 and 110, while length 110
     * reads the background from index 13 and resets the colour to cyan.
     */
    private void setDataFromSettingsDataMessage(String[] arrSettingsDataMsg) {
        sPrefUnits = arrSettingsDataMsg[0];
        sPrefWindUnit = arrSettingsDataMsg[5];
        sPrefPressureUnit = arrSettingsDataMsg[6];
        if (arrSettingsDataMsg.length > 110) {
            prefBackground = arrSettingsDataMsg[109];
            prefCustomBackgroundColor = arrSettingsDataMsg[110];
        }
        else {
            prefBackground = arrSettingsDataMsg[13];
            prefCustomBackgroundColor = Integer.toString(Color.CYAN);
        }
        // onBindViewHolder later parses this with Integer.parseInt, so it must be a decimal
        // integer string, or rows will not bind.
        sPrefIconPack = arrSettingsDataMsg[14];
        prefDateFormat = arrSettingsDataMsg[9];
    }

    /**
     * Stores the current epoch time in milliseconds as a decimal string, such as the value of
     * System.currentTimeMillis(); any error is dropped silently.
     */
    private void putLastWatchfaceCheck() {
        try {
            PutDataMapString("/weathertime/stats/lastWatchfaceCheckMs", "lastWatchfaceCheckMs", Long.toString(System.currentTimeMillis()));
        } catch (Exception ex) {
        }
    }

    /**
     * Writes one string under one key at the given path through autoStartDataApiClient. Urgent
     * priority is requested on both the map request and the final request, and each attempt has
     * its own try/catch, so an Exception there is only logged and the put still goes ahead. The
     * returned PendingResult is not checked.
     */
    private void PutDataMapString(String path, String key, String value) {
        try {
            PutDataMapRequest putDataMapReq = PutDataMapRequest.create(path);
            //Requests an urgent DataItem to be created. By default, DataItems are sent to the remote node lazily
            try {
                putDataMapReq = putDataMapReq.setUrgent();
            }
            catch (Exception ex) {
                MyLog.e("error setting priority of data map request: " + ex.getMessage());
            }
            DataMap dataMap = putDataMapReq.getDataMap();
            dataMap.putString(key, value);
            PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
            try {
                putDataReq = putDataReq.setUrgent();
            }
            catch (Exception ex) {
                MyLog.e("error setting priority of data request: " + ex.getMessage());
            }
            Wearable.DataApi.putDataItem(autoStartDataApiClient, putDataReq);
        } catch (Exception ex) {
            MyLog.e("Error putting data map string " + ex.getMessage());
        }
    }

    /**
     * Returns a new bitmap with bmp1's size and config. bmp1 is drawn shifted right and down by
     * spacing pixels, then bmp2 is drawn at the origin on top, covering bmp1 wherever bmp2 is
     * opaque. Anything drawn past the edges is clipped: with spacing 4 on a 100x100 bmp1, its last
     * 4 columns and rows are lost.
     */
    public Bitmap combineBitmaps(Bitmap bmp1, Bitmap bmp2, int spacing) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        // DENSITY_NONE turns off density scaling in drawBitmap, so offsets and sizes are in raw
        // pixels.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawBitmap(bmp1, spacing, spacing, null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }

    /**
     * Does nothing until the stub exists; the id must refer to a drawable resource.
     */
    private void setBackground(Integer backgroundId) {
        if (stub != null) stub.setBackgroundDrawable(getResources().getDrawable(backgroundId));
    }

    /**
     * The argument is an ARGB colour int, such as the parsed custom-colour preference; like
     * setBackground, it does nothing while stub is null.
     */
    private void setBackgroundColor(Integer color) {
        if (stub != null) stub.setBackgroundColor(color);
    }

    /**
     * The NOAA helpers take the summary text, while the OWM and Yahoo helpers take a numeric code.
     * The non-basic variants also pass this activity as a Context to WeatherUtils, which returns
     * the drawable id to apply.
     */
    private void setAutoNoaaBackground(int timeOfDay, String noaaSummary) {
        setBackground(WeatherUtils.getNoaaBackgroundImage(timeOfDay, noaaSummary, forecast.this));
    }

    private void setAutoBasicNoaaBackground(int timeOfDay, String noaaSummary) {
        setBackground(WeatherUtils.getNoaaBasicBackgroundImage(timeOfDay, noaaSummary));
    }

    /**
     * OWM codes are used for every provider other than "noaa" and "yahoo", including a NOAA
     * provider without a summary.
     */
    private void setAutoOwmBackground(int timeOfDay, int weatherCode) {
        setBackground(WeatherUtils.getBackgroundImage(timeOfDay, weatherCode, forecast.this));
    }

    private void setAutoBasicOwmBackground(int timeOfDay, int weatherCode) {
        setBackground(WeatherUtils.getBasicBackgroundImage(timeOfDay, weatherCode));
    }

    private void setAutoYahooBackground(int timeOfDay, int weatherCode) {
        setBackground(WeatherUtils.getYahooBackgroundImage(timeOfDay, weatherCode, forecast.this));
    }

    private void setAutoBasicYahooBackground(int timeOfDay, int weatherCode) {
        setBackground(WeatherUtils.getYahooBasicBackgroundImage(timeOfDay, weatherCode));
    }

    /**
     * Returns null for a null source. Otherwise it makes an unfiltered copy scaled by BITMAP_SCALE
     * and blurs that copy in place. The radius is doubled before use, so 5 requests 10.
     * ScriptIntrinsicBlur accepts radii in (0, 25], so an input above 12.5 makes setRadius throw;
     * that is caught and logged, and the copy is returned unblurred.
     */
    private Bitmap blur(Context context, Bitmap src, float radius) {
        Bitmap bitmapOut = null;
        if (src != null) {
            bitmapOut = Bitmap.createScaledBitmap(src,
                    Math.round(src.getWidth() * BITMAP_SCALE),
                    Math.round(src.getHeight() * BITMAP_SCALE),
                    false);
            try {
                mAllocIn = Allocation.createFromBitmap(mRenderScript, bitmapOut);
                mAllocOut = Allocation.createFromBitmap(mRenderScript, bitmapOut);
                // The script is built once and reused. The input and output allocations are
                // rebuilt on every call because each source bitmap can have a different size.
                if (mIntrinsicBlur == null) {
                    mIntrinsicBlur = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
                }
                mIntrinsicBlur.setRadius(radius * 2);
                mIntrinsicBlur.setInput(mAllocIn);
                mIntrinsicBlur.forEach(mAllocOut);
                // Copies the result back into bitmapOut, so the returned bitmap holds the blurred
                // pixels.
                mAllocOut.copyTo(bitmapOut);
            } catch (Exception ex) {
                MyLog.e("Error creating bitmap blur " + ex.getMessage());
            }
        }
        return bitmapOut;
    }

    /**
     * Returns a mutable copy of src with every pixel set to opaque black; src itself is left
     * unchanged. It makes one getPixel and one setPixel call per pixel, so a 200x200 bitmap costs
     * 40,000 of each.
     */
    private Bitmap fillBitmap(Bitmap src) {
        Bitmap bitmapOut = src.copy(src.getConfig(), true);
        int iAlpha, pixelColor;
        for(int x=0; x<bitmapOut.getWidth(); x++) {
            for(int y=0; y<bitmapOut.getHeight(); y++) {
                pixelColor = bitmapOut.getPixel(x, y);
                iAlpha = Color.alpha(pixelColor);
                bitmapOut.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmapOut;
    }

    /**
     * Assigns a new list instead of clearing the old one; the adapter reads the field on each
     * call, so it picks up the new list. The current row goes first, followed by days 1 to 10 in
     * order, with empty or short day strings skipped.
     */
    private void populateForecastDetails() {
        mForecastDetails = new ArrayList<>();
        populateCurrentConditions();
        populateForecastDayDetails(m_Conditions.getForecast1());
        populateForecastDayDetails(m_Conditions.getForecast2());
        populateForecastDayDetails(m_Conditions.getForecast3());
        populateForecastDayDetails(m_Conditions.getForecast4());
        populateForecastDayDetails(m_Conditions.getForecast5());
        populateForecastDayDetails(m_Conditions.getForecast6());
        populateForecastDayDetails(m_Conditions.getForecast7());
        populateForecastDayDetails(m_Conditions.getForecast8());
        populateForecastDayDetails(m_Conditions.getForecast9());
        populateForecastDayDetails(m_Conditions.getForecast10());
        if (mForecastDetails.size() > 1) {
            // Row 0 is the current conditions, so the hint hides only when a day arrived. This
            // needs mRefreshTextView, which only exists after the stub has inflated.
            mRefreshTextView.setVisibility(View.GONE);
        }
        else {
            mRefreshTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits a day string on '|', escaped because a bare | is regex alternation. Fields 0 to 13
     * are required; fields 14 to 16 (temperature unit, wind unit, provider) are read only when at
     * least 17 fields exist. With 14 fields the row is added without those units, and with 13 it
     * is dropped. Because split discards trailing empty strings, a 14-field string whose last
     * field is empty yields 13 values and is skipped.
     */
    private void populateForecastDayDetails(String forecast) {
        if ((forecast != null) && (!"".equals(forecast))) {
            String[] vals = forecast.split("\\|");
            if (vals.length >= 14) {
                ForecastDetail fd = new ForecastDetail();
                // sPrefUnits is stored both as the units and as the preferred temperature unit.
                fd.setUnits(sPrefUnits);
                fd.setBackground(prefBackground);
                fd.setCustomBackgroundColor(prefCustomBackgroundColor);
                fd.setDateFormat(prefDateFormat);
                fd.setPrefPressUnit(sPrefPressureUnit);
                fd.setPrefTempUnit(sPrefUnits);
                fd.setPrefWindUnit(sPrefWindUnit);
                fd.setIconPack(sPrefIconPack);
                fd.setLocation(m_Conditions.getStationName());

                // onBindViewHolder parses vals[0] with the pattern yyyy-MM-dd to get the weekday
                // name.
                fd.setDate(vals[0]);
                fd.setWeatherCode(vals[1]);
                fd.setWeatherName(vals[2]);
                fd.setPrecipValue(vals[3]);
                fd.setPrecipType(vals[4]);
                fd.setWindDir(vals[5]);
                fd.setWindSpeed(vals[6]);
                fd.setTempMin(vals[7]);
                fd.setTempMax(vals[8]);
                fd.setPressure(vals[9]);
                fd.setPressureUnit(vals[10]);
                fd.setHumidity(vals[11]);
                fd.setHumidityUnit(vals[12]);
                fd.setClouds(vals[13]);
                if (vals.length >= 17) {
                    fd.setTempUnit(vals[14]);
                    fd.setWindUnit(vals[15]);
                    fd.setProvider(vals[16]);
                }
                mForecastDetails.add(fd);
            }
            else {
                // not enough values to populate a forecastday
            }
        }
        else {
            // forecastday does not exist
        }
    }

    /**
     * Always appends exactly one "current" row, even when no conditions have arrived yet; this is
     * why populateForecastDetails treats a size of 1 as having no forecast. Fields that do not
     * apply to current conditions are set to empty strings.
     */
    private void populateCurrentConditions() {
        ForecastDetail fd = new ForecastDetail();
        fd.setType("current");
        fd.setUnits(sPrefUnits);
        fd.setBackground(prefBackground);
        fd.setCustomBackgroundColor(prefCustomBackgroundColor);
        fd.setDateFormat(prefDateFormat);
        fd.setIconPack(sPrefIconPack);

        fd.setDate(m_Conditions.getLastUpdate());
        fd.setLocation(m_Conditions.getStationName());
        // Yahoo has its own weather-code scheme, so its code is used only when the provider is
        // "yahoo"; every other provider uses weatherCode.
        if ("yahoo".equals(m_Conditions.getProvider())) {
            fd.setWeatherCode(m_Conditions.getYahooWeatherCode());
        }
        else {
            fd.setWeatherCode(m_Conditions.getWeatherCode());
        }
        fd.setWeatherName("");
        fd.setPrecipValue("");
        fd.setPrecipType("");
        fd.setWindDir(m_Conditions.getWindDir());
        fd.setWindSpeed(m_Conditions.getWindSpeed());
        fd.setWindUnit(m_Conditions.getWindUnit());
        fd.setTempMin("");
        fd.setTempMax("");
        fd.setPressure(m_Conditions.getPressure());
        fd.setPressureUnit(m_Conditions.getPressureUnit());
        fd.setHumidity(m_Conditions.getHumidity());
        fd.setHumidityUnit(m_Conditions.getHumidityUnit());
        fd.setNoaaSummary(m_Conditions.getNoaaSummary());
        fd.setOwmSummary(m_Conditions.getOwmSummary());
        fd.setTempUnit(m_Conditions.getTempUnit());
        fd.setTemp(m_Conditions.getTemp());
        fd.setProvider(m_Conditions.getProvider());
        fd.setClouds("");
        fd.setPrefPressUnit(sPrefPressureUnit);
        fd.setPrefTempUnit(sPrefUnits);
        fd.setPrefWindUnit(sPrefWindUnit);
        fd.setSunrise(m_Conditions.getSunrise());
        fd.setSunset(m_Conditions.getSunset());
        fd.setLastUpdate(m_Conditions.getLastUpdate());
        mForecastDetails.add(fd);
    }

    /**
     * A "current" row opens CurrentDetailActivity with the "CurrentDetail" extra, and any other
     * row opens ForecastDetailActivity with the "ForecastDetail" extra. The whole ForecastDetail
     * travels in the Intent, so it must be a type that putExtra accepts. The position must still
     * be valid in mForecastDetails when the click arrives.
     */
    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        if ("current".equals(mForecastDetails.get(viewHolder.getPosition()).getType())) {
            Intent intent = new Intent(forecast.this, CurrentDetailActivity.class);
            intent.putExtra("CurrentDetail", mForecastDetails.get(viewHolder.getPosition()));
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(forecast.this, ForecastDetailActivity.class);
            intent.putExtra("ForecastDetail", mForecastDetails.get(viewHolder.getPosition()));
            startActivity(intent);
        }
    }

    /**
     * Clicks on the empty area above the list do nothing.
     */
    @Override
    public void onTopEmptyRegionClick() {
    }

    /**
     * Backs the list directly with the outer mForecastDetails; after a rebuild,
     * notifyDataSetChanged makes it rebind against the new list.
     */
    public class MyListAdapter extends WearableListView.Adapter {

        @Override
        public int getItemCount() {
            // The list is null only before onCreate assigns it; an item count of 0 shows an empty
            // list.
            if (mForecastDetails == null) {
                return 0;
            }
            else {
                return mForecastDetails.size();
            }
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder wraps a new MyItemView, which inflates its own row layout.
            return new WearableListView.ViewHolder(new MyItemView(forecast.this));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            MyItemView itemView = (MyItemView)holder.itemView;
            // Positions beyond the current list are skipped, and the view keeps whatever it showed
            // before.
            if (mForecastDetails.size() > position) {
                ForecastDetail fd = mForecastDetails.get(position);
                // Weekday names come from the device's default locale, because no locale is passed
                // to these formats.
                SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");

                LinearLayout forecastLayout = (LinearLayout) itemView.findViewById(R.id.forecastLayout);
                LinearLayout currTempLayout = (LinearLayout) itemView.findViewById(R.id.currTempLayout);

                // Both catch blocks swallow errors. A non-numeric weather code or icon pack, or an
                // unparseable date, leaves the recycled view showing its previous contents.
                try {
                    // The weather code is parsed before the row type is checked, so a row with an
                    // empty or non-numeric code skips every update below.
                    int weatherCode = Integer.parseInt(fd.getWeatherCode());
                    if ("current".equals(fd.getType())) {
                        currTempLayout.setVisibility(View.VISIBLE);
                        forecastLayout.setVisibility(View.GONE);
                        // WeatherUtils.getTemp is given the reading, its unit, the preferred units
                        // and the provider, and returns the display text.
                        String sCurrTemp = WeatherUtils.getTemp(fd.getTemp(), fd.getTempUnit(), sPrefUnits, fd.getProvider());
                        ((TextView) itemView.findViewById(R.id.currTemp)).setText(sCurrTemp);
                        Integer nId;
                        // The icon's time of day comes from the shared conditions' sunrise and
                        // sunset, not from the row. Each lookup passes 75 and the parsed icon
                        // pack.
                        if ("noaa".equals(fd.getProvider()) && !"".equals(fd.getNoaaSummary())) {
                            nId = WeatherUtils.getNoaaIconImage(WeatherUtils.getTimeOfDayNew(m_Conditions.getSunrise(), m_Conditions.getSunset()),
                                    fd.getNoaaSummary(), 75, Integer.parseInt(fd.getIconPack()));
                        }
                        else if ("yahoo".equals(fd.getProvider())) {
                            nId = WeatherUtils.getYahooIconImage(WeatherUtils.getTimeOfDayNew(m_Conditions.getSunrise(), m_Conditions.getSunset()), weatherCode, 75, Integer.parseInt(fd.getIconPack()));
                        }
                        else {
                            nId = WeatherUtils.getIconImage(WeatherUtils.getTimeOfDayNew(m_Conditions.getSunrise(), m_Conditions.getSunset()), weatherCode, 75, Integer.parseInt(fd.getIconPack()));
                        }
                        // The current row's label is fixed rather than taken from its date.
                        String sDay = "Current";
                        ((TextView) itemView.findViewById(R.id.day)).setText(sDay);
                        ImageView img = ((ImageView) itemView.findViewById(R.id.image));
                        if (nId != null) {
                            img.setImageResource(nId);
                        }
                    }
                    else {
                        currTempLayout.setVisibility(View.GONE);
                        forecastLayout.setVisibility(View.VISIBLE);
                        // Turns the row's ISO date into a full weekday name. A date in any other
                        // format throws ParseException, which is caught below.
                        String sDay = weekdayFormat.format(isoDateFormat.parse(fd.getDate()));
                        String sMinTemp = WeatherUtils.getTemp(fd.getTempMin(), fd.getTempUnit(), sPrefUnits, fd.getProvider());
                        String sMaxTemp = WeatherUtils.getTemp(fd.getTempMax(), fd.getTempUnit(), sPrefUnits, fd.getProvider());
                        TextView textViewMaxTemp = (TextView) itemView.findViewById(R.id.highTemp);
                        TextView textViewMinTemp = (TextView) itemView.findViewById(R.id.lowTemp);
                        textViewMaxTemp.setText(sMaxTemp);
                        textViewMinTemp.setText(sMinTemp);
                        Integer nId;
                        // Forecast rows have no NOAA branch: any non-Yahoo provider goes through
                        // getIconImage, and the time-of-day argument is the fixed value 2 instead
                        // of being computed from sunrise and sunset.
                        if ("yahoo".equals(fd.getProvider())) {
                            nId = WeatherUtils.getYahooIconImage(2, weatherCode, 75, Integer.parseInt(fd.getIconPack()));
                        }
                        else {
                            nId = WeatherUtils.getIconImage(2, weatherCode, 75, Integer.parseInt(fd.getIconPack()));
                        }
                        ((TextView) itemView.findViewById(R.id.day)).setText(sDay);
                        ImageView img = ((ImageView) itemView.findViewById(R.id.image));
                        // A null id leaves the image that the recycled view already had.
                        if (nId != null) {
                            img.setImageResource(nId);
                        }
                    }
                } catch (ParseException pEx) {
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Row view inflated from wearablelistview_item. The list tells it when it reaches or leaves
     * the centre, and it fades its children to match.
     */
    private final class MyItemView extends FrameLayout implements WearableListView.OnCenterProximityListener {

        final ImageView image;
        final TextView highTempView;
        final TextView lowTempView;
        final TextView dayView;
        final TextView currTempView;
        private float mScale;

        public MyItemView(Context context) {
            super(context);

            View.inflate(context, R.layout.wearablelistview_item, this);
            image = (ImageView)findViewById(R.id.image);
            highTempView = (TextView)findViewById(R.id.highTemp);
            lowTempView = (TextView)findViewById(R.id.lowTemp);
            dayView = (TextView)findViewById(R.id.day);
            currTempView = (TextView)findViewById(R.id.currTemp);
        }

        @Override
        public void onCenterPosition(boolean animate) {
            // The centred row becomes fully opaque and every other row goes to 0.6 alpha. The
            // animate flag is not consulted, so every change is animated.
            image.animate().alpha(1f);
            highTempView.animate().alpha(1f);
            lowTempView.animate().alpha(1f);
            dayView.animate().alpha(1f);
            currTempView.animate().alpha(1f);
        }

        @Override
        public void onNonCenterPosition(boolean animate) {
            // 0.6 alpha is applied to every child view, including any that are hidden for the
            // current row type.
            image.animate().alpha(0.6f);
            highTempView.animate().alpha(0.6f);
            lowTempView.animate().alpha(0.6f);
            dayView.animate().alpha(0.6f);
            currTempView.animate().alpha(0.6f);

        }
    }
}
