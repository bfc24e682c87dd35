/*
 * Holds a watch face's settings as one serializable bean of string fields. Each field starts at a
 * default value and has a getter and setter pair that reads it or replaces it without checks.
 * Colors are stored as the decimal text of an Android packed ARGB int, and numbers, flags and
 * keywords as plain text such as "75", "false" or "digital", so any parsing happens outside this
 * class. havePrefsChanged compares most fields with literal copies of their initial values and
 * reports whether any of them differs. Nothing here synchronizes access to the fields.
 */
package com.obvivio.weathertimelib;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Implements Serializable with no custom hooks, so default Java serialization writes every
 * instance field, null ones included. The set of field names and types therefore forms part of the
 * serialized form, and renaming, retyping or removing a field changes which stored data maps onto
 * it.
 */
public class WeatherTimePrefs implements Serializable {

    //Analog clock
    private String AmbientHourHandColor         = Integer.toString(Color.WHITE);
    /**
     * Color.WHITE is the packed int 0xFFFFFFFF, so Integer.toString gives "-1". The text is a
     * signed decimal, not hex, and any reader must parse it back as a signed int to get the color.
     */
    private String AmbientMinuteHandColor       = Integer.toString(Color.WHITE);
    /**
     * The fields with a 2 suffix repeat the unsuffixed hand colors with the same defaults. Nothing
     * in this class links a pair, so each one is read, set and compared on its own.
     */
    private String AmbientHourHandColor2        = Integer.toString(Color.WHITE);
    private String AmbientMinuteHandColor2      = Integer.toString(Color.WHITE);
    private String TickMarkColor                = Integer.toString(Color.WHITE);
    private String HourHandColor                = Integer.toString(Color.WHITE);
    private String MinuteHandColor              = Integer.toString(Color.WHITE);
    /**
     * Color.RED is 0xFFFF0000, stored as "-65536". The two second-hand fields are the only hand
     * colors whose default is not white, and havePrefsChanged compares them against red to match.
     */
    private String SecondHandColor              = Integer.toString(Color.RED);
    private String HourHandColor2               = Integer.toString(Color.WHITE);
    private String MinuteHandColor2             = Integer.toString(Color.WHITE);
    private String SecondHandColor2             = Integer.toString(Color.RED);
    private String RandomPhotoCategory          = "any";
    /**
     * The interval is text with no unit stated here. havePrefsChanged needs exactly "4", so an
     * equal-looking value such as "04" or "4.0" counts as a change.
     */
    private String RandomPhotoRefreshInterval   = "4";
    /**
     * Boolean-like settings hold the text "true" or "false". Comparisons in havePrefsChanged are
     * case-sensitive, so a stored "False" is seen as different from the default "false".
     */
    private String HandsOnTop                   = "false";
    /**
     * The tick-mark opacity starts at "100" while each of the three hand opacities starts at "75".
     * No setter enforces a range, so any text, including a non-number, is kept as given.
     */
    private String TickMarkOpacity              = "100";
    private String HourHandOpacity              = "75";
    private String MinuteHandOpacity            = "75";
    private String SecondHandOpacity            = "75";
    /**
     * The style and type fields hold keyword strings that are matched only by exact text. An
     * unrecognised keyword is stored unchanged, and to havePrefsChanged it is just another value
     * that differs from the default.
     */
    private String HandStyle                    = "traditional";
    private String TickMarkStyle                = "12ticks";
    private String ShowMinuteHand               = "true";
    private String ShowSecondHand               = "true";
    /**
     * SecondsInterval and SecondsType are separate fields with separate defaults ("1" and "tick"),
     * so setting one leaves the other as it was.
     */
    private String SecondsInterval              = "1";
    private String SecondsType                  = "tick";
    /**
     * ClockType defaults to "digital", while the hand, tick and opacity fields above keep their
     * own defaults whatever type is chosen. All of them stay stored and compared.
     */
    private String ClockType                    = "digital";
    /**
     * Account starts as the empty string, not null, so getAccount returns "" on a fresh object. If
     * null is set later, havePrefsChanged reports a change, because "".equals(null) is false.
     */
    private String Account                      = "";

    //Agent Specific
    private String AmbVisClock                  = "true";
    private String AmbVisAnalogClock            = "true";
    /**
     * AmbVisTickMarks is the only one of the six AmbVis flags that starts as "false". Each of the
     * other five starts as "true".
     */
    private String AmbVisTickMarks              = "false";
    private String AmbVisDate                   = "true";
    private String AmbVisWeather                = "true";
    private String AmbVisBattery                = "true";
    private String LowBatt                      = "false";
    /**
     * The threshold is independent text that defaults to "20". Turning LowBatt on or off does not
     * touch it, and havePrefsChanged checks the two fields separately.
     */
    private String LowBattThreshold             = "20";
    /**
     * The four Touch flags all start as "false" and have no link in this class to the TouchAction
     * keywords below. A flag and its action can be set in any combination.
     */
    private String TouchEvents                  = "false";
    private String TouchDate                    = "false";
    private String TouchCalendarIcon            = "false";
    private String TouchWeatherIcon             = "false";
    private String ScreenTimeout                = "false";
    private String SmallSeconds                 = "false";
    /**
     * ScreenTimeoutLength defaults to "5" whether ScreenTimeout is on or off, so an enabled
     * timeout with an untouched length uses the stored "5".
     */
    private String ScreenTimeoutLength          = "5";
    /**
     * The six TouchAction fields all default to the keyword "nothing", and each is compared on its
     * own in havePrefsChanged.
     */
    private String ClockTouchAction             = "nothing";
    private String DateTouchAction              = "nothing";
    private String WeatherIconTouchAction       = "nothing";
    private String TempTouchAction              = "nothing";
    private String CalIconTouchAction           = "nothing";
    private String StepIconTouchAction          = "nothing";
    /**
     * The battery sizes and padding are numeric text: "35", "10" and "5" by default. The setters
     * do no conversion, so callers receive exactly what was stored.
     */
    private String BatteryIndicatorSize         = "35";
    private String BatteryFontSize              = "10";
    private String BatteryLocation              = "bottom";
    private String BatteryPadding               = "5";
    /**
     * ClockHorizontalAlign uses the keyword "centerLarge" and WatchBatteryStyle uses "auto". Both
     * are matched case-sensitively, so "centerlarge" would count as a change.
     */
    private String ClockHorizontalAlign         = "centerLarge";
    private String FitWeather                   = "true";
    private String WatchBatteryStyle            = "auto";

