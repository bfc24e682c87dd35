// Stand-in for the Wear support library's WearableListView: only the members this project calls.
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical RecyclerView list. A tapped row is reported to the ClickListener, and after each
 * layout or scroll every row that is an OnCenterProximityListener is told whether it is the row
 * nearest the list's vertical centre.
 */
public class WearableListView extends RecyclerView {
    private ClickListener mClickListener;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View row) {
                if (mClickListener != null) {
                    mClickListener.onClick((ViewHolder) getChildViewHolder(row));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        notifyCenterProximity(false);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        notifyCenterProximity(true);
    }

    private void notifyCenterProximity(boolean animate) {
        int center = getHeight() / 2;
        View centerRow = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            int distance = Math.abs((row.getTop() + row.getBottom()) / 2 - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                centerRow = row;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row instanceof OnCenterProximityListener) {
                if (row == centerRow) {
                    ((OnCenterProximityListener) row).onCenterPosition(animate);
                } else {
                    ((OnCenterProximityListener) row).onNonCenterPosition(animate);
                }
            }
        }
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        // Part of the interface the screens implement; this stand-in never reports it.
        void onTopEmptyRegionClick();
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }
}
