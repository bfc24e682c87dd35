package com.obvivio.weathertime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.support.wearable.watchface.CanvasWatchFaceService;
import com.obvivio.weathertimelib.MyLog;
import com.obvivio.weathertimelib.WeatherTimePrefs;

public class WeatherTime extends CanvasWatchFaceService {

    private long NORMAL_UPDATE_RATE_MS = 1000;
    /**
     * These are base durations in ms, scaled by (100 - speed) / 100 for each weather type.
     */
    private static int MIN_CLOUD_SPEED = 30000, MIN_RAIN_SPEED = 3000, MIN_SNOW_SPEED = 3000;

    private class Engine extends CanvasWatchFaceService.Engine {

        private WeatherTimePrefs wtp;
        long mInteractiveUpdateRateMs = NORMAL_UPDATE_RATE_MS;
        Bitmap mBackgroundImg;
        private Bitmap mCustomPhoto, mRandomPhoto;
        private Long drawDelay;
        AnimationSet mAnimations;
        private String mWeatherStatus;
        private CurrentConditions m_Conditions;
        BitmapFactory.Options mBitmapOptions;
        private int mScreenHeight;
        private float mfCanvasHeight;
        private float mfCanvasWidth;
        ColorFilter mcfBatteryAmbientColorFilter;
        ColorFilter mcfBatteryColorFilter;
        ColorFilter mcfClockAmbientColorFilter;
        ColorFilter mcfClockColorFilter;
        ColorFilter mcfDateAmbientColorFilter;
        ColorFilter mcfDateColorFilter;
        ColorFilter mcfSecondsColorFilter;
        ColorFilter mcfShadowColorFilter;
        ColorFilter mcfWeatherAmbientColorFilter;
        ColorFilter mcfWeatherColorFilter;
        int mnBatteryAmbientForeColor;
        int mnBatteryForeColor;
        int mnClockAmbientForeColor;
        int mnClockForeColor;
        int mnDateAmbientForeColor;
        int mnDateForeColor;
        int mnSecondsForeColor;
        int mnShadowColor;
        int mnShadowOffset;
        int mnShadowRadius;
        int mnWeatherAmbientForeColor;
        int mnWeatherForeColor;

