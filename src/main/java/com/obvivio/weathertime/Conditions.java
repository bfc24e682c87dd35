/*
 * Shows the most recent stored weather readings: station, temperature, sunrise, sunset, last
 * update, last check and provider name. refreshValues reads them all from the default shared
 * preferences and maps the provider's display name to a short code, then updateTextViews formats
 * them into the views. Timestamps are parsed as UTC and shown in the device zone, and the
 * temperature is either rounded with a degree sign or handed to WeatherUtils.getTemp. Errors are
 * logged and leave fields blank instead of stopping the activity.
 */
package com.obvivio.weathertime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.obvivio.weathertime.util.WeatherUtils;
import com.obvivio.weathertimelib.MyLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Conditions extends ActionBarActivity
{
    private WeatherUtils mWeatherUtils;
    private TextView mStationView, mTempView, mSunriseView, mSunsetView, mUpdateView, mCheckView, mProvidedByView;
    private String prefStation, prefTemp, prefSunrise, prefSunset, prefLastUpdate, prefLastCheck, prefTempUnit, prefCurrTempUnit, prefProvidedBy, prefProvider;
    private static String TAG = "WeatherTimeWatchFace";

    @Override
    protected void onStart()
    {
        // Rereads preferences each time the activity becomes visible, so values saved while it was
        // stopped appear; on first launch onCreate has already read them once.
        refreshValues();

        super.onStart();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions);

        mWeatherUtils = new com.obvivio.weathertime.util.WeatherUtils();

        mProvidedByView = (TextView) findViewById(R.id.provided_by);
        mStationView = (TextView) findViewById(R.id.latest_station);
        mTempView = (TextView) findViewById(R.id.latest_temp);
        mSunriseView = (TextView) findViewById(R.id.latest_sunrise);
        mSunsetView = (TextView) findViewById(R.id.latest_sunset);
        mUpdateView = (TextView) findViewById(R.id.latest_update);
        mCheckView = (TextView) findViewById(R.id.latest_check);


        refreshValues();
    }

    private void refreshValues()
    {
        SharedPreferences SharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        prefStation = SharedPrefs.getString("prefStation", "");
        prefTemp = SharedPrefs.getString("prefTemp", "");
        prefSunrise = SharedPrefs.getString("prefSunrise", "");
        prefSunset = SharedPrefs.getString("prefSunset", "");
        prefLastCheck = SharedPrefs.getString("prefLastCheck", "");
        prefLastUpdate = SharedPrefs.getString("prefLastUpdate", "");
        prefCurrTempUnit = SharedPrefs.getString("prefCurrTempUnit", "");
        prefTempUnit = SharedPrefs.getString("prefUnit", "");
        // When no provider is stored, this default both labels the screen and selects the "owm"
        // code below.
        prefProvidedBy = SharedPrefs.getString("prefWeatherProvidedBy", "Open Weather Map");

        // An unrecognised name leaves prefProvider unchanged, which is null until a known name has
        // been read.
        if("Open Weather Map".equals(prefProvidedBy))
        {
            prefProvider = "owm";
        }
        else if("Yahoo!".equals(prefProvidedBy))
        {
            prefProvider = "yahoo";
        }
        else if("NOAA".equals(prefProvidedBy))
        {
            prefProvider = "noaa";
        }

        updateTextViews();
    }

    private void updateTextViews()
    {
        try
        {
            // All parsing shares one try block, so a failure at any step leaves that string and
            // every later one empty, while earlier ones keep their text.
            String sSunrise = "";
            String sSunset = "";
            String sUpdate = "";
            String sTemp = "";

            try
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Stored times use a T separator and are read as UTC; simpleDateFormat writes them
                // with a space in the device zone, so 06:30:00 UTC shows as 08:30:00 in a UTC+2
                // zone.
                SimpleDateFormat wssimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                TimeZone utcZone = TimeZone.getTimeZone("UTC");
                wssimpleDateFormat.setTimeZone(utcZone);

                // An empty or malformed prefSunrise throws here, leaving all four strings empty,
                // the temperature included.
                Date dSunrise = wssimpleDateFormat.parse(prefSunrise);

                // put it back in the default timezone
                simpleDateFormat.setTimeZone(TimeZone.getDefault());

                // format the date into another format
                sSunrise = simpleDateFormat.format(dSunrise);


                Date dSunset = wssimpleDateFormat.parse(prefSunset);

                // put it back in the default timezone
                simpleDateFormat.setTimeZone(TimeZone.getDefault());

                // format the date into another format
                sSunset = simpleDateFormat.format(dSunset);


                Date dUpdate = wssimpleDateFormat.parse(prefLastUpdate);

                // put it back in the default timezone
                simpleDateFormat.setTimeZone(TimeZone.getDefault());

                // format the date into another format
                sUpdate = simpleDateFormat.format(dUpdate);

                sTemp = prefTemp;

                if(! "".equals(sTemp))
                {
                    // If either unit or the provider code is missing, the raw value is only
                    // rounded: "21.6" becomes "22°" and "-2.5" becomes "-2°"; non-numeric text
                    // throws, and the raw string stays in sTemp.
                    if ("".equals(prefCurrTempUnit) || "".equals(prefTempUnit) || "".equals(prefProvider))
                    {

                        long lTemp = Math.round(Double.parseDouble(sTemp));

                        sTemp = Long.toString(lTemp) + "\u00B0";
                    }
                    else
                    {
                        // Passes the stored value, its current unit, the preferred unit and the
                        // provider code to WeatherUtils.getTemp and shows its result unchanged.
                        sTemp = mWeatherUtils.getTemp(prefTemp, prefCurrTempUnit, prefTempUnit, prefProvider);
                    }
                }

            }
            catch(Exception ex)
            {
                MyLog.e(ex);
            }

            // The views are filled even after a parse failure, showing whatever strings were
            // formatted before it.
            mStationView.setText(prefStation);

            mTempView.setText(sTemp);

            mSunriseView.setText(sSunrise);


            mSunsetView.setText(sSunset);


            mUpdateView.setText(sUpdate);


            // The last check time is shown exactly as stored, without reformatting.
            mCheckView.setText(prefLastCheck);

            mProvidedByView.setText(getText(R.string.conditions_provided_by) + " " + prefProvidedBy);

        }
        catch(Exception ex)
        {
            MyLog.e(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.conditions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
