/*
 * Shows a detail screen for one set of weather conditions on a watch, taking a serialized
 * ForecastDetail from the launching intent under the key "CurrentDetail". WatchViewStub inflates
 * its layout later, so all view lookups and rendering happen in the inflation callback. There the
 * background is chosen first from the background preference and weather provider, then the weather
 * icon is set, then the text fields. Each text helper reads the shared mForecastDetails and writes
 * one view, showing "NA" or a blank when the source value is empty. The provider strings "noaa",
 * "yahoo" and "owm" select which summary, code and WeatherUtils image lookup is used.
 */
package com.obvivio.weathertime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.weathertime.util.WeatherUtils;
import com.obvivio.weathertimelib.MyLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CurrentDetailActivity extends Activity {
    /**
     * These view fields stay null until the stub has inflated its layout, which is why every text
     * helper checks its view for null before writing to it.
     */
    private TextView mCurrTempView;
    private TextView mUpdatedView;
    private ForecastDetail mForecastDetails;
    private TextView mLocationView;
    private TextView mPrecipView;
    private TextView mHumidView;
    private TextView mWindView;
    private TextView mPressView;
    private ImageView mIconView;
    /**
     * Assigned in onCreate before the inflation listener is registered, so the background helpers
     * can use it. Inside the callback, the listener's parameter of the same name shadows this
     * field.
     */
    private WatchViewStub stub;

    /**
     * Parses the detail's weather code, falling back to 800 when the code is empty or holds the
     * "-1" blank marker. Any other text must be numeric or Integer.parseInt throws
     * NumberFormatException. For example, "500" yields 500 and "-1" yields 800.
     */
    private Integer getOwmWeatherCode() {
        return !"".equals(mForecastDetails.getWeatherCode())
                && !"-1".equals(mForecastDetails.getWeatherCode()) ?
                Integer.parseInt(mForecastDetails.getWeatherCode())
                : 800;
    }

    /**
     * Reads the same weather code as getOwmWeatherCode but falls back to 32 instead of 800. The
     * default therefore depends on which provider's lookup the caller feeds it to.
     */
    private Integer getYahooWeatherCode() {
        return !"".equals(mForecastDetails.getWeatherCode())
                && !"-1".equals(mForecastDetails.getWeatherCode()) ?
                Integer.parseInt(mForecastDetails.getWeatherCode())
                : 32;
    }

    /**
     * Does nothing while the stub is null. Otherwise the drawable id is resolved through this
     * activity's resources.
     */
    private void setBackground(Integer backgroundId) {
        if (stub!=null)
            stub.setBackgroundDrawable(getResources().getDrawable(backgroundId));
    }

    private void setBackgroundColor(Integer backgroundColor) {
        if (stub != null) {
            stub.setBackgroundColor(backgroundColor);
        }

    }

    private void setHumidity() {
        //set humidity
        if (mHumidView != null) {
            if (!"".equals(mForecastDetails.getHumidity())) {
                // The humidity text is parsed as a decimal and rounded to the nearest whole
                // number, so "63.6" shows as "64%" and "63.4" as "63%". An empty value shows "NA"
                // instead.
                Double hum = Double.parseDouble(mForecastDetails.getHumidity());
                Long humidityRnd = Math.round(hum);

                mHumidView.setText(Long.toString(humidityRnd) + "%");
            } else {
                mHumidView.setText("NA");
            }
        }
    }

    private void setLocationText() {
        if (mLocationView != null)
            mLocationView.setText(mForecastDetails.getLocation());
    }

    /**
     * The auto background variants pass this activity to WeatherUtils as a context, while the
     * basic variants do not.
     */
    private void setNoaaAutoBackground(int timeOfDay, String summary) {
        setBackground(WeatherUtils.getNoaaBackgroundImage(timeOfDay, summary, this));
    }

    /**
     * Takes no summary argument and reads the NOAA summary from mForecastDetails directly.
     */
    private void setNoaaBasicBackground(int timeOfDay) {
        setBackground(WeatherUtils.getNoaaBasicBackgroundImage(timeOfDay
                , mForecastDetails.getNoaaSummary()
        ));
    }

    private void setOwmAutoBackground(int timeOfDay, int weatherId) {
        setBackground(WeatherUtils.getBackgroundImage(timeOfDay, weatherId, this));
    }

    private void setOwmAutoBasicBackground(int timeOfDay, int weatherId) {
        setBackground(WeatherUtils.getBasicBackgroundImage(timeOfDay, weatherId));
    }

    /**
     * Uses the OWM weather code, including its 800 fallback.
     */
    private void setOwmBasicBackground(int timeOfDay) {
        setOwmAutoBasicBackground(timeOfDay, getOwmWeatherCode());
    }

    /**
     * Only the three known provider strings update this view. Any other provider value leaves
     * whatever text the layout already holds.
     */
    private void setPrecip() {
        if (mPrecipView != null) {
            if ("noaa".equals(mForecastDetails.getProvider())) {
                mPrecipView.setText(mForecastDetails.getNoaaSummary());
            } else if ("owm".equals(mForecastDetails.getProvider())) {
                mPrecipView.setText(mForecastDetails.getOwmSummary());
            } else if ("yahoo".equals(mForecastDetails.getProvider())) {
                mPrecipView.setText(mForecastDetails.getWeatherName());
            }
        }
    }

    private void setPressure() {
        if (mPressView != null) {
            // Conversion from the reported pressure unit to the preferred unit is left to
            // WeatherUtils.getPressure. This code only decides between that result and "NA".
            if (!"".equals(mForecastDetails.getPressure())) {
                mPressView.setText(WeatherUtils.getPressure(mForecastDetails.getPressure()
                        , mForecastDetails.getPressureUnit()
                        , mForecastDetails.getPrefPressUnit())
                );
            } else {
                mPressView.setText("NA");
            }
        }
    }

    private void setTemps() {
        //Set temps
        if (mCurrTempView != null) {

            // An empty temperature blanks the view rather than showing "NA", unlike humidity, wind
            // and pressure.
            if (!"".equals(mForecastDetails.getTemp())) {
                String temp = WeatherUtils.getTemp(mForecastDetails.getTemp()
                        , mForecastDetails.getTempUnit()
                        , mForecastDetails.getPrefTempUnit()
                        , mForecastDetails.getProvider()
                );

                mCurrTempView.setText(temp);

            } else {
                mCurrTempView.setText("");
            }
        }
    }

    /**
     * Each step checks its own view and value, so the order here only sets the order in which
     * views are written.
     */
    private void setText() {

        setUpdatedText();
        setLocationText();
        setTemps();
        setPrecip();
        setWind();
        setHumidity();
        setPressure();
    }

    private void setUpdatedText() {
        if (mUpdatedView != null) {

            if (!"".equals(mForecastDetails.getLastUpdate())) {

                SimpleDateFormat simpleformat = new SimpleDateFormat("HH:mm");
                // The stored time is read as an ISO timestamp without an offset and treated as
                // UTC, then formatted as hours and minutes in the device's default time zone. For
                // example, 14:05:00 UTC appears after the updated label as "15:05" on a device one
                // hour ahead of UTC.
                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    Date date = isoFormat.parse(mForecastDetails.getLastUpdate());

                    String newDate = simpleformat.format(date);

                    mUpdatedView.setText(getString(R.string.updated) + " " + newDate);

                } catch (ParseException pe) {
                    // A value that does not match the pattern is logged and the label is blanked
                    // rather than showing raw text.
                    MyLog.e(pe.getMessage());
                    mUpdatedView.setText("");
                }
            } else {
                mUpdatedView.setText("");
            }
        }
    }

    private void setWeatherIcon() {

        // A result that is null or not positive is treated as no icon, and the view keeps its
        // current image.
        Integer resID = -1;
        try {
            // The NOAA lookup needs a non-empty summary. A NOAA detail without one drops to the
            // final branch and uses the OWM code path. Each lookup takes the time of day from
            // sunrise and sunset, a size of 50, and the icon pack parsed as an integer.
            if ("noaa".equals(mForecastDetails.getProvider())
                    && !"".equals(mForecastDetails.getNoaaSummary())) {
                resID = WeatherUtils.getNoaaIconImage(WeatherUtils.getTimeOfDayNew(mForecastDetails.getSunrise(), mForecastDetails.getSunset())
                        , mForecastDetails.getNoaaSummary()
                        , 50
                        , Integer.parseInt(mForecastDetails.getIconPack())
                );
            } else if ("yahoo".equals(mForecastDetails.getProvider())) {
                resID = WeatherUtils.getYahooIconImage(WeatherUtils.getTimeOfDayNew(mForecastDetails.getSunrise(), mForecastDetails.getSunset())
                        , getYahooWeatherCode()
                        , 50
                        , Integer.parseInt(mForecastDetails.getIconPack())
                );
            } else {
                resID = WeatherUtils.getIconImage(WeatherUtils.getTimeOfDayNew(mForecastDetails.getSunrise(), mForecastDetails.getSunset())
                        , getOwmWeatherCode()
                        , 50
                        , Integer.parseInt(mForecastDetails.getIconPack())
                );
            }

            if (mIconView != null) {
                if (resID != null && resID.intValue() > 0) {
                    mIconView.setBackgroundDrawable(getResources().getDrawable(resID.intValue()));
                }
            }
        } catch (Exception ex) {
            //do nothing
        }
    }

    private void setWind() {
        // set Wind
        if (mWindView != null) {

            // Only wind speed decides whether anything is shown. Direction and both units are
            // passed along with it to WeatherUtils.getWind.
            if (!"".equals(mForecastDetails.getWindSpeed())) {
                mWindView.setText(WeatherUtils.getWind(mForecastDetails.getWindSpeed()
                        , mForecastDetails.getWindDir()
                        , mForecastDetails.getWindUnit()
                        , mForecastDetails.getPrefWindUnit()
                ));
            } else {
                mWindView.setText("NA");
            }
        }
    }

    private void setYahooAutoBackground(int timeOfDay, int weatherCode) {
        setBackground(WeatherUtils.getYahooBackgroundImage(timeOfDay
                , weatherCode
                , this
        ));
    }

    private void setYahooAutoBasicBackground(int timeOfDay, int weatherCode) {
        setBackground(WeatherUtils.getYahooBasicBackgroundImage(timeOfDay
                        , weatherCode
                )
        );
    }

    /**
     * Goes through getYahooWeatherCode, so an empty or "-1" code falls back to 32.
     */
    private void setYahooBasicBackground(int timeOfDay) {
        setYahooAutoBasicBackground(timeOfDay
                , getYahooWeatherCode()
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_detail);

        final Intent intent = getIntent();

        // The callback below uses this object without a null check, so the launching intent must
        // carry this extra.
        mForecastDetails = (ForecastDetail) intent.getSerializableExtra("CurrentDetail");

        stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // Rendering waits for this callback because the views it looks up do not exist until the
        // stub has inflated its layout.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                mUpdatedView = (TextView) stub.findViewById(R.id.detail_updated);
                mCurrTempView = (TextView) stub.findViewById(R.id.detail_currTemp);
                mLocationView = (TextView) stub.findViewById(R.id.detail_location);
                mPrecipView = (TextView) stub.findViewById(R.id.detail_precip);
                mHumidView = (TextView) stub.findViewById(R.id.detail_humidity);
                mPressView = (TextView) stub.findViewById(R.id.detail_pressure);
                mWindView = (TextView) stub.findViewById(R.id.detail_wind);
                mIconView = (ImageView) stub.findViewById(R.id.detail_icon);


                // The background preference is matched case-sensitively. "change" and
                // "changeBasic" pick a weather-dependent image from the provider and time of day.
                // The named colours pick a fixed drawable, and any unrecognised value falls back
                // to black.
                if ("change".equals(mForecastDetails.getBackground())) {
                    if ("noaa".equals(mForecastDetails.getProvider())
                            && !"".equals(mForecastDetails.getNoaaSummary())) {
                        setNoaaAutoBackground(WeatherUtils.getTimeOfDayNew(mForecastDetails.getSunrise(), mForecastDetails.getSunset())
                                , mForecastDetails.getNoaaSummary()
                        );
                    } else if ("yahoo".equals(mForecastDetails.getProvider())) {
                        setYahooAutoBackground(WeatherUtils.getTimeOfDayNew(mForecastDetails.getSunrise(), mForecastDetails.getSunset())
                                , getYahooWeatherCode()
                        );
                    } else {
                        setOwmAutoBackground(WeatherUtils.getTimeOfDayNew(mForecastDetails.getSunrise(), mForecastDetails.getSunset())
                                , getOwmWeatherCode()
                        );
                    }
                } else if ("changeBasic".equals(mForecastDetails.getBackground())) {

                    if ("noaa".equals(mForecastDetails.getProvider())
                            && !"".equals(mForecastDetails.getNoaaSummary())) {
                        setNoaaBasicBackground(WeatherUtils.getTimeOfDayNew(mForecastDetails.getSunrise(), mForecastDetails.getSunset()));
                    } else if ("yahoo".equals(mForecastDetails.getProvider())) {
                        setYahooBasicBackground(WeatherUtils.getTimeOfDayNew(mForecastDetails.getSunrise(), mForecastDetails.getSunset()));
                    } else {
                        setOwmBasicBackground(WeatherUtils.getTimeOfDayNew(mForecastDetails.getSunrise(), mForecastDetails.getSunset()));
                    }
                } else if ("customColor".equals(mForecastDetails.getBackground())) {

                    // The stored custom colour must be a decimal integer string. It is passed to
                    // the view as a packed ARGB colour int.
                    setBackgroundColor(Integer.parseInt(mForecastDetails.getCustomBackgroundColor()));
                } else if ("partlyCloudy".equals(mForecastDetails.getBackground())) {
                    setBackground(R.drawable.bg_partly_cloudy_1);
                } else if ("black".equals(mForecastDetails.getBackground())) {
                    setBackground(R.drawable.bg_black);
                } else if ("blue".equals(mForecastDetails.getBackground())) {
                    setBackground(R.drawable.bg_blue);
                } else if ("purple".equals(mForecastDetails.getBackground())) {
                    setBackground(R.drawable.bg_purple);
                } else if ("green".equals(mForecastDetails.getBackground())) {
                    setBackground(R.drawable.bg_green);
                } else if ("orange".equals(mForecastDetails.getBackground())) {
                    setBackground(R.drawable.bg_orange);
                } else if ("red".equals(mForecastDetails.getBackground())) {
                    setBackground(R.drawable.bg_red);
                } else {
                    setBackground(R.drawable.bg_black);
                }
                // Icon and text are set only after the view lookups above, since every helper
                // reads those view fields.
                setWeatherIcon();
                setText();
            }

        });
    }
}