    //Weather Specific
    private String CloudSpeed = "10";
    /**
     * The weather speeds and opacities are numeric text. The three opacities share the default
     * "50", while the speeds differ: "10" for clouds, "50" for rain and "25" for snow.
     */
    private String RainSpeed = "50";
    private String SnowSpeed = "25";
    /**
     * FrameRate defaults to "30". Like the other values in this group, it is compared as text, so
     * "30.0" counts as changed.
     */
    private String FrameRate = "30";
    private String CloudOpac = "50";
    private String RainOpac = "50";
    private String SnowOpac = "50";

    //Non-agent
    private String Provider             = "owm";
    /**
     * ShowingFeatures heads the non-agent checks in havePrefsChanged. Provider, the field just
     * above, is left out of that comparison.
     */
    private String ShowingFeatures      = "false";
    private String HourlyChime          = "false";
    private String LargeDateTime        = "false";
    private String LargeBattery         = "false";
    private String BlackOnDim           = "true";
    /**
     * 3600000 is 60 × 60 × 1000, so the one-hour default is counted in milliseconds. A value in
     * seconds would be read as a far shorter interval by anything that treats it as milliseconds.
     */
    private String RefreshInterval      = "3600000"; //1 hour
    /**
     * PressureUnit "inhg", WindUnit "mph" and TempUnit "imperial" are three independent fields.
     * Changing one does not update the others.
     */
    private String PressureUnit         = "inhg";
    private String WindUnit             = "mph";
    private String GSIconsAmbient       = "true";
    /**
     * Background and ForecastBackground hold keywords ("partlyCloudy" and "change"), while the
     * custom color fields below hold packed colors, so the two groups need different parsing.
     */
    private String Background           = "partlyCloudy";
    private String ForecastBackground   = "change";
    /**
     * Color.CYAN is 0xFF00FFFF, stored as "-16711681", and Color.DKGRAY is 0xFF444444, stored as
     * "-12303292". The ambient custom color therefore starts different from the other two.
     */
    private String CustomBackgroundColor        = Integer.toString(Color.CYAN);
    private String CustomForecastBackgroundColor= Integer.toString(Color.CYAN);
    private String CustomAmbientBackgroundColor = Integer.toString(Color.DKGRAY);
    /**
     * The font family and style are stored as the names "sans-serif-condensed" and "normal", with
     * no check that such a font exists.
     */
    private String Font                 = "sans-serif-condensed";
    private String FontStyle            = "normal";
    private String WeatherDisplay       = "temp";
    /**
     * ClockFormat holds "12" as text. Comparing it with "24" or any other text is left to the code
     * that reads it.
     */
    private String ClockFormat          = "12";
    /**
     * Font sizes and top paddings are numeric text. The clock and date each have their own size
     * ("45" and "15") and their own padding, both paddings starting at "0".
     */
    private String ClockFontSize        = "45";
    private String ClockTopPadding        = "0";
    private String DateTopPadding        = "0";
    private String DateFontSize         = "15";
    /**
     * IconPack is numeric text starting at "1". A value of "01" would read as a different pack to
     * havePrefsChanged.
     */
    private String IconPack             = "1";
    /**
     * Holds a date pattern as text. Nothing here checks that the pattern is valid, and the change
     * check needs the exact default, commas and spaces included.
     */
    private String DateFormat           = "EEEE, MMMM d";
    private String PhoneBattery         = "false";
    private String WatchBattery         = "false";
    /**
     * AmbientBackground uses the keyword "black", while CustomAmbientBackgroundColor holds a
     * packed color int as text. These are separate settings with different encodings.
     */
    private String AmbientBackground    = "black";
    private String UnreadCount          = "false";
    private String SecondsInAmbient     = "false";
    private String Dnd                  = "false";
    /**
     * DndStart and DndEnd (declared further down) form a pair of times kept as text. The default
     * window runs from "22:00" to "07:00", so its end is earlier in the day than its start.
     */
    private String DndStart             = "22:00";

    //Font color preferences
    private String FontColor               = Integer.toString(Color.WHITE);
    /**
     * FontColor, declared just above, and the eight font color fields that follow all start as
     * Color.WHITE, "-1". Each one is compared on its own in havePrefsChanged.
     */
    private String AmbientFontColor        = Integer.toString(Color.WHITE);
    private String SecondsFontColor        = Integer.toString(Color.WHITE);
    private String DateFontColor           = Integer.toString(Color.WHITE);
    private String WeatherFontColor        = Integer.toString(Color.WHITE);
    private String BatteryFontColor        = Integer.toString(Color.WHITE);
    private String AmbientDateFontColor    = Integer.toString(Color.WHITE);
    private String AmbientWeatherFontColor = Integer.toString(Color.WHITE);
    private String AmbientBatteryFontColor = Integer.toString(Color.WHITE);

    //Shadows
    private String FontShadowColor      = Integer.toString(Color.BLACK);
    /**
     * FontShadowColor, just above, stores Color.BLACK, 0xFF000000, as "-16777216". The radius and
     * offset are separate numeric text fields, both starting at "1".
     */
    private String FontShadowRadius     = "1";
    private String FontShadowOffset     = "1";

