// Stand-in for the Wear support library's WatchFaceService: only the members this project calls.
package android.support.wearable.watchface;

import android.app.NotificationManager;
import android.service.wallpaper.WallpaperService;

/**
 * Base of a watch face service. It only holds the constants the face compares against; the
 * engine lives in {@link CanvasWatchFaceService}.
 */
public abstract class WatchFaceService extends WallpaperService {
    /**
     * Tap type the host passes to Engine.onTapCommand for a completed tap. A compile-time
     * constant, because the face uses it as a case label.
     */
    public static final int TAP_TYPE_TAP = 2;

    /**
     * Interruption filter that lets nothing through; the same value as NotificationManager's, so
     * a host can pass NotificationManager's filters to Engine.onInterruptionFilterChanged.
     */
    public static final int INTERRUPTION_FILTER_NONE = NotificationManager.INTERRUPTION_FILTER_NONE;
}
