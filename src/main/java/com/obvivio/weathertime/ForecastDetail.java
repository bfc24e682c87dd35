/*
 * Carries one day's forecast values and the user's display settings as plain strings, so the whole
 * object can be passed as a Serializable Intent extra under the key "ForecastDetail" and read back
 * by ForecastDetailActivity. The constructor sets most fields to an empty string, and the activity
 * reads an empty string as "no value", showing a blank or "NA" instead. A few fields get non-empty
 * defaults because the activity parses them: the weather code, the icon pack number and the custom
 * background colour. Nothing is validated here, so a value that is not a number is only noticed
 * when the activity parses it.
 */
package com.obvivio.weathertime;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Every field is a String, so default Java serialization covers the whole object; a field of a
 * non-serializable type would make passing it through the Intent fail.
 */
public class ForecastDetail implements Serializable
{
	/**
	 * Background mode read by the activity: "change", "changeBasic", "customColor" or a colour
	 * name; any other value gets the black background.
	 */
	private String	m_background;
	private String	m_clouds;
	/**
	 * Decimal form of an ARGB int, parsed with Integer.parseInt only when the background mode is
	 * "customColor".
	 */
	private String	m_customBackgroundColor;
	/**
	 * Parsed with the pattern "yyyy-MM-dd"; text that does not parse leaves the date view
	 * unchanged.
	 */
	private String	m_date;

	/**
	 * Null or empty uses the pattern "EEEE, MMMM d", "localeDefault" uses the locale's default
	 * date format, and any other value is used as a DateFormat pattern.
	 */
	private String	m_dateFormat;
	/**
	 * Parsed as a double and rounded to a whole percent; empty shows "NA".
	 */
	private String	m_humidity;
	private String	m_humidityUnit;
	/**
	 * Parsed as an int for the icon lookup; a non-numeric value makes the icon step fail quietly,
	 * with no icon shown.
	 */
	private String	m_iconPack;
	/**
	 * The constructor never sets this field, so it stays null until setLastUpdate is called.
	 */
	private String	m_lastUpdate;
	private String	m_location;
	/**
	 * Used only when the provider is "noaa" and this is non-empty; otherwise the activity takes
	 * the OWM lookup path.
	 */
	private String	m_noaaSummary;
	private String	m_owmSummary;
	/**
	 * Shown with only its first letter capitalised, so "RAIN" becomes "Rain", and only when
	 * m_precipValue is also non-empty.
	 */
	private String	m_precipType;
	/**
	 * Amount in millimetres as a number string; converted to inches when the preferred pressure
	 * unit is "inhg".
	 */
	private String	m_precipValue;
	/**
	 * Also sets the precipitation unit: "inhg" gives inches, any other value gives millimetres.
	 */
	private String	m_prefPressUnit;
	private String	m_prefTempUnit;
	private String	m_prefWindUnit;
	private String	m_pressure;
	private String	m_pressureUnit;
	/**
	 * "noaa" or "yahoo" picks those icon and background lookups, and any other value uses the OWM
	 * ones; temperature formatting receives it too.
	 */
	private String	m_provider;
	private String	m_stationName;
	private String	m_sunrise;
	private String	m_sunset;
	private String	m_temp;
	private String	m_tempMax;
	private String	m_tempMin;
	private String	m_tempUnit;
	private String	m_type;
	private String	m_units;
	/**
	 * Numeric code parsed by the activity; both "" and "-1" count as no code and are replaced by a
	 * default that depends on the provider.
	 */
	private String	m_weatherCode;
	/**
	 * Fallback text for the precipitation line when no precipitation type and amount are given.
	 */
	private String	m_weatherName;

	private String m_windDir;
	/**
	 * Empty shows "NA" on the wind line; otherwise it is formatted together with direction and
	 * units.
	 */
	private String m_windSpeed;

	private String	m_windUnit;

	/**
	 * Giving every field except m_lastUpdate a non-null value lets the activity compare directly
	 * with "" without null checks.
	 */
	public ForecastDetail()
	{
		setType("forecast");

		setDate("");

		setHumidity("");
		setHumidityUnit("");

		setTemp("");
		setTempMax("");
		setTempMin("");
		setTempUnit("");
		setWindDir("");
		setWindUnit("");
		setWindSpeed("");
		setPressure("");
		setPressureUnit("");

		setPrecipValue("");
		setPrecipType("");

		setStationName("");

		setWeatherCode("-1");
		setWeatherName("");

		setClouds("");

		setUnits("");

		setBackground("");
		setDateFormat("");
		setNoaaSummary("");
		setProvider("");
		setPrefPressUnit("");
		setPrefTempUnit("");
		setPrefWindUnit("");
		setSunrise("");
		setSunset("");
		setOwmSummary("");
		setLocation("");
		// "1" lets Integer.parseInt in the icon lookup succeed when no pack has been chosen.
		setIconPack("1");
		// Integer.toString keeps the signed int form, which is negative when the alpha byte is
		// set, and Integer.parseInt turns it back into the same colour int.
		setCustomBackgroundColor(Integer.toString(Color.CYAN));
	}

	public String getBackground()
	{
		return m_background;
	}

	public String getClouds()
	{
		return m_clouds;
	}

	public String getCustomBackgroundColor()
	{
		return m_customBackgroundColor;
	}

	public String getDate()
	{
		return m_date;
	}

	public String getDateFormat()
	{
		return m_dateFormat;
	}

	public String getHumidity()
	{
		return m_humidity;
	}

