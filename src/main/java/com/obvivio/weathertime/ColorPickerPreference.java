/*
 * A preference that stores a colour as the decimal string of its int value and shows it as a solid
 * 100x100 swatch in a rounded image. onSetInitialValue loads or persists that string, onBindView
 * finds the preview view and paints it from the string, and setColorPreview updates the string
 * and, once a view is bound, the swatch; it does not persist the value itself.
 */
package com.obvivio.weathertime;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obvivio.weathertimelib.MyLog;

public class ColorPickerPreference extends Preference
{
    private RoundedImageView mPreview;
    /**
     * Color.WHITE written as an int string, used when nothing has been persisted yet.
     */
    private static final String DEFAULT_VALUE = Integer.toString(Color.WHITE);
    private String mCurrentValue;

    public ColorPickerPreference(Context ctxt, AttributeSet attrs)
    {
        super(ctxt, attrs);
        setWidgetLayoutResource(R.layout.color_picker_preference);
    }

    public void setColorPreview(int intPreviewColor)
    {
        mCurrentValue = Integer.toString(intPreviewColor);
        // Before the first bind there is no view, so only the string changes; onBindView paints it
        // later.
        if(mPreview != null)
        {
            Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            image.eraseColor(intPreviewColor);
            mPreview.setImageBitmap(image);
        }


    }

	@Override
	protected View onCreateView(ViewGroup parent)
    {
		return super.onCreateView(parent);
	}

    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);
        try
        {
            mPreview = (RoundedImageView) view.findViewById(R.id.colorPrefPreview);
            // parseInt throws if the stored string is null or not an integer; the catch logs it
            // and the swatch stays empty.
            setColorPreview(Integer.parseInt(mCurrentValue));
        }
        catch(Exception ex)
        {
            MyLog.e(ex, "Error binding color preference view: " + ex.toString());
        }
    }

    @Override
	protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return a.getString(index);
    }

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
    {
        if (restoreValue)
        {
            mCurrentValue = getPersistedString(DEFAULT_VALUE);
        }
        else
        {
            mCurrentValue = (String)defaultValue;
            // Without a stored value, the XML default becomes the current value and is saved at
            // once.
            persistString(mCurrentValue);
        }
    }
}
