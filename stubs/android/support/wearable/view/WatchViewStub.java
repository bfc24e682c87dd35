// Stand-in for the Wear support library's WatchViewStub: only the members this project calls.
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obvivio.weathertime.R;

/**
 * A frame that holds one of two layouts, named by its rectLayout and roundLayout attributes
 * (declared in the project's res/values/attrs.xml), chosen by the screen's shape. The layout is
 * inflated when the listener is set (or, without one, when the stub is first attached to a
 * window), so the views exist before any data that the screen loads after setting it arrives.
 */
public class WatchViewStub extends FrameLayout {
    private final int mRectLayout;
    private final int mRoundLayout;
    private OnLayoutInflatedListener mListener;
    private boolean mInflated;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WatchViewStub);
        mRectLayout = a.getResourceId(R.styleable.WatchViewStub_rectLayout, 0);
        mRoundLayout = a.getResourceId(R.styleable.WatchViewStub_roundLayout, 0);
        a.recycle();
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
        inflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inflate();
    }

    private void inflate() {
        if (mInflated) {
            return;
        }
        mInflated = true;
        boolean round = getResources().getConfiguration().isScreenRound();
        LayoutInflater.from(getContext()).inflate(round ? mRoundLayout : mRectLayout, this);
        if (mListener != null) {
            mListener.onLayoutInflated(this);
        }
    }

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }
}