	public String getHumidityUnit()
	{
		return m_humidityUnit;
	}

	public String getIconPack()
	{
		return m_iconPack;
	}

	public String getLastUpdate()
	{
		return m_lastUpdate;
	}

	public String getLocation()
	{
		return m_location;
	}

	public String getNoaaSummary()
	{
		return m_noaaSummary;
	}

	public String getOwmSummary()
	{
		return m_owmSummary;
	}

	public String getPrecipType()
	{
		return m_precipType;
	}

	public String getPrecipValue()
	{
		return m_precipValue;
	}

	public String getPrefPressUnit()
	{
		return m_prefPressUnit;
	}

	public String getPrefTempUnit()
	{
		return m_prefTempUnit;
	}

	public String getPrefWindUnit()
	{
		return m_prefWindUnit;
	}

	public String getPressure()
	{
		return m_pressure;
	}

	public String getPressureUnit()
	{
		return m_pressureUnit;
	}

	public String getProvider()
	{
		return m_provider;
	}

	public String getStationName()
	{
		return m_stationName;
	}

	public String getSunrise()
	{
		return m_sunrise;
	}

	public String getSunset()
	{
		return m_sunset;
	}

	public String getTemp()
	{
		return m_temp;
	}

	public String getTempMax()
	{
		return m_tempMax;
	}

	public String getTempMin()
	{
		return m_tempMin;
	}

	public String getTempUnit()
	{
		return m_tempUnit;
	}

	public String getType()
	{
		return m_type;
	}

	public String getUnits()
	{
		return m_units;
	}

	public String getWeatherCode()
	{
		return m_weatherCode;
	}

	public String getWeatherName()
	{
		return m_weatherName;
	}

	public String getWindDir()
	{
		return m_windDir;
	}


	public String getWindSpeed() {
		return m_windSpeed;
	}

	public String getWindUnit()
	{
		return m_windUnit;
	}

	public void setBackground(String m_background)
	{
		this.m_background = m_background;
	}

	public void setClouds(String m_clouds)
	{
		this.m_clouds = m_clouds;
	}

	public void setCustomBackgroundColor(String m_customBackgroundColor)
	{
		this.m_customBackgroundColor = m_customBackgroundColor;
	}

	public void setDate(String m_date)
	{
		this.m_date = m_date;
	}

	public void setDateFormat(String m_dateFormat)
	{
		this.m_dateFormat = m_dateFormat;
	}

	public void setHumidity(String m_humidity)
	{
		this.m_humidity = m_humidity;
	}

	public void setHumidityUnit(String m_humidityUnit)
	{
		this.m_humidityUnit = m_humidityUnit;
	}

	public void setIconPack(String m_iconPack)
	{
		this.m_iconPack = m_iconPack;
	}

	public void setLastUpdate(String m_lastUpdate)
	{
		this.m_lastUpdate = m_lastUpdate;
	}

	public void setLocation(String m_location)
	{
		this.m_location = m_location;
	}

	public void setNoaaSummary(String m_noaaSummary)
	{
		this.m_noaaSummary = m_noaaSummary;
	}

	public void setOwmSummary(String m_owmSummary)
	{
		this.m_owmSummary = m_owmSummary;
	}

	public void setPrecipType(String m_precipType)
	{
		this.m_precipType = m_precipType;
	}

	public void setPrecipValue(String m_precipValue)
	{
		this.m_precipValue = m_precipValue;
	}

	public void setPrefPressUnit(String m_prefPressUnit)
	{
		this.m_prefPressUnit = m_prefPressUnit;
	}

	public void setPrefTempUnit(String m_prefTempUnit)
	{
		this.m_prefTempUnit = m_prefTempUnit;
	}

	public void setPrefWindUnit(String m_prefWindUnit)
	{
		this.m_prefWindUnit = m_prefWindUnit;
	}

	public void setPressure(String m_pressure)
	{
		this.m_pressure = m_pressure;
	}

	public void setPressureUnit(String m_pressureUnit)
	{
		this.m_pressureUnit = m_pressureUnit;
	}

	public void setProvider(String m_provider)
	{
		this.m_provider = m_provider;
	}

	public void setStationName(String m_stationName)
	{
		this.m_stationName = m_stationName;
	}

	public void setSunrise(String m_sunrise)
	{
		this.m_sunrise = m_sunrise;
	}

	public void setSunset(String m_sunset)
	{
		this.m_sunset = m_sunset;
	}

	public void setTemp(String m_temp)
	{
		this.m_temp = m_temp;
	}

	public void setTempMax(String m_tempMax)
	{
		this.m_tempMax = m_tempMax;
	}

	public void setTempMin(String m_tempMin)
	{
		this.m_tempMin = m_tempMin;
	}

	public void setTempUnit(String m_tempUnit)
	{
		this.m_tempUnit = m_tempUnit;
	}

	public void setType(String m_type)
	{
		this.m_type = m_type;
	}

	public void setUnits(String m_units)
	{
		this.m_units = m_units;
	}

	public void setWeatherCode(String m_weatherCode)
	{
		this.m_weatherCode = m_weatherCode;
	}

	public void setWeatherName(String m_weatherName)
	{
		this.m_weatherName = m_weatherName;
	}

	public void setWindDir(String m_windDir)
	{
		this.m_windDir = m_windDir;
	}

	public void setWindSpeed(String m_windSpeed) {
		this.m_windSpeed = m_windSpeed;
	}

	public void setWindUnit(String m_windUnit)
	{
		this.m_windUnit = m_windUnit;
	}
}
