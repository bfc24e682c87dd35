package android.support.wearable.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

/**
 * An extension of {@link LinearLayoutManager} that provides horizontal offsetting of items as
 * the view is scrolled vertically.
 *
 * There are currently two layouts to choose from:
 *
 * <ul>
 *     <li>0: items are not offset horizontally: normal scrolling</li>
 *     <li>1: items are horizontally offset along a curve</li>
 * </ul>
 *
 * The layout can be altered using {@link #setLayout(int)}.
 *
 * The class also notifies items about their offset, using {@link OffsetAwareView}.
 */

public class OffsettingLinearLayoutManager extends LinearLayoutManager {

    /**
     * An interface for {@link View View}s that want to be told their offset. See
     * {@link OffsettingLinearLayoutManager} for more info.
     */
    public interface OffsetAwareView {
        /**
         * Notifies the view that its content should be offset vertically or horizontally.
         *
         * @param offsetX the amount to translate the content horizontally as a fraction of the
         *                view's width
         * @param offsetY the amount to translate the content vertically as a fraction of the
         *                view's height
         * @param pivot   the offset pivot point
         */
        void notifyOffset(float offsetX, float offsetY, float[] pivot);
    }

    /**
     * Tag for the warning logged by setLayout when given a value other than 0 or 1.
     */
    private static final String TAG = OffsettingLinearLayoutManager.class.getSimpleName();

    // estimation of rounding errors in the pivot computations
    private static final float EPSILON = 1e-3f;

    private boolean mIsRotaryOffsetEnabled;

    // scratch array for x,y coordinates
    private float[] mPathPoint = new float[2];

    // scratch array for x,y normalized tangent
    private float[] mPathTangent = new float[2];

    private final Path mCurvePath = new Path();
    private final PathMeasure mPathMeasure = new PathMeasure();

    // just a temp measure to avoid recalculating the path if the height has not changed
    private int mCurvePathHeight;

    // the current length of the path in pixels, 0 if it wasn't yet measured
    private float mPathLength;

    private float mLineGradient;
    private float mCurveBottom;
    private float mCurveTop;

    /**
     * Creates a vertical, non-reversed {@link OffsettingLinearLayoutManager}.
     *
     * @param context a context to use for querying screen info
     */