        private void setBackgroundImage() {
            // Any exception, including a NumberFormatException from the speed or opacity
            // preferences, is logged here. The background and animation state stay as far as they
            // had got when it was thrown.
            try {
                if ("customPhoto".equals(wtp.getBackground())) {
                    if (mCustomPhoto == null) {
                        mBackgroundImg = null;
                    } else {
                        // Photo and fixed backgrounds are sized to mScreenHeight, while the
                        // animated backgrounds use mfCanvasHeight.
                        mBackgroundImg = decodeBackground(mCustomPhoto, (int) mfCanvasWidth, mScreenHeight);
                    }

                } else if ("randomPhoto".equals(wtp.getBackground())) {
                    if (mRandomPhoto == null) {
                        mBackgroundImg = null;
                    } else {
                        mBackgroundImg = decodeBackground(mRandomPhoto, (int) mfCanvasWidth, mScreenHeight);
                    }

                } else if ("changeAnimated".equals(wtp.getBackground())) {    //animated backgrounds
                    getAnimations();

                    // A resource id of -1 or the black background both mean no bitmap is drawn
                    // behind the animation.
                    if (mAnimations.getPrecipAnimation().getBgRscId() == -1 ||
                            mAnimations.getPrecipAnimation().getBgRscId() ==
                                    R.drawable.bg_black) {
                        mBackgroundImg = null;
                    } else {
                        mBackgroundImg = decodeBackground(mAnimations.getPrecipAnimation().getBgRscId(), (int) mfCanvasWidth, (int) mfCanvasHeight);
                    }
                    if (mAnimations.getPrecipAnimation().getBgPrecipRscId() == -1 ||
                            mAnimations.getPrecipAnimation().getBgPrecipRscId() ==
                                    R.drawable.bg_black) {

                        mAnimations.getPrecipAnimation().setPrecipBgImg1(null);
                        mAnimations.getPrecipAnimation().setPrecipBgImg2(null);

                    } else {
                        // These defaults apply only when the resource matches none of the cases
                        // below: 15000 * 0.75 = 11250 ms and alpha 127.
                        float fSpeedPercentage = 0.75f, fOpacityPercentage = 0.5f;
                        int fmaxAnimSpeed = 15000;

                        switch (mAnimations.getPrecipAnimation().getBgPrecipRscId()) {
                            case R.drawable.bg_anim_mostly_cloudy:
                                // A higher speed setting gives a shorter cycle. For example, a
                                // cloud speed of "25" gives 0.75, and 30000 * 0.75 = 22500 ms. A
                                // setting of "100" gives a duration of 0.
                                fSpeedPercentage = (100 - Integer.parseInt(wtp.getCloudSpeed())) / 100f;
                                fOpacityPercentage = Float.parseFloat(wtp.getCloudOpac()) / 100f;
                                fmaxAnimSpeed = MIN_CLOUD_SPEED;
                                break;
                            case R.drawable.bg_anim_partly_cloudy:
                                fSpeedPercentage = (100 - Integer.parseInt(wtp.getCloudSpeed())) / 100f;
                                fOpacityPercentage = Float.parseFloat(wtp.getCloudOpac()) / 100f;
                                fmaxAnimSpeed = MIN_CLOUD_SPEED;
                                break;
                            case R.drawable.bg_anim_fog:
                                fSpeedPercentage = (100 - Integer.parseInt(wtp.getCloudSpeed())) / 100f;
                                fOpacityPercentage = Float.parseFloat(wtp.getCloudOpac()) / 100f;
                                fmaxAnimSpeed = MIN_CLOUD_SPEED;
                                break;
                            case R.drawable.bg_anim_rain:
                                fSpeedPercentage = (100 - Integer.parseInt(wtp.getRainSpeed())) / 100f;
                                fOpacityPercentage = Float.parseFloat(wtp.getRainOpac()) / 100f;
                                fmaxAnimSpeed = MIN_RAIN_SPEED;
                                break;
                            case R.drawable.bg_anim_snow:
                                fSpeedPercentage = (100 - Integer.parseInt(wtp.getSnowSpeed())) / 100f;
                                fOpacityPercentage = Float.parseFloat(wtp.getSnowOpac()) / 100f;
                                fmaxAnimSpeed = MIN_SNOW_SPEED;
                                break;
                        }
                        mAnimations.getPrecipAnimation().setAnimationSpeed((int) (fmaxAnimSpeed * fSpeedPercentage));
                        // Opacity is a 0–100 percentage mapped onto 0–255 alpha. For example, "50"
                        // gives (int) 127.5 = 127. Both paints always get the same alpha.
                        mAnimations.getPrecipAnimation().getPrecipBgPaint1().setAlpha((int) (255 * fOpacityPercentage));
                        mAnimations.getPrecipAnimation().getPrecipBgPaint2().setAlpha((int) (255 * fOpacityPercentage));
                        // Two separate bitmaps are decoded from the same resource, one for each
                        // precipitation image slot.
                        Bitmap bg1 = BitmapFactory.decodeResource(getResources(), mAnimations.getPrecipAnimation().getBgPrecipRscId(), mBitmapOptions);
                        Bitmap bg2 = BitmapFactory.decodeResource(getResources(), mAnimations.getPrecipAnimation().getBgPrecipRscId(), mBitmapOptions);
                        // A square image matches neither branch. No direction or scaled size is
                        // set and both bitmaps stay at their decoded size.
                        if (bg1.getHeight() > bg1.getWidth()) {
                            mAnimations.getPrecipAnimation().setAnimateDirection(PrecipAnimation.AnimateDirection.VERTICAL);
                            // The width is fitted to the canvas and the aspect ratio kept. For
                            // example, a 400x800 image on a 320 px wide canvas gets a height of
                            // 640.
                            float scaledHeight = ((float) bg1.getHeight() / (float) bg1.getWidth() * (float) mfCanvasWidth);
                            mAnimations.getPrecipAnimation().setScaledHeight(scaledHeight);
                            mAnimations.getPrecipAnimation().setScaledWidth(mfCanvasWidth);

                            bg1 = Bitmap.createScaledBitmap(bg1, (int) mfCanvasWidth, (int) scaledHeight, true);
                            bg2 = Bitmap.createScaledBitmap(bg2, (int) mfCanvasWidth, (int) scaledHeight, true);
                        } else if (bg1.getWidth() > bg1.getHeight()) {
                            mAnimations.getPrecipAnimation().setAnimateDirection(PrecipAnimation.AnimateDirection.HORIZONTAL);
                            // The height is fitted to the canvas. For example, an 800x400 image on
                            // a 320 px high canvas gets a width of 640.
                            float scaledWidth = ((float) bg1.getWidth() / (float) bg1.getHeight() * (float) mfCanvasHeight);
                            mAnimations.getPrecipAnimation().setScaledHeight(mfCanvasHeight);
                            mAnimations.getPrecipAnimation().setScaledWidth(scaledWidth);
                            bg1 = Bitmap.createScaledBitmap(bg1, (int) scaledWidth, (int) mfCanvasHeight, true);
                            bg2 = Bitmap.createScaledBitmap(bg2, (int) scaledWidth, (int) mfCanvasHeight, true);
                        }

                        mAnimations.getPrecipAnimation().setPrecipBgImg1(bg1);
                        mAnimations.getPrecipAnimation().setPrecipBgImg2(bg2);

                        mBackgroundImg = decodeBackground(mAnimations.getPrecipAnimation().getBgRscId(), (int) mfCanvasWidth, (int) mfCanvasHeight);
                    }

                    if (mAnimations.getStarAnimation().getRscId() == -1) {

                    } else {
                        mAnimations.getStarAnimation().setAnimationSpeed(20000);
                        Bitmap aImg = BitmapFactory.decodeResource(getResources(), mAnimations.getStarAnimation().getRscId(), mBitmapOptions);
                        mAnimations.getStarAnimation().setScaledHeight(mfCanvasHeight);
                        mAnimations.getStarAnimation().setScaledWidth(mfCanvasWidth);

                        aImg = Bitmap.createScaledBitmap(aImg, (int) mfCanvasWidth, (int) mfCanvasHeight, true);

                        mAnimations.getStarAnimation().setImg(aImg);
                        // The star layer fills the canvas and is placed at its centre.
                        mAnimations.getStarAnimation().setX(mfCanvasWidth/2);
                        mAnimations.getStarAnimation().setY(mfCanvasHeight/2);
                    }

                    if (mAnimations.getSunAnimation().getRscId() == -1) {

                    } else {
                        mAnimations.getSunAnimation().setAnimationSpeed(15000);
                        mAnimations.getSunAnimation().getPaint().setAlpha(255);
                        Bitmap aImg = BitmapFactory.decodeResource(getResources(), mAnimations.getSunAnimation().getRscId(), mBitmapOptions);
                        // The sun is always 150x150 px whatever the canvas size, centred
                        // horizontally on the top edge.
                        mAnimations.getSunAnimation().setScaledHeight(150);
                        mAnimations.getSunAnimation().setScaledWidth(150);

                        aImg = Bitmap.createScaledBitmap(aImg, 150, 150, true);

                        mAnimations.getSunAnimation().setImg(aImg);
                        mAnimations.getSunAnimation().setX(mfCanvasWidth/2);
                        mAnimations.getSunAnimation().setY(0);
                    }

                } else {
                    int mBackgroundImgResource = getBackgroundImage();
                    if ((mBackgroundImgResource == -1) || (mBackgroundImgResource == R.drawable.bg_black)) {
                        mBackgroundImg = null;
                    } else {
                        mBackgroundImg = decodeBackground(mBackgroundImgResource, (int) mfCanvasWidth, mScreenHeight);
                    }
                }
            } catch (Exception ex) {
                MyLog.e(ex, "error setting background image");
                ex.printStackTrace();
            }
        }

