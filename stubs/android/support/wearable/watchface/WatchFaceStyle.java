// Stand-in for the Wear support library's WatchFaceStyle: only the members this project calls.
package android.support.wearable.watchface;

import android.app.Service;

/**
 * How the system shows its own UI (peek cards, status bar, hotword indicator) over a watch face.
 * Built with {@link Builder} and handed to CanvasWatchFaceService.Engine.setWatchFaceStyle.
 */
public class WatchFaceStyle {
    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int PEEK_MODE_SHORT = 1;

    public static final int PEEK_OPACITY_MODE_OPAQUE = 0;
    public static final int PEEK_OPACITY_MODE_TRANSLUCENT = 1;

    public static final int AMBIENT_PEEK_MODE_VISIBLE = 0;
    public static final int AMBIENT_PEEK_MODE_HIDDEN = 1;

    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

    // Bits, OR-ed together for setViewProtection.
    public static final int PROTECT_STATUS_BAR = 1;
    public static final int PROTECT_HOTWORD_INDICATOR = 2;

    private final int mCardPeekMode;
    private final int mPeekOpacityMode;
    private final int mAmbientPeekMode;
    private final int mBackgroundVisibility;
    private final int mHotwordIndicatorGravity;
    private final int mStatusBarGravity;
    private final int mViewProtection;
    private final boolean mShowUnreadCountIndicator;
    private final boolean mShowSystemUiTime;
    private final boolean mAcceptsTapEvents;

    private WatchFaceStyle(Builder builder) {
        mCardPeekMode = builder.mCardPeekMode;
        mPeekOpacityMode = builder.mPeekOpacityMode;
        mAmbientPeekMode = builder.mAmbientPeekMode;
        mBackgroundVisibility = builder.mBackgroundVisibility;
        mHotwordIndicatorGravity = builder.mHotwordIndicatorGravity;
        mStatusBarGravity = builder.mStatusBarGravity;
        mViewProtection = builder.mViewProtection;
        mShowUnreadCountIndicator = builder.mShowUnreadCountIndicator;
        mShowSystemUiTime = builder.mShowSystemUiTime;
        mAcceptsTapEvents = builder.mAcceptsTapEvents;
    }

    public static class Builder {
        private int mCardPeekMode;
        private int mPeekOpacityMode;
        private int mAmbientPeekMode;
        private int mBackgroundVisibility;
        private int mHotwordIndicatorGravity;
        private int mStatusBarGravity;
        private int mViewProtection;
        private boolean mShowUnreadCountIndicator;
        private boolean mShowSystemUiTime;
        private boolean mAcceptsTapEvents;

        /**
         * service is the watch face the style is for; nothing here needs it.
         */
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int cardPeekMode) {
            mCardPeekMode = cardPeekMode;
            return this;
        }

        public Builder setPeekOpacityMode(int peekOpacityMode) {
            mPeekOpacityMode = peekOpacityMode;
            return this;
        }

        public Builder setAmbientPeekMode(int ambientPeekMode) {
            mAmbientPeekMode = ambientPeekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            mBackgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setHotwordIndicatorGravity(int hotwordIndicatorGravity) {
            mHotwordIndicatorGravity = hotwordIndicatorGravity;
            return this;
        }

        public Builder setStatusBarGravity(int statusBarGravity) {
            mStatusBarGravity = statusBarGravity;
            return this;
        }

        public Builder setViewProtection(int viewProtection) {
            mViewProtection = viewProtection;
            return this;
        }

        public Builder setShowUnreadCountIndicator(boolean showUnreadCountIndicator) {
            mShowUnreadCountIndicator = showUnreadCountIndicator;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
            mAcceptsTapEvents = acceptsTapEvents;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
