/*
 * Shows one ForecastDetail on a watch screen: onCreate reads it from the launching Intent, then
 * waits for the WatchViewStub to inflate its layout before looking up any view. After inflation
 * the listener picks a background from the detail's background mode and provider, sets the weather
 * icon, and then fills the date, temperature, precipitation, wind, humidity and pressure texts.
 * Temperature, wind and pressure formatting and unit conversion are handed to WeatherUtils, while
 * dates, humidity and precipitation are formatted here. The view fields stay null until inflation,
 * so each display helper checks its own view first.
 */
package com.obvivio.weathertime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivio.weathertime.util.WeatherUtils;
import com.obvivio.weathertimelib.MyLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ForecastDetailActivity extends Activity
{
	private ForecastDetail mForecastDetails;

	private ImageView mIconView;
	private TextView mDateView;
	private TextView mHighView;
	private TextView mLowView;
	private TextView mHumidView;
	private TextView mPrecipView;
	private TextView mWindView;
	private TextView mPressView;
	private WatchViewStub stub;

	/**
	 * Both "" and the constructor default "-1" mean no code and give 800; any other value goes to
	 * Integer.parseInt, which throws NumberFormatException on non-numeric text.
	 */
	private Integer getOwmWeatherCode() {
		return ("".equals(mForecastDetails.getWeatherCode()) || "-1".equals(mForecastDetails.getWeatherCode())) ? 800 : Integer.parseInt(mForecastDetails.getWeatherCode());
	}

	/**
	 * Same rule as the OWM code, but the fallback for a missing code is 32.
	 */
	private Integer getYahooWeatherCode() {
		return ("".equals(mForecastDetails.getWeatherCode()) || "-1".equals(mForecastDetails.getWeatherCode())) ? 32 : Integer.parseInt(mForecastDetails.getWeatherCode());
	}

	/**
	 * Does nothing while the stub is null; the id must name a drawable resource.
	 */
	private void setBackground(Integer bgResourceId)
	{
		if (stub != null)
		{
			stub.setBackgroundDrawable(getResources().getDrawable(bgResourceId));
		}
	}

	private void setBackgroundColor(Integer color) {
		if (stub != null)
		{
			stub.setBackgroundColor(color);
		}
	}

	/**
	 * If parsing fails the stack trace is printed and date stays null, so the view keeps whatever
	 * text it had.
	 */
	private void setDateText()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		if (mDateView != null)
		{
			Date date = null;
			try
			{
				date = sdf.parse(mForecastDetails.getDate());
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			if (date != null)
			{
				if (mForecastDetails.getDateFormat() == null || "".equals(mForecastDetails.getDateFormat()))
				{
					mDateView.setText(DateFormat.format("EEEE, MMMM d", date));
				}
				else
				{
					if ("localeDefault".equals(mForecastDetails.getDateFormat()))
					{
						mDateView.setText(SimpleDateFormat.getDateInstance().format(date));
					}
					else
					{
						mDateView.setText((DateFormat.format(mForecastDetails.getDateFormat(), date)));
					}
				}
			}
		}
	}

	/**
	 * Rounds with Math.round, so "63.5" becomes 64 and shows "64%"; a non-numeric value throws
	 * NumberFormatException, which is not caught here.
	 */
	private void setHumidity()
	{
		String humidity = "";
		if (mHumidView != null)
		{
			if (!"".equals(mForecastDetails.getHumidity()))
			{
				Double humid = Double.parseDouble(mForecastDetails.getHumidity());
				Long roundHumid = Math.round(humid);
				humidity = Long.toString(roundHumid) + "%";
			}
			else
			{
				humidity = "NA";
			}
			mHumidView.setText(humidity);
		}
	}

	private void setNoaaAutoBackground(int period, String iconString)
	{
		setBackground(WeatherUtils.getNoaaBackgroundImage(period, iconString, this));
	}

	private void setNoaaAutoBasicBackground(int period, String iconString)
	{
		setBackground(WeatherUtils.getNoaaBasicBackgroundImage(period, iconString));
	}

	/**
	 * Every "Day" helper fixes the period argument at 2, the same value the icon lookup uses.
	 */
	private void setNoaaBasicDayBackground()
	{
		setNoaaAutoBasicBackground(2, mForecastDetails.getNoaaSummary());
	}

	private void setNoaaDayBackground()
	{
		setNoaaAutoBackground(2, mForecastDetails.getNoaaSummary());
	}

	private void setOwmAutoBackground(int period, int weatherCode)
	{
		setBackground(WeatherUtils.getBackgroundImage(period, weatherCode, this));
	}

	private void setOwmAutoBasicBackground(int period, int weatherCode)
	{
		setBackground(WeatherUtils.getBasicBackgroundImage(period, weatherCode));
	}

	private void setOwmBasicDayBackground()
	{
		setOwmAutoBasicBackground(2, getOwmWeatherCode());
	}

	private void setOwmDayBackground()
	{
		setOwmAutoBackground(2, getOwmWeatherCode());
	}

	/**
	 * Precipitation type and amount win; otherwise the weather name is shown; otherwise the line
	 * is blanked. With type "RAIN", value "5" and pressure preference "inhg": 5 × 0.0393701 =
	 * 0.1968505, rounded to "0.20", giving "Rain 0.20 in"; without "inhg" it would be "Rain 5.00
	 * mm".
	 */
	private void setPrecip()
	{
		if (mPrecipView != null)
		{
			if (!"".equals(mForecastDetails.getPrecipType()) && !"".equals(mForecastDetails.getPrecipValue()))
			{
				String type = mForecastDetails.getPrecipType().toLowerCase();
				type = String.valueOf(type.charAt(0)).toUpperCase() + type.substring(1, type.length());

				double value = Double.parseDouble(mForecastDetails.getPrecipValue());
				String unit = "mm";
				if ("inhg".equals(mForecastDetails.getPrefPressUnit()))
				{
					value = mmToIn(value);
					unit = "in";
				}
				mPrecipView.setText(type + " " + roundToNearstHundredth(value) + " " + unit);
			}
			else if (!"".equals(mForecastDetails.getWeatherName())) {
				String name = mForecastDetails.getWeatherName();
				// Only the first character is uppercased and the rest is kept as given, unlike the
				// precipitation type, which is lowercased first.
				name = String.valueOf(name.charAt(0)).toUpperCase() + name.substring(1, name.length());
				mPrecipView.setText(name);
			}
			else
			{
				mPrecipView.setText("");
			}
		}
	}

	/**
	 * Shows "NA" for an empty pressure, otherwise the text WeatherUtils.getPressure builds from
	 * the value, its unit and the preferred unit.
	 */
	private void setPressure()
	{
		if (mPressView != null)
		{
			if (!"".equals(mForecastDetails.getPressure()))
			{
				String pressure = WeatherUtils.getPressure(mForecastDetails.getPressure(), mForecastDetails.getPressureUnit(), mForecastDetails.getPrefPressUnit());
				mPressView.setText(pressure);
			}
			else
			{
				mPressView.setText("NA");
			}
		}
	}

	/**
	 * High and low are handled separately, and an empty value leaves its view blank instead of
	 * showing "NA".
	 */
	private void setTemps()
	{
		if (mHighView != null)
		{
			if (!"".equals(mForecastDetails.getTempMax()))
			{
				String high = WeatherUtils.getTemp(mForecastDetails.getTempMax(), mForecastDetails.getTempUnit(), mForecastDetails.getPrefTempUnit(), mForecastDetails.getProvider());
				mHighView.setText(high);
			}
			else
			{
				mHighView.setText("");
			}
		}
		if (mLowView != null)
		{
			if (!"".equals(mForecastDetails.getTempMin()))
			{
				String low = WeatherUtils.getTemp(mForecastDetails.getTempMin(), mForecastDetails.getTempUnit(), mForecastDetails.getPrefTempUnit(), mForecastDetails.getProvider());
				mLowView.setText(low);
			}
			else
			{
				mLowView.setText("");
			}
		}
	}

	/**
	 * Runs in this order with no exception handling, so a parse error in one step stops all the
	 * steps after it.
	 */
	private void setText()
	{
		setDateText();
		setTemps();
		setPrecip();
		setWind();
		setHumidity();
		setPressure();
	}

	/**
	 * "noaa" with an empty summary falls through to the OWM lookup, not the Yahoo one. Any
	 * exception, including a non-numeric icon pack, is swallowed and leaves the icon unset, and
	 * only a positive resource id is applied.
	 */
	private void setWeatherIcon()
	{
		Integer iconId = -1;
		try
		{
			if ("noaa".equals(mForecastDetails.getProvider()) && !"".equals(mForecastDetails.getNoaaSummary()))
			{
				iconId = WeatherUtils.getNoaaIconImage(2, mForecastDetails.getNoaaSummary(), 75, Integer.parseInt(mForecastDetails.getIconPack()));
			}
			else if ("yahoo".equals(mForecastDetails.getProvider()))
			{
				iconId = WeatherUtils.getYahooIconImage(2, getYahooWeatherCode(), 75, Integer.parseInt(mForecastDetails.getIconPack()));
			}
			else
			{
				iconId = WeatherUtils.getIconImage(2, getOwmWeatherCode(), 75, Integer.parseInt(mForecastDetails.getIconPack()));
			}

			if ((mIconView != null) && (iconId != null) && (iconId > 0))
			{
				mIconView.setBackgroundDrawable(getResources().getDrawable(iconId));
			}
		}
		catch (Exception e)
		{
			// no icon :(
		}
	}

	/**
	 * An empty speed shows "NA"; otherwise direction and both units go to WeatherUtils.getWind
	 * together with the speed.
	 */
	private void setWind()
	{
		if (mWindView != null)
		{
			if (!"".equals(mForecastDetails.getWindSpeed()))
			{
				String wind = WeatherUtils.getWind(mForecastDetails.getWindSpeed(), mForecastDetails.getWindDir(), mForecastDetails.getWindUnit(), mForecastDetails.getPrefWindUnit());
				mWindView.setText(wind);
			}
			else
			{
				mWindView.setText("NA");
			}
		}
	}

	private void setYahooAutoBackground(int period, int forecastCode)
	{
		setBackground(WeatherUtils.getYahooBackgroundImage(period, forecastCode, this));
	}

	private void setYahooAutoBasicBackground(int period, int forecastCode)
	{
		setBackground(WeatherUtils.getYahooBasicBackgroundImage(period, forecastCode));
	}

	private void setYahooBasicDayBackground()
	{
		setYahooAutoBasicBackground(2, getYahooWeatherCode());
	}

	private void setYahooDayBackground()
	{
		setYahooAutoBackground(2, getYahooWeatherCode());
	}

	/**
	 * Millimetres to inches: 25.4 mm × 0.0393701 gives about 1.0 in.
	 */
	double mmToIn(double value)
	{
		return 0.0393701d * value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forecast_detail);

		Intent intent = getIntent();

		// The key must match the one used when the Intent was built; the cast fails if the extra
		// holds another type.
		mForecastDetails= (ForecastDetail)intent.getSerializableExtra("ForecastDetail");

		// The field is set before the listener is registered, so the background helpers see a
		// non-null stub when inflation completes.
		stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener()
		{
			@Override
			public void onLayoutInflated(WatchViewStub stub)
			{
				mHighView = (TextView) stub.findViewById(R.id.detail_high);
				mLowView = (TextView) stub.findViewById(R.id.detail_low);
				mDateView = (TextView) stub.findViewById(R.id.detail_day);
				mPrecipView = (TextView) stub.findViewById(R.id.detail_precip);
				mHumidView = (TextView) stub.findViewById(R.id.detail_humidity);
				mPressView = (TextView) stub.findViewById(R.id.detail_pressure);
				mWindView = (TextView) stub.findViewById(R.id.detail_wind);
				mIconView = (ImageView) stub.findViewById(R.id.detail_icon);

				// Background mode picks the look; within "change" and "changeBasic" the provider
				// picks the lookup, with the same NOAA-summary rule as the icon.
				if ("change".equals(mForecastDetails.getBackground()))
				{
					if ("noaa".equals(mForecastDetails.getProvider()) && !"".equals(mForecastDetails.getNoaaSummary()))
					{
						setNoaaDayBackground();
					}
					else if ("yahoo".equals(mForecastDetails.getProvider()))
					{
						setYahooDayBackground();
					}
					else
					{
						setOwmDayBackground();
					}
				}
				else if ("changeBasic".equals(mForecastDetails.getBackground()))
				{
					if ("noaa".equals(mForecastDetails.getProvider()) && !"".equals(mForecastDetails.getNoaaSummary()))
					{
						setNoaaBasicDayBackground();
					}
					else if ("yahoo".equals(mForecastDetails.getProvider()))
					{
						setYahooBasicDayBackground();
					}
					else
					{
						setOwmBasicDayBackground();
					}
				}
				else if ("customColor".equals(mForecastDetails.getBackground()))
				{
					// Integer.parseInt reads back the signed decimal string stored by
					// ForecastDetail; non-numeric text throws here.
					setBackgroundColor(Integer.parseInt(mForecastDetails.getCustomBackgroundColor()));
				}
				else if ("partlyCloudy".equals(mForecastDetails.getBackground()))
				{
					setBackground(R.drawable.bg_partly_cloudy_1);
				}
				else if ("black".equals(mForecastDetails.getBackground()))
				{
					setBackground(R.drawable.bg_black);
				}
				else if ("blue".equals(mForecastDetails.getBackground()))
				{
					setBackground(R.drawable.bg_blue);
				}
				else if ("purple".equals(mForecastDetails.getBackground()))
				{
					setBackground(R.drawable.bg_purple);
				}
				else if ("green".equals(mForecastDetails.getBackground()))
				{
					setBackground(R.drawable.bg_green);
				}
				else if ("orange".equals(mForecastDetails.getBackground()))
				{
					setBackground(R.drawable.bg_orange);
				}
				else if ("red".equals(mForecastDetails.getBackground()))
				{
					setBackground(R.drawable.bg_red);
				}
				else
				{
					// Any unrecognised background mode, including the constructor's empty string,
					// gets the black background.
					setBackground(R.drawable.bg_black);
				}
				// Background first, then icon, then the text fields, all only after the views have
				// been found above.
				setWeatherIcon();
				setText();
			}
		});
	}

	/**
	 * Rounds up to the next multiple of ten: "23" gives ceil(2.3) × 10 = 30, and "-23" gives
	 * ceil(-2.3) × 10 = -20.
	 */
	double roundUpToTen(String val)
	{
		Double value = Double.parseDouble(val);
		return Math.ceil(value / 10) * 10;
	}

	/**
	 * A NaN or infinite value makes the BigDecimal constructor throw; that is caught and logged,
	 * and an empty string is returned.
	 */
	String roundToNearstHundredth(double precip)
	{
		String ret = "";
		try
		{
			// new BigDecimal(double) takes the exact binary value, and HALF_UP rounds to the nearest
			// hundredth. So 0.1968505 becomes 0.20, 0.001 becomes 0.00, and 1.0 becomes "1.00".
			BigDecimal roundedPrecip = new BigDecimal(precip).setScale(2, RoundingMode.HALF_UP);
			ret = roundedPrecip.toString();
		}
		catch (Exception ex)
		{
			MyLog.e("error converting precip value: " + ex.getMessage());
		}
		return ret;
	}
}
