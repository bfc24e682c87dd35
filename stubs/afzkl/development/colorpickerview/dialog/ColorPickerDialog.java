// Stand-in for ColorPickerView's ColorPickerDialog (afzkl.development.colorpickerview): only the
// members this project calls.
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The user picks a colour with hue, saturation, value and (when visible) alpha sliders over a
 * swatch of the current colour; the caller adds the buttons.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private final View mSwatch;
    private final SeekBar mHue, mSat, mVal, mAlpha;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mSwatch = new View(context);
        layout.addView(mSwatch, LinearLayout.LayoutParams.MATCH_PARENT, 96);
        mHue = addBar(layout, 360, Math.round(hsv[0]));
        mSat = addBar(layout, 100, Math.round(hsv[1] * 100));
        mVal = addBar(layout, 100, Math.round(hsv[2] * 100));
        mAlpha = addBar(layout, 255, Color.alpha(initialColor));
        setView(layout);
        onProgressChanged(null, 0, false);
    }

    private SeekBar addBar(LinearLayout layout, int max, int progress) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(this);
        layout.addView(bar);
        return bar;
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlpha.setVisibility(visible ? View.VISIBLE : View.GONE);
        onProgressChanged(null, 0, false);
    }

    /** The picked colour; opaque while the alpha slider is hidden. */
    public int getColor() {
        int alpha = mAlpha.getVisibility() == View.VISIBLE ? mAlpha.getProgress() : 255;
        return Color.HSVToColor(alpha, new float[] {mHue.getProgress(), mSat.getProgress() / 100f, mVal.getProgress() / 100f});
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mSwatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