        /**
         * Colours are stored as decimal integer strings. parseInt rejects hex text such as
         * "#FFFFFF". A bad value throws out of this method, leaving the filters after it
         * unchanged.
         */
        private void setColorFilters() {
            mnShadowColor = Integer.parseInt(wtp.getFontShadowColor());
            // With an add colour of 0, each filter multiplies the source channels by the colour,
            // so white glyphs are drawn in exactly that colour.
            mcfShadowColorFilter = new LightingColorFilter(mnShadowColor, 0x000000);
            mnShadowOffset = Integer.parseInt(wtp.getFontShadowOffset());
            mnShadowRadius = Integer.parseInt(wtp.getFontShadowRadius());
            mnWeatherForeColor = Integer.parseInt(wtp.getWeatherFontColor());
            mcfWeatherColorFilter = new LightingColorFilter(mnWeatherForeColor, 0x000000);
            mnWeatherAmbientForeColor = Integer.parseInt(wtp.getAmbientWeatherFontColor());
            mcfWeatherAmbientColorFilter = new LightingColorFilter(mnWeatherAmbientForeColor, 0x000000);
            mnClockForeColor = Integer.parseInt(wtp.getFontColor());
            mcfClockColorFilter = new LightingColorFilter(mnClockForeColor, 0x000000);
            mnClockAmbientForeColor = Integer.parseInt(wtp.getAmbientFontColor());
            mcfClockAmbientColorFilter = new LightingColorFilter(mnClockAmbientForeColor, 0x000000);
            mnSecondsForeColor = Integer.parseInt(wtp.getSecondsFontColor());
            mcfSecondsColorFilter = new LightingColorFilter(mnSecondsForeColor, 0x000000);
            mnDateForeColor = Integer.parseInt(wtp.getDateFontColor());
            mcfDateColorFilter = new LightingColorFilter(mnDateForeColor, 0x000000);
            mnDateAmbientForeColor = Integer.parseInt(wtp.getAmbientDateFontColor());
            mcfDateAmbientColorFilter = new LightingColorFilter(mnDateAmbientForeColor, 0x000000);
            mnBatteryForeColor = Integer.parseInt(wtp.getBatteryFontColor());
            mcfBatteryColorFilter = new LightingColorFilter(mnBatteryForeColor, 0x000000);
            mnBatteryAmbientForeColor = Integer.parseInt(wtp.getAmbientBatteryFontColor());
            mcfBatteryAmbientColorFilter = new LightingColorFilter(mnBatteryAmbientForeColor, 0x000000);
        }