    //Screen-on, non-watch face preferences
    private String DndEnd               = "07:00";
    /**
     * StatusBarPlacement and HotWordPlacement hold placement keywords ("top-center" and "center")
     * that are compared as exact text.
     */
    private String StatusBarPlacement   = "top-center";
    private String HotWordPlacement     = "center";
    /**
     * UseShortPeekCard is the only one of the four peek-card and calendar flags here that starts
     * as "true".
     */
    private String UseShortPeekCard         = "true";
    private String UseTranslucentPeekCard   = "false";
    private String AmbientPeekCardHidden    = "false"; //Peek card is not shown in ambient mode
    private String IgnoreAllDayEvents    = "false"; //Ignores all-day events

    /**
     * TempUnit is declared apart from its group but is still compared with "imperial" in
     * havePrefsChanged.
     */
    private String TempUnit             = "imperial";

    //Location/weather
    private String MyLocation           = "true";
    /**
     * With MyLocation at "true" the default Location is empty. Storing any non-empty place name
     * makes havePrefsChanged report a change, even if MyLocation is still "true".
     */
    private String Location             = "";

    //Vibrations
    private String VibPhoneDisconnect   = "false";
    /**
     * VibPhoneDisconnect and VibTempChange, both "false" by default, are independent flags.
     */
    private String VibTempChange        = "false";

    //Burn-in protection mode
    private String ProtectionMode       = "none";

    //Wake animation
    private String WakeAnimation        = "false"; //Animate the clock as it wakes
    /**
     * ProtectionMode and ClockAnimation share the default keyword "none" but are separate settings
     * compared separately.
     */
    private String ClockAnimation       = "none"; //Clock animation style

    //Custom photo
    private String CustomPhotoChangeTime;
    /**
     * CustomPhotoChangeTime, CustomPhotoPath, CustomPhotoSelectTime and IsPremium have no
     * initializer, so they start as null. havePrefsChanged inspects none of them.
     */
    private String CustomPhotoPath;
    private String CustomPhotoSelectTime;

    //Whether the user has premium or not
    private String IsPremium;

    /**
     * Returns true when any checked field differs from its default, and false when all of them
     * match. Provider, IsPremium and the three custom-photo fields are not checked, so changing
     * only those leaves the result false.
     */
    public boolean havePrefsChanged(){
        boolean value = false;
        try {
            // The || chain stops at the first field that differs, so at most one mismatch is
            // evaluated. Each literal sits on the left of equals, so a null field gives false
            // rather than throwing, and the negation then counts null as a change. Every literal
            // here must stay equal to its field's initializer. If a default is edited only in the
            // declarations, a freshly built object reports true. For example, with HourHandOpacity
            // set to "80", the check !"75".equals("80") is true and the method returns true.
            if(!Integer.toString(Color.WHITE).equals(AmbientHourHandColor) ||
                    !Integer.toString(Color.WHITE).equals(AmbientMinuteHandColor) ||
                    !Integer.toString(Color.WHITE).equals(AmbientHourHandColor2) ||
                    !Integer.toString(Color.WHITE).equals(AmbientMinuteHandColor2) ||
                    !Integer.toString(Color.WHITE).equals(TickMarkColor) ||
                    !Integer.toString(Color.WHITE).equals(HourHandColor) ||
                    !Integer.toString(Color.WHITE).equals(MinuteHandColor) ||
                    !Integer.toString(Color.RED).equals(SecondHandColor) ||
                    !Integer.toString(Color.WHITE).equals(HourHandColor2) ||
                    !Integer.toString(Color.WHITE).equals(MinuteHandColor2) ||
                    !Integer.toString(Color.RED).equals(SecondHandColor2) ||
                    !"any".equals(RandomPhotoCategory) ||
                    !"4".equals(RandomPhotoRefreshInterval) ||
                    !"false".equals(HandsOnTop) ||
                    !"100".equals(TickMarkOpacity) ||
                    !"75".equals(HourHandOpacity) ||
                    !"75".equals(MinuteHandOpacity) ||
                    !"75".equals(SecondHandOpacity) ||
                    !"traditional".equals(HandStyle) ||
                    !"12ticks".equals(TickMarkStyle) ||
                    !"true".equals(ShowMinuteHand) ||
                    !"true".equals(ShowSecondHand) ||
                    !"1".equals(SecondsInterval) ||
                    !"tick".equals(SecondsType) ||
                    !"digital".equals(ClockType) ||
                    !"".equals(Account) ||
                    //Agent Specific
                    !"true".equals(AmbVisClock) ||
                    !"true".equals(AmbVisAnalogClock) ||
                    !"false".equals(AmbVisTickMarks) ||
                    !"true".equals(AmbVisDate) ||
                    !"true".equals(AmbVisWeather) ||
                    !"true".equals(AmbVisBattery) ||
                    !"false".equals(LowBatt) ||
                    !"20".equals(LowBattThreshold) ||
                    !"false".equals(TouchEvents) ||
                    !"false".equals(TouchDate) ||
                    !"false".equals(TouchCalendarIcon) ||
                    !"false".equals(TouchWeatherIcon) ||
                    !"false".equals(ScreenTimeout) ||
                    !"false".equals(SmallSeconds) ||
                    !"5".equals(ScreenTimeoutLength) ||
                    !"nothing".equals(ClockTouchAction) ||
                    !"nothing".equals(DateTouchAction) ||
                    !"nothing".equals(WeatherIconTouchAction) ||
                    !"nothing".equals(TempTouchAction) ||
                    !"nothing".equals(CalIconTouchAction) ||
                    !"nothing".equals(StepIconTouchAction) ||
                    !"35".equals(BatteryIndicatorSize) ||
                    !"10".equals(BatteryFontSize) ||
                    !"bottom".equals(BatteryLocation) ||
                    !"5".equals(BatteryPadding) ||
                    !"centerLarge".equals(ClockHorizontalAlign) ||
                    !"true".equals(FitWeather) ||
                    !"auto".equals(WatchBatteryStyle) ||
                    //Weather Specific
                    !"10".equals(CloudSpeed) ||
                    !"50".equals(RainSpeed) ||
                    !"25".equals(SnowSpeed) ||
                    !"30".equals(FrameRate) ||
                    !"50".equals(CloudOpac) ||
                    !"50".equals(RainOpac) ||
                    !"50".equals(SnowOpac) ||
                    //Non-agent
                    !"false".equals(ShowingFeatures) ||
                    !"false".equals(HourlyChime) ||
                    !"false".equals(LargeDateTime) ||
                    !"false".equals(LargeBattery) ||
                    !"true".equals(BlackOnDim) ||
                    !"3600000".equals(RefreshInterval) ||
                    !"inhg".equals(PressureUnit) ||
                    !"mph".equals(WindUnit) ||
                    !"true".equals(GSIconsAmbient) ||
                    !"partlyCloudy".equals(Background) ||
                    !"change".equals(ForecastBackground) ||
                    !Integer.toString(Color.CYAN).equals(CustomBackgroundColor) ||
                    !Integer.toString(Color.CYAN).equals(CustomForecastBackgroundColor) ||
                    !Integer.toString(Color.DKGRAY).equals(CustomAmbientBackgroundColor) ||
                    !"sans-serif-condensed".equals(Font) ||
                    !"normal".equals(FontStyle) ||
                    !"temp".equals(WeatherDisplay) ||
                    !"12".equals(ClockFormat) ||
                    !"45".equals(ClockFontSize) ||
                    !"0".equals(ClockTopPadding) ||
                    !"0".equals(DateTopPadding) ||
                    !"15".equals(DateFontSize) ||
                    !"1".equals(IconPack) ||
                    !"EEEE, MMMM d".equals(DateFormat) ||
                    !"false".equals(PhoneBattery) ||
                    !"false".equals(WatchBattery) ||
                    !"black".equals(AmbientBackground) ||
                    !"false".equals(UnreadCount) ||
                    !"false".equals(SecondsInAmbient) ||
                    !"false".equals(Dnd) ||
                    !"22:00".equals(DndStart) ||
                    //Font colors
                    !Integer.toString(Color.WHITE).equals(FontColor) ||
                    !Integer.toString(Color.WHITE).equals(AmbientFontColor) ||
                    !Integer.toString(Color.WHITE).equals(SecondsFontColor) ||
                    !Integer.toString(Color.WHITE).equals(DateFontColor) ||
                    !Integer.toString(Color.WHITE).equals(WeatherFontColor) ||
                    !Integer.toString(Color.WHITE).equals(BatteryFontColor) ||
                    !Integer.toString(Color.WHITE).equals(AmbientDateFontColor) ||
                    !Integer.toString(Color.WHITE).equals(AmbientWeatherFontColor) ||
                    !Integer.toString(Color.WHITE).equals(AmbientBatteryFontColor) ||
                    !Integer.toString(Color.BLACK).equals(FontShadowColor) ||
                    !"1".equals(FontShadowRadius) ||
                    !"1".equals(FontShadowOffset) ||
                    !"07:00".equals(DndEnd) ||
                    !"top-center".equals(StatusBarPlacement) ||
                    !"center".equals(HotWordPlacement) ||
                    !"true".equals(UseShortPeekCard) ||
                    !"false".equals(UseTranslucentPeekCard) ||
                    !"false".equals(AmbientPeekCardHidden) ||
                    !"false".equals(IgnoreAllDayEvents) ||
                    !"imperial".equals(TempUnit) ||
                    !"true".equals(MyLocation) ||
                    !"".equals(Location) ||
                    !"false".equals(VibPhoneDisconnect) ||
                    !"false".equals(VibTempChange) ||
                    !"none".equals(ProtectionMode) ||
                    !"false".equals(WakeAnimation) ||
                    !"none".equals(ClockAnimation)){
                // At least one compared field no longer holds its literal default.
                value = true;
            }else{
                // Every compared field still matches its default text exactly.
                value = false;
            }
        } catch (Exception e) {
            // A caught exception is passed to MyLog.e, and value keeps its initial false, so a
            // failure reads as unchanged.
            MyLog.e(e);
        }
        // Returns the result worked out above, which defaults to false if the check did not
        // finish.
        return  value;
    }

