/*
 * Holds one snapshot of weather readings and forecast texts as plain strings. It is filled field
 * by field through setters and read back through matching getters. The constructor puts every
 * field into a known blank state: empty strings, except the two weather codes, which start as
 * "-1". isEmpty compares the object against that blank state, so a caller can tell whether
 * anything has been stored since construction. Values are stored exactly as given, with no
 * parsing, unit conversion or validation, so any number inside one stays text until a reader
 * converts it.
 */
package com.obvivio.weathertime;

public class CurrentConditions  {

    /**
     * Readings that carry a unit have a sibling *Unit field. The value and its unit are set by
     * separate calls, so changing one leaves the other as it was, and a reader must take both to
     * interpret a value.
     */
    private String m_humidity;
    private String m_humidityUnit;
    private String m_temp;
    private String m_tempMax;
    private String m_tempMin;
    private String m_tempUnit;
    private String m_windDir;
    private String m_windUnit;
    private String m_windSpeed;
    private String m_lastUpdate;
    private String m_sunrise;
    private String m_sunset;
    private String m_pressure;
    private String m_pressureUnit;
    private String m_precipMode;
    private String m_stationName;
    /**
     * "-1" rather than "" marks this code and the one below as unset, and isEmpty tests for that
     * sentinel. Storing "" here therefore counts as data, not as blank.
     */
    private String m_weatherCode;
    private String m_yahooWeatherCode;
    /**
     * Not among the fields isEmpty checks, so an object whose only stored value is this one still
     * reports itself as empty.
     */
    private String m_lastCheck;
    private String m_LastQuery;
    /**
     * Ten daily forecast slots and, below, five hourly slots. Each is an opaque string that is
     * stored and returned unchanged; nothing here links the slot number to a day or an hour.
     */
    private String m_Forecast1;
    private String m_Forecast2;
    private String m_Forecast3;
    private String m_Forecast4;
    private String m_Forecast5;
    private String m_Forecast6;
    private String m_Forecast7;
    private String m_Forecast8;
    private String m_Forecast9;
    private String m_Forecast10;
    private String m_HourlyForecast1;
    private String m_HourlyForecast2;
    private String m_HourlyForecast3;
    private String m_HourlyForecast4;
    private String m_HourlyForecast5;
    private String m_NoaaSummary;
    private String m_OwmSummary;
    private String m_provider;

    /**
     * Giving every field a non-null starting value lets isEmpty compare with equals without null
     * checks. A freshly built instance reports isEmpty as true.
     */
    public CurrentConditions() {

        m_humidity = "";
        m_humidityUnit = "";
        m_temp = "";
        m_tempMax = "";
        m_tempMin = "";
        m_tempUnit = "";
        m_windDir = "";
        m_windUnit = "";
        m_windSpeed = "";
        m_lastUpdate = "";
        m_sunrise = "";
        m_sunset = "";
        m_pressure = "";
        m_pressureUnit = "";
        m_precipMode = "";
        m_stationName = "";
        m_weatherCode = "-1";
        m_yahooWeatherCode = "-1";
        m_lastCheck = "";
        m_LastQuery = "";
        m_Forecast1 = "";
        m_Forecast2 = "";
        m_Forecast3 = "";
        m_Forecast4 = "";
        m_Forecast5 = "";
        m_Forecast6 = "";
        m_Forecast7 = "";
        m_Forecast8 = "";
        m_Forecast9 = "";
        m_Forecast10 = "";
        m_HourlyForecast1 = "";
        m_HourlyForecast2 = "";
        m_HourlyForecast3 = "";
        m_HourlyForecast4 = "";
        m_HourlyForecast5 = "";
        m_NoaaSummary = "";
        m_OwmSummary = "";
        m_provider = "";
    }

    /**
     * Getters return the stored reference directly. A field never set since construction returns
     * "", or "-1" for the two weather codes.
     */
    public String getForecast1() {
        return m_Forecast1;
    }

    public String getForecast10() {
        return m_Forecast10;
    }

    public String getForecast2() {
        return m_Forecast2;
    }

    public String getForecast3() {
        return m_Forecast3;
    }

