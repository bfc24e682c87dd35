// Stand-in for the Wear support library's CanvasWatchFaceService: only the members this project calls.
package android.support.wearable.watchface;

import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

/**
 * A watch face service whose engine draws on a Canvas. The host (the Wear system, or a test)
 * creates the engine with onCreateEngine(), hands it a SurfaceHolder through
 * onCreate(SurfaceHolder) and then drives its callbacks.
 */
public class CanvasWatchFaceService extends WatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WallpaperService.Engine {
        // invalidate() posts the frame to the main looper instead of drawing at once: the face
        // calls invalidate() from inside onDraw while an animation runs, which would recurse if
        // the draw were synchronous. A test sees the frame once it runs the main looper.
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDrawFrame = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        // The holder handed to onCreate. WallpaperService.Engine's own getSurfaceHolder() needs a
        // real wallpaper connection, so frames are drawn through this one.
        private SurfaceHolder mHolder;
        private boolean mInAmbientMode;
        private final Rect mPeekCardPosition = new Rect();
        private int mInterruptionFilter = NotificationManager.INTERRUPTION_FILTER_ALL;

        public Engine() {
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            mHolder = holder;
        }

        @Override
        public void onDestroy() {
            // A frame still queued would draw after the face has released its state.
            mHandler.removeCallbacks(mDrawFrame);
            super.onDestroy();
        }

        /**
         * Asks for a frame. Calls made before the queued frame runs are merged into that one frame.
         */
        public void invalidate() {
            mHandler.removeCallbacks(mDrawFrame);
            mHandler.post(mDrawFrame);
        }

        private void drawFrame() {
            if (mHolder == null) {
                return;
            }
            Canvas canvas = mHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, mHolder.getSurfaceFrame());
            } finally {
                mHolder.unlockCanvasAndPost(canvas);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** The host shows no system UI over the face, so the style is not kept. */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        /** The host redraws the face in its new mode (the frame runs after the override returns). */
        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
            invalidate();
        }

        @Override
        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public void onPeekCardPositionUpdate(Rect rect) {
            mPeekCardPosition.set(rect);
        }

        /**
         * The area the peek card covers; empty while no card shows.
         */
        public Rect getPeekCardPosition() {
            return mPeekCardPosition;
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
            mInterruptionFilter = interruptionFilter;
        }

        public int getInterruptionFilter() {
            return mInterruptionFilter;
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onTimeTick() {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
        }
    }
}