    /**
     * Returns the stored keyword, "none" unless it has been set, exactly as stored.
     */
    public String getClockAnimation() {
        return ClockAnimation;
    }

    /**
     * Setters assign without validation, here as in every other setter. Passing null stores null,
     * and havePrefsChanged then counts the field as changed, because each default literal is not
     * equal to null.
     */
    public void setClockAnimation(String clockAnimation) {
        ClockAnimation = clockAnimation;
    }

    /**
     * Returns the interval text, "4" on a fresh object, with no unit attached in this class.
     */
    public String getRandomPhotoRefreshInterval() {
        return RandomPhotoRefreshInterval;
    }

    public void setRandomPhotoRefreshInterval(String randomPhotoRefreshInterval) {
        RandomPhotoRefreshInterval = randomPhotoRefreshInterval;
    }

    public String getRandomPhotoCategory() {
        return RandomPhotoCategory;
    }

    public void setRandomPhotoCategory(String randomPhotoCategory) {
        RandomPhotoCategory = randomPhotoCategory;
    }

    /**
     * Returns "false" by default, unlike the other AmbVis getters, whose fields start as "true".
     */
    public String getAmbVisTickMarks() {
        return AmbVisTickMarks;
    }

    public void setAmbVisTickMarks(String ambVisTickMarks) {
        AmbVisTickMarks = ambVisTickMarks;
    }

    public String getAmbVisAnalogClock() {
        return AmbVisAnalogClock;
    }

    public void setAmbVisAnalogClock(String ambVisAnalogClock) {
        AmbVisAnalogClock = ambVisAnalogClock;
    }

    /**
     * Returns the color as signed decimal text, for example "-1" for the default white.
     * Integer.parseInt on it recovers the packed ARGB int.
     */
    public String getAmbientHourHandColor() {
        return AmbientHourHandColor;
    }

    public void setAmbientHourHandColor(String ambientHourHandColor) {
        AmbientHourHandColor = ambientHourHandColor;
    }

    public String getAmbientMinuteHandColor() {
        return AmbientMinuteHandColor;
    }