    public String getForecast4() {
        return m_Forecast4;
    }

    public String getForecast5() {
        return m_Forecast5;
    }

    public String getForecast6() {
        return m_Forecast6;
    }

    public String getForecast7() {
        return m_Forecast7;
    }

    public String getForecast8() {
        return m_Forecast8;
    }

    public String getForecast9() {
        return m_Forecast9;
    }

    public String getHourlyForecast1() {
        return m_HourlyForecast1;
    }

    public String getHourlyForecast2() {
        return m_HourlyForecast2;
    }

    public String getHourlyForecast3() {
        return m_HourlyForecast3;
    }

    public String getHourlyForecast4() {
        return m_HourlyForecast4;
    }

    public String getHourlyForecast5() {
        return m_HourlyForecast5;
    }

    public String getHumidity() {
        return m_humidity;
    }

    public String getHumidityUnit() {
        return m_humidityUnit;
    }
    public String getLastCheck() {
        return m_lastCheck;
    }
    public String getLastQuery() {
        return m_LastQuery;
    }
    public String getLastUpdate() {
        return m_lastUpdate;
    }
    public String getNoaaSummary() {
        return m_NoaaSummary;
    }

    public String getOwmSummary() {
        return m_OwmSummary;
    }
    public String getPrecipMode() {
        return m_precipMode;
    }

    public String getPressure() {
        return m_pressure;
    }

    public String getPressureUnit() {
        return m_pressureUnit;
    }

    public String getProvider() {
        return m_provider;
    }

    public String getStationName() {
        return m_stationName;
    }

    public String getSunrise() {
        return m_sunrise;
    }
    public String getSunset() {
        return m_sunset;
    }
    public String getTemp() {
        return m_temp;
    }
    public String getTempMax() { return m_tempMax; }
    public String getTempMin() { return m_tempMin; }
    public String getTempUnit() {
        return m_tempUnit;
    }

    public String getWeatherCode() {
        return m_weatherCode;
    }
    public String getWindDir() {
        return m_windDir;
    }

    public String getWindSpeed() {
        return m_windSpeed;
    }

    public String getWindUnit() {
        return m_windUnit;
    }

    public String getYahooWeatherCode() {
        return m_yahooWeatherCode;
    }

    /**
     * Returns true only when each field it checks still holds its constructor value: both codes
     * equal "-1" and every other checked string equals "". Any null stored through a setter makes
     * its check false, so the object then counts as non-empty. For example, after only
     * setTemp("21"), the temp check fails and the result is false. Setting temp back to "" makes
     * it true again. m_lastCheck is not part of this test.
     */
    public boolean isEmpty() {
        return (
            ("-1".equals(m_weatherCode) &&
            "-1".equals(m_yahooWeatherCode)) &&
            ("".equals(m_humidity)) &&
            ("".equals(m_humidityUnit)) &&
            ("".equals(m_temp)) &&
            ("".equals(m_tempMax)) &&
            ("".equals(m_tempMin)) &&
            ("".equals(m_tempUnit)) &&
            ("".equals(m_windDir)) &&
            ("".equals(m_windUnit)) &&
            ("".equals(m_windSpeed)) &&
            ("".equals(m_lastUpdate)) &&
            ("".equals(m_sunrise)) &&
            ("".equals(m_sunset)) &&
            ("".equals(m_pressure)) &&
            ("".equals(m_pressureUnit)) &&
            ("".equals(m_precipMode)) &&
            ("".equals(m_stationName)) &&
            ("".equals(m_LastQuery)) &&
            ("".equals(m_Forecast1)) &&
            ("".equals(m_Forecast2)) &&
            ("".equals(m_Forecast3)) &&
            ("".equals(m_Forecast4)) &&
            ("".equals(m_Forecast5)) &&
            ("".equals(m_Forecast6)) &&
            ("".equals(m_Forecast7)) &&
            ("".equals(m_Forecast8)) &&
            ("".equals(m_Forecast9)) &&
            ("".equals(m_Forecast10)) &&
            ("".equals(m_HourlyForecast1)) &&
            ("".equals(m_HourlyForecast2)) &&
            ("".equals(m_HourlyForecast3)) &&
            ("".equals(m_HourlyForecast4)) &&
            ("".equals(m_HourlyForecast5)) &&
            ("".equals(m_NoaaSummary)) &&
            ("".equals(m_OwmSummary)) &&
            ("".equals(m_provider))
        );
    }