        /**
         * The message is positional and must have at least 42 entries. Index 1 is never read. A
         * shorter array throws at the first missing index, and the fields before it keep their new
         * values.
         */
        private void setDataFromAlarmDataAllMessage(String[] values) {
            try {
                if (values != null) {
                    wtp.setProvider(values[0]);
                    wtp.setMyLocation(values[2]);
                    wtp.setLocation(values[3]);
                    mWeatherStatus = values[4];
                    m_Conditions.setProvider(values[5]);
                    m_Conditions.setTempUnit(values[6]);
                    updateTemp(values[7]);
                    m_Conditions.setTempMin(values[8]);
                    m_Conditions.setTempMax(values[9]);
                    m_Conditions.setWindSpeed(values[10]);
                    m_Conditions.setWindDir(values[11]);
                    m_Conditions.setPrecipMode(values[12]);
                    m_Conditions.setWindUnit(values[13]);
                    m_Conditions.setHumidity(values[14]);
                    m_Conditions.setHumidityUnit(values[15]);
                    m_Conditions.setPressure(values[16]);
                    m_Conditions.setPressureUnit(values[17]);
                    m_Conditions.setSunrise(values[18]);
                    m_Conditions.setSunset(values[19]);
                    m_Conditions.setLastUpdate(values[20]);
                    m_Conditions.setLastQuery(values[21]);
                    m_Conditions.setWeatherCode(values[22]);
                    m_Conditions.setYahooWeatherCode(values[23]);
                    m_Conditions.setStationName(values[24]);
                    m_Conditions.setNoaaSummary(values[25]);
                    m_Conditions.setOwmSummary(values[26]);

                    // If every daily forecast slot is empty, the previous forecast is kept rather
                    // than blanked.
                    if ("".equals(values[27]) && "".equals(values[28]) && "".equals(values[29]) && "".equals(values[30]) && "".equals(values[31]) && "".equals(values[32]) && "".equals(values[33]) && "".equals(values[34]) && "".equals(values[35]) && "".equals(values[36])) {
                        //don't update forecast because there isn't any data
                    } else {
                        m_Conditions.setForecast1(values[27]);
                        m_Conditions.setForecast2(values[28]);
                        m_Conditions.setForecast3(values[29]);
                        m_Conditions.setForecast4(values[30]);
                        m_Conditions.setForecast5(values[31]);
                        m_Conditions.setForecast6(values[32]);
                        m_Conditions.setForecast7(values[33]);
                        m_Conditions.setForecast8(values[34]);
                        m_Conditions.setForecast9(values[35]);
                        m_Conditions.setForecast10(values[36]);
                    }

                    // As above: all-empty hourly slots keep the previous hourly forecast.
                    if ("".equals(values[37]) && "".equals(values[38]) && "".equals(values[39]) && "".equals(values[40]) && "".equals(values[41])) {
                        //don't update hourly forecast because there isn't any data
                    } else {
                        m_Conditions.setHourlyForecast1(values[37]);
                        m_Conditions.setHourlyForecast2(values[38]);
                        m_Conditions.setHourlyForecast3(values[39]);
                        m_Conditions.setHourlyForecast4(values[40]);
                        m_Conditions.setHourlyForecast5(values[41]);
                    }

                } else {
                    // A null message resets to defaults and replaces m_Conditions with a fresh
                    // object.
                    wtp.setProvider("");
                    wtp.setMyLocation("true");
                    wtp.setLocation("");
                    mWeatherStatus = "OK";
                    m_Conditions = new CurrentConditions();
                }
            } catch (Exception ex) {
                MyLog.e(ex, "error setting all data from alarm");
            }
        }

