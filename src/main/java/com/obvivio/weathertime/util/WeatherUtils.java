package com.obvivio.weathertime.util;

import com.obvivio.weathertimelib.MyLog;

public class WeatherUtils {

    /**
     * Returns whichever array has the larger timestamp at timeIndex. A missing or unparseable
     * timestamp counts as -1. A first array is accepted only if its time is above 0.
     */
    public static String[] getNewestDataApiStringArray(String[] currArray, String[] newArray, int timeIndex) {
        String[] retArray = currArray;

        if(currArray == null) {
            long time = -1;
            try {
                time = Long.parseLong(newArray[timeIndex]);
            } catch (Exception e) {
                // ignore
            }
            if(time > 0) {
                retArray = newArray;
            }
        }
        else {
            long timeOrig = -1;
            long timeNew = -1;
            try {
                timeOrig = Long.parseLong(currArray[timeIndex]);
            } catch (Exception e) {
                // ignore
            }
            try {
                timeNew = Long.parseLong(newArray[timeIndex]);
            } catch (Exception e) {
                // ignore
            }

            // Strictly greater, so equal times keep currArray. For example, 100 against 100 keeps
            // the current array.
            if(timeNew > timeOrig) {
                retArray = newArray;
            }
        }
        return retArray;
    }

    /**
     * Returns the rounded temperature with a degree sign, or "" for an empty, null or unparseable
     * value.
     */
    public String getTemp(String value, String unit, String prefUnit, String provider) {

        String sTemp = "";
        String sUnit = "";
        String sPrefUnit = "";

        if (unit != null) {
            sUnit = unit.toUpperCase();
        }

        if (prefUnit != null) {
            sPrefUnit = prefUnit.toUpperCase();
        }
        // A null value passes this check, makes parseDouble throw, and ends as "".
        if (!"".equals(value)) {
            try {
                double dTemp = Double.parseDouble(value);

                if ("FAHRENHEIT".equals(sUnit) && "METRIC".equals(sPrefUnit)) {
                    dTemp = convertFtoC(dTemp);
                }
                else if ("CELSIUS".equals(sUnit) && "IMPERIAL".equals(sPrefUnit)) {
                    dTemp = convertCtoF(dTemp);
                }
                else if("METRIC".equals(sUnit) && "IMPERIAL".equals(sPrefUnit)) {
                    dTemp = convertCtoF(dTemp);
                }
                else if("noaa".equals(provider) && "METRIC".equals(sPrefUnit)) {
                    dTemp = convertFtoC(dTemp);
                }
                else if("yahoo".equals(provider) && "METRIC".equals(sPrefUnit)) {
                    dTemp = convertFtoC(dTemp);
                }

                // Math.round rounds halves up. For example, 21.5 becomes 22 and -0.5 becomes 0.
                long lTemp = Math.round(dTemp);
                sTemp = Long.toString(lTemp) + "\u00B0";
            }
            catch (Exception ex) {
                MyLog.e(ex, "Error converting temp: " + ex.getMessage());
            }
        }

        return sTemp;
    }

    private double convertFtoC(double fTemp) {
        // For example, 212 becomes 100 and 32 becomes 0.
        double cTemp = (fTemp - 32) * (5.0 / 9);
        return cTemp;
    }

    private double convertCtoF(double cTemp) {
        // For example, 100 becomes 212 and -40 stays -40.
        double fTemp = (double)(cTemp * 1.8) + 32;
        return fTemp;
    }
}