    public OffsettingLinearLayoutManager(Context context) {
        // false keeps the layout unreversed.
        super(context, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Sets the layout of the {@link OffsettingLinearLayoutManager}: 0 for linear, 1 for rotary.
     */
    public void setLayout(int layout) {
        switch (layout) {
            case 0:
                mIsRotaryOffsetEnabled = false;
                break;
            case 1:
                mIsRotaryOffsetEnabled = true;
                break;
            default:
                Log.w(TAG, "Unknown layout requested");
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        // setLeft and setRight are applied outside a layout pass, so offsets are reapplied after
        // every scroll as well as after each layout.
        updateChildren();
        return scrolled;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // With no children the path is not built, so mPathLength stays 0 until a layout pass finds
        // items.
        if (getChildCount() == 0) {
            return;
        }

        // Rebuild the path if the recycler height has changed
        if (mIsRotaryOffsetEnabled && mCurvePathHeight != getHeight()) {
            // Caching the height means the path is rebuilt only on a size change, not on every
            // layout pass.
            mCurvePathHeight = getHeight();
            // The path's first and last y, and the slope of the lines that continue it beyond them.
            mCurveBottom = -0.048f * getHeight();
            mCurveTop = 1.048f * getHeight();
            mLineGradient = 0.5f / 0.048f;

            // The curve consists of a line, two cubic curves and a closing line.
            // For each cubic segment, the curve starts at the current point and is pulled
            // towards control point 1, then control point 2, to get to the end point.
            mCurvePath.reset();

            //START LINE OF CURVE
            mCurvePath.moveTo(0.5f * getWidth(), -0.048f * getHeight());

            // upper curve, ending at the vertical middle
            mCurvePath.lineTo(0.34f * getWidth(), 0.075f * getHeight());
            // getHeight() / 2 and getWidth() / 2 are integer divisions, so a height of 401 puts
            // the midpoint at y = 200.
            mCurvePath.cubicTo(
                    0.22f * getWidth(), 0.17f * getHeight(),
                    0.13f * getWidth(), 0.32f * getHeight(),
                    0.13f * getWidth(), getHeight() / 2);

            // lower curve, starting at the vertical middle
            mCurvePath.cubicTo(
                    0.13f * getWidth(), 0.68f * getHeight(),
                    0.22f * getWidth(), 0.83f * getHeight(),
                    0.34f * getWidth(), 0.925f * getHeight());

            // closing line below the bottom edge
            mCurvePath.lineTo(getWidth() / 2, 1.048f * getHeight());

            // false leaves the path open, so the measured length covers only the drawn segments
            // from y = -0.048h to y = 1.048h.
            mPathMeasure.setPath(mCurvePath, false );

            // get the total length of the curve
            mPathLength = mPathMeasure.getLength();

        }
        updateChildren();
    }

    private void updateChildren() {
        for (int i = 0, e = getChildCount(); i < e; ++i) {
            updateChild(getChildAt(i));
        }
    }

    // Positions the item view along the x axis and notifies it of its offset.
    protected void updateChild(View child) {
        if (mIsRotaryOffsetEnabled) {
            // Map the child's vertical center onto a fraction of the whole scroll range
            final float minCenterY = -child.getHeight() / 2.0f;
            // The range runs from a child whose center is half its height above the top to one
            // half its height below the bottom.
            final float maxCenterY = getHeight() + child.getHeight() / 2.0f;
            final float scrollRange = maxCenterY - minCenterY;
            final float childCenterY = child.getTop() + child.getHeight() / 2.0f;
            final float dy = childCenterY + Math.abs(minCenterY);
            // With a recycler height of 400 and a child height of 100, the range is -50 to 450, or
            // 500 in total. A child with top 0 has center 50, dy 100 and fraction 0.2.
            final float fractionOfScreenHeight = dy / scrollRange;

            // Get the xy coordinates from the curve path at current y position
            mPathMeasure.getPosTan(fractionOfScreenHeight * mPathLength, mPathPoint, mPathTangent);

            // Do a check for near equal to the bottom coordinates of the curve
            // This will sort any rounding inaccuracies of the original calculation
            final boolean isNearEqualBottom = Math.abs(mPathPoint[1] - mCurveBottom) < EPSILON
                    && (minCenterY < mPathPoint[1]);

            // Do the same check for the top coordinate but also checking that
            // you're not above the view position
            final boolean isNearEqualTop = Math.abs(mPathPoint[1] - mCurveTop) < EPSILON
                    && (maxCenterY > mPathPoint[1]);

            // If this view exceeds the curve, use its current y position
            // and override the coordinates
            if (isNearEqualBottom || isNearEqualTop) {
                // This will generate the points on a straight line
                mPathPoint[1] = childCenterY;
                // The x position is taken from the child's center times mLineGradient, not from
                // the path.
                mPathPoint[0] = Math.abs(childCenterY) * mLineGradient;
            }

            // position the view along the x axis
            int width = child.getWidth();
            // Only the horizontal bounds move. The width is kept by setting right from the new
            // left.
            child.setLeft((int) mPathPoint[0]);
            child.setRight(child.getLeft() + width);
        }

        // notify the child of its offset
        if (child instanceof OffsetAwareView) {
            OffsetAwareView offsetAwareView = (OffsetAwareView) child;
            // mPathPoint is a shared scratch array that is overwritten for the next child, so a
            // receiver must copy it to keep it. With the rotary layout off it still holds the last
            // computed point, or zeros if none was computed.
            offsetAwareView.notifyOffset(child.getX() / getWidth(), child.getY()
                    / getHeight(), mPathPoint);
        }
    }
}
