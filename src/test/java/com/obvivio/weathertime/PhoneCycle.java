package com.obvivio.weathertime;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.obvivio.weathertime.host.CalendarProvider;
import com.obvivio.weathertime.host.WeatherServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The phone half run as a phone runs it, for the phone tests and the start example: the
 * replacement weather server with the prefServerUrl preference pointing at it, the calendar
 * stand-in, the permissions granted, a location from the host; then BOOT_COMPLETED to
 * AutoStartAlarm and the alarm it schedules fired. Needs
 * {@code @Config(shadows = PhoneCycle.PlacesGeocoder.class)}.
 */
public final class PhoneCycle {
    private final WeatherServer server;
    private final Runnable settle;

    /** AsyncTasks run on the main thread as they are started, so idling the main looper runs a cycle to its end. */
    public PhoneCycle() throws IOException {
        this(() -> shadowOf(Looper.getMainLooper()).idle());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Leaves AsyncTasks to the caller's executor; settle must run what a cycle started to its end. */
    public PhoneCycle(Runnable settle) throws IOException {
        this.settle = settle;
        Application app = RuntimeEnvironment.getApplication();
        server = new WeatherServer(WeatherServer.PLACES, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefServerUrl", server.getUrl()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    public void stop() {
        server.stop();
    }

    /** The phone's last known location, as the network provider found it. */
    public void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Boots the phone: AutoStartAlarm schedules the alarm, then its first cycle runs. */
    public void boot() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle.run();
        fireAlarm();
    }

    /** Fires the next scheduled alarm as if its time had come and runs its cycle to the end. */
    public void fireAlarm() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        settle.run();
    }

    /** The data map at path in the data layer, or null. */
    public static DataMap item(String path) {
        DataItemBuffer items = Wearable.DataApi.getDataItems(client()).await();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.get(i).getUri().getPath().equals(path)) {
                return DataMapItem.fromDataItem(items.get(i)).getDataMap();
            }
        }
        return null;
    }

    /** Puts a string array under key at path, as the watch does. */
    public static void put(String path, String key, String... value) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putStringArray(key, value);
        Wearable.DataApi.putDataItem(client(), request.asPutDataRequest());
    }

    static GoogleApiClient client() {
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.blockingConnect(1, TimeUnit.SECONDS);
        return client;
    }

    /**
     * The host's geocoder, over the places of the replacement server: a place name (the part before
     * the first comma) gives that place, coordinates the nearest place. Robolectric's ShadowGeocoder
     * keeps its answer per Geocoder (the alarm makes a new one each time), and on SDK 35 leaves a
     * lookup by name to the location service, which waits 15 s and fails.
     */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            Address nearest = null;
            for (Address place : places()) {
                if (nearest == null || distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) {
                    nearest = place;
                }
            }
            return List.of(nearest);
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            List<Address> found = new ArrayList<>();
            for (Address place : places()) {
                if (place.getLocality().equalsIgnoreCase(locationName.split(",")[0].trim())) {
                    found.add(place);
                }
            }
            return found;
        }

        private static double distance(Address place, double latitude, double longitude) {
            return Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude);
        }

        private static List<Address> places() throws IOException {
            List<Address> places = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(WeatherServer.PLACES))) {
                if (!line.startsWith("#")) {
                    String[] fields = line.split("\\|");
                    Address place = new Address(Locale.US);
                    place.setLocality(fields[0]);
                    place.setLatitude(Double.parseDouble(fields[1]));
                    place.setLongitude(Double.parseDouble(fields[2]));
                    places.add(place);
                }
            }
            return places;
        }
    }
}
