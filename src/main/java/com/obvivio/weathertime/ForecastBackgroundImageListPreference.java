/*
 * A list preference for the forecast background that replaces the standard dialog rows with custom
 * ones, each showing a preview image and a radio button. Clicking a row writes that entry's value
 * to "prefForecastBackground" through a shared editor, opens a colour picker for the fourth row,
 * refreshes the widget preview and closes the dialog. setPreview reads the stored key and draws
 * into the rounded image found in onBindView, either a solid bitmap of the stored custom colour or
 * a preview drawable. The preview bitmaps built in onPrepareDialogBuilder are matched to rows by
 * position, so their order must follow the entries array.
 */
package com.obvivio.weathertime;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obvivio.weathertimelib.MyLog;

import java.util.ArrayList;

public class ForecastBackgroundImageListPreference extends ListPreference
{
    Context mContext;
    RoundedImageView mPreview;
    private String mCurrentBackgroundPref;
    View[] Views;
    ArrayList<RadioButton> rButtonList;
    CharSequence[] entries;
    CharSequence[] entryValues;
    /**
     * Preview bitmaps indexed by row position; getView looks each one up by its position.
     */
    ArrayList<Bitmap> previewIcons;
    private LayoutInflater mInflater;
    CustomListPreferenceAdapter customListPreferenceAdapter = null;
    SharedPreferences prefs;
    /**
     * One editor shared by the row clicks and the colour dialog; every change is committed at
     * once.
     */
    SharedPreferences.Editor editor;

    public class CustomListPreferenceAdapter extends ArrayAdapter<CharSequence> implements View.OnClickListener
    {

        /**
         * Selected index given at construction; getView decides the checked row from the stored
         * preference instead.
         */
        int index;
        ForecastBackgroundImageListPreference ts;

        public CustomListPreferenceAdapter(Context context, int resource,
                                           CharSequence[] objects,
                                           int selected,
                                           ForecastBackgroundImageListPreference ts)
        {
            super(context, resource, objects);
            index = selected;
            this.ts = ts;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Each call inflates a fresh row without reusing convertView; the adapter's context
            // must be an Activity for this cast.
            View row = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.icon_list_row, parent, false);
            // The row id carries the position so onClick can recover which entry was chosen.
            row.setId(position);
            row.setOnClickListener(this);
            TextView tv = (TextView) row.findViewById(R.id.custom_list_view_row_text_view);
            tv.setText(entries[position]);

          ImageView view = (ImageView)row.findViewById(R.id.custom_list_view_lock_icon);

           RoundedImageView imgPreview = (RoundedImageView)row.findViewById(R.id.custom_list_view_preview_icon);
            // previewIcons needs at least as many bitmaps as there are entries, or get throws
            // IndexOutOfBoundsException.
            imgPreview.setImageBitmap(previewIcons.get(position));

            RadioButton tb = (RadioButton) row.findViewById(R.id.custom_list_view_row_radio_button);

                    // A row is checked when its value equals the stored key; with nothing stored
                    // the key reads as "change".
                    tb.setChecked(
                        entryValues[position].equals(prefs.getString("prefForecastBackground", "change"))

                    );
                    // The button only shows state; the row's own listener handles the click.
                    tb.setClickable(false);

            return row;
        }


        @Override
        public void onClick(View v)
        {
            // Position comes from the id set in getView.
            int index = v.getId();

            // Position 3 is the row shown with the rainbow preview; it opens the picker, which
            // does not wait, and then stores that row's value like any other.
            if(index == 3)
            {
                displayCustomBackgroundColorPicker();
                String value = String.valueOf(entryValues[index]);
                editor.putString("prefForecastBackground", value);
                editor.commit();
                // Go directly to color picker
            }
            else
            {
                String value = String.valueOf(entryValues[index]);
                editor.putString("prefForecastBackground", value);
                editor.commit();
            }

            // The picker's show() does not block. The preview is therefore redrawn before OK is
            // pressed, using the custom colour stored earlier; OK redraws it with the new colour.
            setPreview();
            // Closes only the list dialog; a colour picker opened above stays on screen.
            getDialog().dismiss();


        }