    public void setAmbientMinuteHandColor(String ambientMinuteHandColor) {
        AmbientMinuteHandColor = ambientMinuteHandColor;
    }

    public String getAmbientHourHandColor2() {
        return AmbientHourHandColor2;
    }

    public void setAmbientHourHandColor2(String ambientHourHandColor2) {
        AmbientHourHandColor2 = ambientHourHandColor2;
    }

    public String getAmbientMinuteHandColor2() {
        return AmbientMinuteHandColor2;
    }

    public void setAmbientMinuteHandColor2(String ambientMinuteHandColor2) {
        AmbientMinuteHandColor2 = ambientMinuteHandColor2;
    }

    public String getTickMarkColor() {
        return TickMarkColor;
    }

    public void setTickMarkColor(String tickMarkColor) {
        TickMarkColor = tickMarkColor;
    }

    public String getHourHandColor() {
        return HourHandColor;
    }

    public void setHourHandColor(String hourHandColor) {
        HourHandColor = hourHandColor;
    }

    public String getMinuteHandColor() {
        return MinuteHandColor;
    }

    public void setMinuteHandColor(String minuteHandColor) {
        MinuteHandColor = minuteHandColor;
    }

    /**
     * Returns "-65536" on a fresh object, the text form of Color.RED.
     */
    public String getSecondHandColor() {
        return SecondHandColor;
    }

    public void setSecondHandColor(String secondHandColor) {
        SecondHandColor = secondHandColor;
    }

    public String getHourHandColor2() {
        return HourHandColor2;
    }

    public void setHourHandColor2(String hourHandColor2) {
        HourHandColor2 = hourHandColor2;
    }

    public String getMinuteHandColor2() {
        return MinuteHandColor2;
    }

    public void setMinuteHandColor2(String minuteHandColor2) {
        MinuteHandColor2 = minuteHandColor2;
    }

    public String getSecondHandColor2() {
        return SecondHandColor2;
    }

    public void setSecondHandColor2(String secondHandColor2) {
        SecondHandColor2 = secondHandColor2;
    }

    public String getHandsOnTop() {
        return HandsOnTop;
    }

    public void setHandsOnTop(String handsOnTop) {
        HandsOnTop = handsOnTop;
    }

    /**
     * Returns "100" by default. Parsing and any range limits are left to the caller.
     */
    public String getTickMarkOpacity() {
        return TickMarkOpacity;
    }

    public void setTickMarkOpacity(String tickMarkOpacity) {
        TickMarkOpacity = tickMarkOpacity;
    }

    public String getHourHandOpacity() {
        return HourHandOpacity;
    }

    public void setHourHandOpacity(String hourHandOpacity) {
        HourHandOpacity = hourHandOpacity;
    }

    public String getMinuteHandOpacity() {
        return MinuteHandOpacity;
    }

    public void setMinuteHandOpacity(String minuteHandOpacity) {
        MinuteHandOpacity = minuteHandOpacity;
    }

    public String getSecondHandOpacity() {
        return SecondHandOpacity;
    }

    public void setSecondHandOpacity(String secondHandOpacity) {
        SecondHandOpacity = secondHandOpacity;
    }

    public String getHandStyle() {
        return HandStyle;
    }

    public void setHandStyle(String handStyle) {
        HandStyle = handStyle;
    }

    public String getTickMarkStyle() {
        return TickMarkStyle;
    }

    public void setTickMarkStyle(String tickMarkStyle) {
        TickMarkStyle = tickMarkStyle;
    }

    public String getShowMinuteHand() {
        return ShowMinuteHand;
    }

    public void setShowMinuteHand(String showMinuteHand) {
        ShowMinuteHand = showMinuteHand;
    }

    public String getShowSecondHand() {
        return ShowSecondHand;
    }

    public void setShowSecondHand(String showSecondHand) {
        ShowSecondHand = showSecondHand;
    }

    public String getSecondsType() {
        return SecondsType;
    }

    public void setSecondsType(String secondsType) {
        SecondsType = secondsType;
    }

    /**
     * Returns "digital" by default. The analog hand settings are still stored whatever this
     * returns.
     */
    public String getClockType() {
        return ClockType;
    }

    public void setClockType(String clockType) {
        ClockType = clockType;
    }

    public String getAmbVisClock() {
        return AmbVisClock;
    }

    public void setAmbVisClock(String ambVisClock) {
        AmbVisClock = ambVisClock;
    }

    public String getWakeAnimation() {
        return WakeAnimation;
    }

    public void setWakeAnimation(String wakeAnimation) {
        WakeAnimation = wakeAnimation;
    }

    /**
     * Returns null until setIsPremium is called, because the field has no initial value.
     */
    public String getIsPremium() {
        return IsPremium;
    }

    /**
     * Stores the text as given. Since havePrefsChanged does not look at this field, setting it
     * never changes that method's result.
     */
    public void setIsPremium(String isPremium) {
        IsPremium = isPremium;
    }

    public String getTempUnit() {
        return TempUnit;
    }

    public void setTempUnit(String tempUnit) {
        TempUnit = tempUnit;
    }

    public String getHourlyChime() {
        return HourlyChime;
    }

    public void setHourlyChime(String hourlyChime) {
        HourlyChime = hourlyChime;
    }

    /**
     * Returns the interval in milliseconds as text, "3600000" by default. Both int and long can
     * hold this value when a caller parses it.
     */
    public String getRefreshInterval() {
        return RefreshInterval;
    }

    /**
     * Accepts any text, including a non-numeric or negative value. Nothing here checks that it
     * parses.
     */
    public void setRefreshInterval(String refreshInterval) {
        RefreshInterval = refreshInterval;
    }

    public String getClockFormat() {
        return ClockFormat;
    }

    public void setClockFormat(String clockFormat) {
        ClockFormat = clockFormat;
    }

    /**
     * Returns the stored pattern text, "EEEE, MMMM d" unless it has been replaced.
     */
    public String getDateFormat() {
        return DateFormat;
    }

