package com.obvivio.weathertime;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void stringResourceIsReadFromTheResourcesApk() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("WeatherTime", context.getString(R.string.app_name));
    }
}
