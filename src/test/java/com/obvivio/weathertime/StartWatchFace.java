package com.obvivio.weathertime;

import com.obvivio.weathertimelib.WeatherTimePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the phone half and the WeatherTime watch face together, the way the phone and
 * the Wear system run them. PhoneCycle plays the phone (replacement weather server, location,
 * boot), WatchFaceHost plays the watch; each frame the face draws is written to
 * target/start/NN-step.png, with one line printed per step. Run it with: mvn -q test -Dtest=StartWatchFace
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneCycle.PlacesGeocoder.class)
public class StartWatchFace {
    @Test
    public void start() throws Exception {
        WatchFaceHost host = new WatchFaceHost();
        host.show = true;
        PhoneCycle phone = new PhoneCycle(host::settle);

        // The face's settings as the watch's settings screens save them: both battery indicators on.
        WeatherTimePrefs settings = new WeatherTimePrefs();
        settings.setPhoneBattery("true");
        settings.setWatchBattery("true");
        WatchFaceHost.putSettings(settings);

        host.start();
        // The phone is in New York; it boots, its alarm fires, and the weather it fetched reaches the face.
        phone.locate(40.7, -74.0);
        host.step("phone boot", phone::boot);
        host.step("onAmbientModeChanged", () -> host.engine.onAmbientModeChanged(true));
        phone.stop();
    }
}