        private void displayCustomBackgroundColorPicker()
        {
            // The picker starts from the stored custom colour, or cyan if none is stored; a stored
            // value that is not an integer makes parseInt throw.
            final ColorPickerDialog colorDialog = new ColorPickerDialog(mContext, Integer.parseInt(prefs.getString("prefCustomForecastBackgroundColor", Integer.toString(Color.CYAN))));
            colorDialog.setAlphaSliderVisible(false);
            colorDialog.setTitle("Forecast Background Color");
            colorDialog.setButton(Dialog.BUTTON_POSITIVE, mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Stores the colour as the decimal string of its int, the form setPreview
                    // parses.
                    editor.putString("prefCustomForecastBackgroundColor", Integer.toString(colorDialog.getColor()));
                    editor.commit();
                    setPreview();
                }
            });

            // Cancel keeps the earlier custom colour; the background key was already written by
            // the row click.
            colorDialog.setButton(Dialog.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });


            colorDialog.show();
        }
    }



    public ForecastBackgroundImageListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Uses the same widget layout as the colour preference so onBindView finds the
        // colorPrefPreview image.
        setWidgetLayoutResource(R.layout.color_picker_preference);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        rButtonList = new ArrayList<>();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();
    }

    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);
        try
        {
            mPreview = (RoundedImageView) view.findViewById(R.id.colorPrefPreview);
            setPreview();
        }
        catch(Exception ex)
        {
            MyLog.e(ex, "Error binding color preference view: " + ex.toString());
        }
    }

    /**
     * Maps the stored background key to a preview. "customColor" paints a solid 100x100 bitmap,
     * the others a background; an earlier bitmap is cleared first so that it does not cover it.
     * The "NA" default means no custom colour is stored, so the background is left unchanged.
     * Unknown keys also leave it unchanged.
     */
    public void setPreview()
    {
        String bgPref = getCurrentBackgroundPref();
        if (mPreview != null)
        {
            mPreview.setImageBitmap(null);
        }

        if("customColor".equals(bgPref))
        {
            String custBGColor = prefs.getString("prefCustomForecastBackgroundColor", "NA");

            if(!"NA".equals(custBGColor))
            {
                int customBackColor = Integer.parseInt(custBGColor);

                Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                image.eraseColor(customBackColor);


                if (mPreview != null && image != null)
                {
                    mPreview.setImageBitmap(image);
                }
            }
        }
        else if("partlyCloudy".equals(bgPref))
        {
            // This branch and the ones after it use mPreview without a null check, so they rely on
            // onBindView having set it first.
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_partly_cloudy_2_preview));
        }
        else if("change".equals(bgPref))
        {
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_change_preview_scenic));
        }
        else if("changeBasic".equals(bgPref))
        {
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_change_preview));
        }
        else if("black".equals(bgPref))
        {
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_black_preview));
        }
        else if("blue".equals(bgPref))
        {
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_preview));
        }
        else if("purple".equals(bgPref))
        {
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_purple_preview));
        }
        else if("green".equals(bgPref))
        {
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_green_preview));
        }
        else if("orange".equals(bgPref))
        {
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_preview));
        }
        else if("red".equals(bgPref))
        {
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_red_preview));
        }
    }

    /**
     * Reads fresh from the default shared preferences on each call, so it sees values just
     * committed through the shared editor.
     */
    private String getCurrentBackgroundPref()
    {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("prefForecastBackground", "change");
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        // No positive button: a row click stores the choice and closes the dialog.
        builder.setPositiveButton(null, null);
        // Cached in fields because getView and onClick index these arrays by row position.
        entries = getEntries();
        entryValues = getEntryValues();
        previewIcons = new ArrayList<>();
        mCurrentBackgroundPref = getCurrentBackgroundPref();

       Bitmap lockIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_padlock);

        // Ten previews in row order; the fourth, rainbow, belongs to the row that opens the colour
        // picker.
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_partly_cloudy_2_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_change_preview_scenic));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_change_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rainbow));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_black_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_blue_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_purple_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_green_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_orange_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_red_preview));

        // Runs after the bitmaps are decoded; a missing or mismatched array aborts the dialog with
        // an exception.
        if (entries == null || entryValues == null || entries.length != entryValues.length)
        {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        // Reads the stored value with "0" as fallback; findIndexOfValue gives -1 when no entry
        // value matches.
        int v = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));

        // The adapter gets the values array as its items, but getView displays the cached entries
        // text.
        ListAdapter listAdapter = new CustomListPreferenceAdapter(getContext(), R.layout.icon_list_row, getEntryValues(), v, this);

        // Pass it to the AlertDialogBuilder
        builder.setAdapter(listAdapter, this);

        super.onPrepareDialogBuilder(builder);

    }
}