    public void setDateFormat(String dateFormat) {
        DateFormat = dateFormat;
    }

    /**
     * Returns the start time text, "22:00" by default. Read it together with getDndEnd for the
     * full window.
     */
    public String getDndStart() {
        return DndStart;
    }

    public void setDndStart(String dndStart) {
        DndStart = dndStart;
    }

    /**
     * Returns "07:00" by default, a time earlier in the day than the default start.
     */
    public String getDndEnd() {
        return DndEnd;
    }

    public void setDndEnd(String dndEnd) {
        DndEnd = dndEnd;
    }

    public String getDnd() {
        return Dnd;
    }

    public void setDnd(String dnd) {
        Dnd = dnd;
    }

    public String getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        UnreadCount = unreadCount;
    }

    public String getStatusBarPlacement() {
        return StatusBarPlacement;
    }

    public void setStatusBarPlacement(String statusBarPlacement) {
        StatusBarPlacement = statusBarPlacement;
    }

    public String getHotWordPlacement() {
        return HotWordPlacement;
    }

    public void setHotWordPlacement(String hotWordPlacement) {
        HotWordPlacement = hotWordPlacement;
    }

    public String getVibPhoneDisconnect() {
        return VibPhoneDisconnect;
    }

    public void setVibPhoneDisconnect(String vibPhoneDisconnect) {
        VibPhoneDisconnect = vibPhoneDisconnect;
    }

    public String getSecondsInAmbient() {
        return SecondsInAmbient;
    }

    public void setSecondsInAmbient(String secondsInAmbient) {
        SecondsInAmbient = secondsInAmbient;
    }

    public String getVibTempChange() {
        return VibTempChange;
    }

    public void setVibTempChange(String vibTempChange) {
        VibTempChange = vibTempChange;
    }

    public String getWeatherDisplay() {
        return WeatherDisplay;
    }

    public void setWeatherDisplay(String weatherDisplay) {
        WeatherDisplay = weatherDisplay;
    }

    public String getBlackOnDim() {
        return BlackOnDim;
    }

    public void setBlackOnDim(String blackOnDim) {
        BlackOnDim = blackOnDim;
    }

    public String getBackground() {
        return Background;
    }

    public void setBackground(String background) {
        Background = background;
    }

    public String getForecastBackground() {
        return ForecastBackground;
    }

    public void setForecastBackground(String forecastBackground) {
        ForecastBackground = forecastBackground;
    }

    public String getAmbientBackground() {
        return AmbientBackground;
    }

    public void setAmbientBackground(String ambientBackground) {
        AmbientBackground = ambientBackground;
    }

    public String getIconPack() {
        return IconPack;
    }

    public void setIconPack(String iconPack) {
        IconPack = iconPack;
    }

    public String getWatchBattery() {
        return WatchBattery;
    }

    public void setWatchBattery(String watchBattery) {
        WatchBattery = watchBattery;
    }

    public String getPhoneBattery() {
        return PhoneBattery;
    }

    public void setPhoneBattery(String phoneBattery) {
        PhoneBattery = phoneBattery;
    }

    public String getLargeBattery() {
        return LargeBattery;
    }

    public void setLargeBattery(String largeBattery) {
        LargeBattery = largeBattery;
    }

    public String getLargeDateTime() {
        return LargeDateTime;
    }

    public void setLargeDateTime(String largeDateTime) {
        LargeDateTime = largeDateTime;
    }

    public String getClockFontSize() {
        return ClockFontSize;
    }

    public void setClockFontSize(String clockFontSize) {
        ClockFontSize = clockFontSize;
    }

    public String getClockTopPadding() {
        return ClockTopPadding;
    }

    public void setClockTopPadding(String clockTopPadding) {
        ClockTopPadding = clockTopPadding;
    }

    public String getDateTopPadding() {
        return DateTopPadding;
    }

    public void setDateTopPadding(String dateTopPadding) {
        DateTopPadding = dateTopPadding;
    }

    public String getSecondsInterval() {
        return SecondsInterval;
    }

    public void setSecondsInterval(String secondsInterval) {
        SecondsInterval = secondsInterval;
    }

    public String getDateFontSize() {
        return DateFontSize;
    }

    public void setDateFontSize(String dateFontSize) {
        DateFontSize = dateFontSize;
    }

    /**
     * The getter keeps the capitalized GS prefix in its name, matching the field.
     */
    public String getGSIconsAmbient() {
        return GSIconsAmbient;
    }

    /**
     * The parameter has the same name as the field, so this. is needed. Without it, the assignment
     * would set the parameter to itself and leave the field unchanged.
     */
    public void setGSIconsAmbient(String GSIconsAmbient) {
        this.GSIconsAmbient = GSIconsAmbient;
    }

    public String getFont() {
        return Font;
    }

    public void setFont(String font) {
        Font = font;
    }

    public String getFontStyle() {
        return FontStyle;
    }

    public void setFontStyle(String fontStyle) {
        FontStyle = fontStyle;
    }

    public String getFontShadowColor() {
        return FontShadowColor;
    }

    /**
     * Expects the packed color as decimal text, in the same form as Integer.toString(Color.BLACK),
     * which gives "-16777216".
     */
    public void setFontShadowColor(String fontShadowColor) {
        FontShadowColor = fontShadowColor;
    }

    public String getFontShadowRadius() {
        return FontShadowRadius;
    }

    public void setFontShadowRadius(String fontShadowRadius) {
        FontShadowRadius = fontShadowRadius;
    }

    public String getFontShadowOffset() {
        return FontShadowOffset;
    }

    public void setFontShadowOffset(String fontShadowOffset) {
        FontShadowOffset = fontShadowOffset;
    }

    public String getUseShortPeekCard() {
        return UseShortPeekCard;
    }

    public void setUseShortPeekCard(String useShortPeekCard) {
        UseShortPeekCard = useShortPeekCard;
    }

    public String getUseTranslucentPeekCard() {
        return UseTranslucentPeekCard;
    }

    public void setUseTranslucentPeekCard(String useTranslucentPeekCard) {
        UseTranslucentPeekCard = useTranslucentPeekCard;
    }

    public String getAmbientPeekCardHidden() {
        return AmbientPeekCardHidden;
    }

    public void setAmbientPeekCardHidden(String ambientPeekCardHidden) {
        AmbientPeekCardHidden = ambientPeekCardHidden;
    }

    public String getIgnoreAllDayEvents() {
        return IgnoreAllDayEvents;
    }

    public void setIgnoreAllDayEvents(String ignoreAllDayEvents) {
        IgnoreAllDayEvents = ignoreAllDayEvents;
    }

    public String getMyLocation() {
        return MyLocation;
    }

    public void setMyLocation(String myLocation) {
        MyLocation = myLocation;
    }

    /**
     * Returns "" on a fresh object, not null, so callers can test the length without a null check
     * unless null was set later.
     */
    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    /**
     * Returns "owm" by default. Because Provider is not in havePrefsChanged, this value can change
     * without the method noticing.
     */
    public String getProvider() {
        return Provider;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    public String getWindUnit() {
        return WindUnit;
    }

    public void setWindUnit(String windUnit) {
        WindUnit = windUnit;
    }

    public String getPressureUnit() {
        return PressureUnit;
    }

    public void setPressureUnit(String pressureUnit) {
        PressureUnit = pressureUnit;
    }

    public String getProtectionMode() {
        return ProtectionMode;
    }

    public void setProtectionMode(String protectionMode) {
        ProtectionMode = protectionMode;
    }

    public String getFontColor() {
        return FontColor;
    }

    public void setFontColor(String fontColor) {
        FontColor = fontColor;
    }

    public String getSecondsFontColor() {
        return SecondsFontColor;
    }

    public void setSecondsFontColor(String secondsFontColor) {
        SecondsFontColor = secondsFontColor;
    }

    public String getDateFontColor() {
        return DateFontColor;
    }

    public void setDateFontColor(String dateFontColor) {
        DateFontColor = dateFontColor;
    }

    public String getWeatherFontColor() {
        return WeatherFontColor;
    }

    public void setWeatherFontColor(String weatherFontColor) {
        WeatherFontColor = weatherFontColor;
    }

    public String getBatteryFontColor() {
        return BatteryFontColor;
    }

    public void setBatteryFontColor(String batteryFontColor) {
        BatteryFontColor = batteryFontColor;
    }

    public String getAmbientDateFontColor() {
        return AmbientDateFontColor;
    }

    public void setAmbientDateFontColor(String ambientDateFontColor) {
        AmbientDateFontColor = ambientDateFontColor;
    }

    public String getAmbientWeatherFontColor() {
        return AmbientWeatherFontColor;
    }

    public void setAmbientWeatherFontColor(String ambientWeatherFontColor) {
        AmbientWeatherFontColor = ambientWeatherFontColor;
    }

    public String getAmbientBatteryFontColor() {
        return AmbientBatteryFontColor;
    }

    public void setAmbientBatteryFontColor(String ambientBatteryFontColor) {
        AmbientBatteryFontColor = ambientBatteryFontColor;
    }

    public String getAmbientFontColor() {
        return AmbientFontColor;
    }

    public void setAmbientFontColor(String ambientFontColor) {
        AmbientFontColor = ambientFontColor;
    }

    /**
     * Returns "-16711681" by default, the text of Color.CYAN, the same default as the forecast
     * background color.
     */
    public String getCustomBackgroundColor() {
        return CustomBackgroundColor;
    }

    public void setCustomBackgroundColor(String customBackgroundColor) {
        CustomBackgroundColor = customBackgroundColor;
    }

    public String getCustomForecastBackgroundColor() {
        return CustomForecastBackgroundColor;
    }

    public void setCustomForecastBackgroundColor(String customForecastBackgroundColor) {
        CustomForecastBackgroundColor = customForecastBackgroundColor;
    }

    /**
     * Returns "-12303292" by default, the text of Color.DKGRAY.
     */
    public String getCustomAmbientBackgroundColor() {
        return CustomAmbientBackgroundColor;
    }

    public void setCustomAmbientBackgroundColor(String customAmbientBackgroundColor) {
        CustomAmbientBackgroundColor = customAmbientBackgroundColor;
    }

    public String getClockHorizontalAlign() {
        return ClockHorizontalAlign;
    }

    public void setClockHorizontalAlign(String clockHorizontalAlign) {
        ClockHorizontalAlign = clockHorizontalAlign;
    }

    public String getScreenTimeout() {
        return ScreenTimeout;
    }

    public void setScreenTimeout(String screenTimeout) {
        ScreenTimeout = screenTimeout;
    }

    public String getBatteryLocation() {
        return BatteryLocation;
    }

    public void setBatteryLocation(String batteryLocation) {
        BatteryLocation = batteryLocation;
    }

    /**
     * Returns "5" by default, stored independently of the ScreenTimeout flag.
     */
    public String getScreenTimeoutLength() {
        return ScreenTimeoutLength;
    }

    public void setScreenTimeoutLength(String screenTimeoutLength) {
        ScreenTimeoutLength = screenTimeoutLength;
    }

    /**
     * Returns null on a fresh object, because CustomPhotoPath has no initializer.
     */
    public String getCustomPhotoPath() {
        return CustomPhotoPath;
    }

    public void setCustomPhotoPath(String customPhotoPath) {
        CustomPhotoPath = customPhotoPath;
    }

    /**
     * Returns null until a select time is set. The text is stored exactly as the caller passes it.
     */
    public String getCustomPhotoSelectTime() {
        return CustomPhotoSelectTime;
    }

    public void setCustomPhotoSelectTime(String customPhotoSelectTime) {
        CustomPhotoSelectTime = customPhotoSelectTime;
    }

    public String getSmallSeconds() {
        return SmallSeconds;
    }

    public void setSmallSeconds(String smallSeconds) {
        SmallSeconds = smallSeconds;
    }

    public String getBatteryIndicatorSize() {
        return BatteryIndicatorSize;
    }

    public void setBatteryIndicatorSize(String batteryIndicatorSize) {
        BatteryIndicatorSize = batteryIndicatorSize;
    }

    public String getBatteryFontSize() {
        return BatteryFontSize;
    }

    public void setBatteryFontSize(String batteryFontSize) {
        BatteryFontSize = batteryFontSize;
    }

    public String getBatteryPadding() {
        return BatteryPadding;
    }

    public void setBatteryPadding(String batteryPadding) {
        BatteryPadding = batteryPadding;
    }

    public String getFitWeather() {
        return FitWeather;
    }

    public void setFitWeather(String fitWeather) {
        FitWeather = fitWeather;
    }

    public String getWatchBatteryStyle() {
        return WatchBatteryStyle;
    }

    public void setWatchBatteryStyle(String watchBatteryStyle) {
        WatchBatteryStyle = watchBatteryStyle;
    }

    public String getTouchEvents() {
        return TouchEvents;
    }

    public void setTouchEvents(String touchEvents) {
        TouchEvents = touchEvents;
    }

    public String getTouchWeatherIcon() {
        return TouchWeatherIcon;
    }

    public void setTouchWeatherIcon(String touchWeatherIcon) {
        TouchWeatherIcon = touchWeatherIcon;
    }

    public String getTouchCalendarIcon() {
        return TouchCalendarIcon;
    }

    public void setTouchCalendarIcon(String touchCalendarIcon) {
        TouchCalendarIcon = touchCalendarIcon;
    }

    public String getTouchDate() {
        return TouchDate;
    }

    public void setTouchDate(String touchDate) {
        TouchDate = touchDate;
    }

    /**
     * Returns "10" by default. The weather speeds are independent of FrameRate.
     */
    public String getCloudSpeed() {
        return CloudSpeed;
    }

    public void setCloudSpeed(String cloudSpeed) {
        CloudSpeed = cloudSpeed;
    }

    public String getRainSpeed() {
        return RainSpeed;
    }

    public void setRainSpeed(String rainSpeed) {
        RainSpeed = rainSpeed;
    }

    public String getSnowSpeed() {
        return SnowSpeed;
    }

    public void setSnowSpeed(String snowSpeed) {
        SnowSpeed = snowSpeed;
    }

    public String getCloudOpac() {
        return CloudOpac;
    }

    public void setCloudOpac(String cloudOpac) {
        CloudOpac = cloudOpac;
    }

    public String getRainOpac() {
        return RainOpac;
    }

    public void setRainOpac(String rainOpac) {
        RainOpac = rainOpac;
    }

    public String getSnowOpac() {
        return SnowOpac;
    }

    public void setSnowOpac(String snowOpac) {
        SnowOpac = snowOpac;
    }

    /**
     * Returns "" unless an account has been set. A null set later is returned as null.
     */
    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    /**
     * Returns "30" by default, as text.
     */
    public String getFrameRate() {
        return FrameRate;
    }

    public void setFrameRate(String frameRate) {
        FrameRate = frameRate;
    }

    /**
     * Returns null until set, like the other custom-photo getters.
     */
    public String getCustomPhotoChangeTime() {
        return CustomPhotoChangeTime;
    }

    public void setCustomPhotoChangeTime(String customPhotoChangeTime) {
        CustomPhotoChangeTime = customPhotoChangeTime;
    }

    public String getClockTouchAction() {
        return ClockTouchAction;
    }

    public void setClockTouchAction(String clockTouchAction) {
        ClockTouchAction = clockTouchAction;
    }

    public String getDateTouchAction() {
        return DateTouchAction;
    }

    public void setDateTouchAction(String dateTouchAction) {
        DateTouchAction = dateTouchAction;
    }

    public String getWeatherIconTouchAction() {
        return WeatherIconTouchAction;
    }

    public void setWeatherIconTouchAction(String weatherIconTouchAction) {
        WeatherIconTouchAction = weatherIconTouchAction;
    }

    public String getTempTouchAction() {
        return TempTouchAction;
    }

    public void setTempTouchAction(String tempTouchAction) {
        TempTouchAction = tempTouchAction;
    }

    public String getCalIconTouchAction() {
        return CalIconTouchAction;
    }

    public void setCalIconTouchAction(String calIconTouchAction) {
        CalIconTouchAction = calIconTouchAction;
    }

    public String getStepIconTouchAction() {
        return StepIconTouchAction;
    }

    public void setStepIconTouchAction(String stepIconTouchAction) {
        StepIconTouchAction = stepIconTouchAction;
    }

    public String getLowBatt() {
        return LowBatt;
    }

    public void setLowBatt(String lowBatt) {
        LowBatt = lowBatt;
    }

    /**
     * Returns "20" by default. It is read separately from getLowBatt, whose flag does not gate the
     * stored value.
     */
    public String getLowBattThreshold() {
        return LowBattThreshold;
    }

    public void setLowBattThreshold(String lowBattThreshold) {
        LowBattThreshold = lowBattThreshold;
    }

    public String getAmbVisDate() {
        return AmbVisDate;
    }

    public void setAmbVisDate(String ambVisDate) {
        AmbVisDate = ambVisDate;
    }

    public String getAmbVisWeather() {
        return AmbVisWeather;
    }

    public void setAmbVisWeather(String ambVisWeather) {
        AmbVisWeather = ambVisWeather;
    }

    public String getAmbVisBattery() {
        return AmbVisBattery;
    }

    public void setAmbVisBattery(String ambVisBattery) {
        AmbVisBattery = ambVisBattery;
    }

    /**
     * Returns "false" on a fresh object. It is the first non-agent field that havePrefsChanged
     * compares.
     */
    public String getShowingFeatures() {
        return ShowingFeatures;
    }

    /**
     * Setting any value other than exactly "false" makes havePrefsChanged return true, as it does
     * for every compared field.
     */
    public void setShowingFeatures(String showingFeatures) {
        ShowingFeatures = showingFeatures;
    }

}