    /**
     * Setters store the argument as is, including null or "". Setting a field back to "", or a
     * code back to "-1", restores its blank state as far as isEmpty is concerned.
     */
    public void setForecast1(String forecast1) {m_Forecast1 = forecast1;}
    public void setForecast10(String forecast10) {m_Forecast10 = forecast10;}
    public void setForecast2(String forecast2) {m_Forecast2 = forecast2;}
    public void setForecast3(String forecast3) {m_Forecast3 = forecast3;}
    public void setForecast4(String forecast4) {m_Forecast4 = forecast4;}
    public void setForecast5(String forecast5) {m_Forecast5 = forecast5;}
    public void setForecast6(String forecast6) {m_Forecast6 = forecast6;}
    public void setForecast7(String forecast7) {m_Forecast7 = forecast7;}
    public void setForecast8(String forecast8) {m_Forecast8 = forecast8;}
    public void setForecast9(String forecast9) {m_Forecast9 = forecast9;}
    public void setHourlyForecast1(String hourlyForecast1) {m_HourlyForecast1 = hourlyForecast1;}
    public void setHourlyForecast2(String hourlyForecast2) {m_HourlyForecast2 = hourlyForecast2;}
    public void setHourlyForecast3(String hourlyForecast3) {m_HourlyForecast3 = hourlyForecast3;}
    public void setHourlyForecast4(String hourlyForecast4) {m_HourlyForecast4 = hourlyForecast4;}
    public void setHourlyForecast5(String hourlyForecast5) {m_HourlyForecast5 = hourlyForecast5;}
    public void setHumidity(String humidity) {m_humidity = humidity;}
    public void setHumidityUnit(String humidityUnit) { m_humidityUnit = humidityUnit;}
    /**
     * Unlike the other setters, this one has no effect on what isEmpty returns.
     */
    public void setLastCheck(String lastCheck) {
        m_lastCheck = lastCheck;
    }
    public void setLastQuery(String lastQuery) {
        m_LastQuery = lastQuery;
    }
    public void setLastUpdate(String lastUpdate) { m_lastUpdate = lastUpdate;}
    public void setNoaaSummary(String summary) {
        m_NoaaSummary = summary;
    }
    public void setOwmSummary(String summary) {
        m_OwmSummary = summary;
    }
    public void setPrecipMode(String precipMode) {
        m_precipMode = precipMode;
    }
    public void setPressure(String pressure) {m_pressure = pressure;}
    public void setPressureUnit(String pressureUnit) { m_pressureUnit = pressureUnit; }
    public void setProvider(String provider) {
        m_provider = provider;
    }
    public void setStationName(String stationName) { m_stationName = stationName;}
    public void setSunrise(String sunrise) {m_sunrise = sunrise;}
    public void setSunset(String sunset) {m_sunset = sunset;}
    public void setTemp(String temp) {m_temp = temp;}
    public void setTempMax(String tempmax) {m_tempMax = tempmax;}
    public void setTempMin(String tempmin) {m_tempMin = tempmin;}
    public void setTempUnit(String tempUnit) { m_tempUnit = tempUnit;}
    /**
     * Any value other than "-1", including "", makes isEmpty return false. This matters because
     * readers of the code test for "" and "-1" separately.
     */
    public void setWeatherCode(String weatherCode) {
        m_weatherCode = weatherCode;
    }
    public void setWindDir(String windDir) {m_windDir = windDir;}
    public void setWindSpeed(String windSpeed) {
        m_windSpeed = windSpeed;
    }
    public void setWindUnit(String windUnit) { m_windUnit = windUnit;}
    public void setYahooWeatherCode(String yahooWeatherCode) {
        m_yahooWeatherCode = yahooWeatherCode;
    }
}
