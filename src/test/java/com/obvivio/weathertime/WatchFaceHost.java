package com.obvivio.weathertime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataLayerStore;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntPredicate;

/**
 * Plays the Wear system around the WeatherTime watch face, for the start example and the tests:
 * it starts the data-layer listener and the face service, hands the face's engine a SurfaceHolder
 * over a round 320x320 bitmap and drives the engine's callbacks. The face's background tasks run
 * on one worker thread (as AsyncTask's serial executor does); settle() waits for them and then
 * runs the main looper, where the face's frames are drawn.
 */
class WatchFaceHost {
    static final int SIZE = 320;

    final Bitmap screen = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    final WeatherTime face;
    final CanvasWatchFaceService.Engine engine;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final AtomicInteger pending = new AtomicInteger();
    private final Path round = new Path();
    /** When set, each frame the face draws is written to target/start, and each step printed. */
    boolean show;
    private String step = "";
    private int frames;

    private final SurfaceHolder holder = new SurfaceHolder() {
        public Canvas lockCanvas() {
            Canvas canvas = new Canvas(screen);
            canvas.clipPath(round);
            return canvas;
        }

        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
            if (show) {
                save(String.format(Locale.US, "%02d-%s", frames, step));
            }
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, SIZE, SIZE);
        }

        public Surface getSurface() {
            return null;
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public boolean isCreating() {
            return false;
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }
    };

    WatchFaceHost() {
        round.addCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, Path.Direction.CW);
        screen.eraseColor(Color.BLACK);
        DataLayerStore.reset();
        battery(88, BatteryManager.BATTERY_STATUS_DISCHARGING);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            WORKER.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        Robolectric.buildService(DataLayerListenerService.class).create();
        face = Robolectric.buildService(WeatherTime.class).create().get();
        engine = face.onCreateEngine();
    }

    /**
     * What the system does when the face is chosen and the screen turns on. It attaches the engine
     * in one pass (onCreate, onSurfaceCreated, onApplyWindowInsets) before the face's background
     * work gets to run.
     */
    void start() {
        step("onCreate", () -> engine.onCreate(holder), false);
        step("onSurfaceCreated", () -> engine.onSurfaceCreated(holder), false);
        step("onApplyWindowInsets", () -> engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build()));
        step("onPropertiesChanged", () -> engine.onPropertiesChanged(new Bundle()));
        step("onVisibilityChanged", () -> engine.onVisibilityChanged(true));
        step("onTimeTick", () -> engine.onTimeTick());
    }

    /** One call of the system into the face, then settle(). */
    void step(String name, Runnable call) {
        step(name, call, true);
    }

    private void step(String name, Runnable call, boolean settle) {
        step = name;
        int before = frames;
        call.run();
        if (settle) {
            settle();
        }
        if (show) {
            System.out.println(name + ": " + (frames - before) + " frame(s) drawn");
        }
    }

    /** Waits for the face's background tasks, then runs what they and the face posted. */
    void settle() {
        do {
            while (pending.get() > 0) {
                Thread.yield();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (pending.get() > 0);
    }

    private void save(String name) {
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** How many pixels of the rows top to bottom match. */
    int count(int top, int bottom, IntPredicate pixel) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (pixel.test(screen.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The centre {x, y} of the matching pixels. */
    float[] centre(IntPredicate pixel) {
        float x = 0;
        float y = 0;
        int n = 0;
        for (int j = 0; j < SIZE; j++) {
            for (int i = 0; i < SIZE; i++) {
                if (pixel.test(screen.getPixel(i, j))) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        return new float[]{x / n, y / n};
    }

    static boolean white(int c) {
        return Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
    }

    /** A coloured pixel: text, shadows and black are grey. */
    static boolean coloured(int c) {
        int max = Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c)));
        return max - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c))) > 60;
    }

    /** The system's sticky battery broadcast. */
    static void battery(int level, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private static GoogleApiClient client() {
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.blockingConnect(5, TimeUnit.SECONDS);
        return client;
    }

    /** Puts the face's settings as the settings screens do. */
    static void putSettings(WeatherTimePrefs prefs) {
        GoogleApiClient client = client();
        DataApiUtils.putSettings(prefs, client);
        client.disconnect();
    }

    /** The data map of the item at path, or null. */
    static DataMap item(String path) {
        GoogleApiClient client = client();
        DataItemBuffer items = Wearable.DataApi.getDataItems(client).await();
        client.disconnect();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.get(i).getUri().getPath().equals(path)) {
                return DataMapItem.fromDataItem(items.get(i)).getDataMap();
            }
        }
        return null;
    }

    /** Puts a data item as the phone does. */
    static void put(String path, String key, String[] value) {
        GoogleApiClient client = client();
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putStringArray(key, value);
        Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
        client.disconnect();
    }

    /**
     * An /weathertime/alarmDataAll array in the phone's layout (CurrentWeatherCheckerAlarm): OWM
     * weather with code owmCode at 20.5 C, sunrise 06:00 and sunset 20:00 UTC, five daily
     * forecasts from today and five three-hourly ones from now.
     */
    static String[] alarmDataAll(String owmCode) {
        long now = System.currentTimeMillis();
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = day(0);
        String[] a = {"owm", "NA", "true", "", "OK", "owm", "celsius", "20.5", "15.0", "23.0", "4.1", "SW", "no",
                "mps", "62", "%", "1016", "hPa", today + "T06:00:00", today + "T20:00:00", today + "T08:00:00",
                today + " 08:05:00", owmCode, "-1", "Springfield", "", "few clouds",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "NA", Long.toString(now), ""};
        for (int i = 0; i < 5; i++) {
            a[27 + i] = forecast(day(i), owmCode, 12 + i);
            a[37 + i] = forecast(utc.format(new Date(now + (i + 1) * 10800000L)), owmCode, 18 + i);
        }
        return a;
    }

    /** A forecast in the phone's OWM form: date|code|name|precipitation|wind|low|high|pressure|humidity|clouds|units|provider. */
    static String forecast(String date, String owmCode, int low) {
        return date + "|" + owmCode + "|few clouds|0.0|rain|SW|4.1|" + low + ".0|" + (low + 8) + ".0|1016|hPa|62|%|20|celsius|mps|owm";
    }

    /** The local date offset days from today, as yyyy-MM-dd. */
    static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }
}