        /**
         * Reads only the settings entries, at the same indices as the full alarm message.
         */
        private void setDataFromAlarmDataSettingsMessage(String[] values) {
            try {
                if (values != null) {
                    wtp.setProvider(values[0]);
                    wtp.setMyLocation(values[2]);
                    wtp.setLocation(values[3]);
                    mWeatherStatus = values[4];
                } else {
                    wtp.setProvider("");
                    wtp.setMyLocation("true");
                    wtp.setLocation("");
                    mWeatherStatus = "OK";
                }
            } catch (Exception ex) {
                MyLog.e(ex, "error setting settings data from alarm");
            }
        }

        /**
         * A settings message replaces wtp as a whole, then rebuilds the colours, calendar event
         * and timer from it.
         */
        private void setDataFromSettingsDataMessage(String[] values) {
            try {
                if (values != null) {
                    WeatherTimePrefs prefs = DataApiUtils.getDataFromSettingsDataMessage(values);
                    // NORMAL_UPDATE_RATE_MS is a field of the service, so the new rate also
                    // becomes the starting rate of any Engine created afterwards. For example, an
                    // interval of "5" gives 5000 ms.
                    NORMAL_UPDATE_RATE_MS = Long.parseLong(prefs.getSecondsInterval()) * 1000;
                    mInteractiveUpdateRateMs = NORMAL_UPDATE_RATE_MS;
                    // This is integer division. A frame rate of 30 gives 33 ms, and a rate above
                    // 1000 gives 0. A rate of 0 throws ArithmeticException, which the catch below
                    // logs.
                    drawDelay = (Long) 1000L / (Long.parseLong(prefs.getFrameRate())); // milliseconds per frame
                    // wtp is assigned only after both parses succeed. A bad frame rate leaves the
                    // old prefs in place but the update rate already changed.
                    wtp = prefs;
                } else {
                    wtp = new WeatherTimePrefs();
                    NORMAL_UPDATE_RATE_MS = 1000;
                    mInteractiveUpdateRateMs = NORMAL_UPDATE_RATE_MS;
                    drawDelay = (Long) 1000L / (Long.parseLong(wtp.getFrameRate())); // milliseconds per frame
                }

                // This must follow the wtp assignment because setColorFilters reads the new prefs.
                // An exception here skips setNextCalendarEvent and updateTimer.
                setColorFilters();
                setNextCalendarEvent();
                updateTimer();
            } catch (Exception ex) {
                MyLog.e(ex, "error setting settings data");
            }
        }
    }
}
