/*
 * Shows the user's calendar agenda as a list of rows on the watch. onCreate sets up a
 * GoogleApiClient with the Wearable API. The client's onConnected callback and each onResume call
 * getDataItemsOnDemand. That method asks the Data Layer for all data items and keeps the agenda
 * and settings string arrays. It then builds an AgendaHelper and reads the clock and date format
 * settings before calling populateAgenda. The fields m_agendaHelper, mPrefClockFormat and
 * mPrefDateFormat are written in that result callback and read by populateAgenda. onStart connects
 * the client and onStop disconnects it.
 */
package com.obvivio.weathertime;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivio.weathertime.util.WeatherUtils;
import com.obvivio.weathertimelib.AgendaHelper;
import com.obvivio.weathertimelib.AgendaItem;
import com.obvivio.weathertimelib.MyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Agenda extends Activity
{

    private WatchViewStub mStub;
    private AgendaHelper m_agendaHelper;
    private GoogleApiClient weatherDataApiClient;

    private String mPrefDateFormat;
    private String mPrefClockFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

        setContentView(R.layout.activity_agenda);

        mStub = (WatchViewStub) findViewById(R.id.watch_view_stub_agenda);
        mStub.setBackgroundColor(Color.WHITE);
        // The listener body is empty, so nothing runs when the round or square layout finishes
        // inflating; populateAgenda later finds the list through mStub itself.
        mStub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener()
        {
            @Override
            public void onLayoutInflated(WatchViewStub stub)
            {

            }
        });

        try
        {
            weatherDataApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                    {
                        @Override
                        public void onConnected(Bundle bundle)
                        {
                            // The data fetch starts here once the client is connected, and again
                            // from onResume.
                            getDataItemsOnDemand();
                        }

                        @Override
                        public void onConnectionSuspended(int i)
                        {

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
                    {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult)
                        {

                        }
                    })
                    .addApi(Wearable.API)
                    .build();

            // Construction and the first connect sit in one try, so an exception from either is
            // only logged and weatherDataApiClient may remain null.
            weatherDataApiClient.connect();
        } catch (Exception ex)
        {
            MyLog.e(ex.getMessage());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();


    }

    @Override
    protected void onResume()
    {
        super.onResume();

        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        getDataItemsOnDemand();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        weatherDataApiClient.connect();
    }

    @Override
    protected void onStop()
    {
        // The client is disconnected before super.onStop, the reverse of onStart, where super runs
        // before connect.
        weatherDataApiClient.disconnect();
        super.onStop();
    }

    private void getDataItemsOnDemand()
    {
        try
        {
            // getDataItems returns every data item the client can see, and the callback filters
            // them by URI path.
            Wearable.DataApi.getDataItems(weatherDataApiClient).setResultCallback(
                    new ResultCallback<DataItemBuffer>()
                    {
                        @Override
                        public void onResult(DataItemBuffer dataItems)
                        {
                            // Both stay null unless a matching item is found, and the null checks
                            // below turn that into "no agenda" or "keep the previous format
                            // settings".
                            String [] dataResults = null;
                            String[] settings = null;

                            for (int i = 0; i < dataItems.getCount(); i++)
                            {
                                // Each item with a matching path passes the array kept so far to
                                // WeatherUtils.getNewestDataApiStringArray along with its own
                                // array, and the returned array replaces it. Several items with
                                // the same path therefore reduce to one array.
                                if (dataItems.get(i).getUri().getPath().equals("/weathertime/stats/agendaArray"))
                                {
                                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItems.get(i));
                                    DataMap dataMap = dataMapItem.getDataMap();
                                    dataResults = WeatherUtils.getNewestDataApiStringArray(dataResults, dataMap.getStringArray("agendaArray"), 2);
                                }
                                else if (dataItems.get(i).getUri().getPath().equals("/weathertime/settingsData"))
                                {
                                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItems.get(i));
                                    DataMap dataMap = dataMapItem.getDataMap();
                                    settings = WeatherUtils.getNewestDataApiStringArray(settings,
                                            dataMap.getStringArray("settingsData"), 42);
                                }
                            }

                            // Only the first string of the agenda array is handed to AgendaHelper.
                            // If no agenda item was found, the helper from an earlier fetch is
                            // left as it was.
                            if (dataResults != null)
                                m_agendaHelper = new AgendaHelper(dataResults[0]);

                            // The length check makes sure indexes 8 and 9 exist. A shorter
                            // settings array leaves the previous clock and date formats in place.
                            if (settings != null && settings.length > 10)
                            {
                                mPrefClockFormat = settings[8];
                                mPrefDateFormat = settings[9];
                            }
                            // The buffer is released once its values are copied out, before the UI
                            // work in populateAgenda.
                            dataItems.release();

                            populateAgenda();
                        }
                    }
            );
        } catch (Exception e)
        {
            MyLog.e("couldn't get data map items: " + e.getMessage());
        }
    }

    private void populateAgenda()
    {
        // The list lives inside the layout that the stub inflated, so it is looked up through
        // mStub and not through the activity.
        LinearLayout agenda = (LinearLayout) mStub.findViewById(R.id.agenda_layout);

        SimpleDateFormat timeFormat;
        // Null, empty and unknown clock settings all fall back to "h:mm a". For example, 21:05
        // shows as "9:05 PM" under "12", "9:05" under "12NO0", "09:05" under "120" and "21:05"
        // under "24SS". The SS variants map to the same patterns as their plain forms, so seconds
        // are never shown.
        if (mPrefClockFormat == null || "".equals(mPrefClockFormat))
        {
            timeFormat = new SimpleDateFormat("h:mm a");
        }
        else
        {
            if ("12".equals(mPrefClockFormat))
                timeFormat = new SimpleDateFormat("h:mm a");
            else if ("12NO0".equals(mPrefClockFormat) || "12NO0SS".equals(mPrefClockFormat))
            {
                timeFormat = new SimpleDateFormat("h:mm");
            }
            else if ("120AM".equals(mPrefClockFormat))
                timeFormat = new SimpleDateFormat("hh:mm a");
            else if ("120".equals(mPrefClockFormat) || "120SS".equals(mPrefClockFormat))
                timeFormat = new SimpleDateFormat("hh:mm");
            else if ("24".equals(mPrefClockFormat) || "24SS".equals(mPrefClockFormat))
                timeFormat = new SimpleDateFormat("HH:mm");
            else if ("24NO0".equals(mPrefClockFormat) || "24NO0SS".equals(mPrefClockFormat))
                timeFormat = new SimpleDateFormat("H:mm");
            else
                timeFormat = new SimpleDateFormat("h:mm a");
        }

        SimpleDateFormat allDayDateFormat;
        SimpleDateFormat dateFormat;
        // "localeDefault" uses the default pattern of SimpleDateFormat for the locale. Any other
        // non-empty setting is used directly as the pattern for both formats.
        if (mPrefDateFormat == null || "".equals(mPrefDateFormat))
        {
            allDayDateFormat = new SimpleDateFormat("EEEE, MMMM d");
            dateFormat = new SimpleDateFormat("EEEE, MMMM d");
        }
        else
        {
            if ("localeDefault".equals(mPrefDateFormat))
            {
                allDayDateFormat = new SimpleDateFormat();
                dateFormat = new SimpleDateFormat();
            }
            else
            {
                allDayDateFormat = new SimpleDateFormat(mPrefDateFormat);
                dateFormat = new SimpleDateFormat(mPrefDateFormat);
            }
        }
        // Only the all-day format is set to UTC, while timed events use the device's default zone.
        // An all-day start held at midnight UTC therefore shows its own date instead of the day
        // before in zones west of UTC.
        allDayDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Rows are removed from the end down to index 2, which keeps the first two children of the
        // layout. Removing from the end keeps the remaining indexes valid, and repeated calls from
        // onConnected and onResume replace the rows instead of adding more.
        for (int i = agenda.getChildCount() -1; i >= 2; i--)
            agenda.removeViewAt(i);

        if (m_agendaHelper != null)
        {
            if (m_agendaHelper.getAgendaItems().size() > 0)
            {
                for (int i = 0; i < m_agendaHelper.getAgendaItems().size(); i++)
                {

                    // A fresh row is inflated for each agenda item; passing a null parent means
                    // the row is added to the list explicitly below.
                    View itemAgendaListView = getLayoutInflater().inflate(R.layout.agendalistview_item, null);

                    TextView tv_agendaTitle = (TextView) itemAgendaListView.findViewById(R.id.agenda_title);
                    TextView tv_agendaDate = (TextView) itemAgendaListView.findViewById(R.id.agenda_date);
                    TextView tv_agendaTime = (TextView) itemAgendaListView.findViewById(R.id.agenda_time);
                    View v_agendaColoredBar = itemAgendaListView.findViewById(R.id.colored_bar);
                    tv_agendaTitle.setText(m_agendaHelper.getAgendaItems().get(i).getTitle());
                    // A failure while reading or applying the item's color only leaves the bar
                    // uncolored and is logged, so the rest of the row is still filled.
                    try
                    {
                        v_agendaColoredBar.setBackgroundColor(m_agendaHelper.getAgendaItems().get(i).getColor());
                    } catch (Exception ex)
                    {
                        MyLog.e("Error setting agenda event color: " + ex.getMessage());
                    }
                    // All-day items show the "all day" string as their time and their start date
                    // in UTC. They get no time range.
                    if (m_agendaHelper.getAgendaItems().get(i).isAllDay())
                    {
                        tv_agendaTime.setText(R.string.all_day);
                        if (m_agendaHelper.getAgendaItems().get(i).getStart() != null)
                        {
                            tv_agendaDate.setText(allDayDateFormat.format(m_agendaHelper.getAgendaItems().get(i).getStart().getTime()));
                        }
                    } else
                    {
                        // A timed item shows a "start - end" range only when both ends are known.
                        // Its date comes from the start alone, so a missing end leaves the time
                        // text as the layout inflated it.
                        if (m_agendaHelper.getAgendaItems().get(i).getStart() != null)
                        {
                            if (m_agendaHelper.getAgendaItems().get(i).getEnd() != null)
                            {
                                tv_agendaTime.setText(timeFormat.format(m_agendaHelper.getAgendaItems().get(i).getStart().getTime()) + " - " +
                                    timeFormat.format(m_agendaHelper.getAgendaItems().get(i).getEnd().getTime()));
                            }

                            tv_agendaDate.setText(dateFormat.format(m_agendaHelper.getAgendaItems().get(i).getStart().getTime()));
                        }
                    }
                    agenda.addView(itemAgendaListView);
                }

                // Add padding at end of list
                TextView paddingTextView = new TextView(this);
                // setHeight takes pixels, so the spacer at the end of the list is 75 pixels tall
                // whatever the screen density.
                paddingTextView.setHeight(75);
                agenda.addView(paddingTextView);
            }
            else
                agenda.addView(getLayoutInflater().inflate(R.layout.agendalistview_none_item, null));
        }
        else
        {
            // A null helper, meaning no agenda data has ever arrived, shows the same "no items"
            // row as an empty agenda.
            agenda.addView(getLayoutInflater().inflate(R.layout.agendalistview_none_item, null));
        }
    }
}
