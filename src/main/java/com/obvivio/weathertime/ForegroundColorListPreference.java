/*
 * Lets a clock settings screen give one clock element a color: either a custom color from a picker
 * dialog, or a copy of another element's current color. Colors are kept in the default
 * SharedPreferences as decimal strings of ARGB ints, under keys such as prefFontColor or
 * prefAmbientHourHandColor. When the dialog opens, onPrepareDialogBuilder fills three parallel
 * sequences for the current key: labels, match codes and 100x100 swatches. The inner adapter then
 * draws one row per position and handles taps itself. Row 0 opens ColorPickerDialog, and any other
 * row copies the source key's string into this key. Both paths commit at once and redraw the
 * swatch beside the preference through setPreview.
 */
package com.obvivio.weathertime;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ListAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obvivio.weathertimelib.MyLog;

import java.util.ArrayList;

/**
 * A ListPreference whose choices are actions rather than stored values. A tap never calls setValue
 * or callChangeListener; the color number is written straight through the shared editor. The key
 * this instance was inflated with picks which list is built and which color is previewed.
 */
public class ForegroundColorListPreference extends ListPreference {
    private LayoutInflater mInflater;
    Context mContext;
    /**
     * Swatch in this preference's widget area. It stays null until onBindView finds it, and
     * setPreview does nothing while it is null.
     */
    RoundedImageView mPreview;
    SharedPreferences prefs;
    /**
     * One editor, created in the constructor, is reused for every write in this class. Each write
     * is followed by commit, which saves synchronously, so a read right after it sees the new
     * string.
     */
    SharedPreferences.Editor editor;
    View[] Views;
    /**
     * Rebuilt for the current key each time the dialog opens. Index i of entries, entryValues and
     * previewImages must describe the same row, because getView reads entries and previewImages by
     * position and onClick reads entryValues by the same position.
     */
    CharSequence[] entries;
    CharSequence[] entryValues;
    /**
     * Holds one bitmap per row, in row order. Row 0 holds the rainbow image; every other row holds
     * a freshly drawn swatch of the source key's color.
     */
    ArrayList<Bitmap> previewImages;
    CustomListPreferenceAdapter customListPreferenceAdapter = null;

    /**
     * Used when preferences are inflated from XML. The key comes from attrs through the super
     * call, and it is the string every branch in setPreview and onPrepareDialogBuilder compares
     * against.
     */
    public ForegroundColorListPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);

        // The widget layout must contain a RoundedImageView with id colorPrefPreview, because
        // onBindView casts the view it finds there.
        setWidgetLayoutResource(R.layout.color_picker_preference);

        mContext = ctxt;
        mInflater = LayoutInflater.from(ctxt);
        // All reads and writes in this class, including those of the copy rows, go through this
        // one default preferences file. That is why one key's color can be read and stored under
        // another key.
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();
    }

    /**
     * Runs whenever the settings list binds this row, so the swatch is redrawn after every list
     * refresh. A failure such as a missing or mistyped preview view, or a stored color that
     * Integer.parseInt rejects, is logged and leaves the row without a preview instead of breaking
     * the list.
     */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        try
        {
            mPreview = ((RoundedImageView)view.findViewById(R.id.colorPrefPreview));
            setPreview();
        }
        catch (Exception ex)
        {
            MyLog.e(ex, "Error binding color preference view: "+ex.toString());
        }
    }

    /**
     * Shows this key's own stored color, not the list choice that produced it. After a Match row
     * copies a color, the swatch shows the copied number. Each of the 20 keys that
     * onPrepareDialogBuilder handles has a branch here. Any other key leaves the swatch as it was.
     */
    public void setPreview()
    {
        if (mPreview != null)
        {
            // The key is read on each call rather than cached, so the preview always follows the
            // instance's current key.
            String strKey = getKey();

            if ("prefFontColor".equals(strKey))
            {
                // The clock-font key is prefFontColor, without the word Clock, and the Bitmap
                // getter for it is getClockFontColor.
                mPreview.setImageBitmap(getClockFontColor());
            }
            else if ("prefSecondsFontColor".equals(strKey))
            {
                mPreview.setImageBitmap(getSecondsFontColor());
            }
            else if ("prefDateFontColor".equals(strKey))
            {
                mPreview.setImageBitmap(getDateFontColor());
            }
            else if ("prefWeatherFontColor".equals(strKey))
            {
                mPreview.setImageBitmap(getWeatherFontColor());
            }
            else if ("prefBatteryFontColor".equals(strKey))
            {
                mPreview.setImageBitmap(getBatteryFontColor());
            }
            else if ("prefAmbientFontColor".equals(strKey))
            {
                // The ambient branches start here. They read the prefAmbient keys, which are
                // separate strings from the normal keys, so an ambient swatch never shows a normal
                // color unless one was copied in.
                mPreview.setImageBitmap(getAmbientClockFontColor());
            }
            else if ("prefAmbientDateFontColor".equals(strKey))
            {
                mPreview.setImageBitmap(getAmbientDateFontColor());
            }
            else if ("prefAmbientWeatherFontColor".equals(strKey))
            {
                mPreview.setImageBitmap(getAmbientWeatherFontColor());
            }
            else if ("prefAmbientBatteryFontColor".equals(strKey))
            {
                mPreview.setImageBitmap(getAmbientBatteryFontColor());
            }
            else if ("prefTickMarkColor".equals(strKey))
            {
                // The hand keys come in pairs. A plain key is color 1 and the key with suffix 2 is
                // color 2, each with its own getter.
                mPreview.setImageBitmap(getTickMarkColor());
            }
            else if ("prefHourHandColor".equals(strKey))
            {
                mPreview.setImageBitmap(getHourHandColor());
            }
            else if ("prefMinuteHandColor".equals(strKey))
            {
                mPreview.setImageBitmap(getMinuteHandColor());
            }
            else if ("prefSecondHandColor".equals(strKey))
            {
                mPreview.setImageBitmap(getSecondHandColor());
            }
            else if ("prefAmbientHourHandColor".equals(strKey))
            {
                mPreview.setImageBitmap(getAmbientHourHandColor());
            }
            else if ("prefAmbientMinuteHandColor".equals(strKey))
            {
                mPreview.setImageBitmap(getAmbientMinuteHandColor());
            }
            else if ("prefHourHandColor2".equals(strKey))
            {
                mPreview.setImageBitmap(getHourHandColor2());
            }
            else if ("prefMinuteHandColor2".equals(strKey))
            {
                mPreview.setImageBitmap(getMinuteHandColor2());
            }
            else if ("prefSecondHandColor2".equals(strKey))
            {
                mPreview.setImageBitmap(getSecondHandColor2());
            }
            else if ("prefAmbientHourHandColor2".equals(strKey))
            {
                mPreview.setImageBitmap(getAmbientHourHandColor2());
            }
            else if ("prefAmbientMinuteHandColor2".equals(strKey))
            {
                mPreview.setImageBitmap(getAmbientMinuteHandColor2());
            }
        }
    }

    /**
     * Builds the choice list for this instance's key and hands it to the dialog through a custom
     * adapter. Each branch offers row 0 as the custom picker, then every other color of the same
     * group except the key itself. That gives the 12 normal keys 12 rows each and the 8 ambient
     * keys 8 rows each. Normal and ambient colors never appear in each other's lists.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        // Without a positive button the dialog has no OK step, so one row tap both applies the
        // choice and closes the dialog.
        builder.setPositiveButton(null, null);
        String prefKey = getKey();
        // A new list is made on every open, so the swatches show the colors stored at that moment.
        // Each swatch is a new 100x100 ARGB_8888 bitmap of 100*100*4 = 40,000 bytes, about 440,000
        // bytes for the eleven swatches of a normal list, plus the decoded rainbow image.
        previewImages = new ArrayList<Bitmap>();
        // Each branch compares the key with equals on a literal, so a null key matches none of
        // them and goes straight to the length check below.
        if ("prefFontColor".equals(prefKey))
        {
            // The row order set here fixes what each position means. For the clock font the rows
            // run: custom, seconds, date, weather, battery, tick marks, then the hour, minute and
            // second hands, each as color 1 and then color 2. The clock font itself is left out,
            // so 11 match rows follow the custom row.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Seconds";
            entries[2] = "Match Date";
            entries[3] = "Match Weather";
            entries[4] = "Match Battery Indicator";
            entries[5] = "Match Tick Marks";
            entries[6] = "Match Hour Hand Color 1";
            entries[7] = "Match Hour Hand Color 2";
            entries[8] = "Match Minute Hand Color 1";
            entries[9] = "Match Minute Hand Color 2";
            entries[10] = "Match Second Hand Color 1";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            // onClick branches on position 0 before it looks at entryValues, so the customColor
            // code is never compared with anything.
            entryValues[0] = "customColor";
            entryValues[1] = "matchSeconds";
            entryValues[2] = "matchDate";
            entryValues[3] = "matchWeather";
            entryValues[4] = "matchBattery";
            entryValues[5] = "matchTickMarks";
            entryValues[6] = "matchHourHand";
            entryValues[7] = "matchHourHand2";
            entryValues[8] = "matchMinuteHand";
            entryValues[9] = "matchMinuteHand2";
            entryValues[10] = "matchSecondHand";
            entryValues[11] = "matchSecondHand2";
            // Row 0 shows the bundled rainbow image because no color exists for it until the
            // picker returns one.
            previewImages.add(getCustomColorBitmap());
            // From here on, each add must use the getter for the same source as the entry and
            // entryValues slot at that index. For example, the fourth add, getWeatherFontColor,
            // matches entries[3] Match Weather and entryValues[3] matchWeather.
            previewImages.add(getSecondsFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefSecondsFontColor".equals(prefKey))
        {
            // The seconds-font list keeps the clock list's order but puts Match Clock in row 1 in
            // place of itself. Tapping row 1 copies the string stored under prefFontColor into
            // prefSecondsFontColor.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Date";
            entries[3] = "Match Weather";
            entries[4] = "Match Battery Indicator";
            entries[5] = "Match Tick Marks";
            entries[6] = "Match Hour Hand Color 1";
            entries[7] = "Match Hour Hand Color 2";
            entries[8] = "Match Minute Hand Color 1";
            entries[9] = "Match Minute Hand Color 2";
            entries[10] = "Match Second Hand Color 1";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchDate";
            entryValues[3] = "matchWeather";
            entryValues[4] = "matchBattery";
            entryValues[5] = "matchTickMarks";
            entryValues[6] = "matchHourHand";
            entryValues[7] = "matchHourHand2";
            entryValues[8] = "matchMinuteHand";
            entryValues[9] = "matchMinuteHand2";
            entryValues[10] = "matchSecondHand";
            entryValues[11] = "matchSecondHand2";
            previewImages.add(getCustomColorBitmap());
            // This row's swatch is the clock font color, read from prefFontColor through
            // getClockFontColor.
            previewImages.add(getClockFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefDateFontColor".equals(prefKey))
        {
            // For the date font, rows 1 and 2 are the clock and seconds fonts, and row 3 skips
            // ahead to weather. For example, row 2 copies prefSecondsFontColor, and its swatch is
            // drawn from the same key.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Seconds";
            entries[3] = "Match Weather";
            entries[4] = "Match Battery Indicator";
            entries[5] = "Match Tick Marks";
            entries[6] = "Match Hour Hand Color 1";
            entries[7] = "Match Hour Hand Color 2";
            entries[8] = "Match Minute Hand Color 1";
            entries[9] = "Match Minute Hand Color 2";
            entries[10] = "Match Second Hand Color 1";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchSeconds";
            entryValues[3] = "matchWeather";
            entryValues[4] = "matchBattery";
            entryValues[5] = "matchTickMarks";
            entryValues[6] = "matchHourHand";
            entryValues[7] = "matchHourHand2";
            entryValues[8] = "matchMinuteHand";
            entryValues[9] = "matchMinuteHand2";
            entryValues[10] = "matchSecondHand";
            entryValues[11] = "matchSecondHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getClockFontColor());
            previewImages.add(getSecondsFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefWeatherFontColor".equals(prefKey))
        {
            // The weather list drops itself from row 3, so row 3 becomes Match Date. Row 4 is
            // still the battery indicator, whose swatch and copied string both come from
            // prefBatteryFontColor.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Seconds";
            entries[3] = "Match Date";
            entries[4] = "Match Battery Indicator";
            entries[5] = "Match Tick Marks";
            entries[6] = "Match Hour Hand Color 1";
            entries[7] = "Match Hour Hand Color 2";
            entries[8] = "Match Minute Hand Color 1";
            entries[9] = "Match Minute Hand Color 2";
            entries[10] = "Match Second Hand Color 1";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchSeconds";
            entryValues[3] = "matchDate";
            entryValues[4] = "matchBattery";
            entryValues[5] = "matchTickMarks";
            entryValues[6] = "matchHourHand";
            entryValues[7] = "matchHourHand2";
            entryValues[8] = "matchMinuteHand";
            entryValues[9] = "matchMinuteHand2";
            entryValues[10] = "matchSecondHand";
            entryValues[11] = "matchSecondHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getClockFontColor());
            previewImages.add(getSecondsFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefBatteryFontColor".equals(prefKey))
        {
            // The battery list moves weather into row 4 and continues with tick marks in row 5.
            // Rows 6 to 11 are the six hand colors, in the same order as in every normal list that
            // contains all six.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Seconds";
            entries[3] = "Match Date";
            entries[4] = "Match Weather";
            entries[5] = "Match Tick Marks";
            entries[6] = "Match Hour Hand Color 1";
            entries[7] = "Match Hour Hand Color 2";
            entries[8] = "Match Minute Hand Color 1";
            entries[9] = "Match Minute Hand Color 2";
            entries[10] = "Match Second Hand Color 1";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchSeconds";
            entryValues[3] = "matchDate";
            entryValues[4] = "matchWeather";
            entryValues[5] = "matchTickMarks";
            entryValues[6] = "matchHourHand";
            entryValues[7] = "matchHourHand2";
            entryValues[8] = "matchMinuteHand";
            entryValues[9] = "matchMinuteHand2";
            entryValues[10] = "matchSecondHand";
            entryValues[11] = "matchSecondHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getClockFontColor());
            previewImages.add(getSecondsFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefTickMarkColor".equals(prefKey))
        {
            // Tick marks take the battery indicator into row 5 and leave themselves out. The hand
            // rows 6 to 11 are unchanged, so row 9, for example, still copies
            // prefMinuteHandColor2.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Seconds";
            entries[3] = "Match Date";
            entries[4] = "Match Weather";
            entries[5] = "Match Battery Indicator";
            entries[6] = "Match Hour Hand Color 1";
            entries[7] = "Match Hour Hand Color 2";
            entries[8] = "Match Minute Hand Color 1";
            entries[9] = "Match Minute Hand Color 2";
            entries[10] = "Match Second Hand Color 1";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchSeconds";
            entryValues[3] = "matchDate";
            entryValues[4] = "matchWeather";
            entryValues[5] = "matchBattery";
            entryValues[6] = "matchHourHand";
            entryValues[7] = "matchHourHand2";
            entryValues[8] = "matchMinuteHand";
            entryValues[9] = "matchMinuteHand2";
            entryValues[10] = "matchSecondHand";
            entryValues[11] = "matchSecondHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getClockFontColor());
            previewImages.add(getSecondsFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefHourHandColor".equals(prefKey))
        {
            // For hour hand color 1, tick marks move into row 6, and row 7 offers the key's own
            // partner, hour hand color 2. Picking row 7 copies prefHourHandColor2 into
            // prefHourHandColor.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Seconds";
            entries[3] = "Match Date";
            entries[4] = "Match Weather";
            entries[5] = "Match Battery Indicator";
            entries[6] = "Match Tick Marks";
            entries[7] = "Match Hour Hand Color 2";
            entries[8] = "Match Minute Hand Color 1";
            entries[9] = "Match Minute Hand Color 2";
            entries[10] = "Match Second Hand Color 1";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchSeconds";
            entryValues[3] = "matchDate";
            entryValues[4] = "matchWeather";
            entryValues[5] = "matchBattery";
            entryValues[6] = "matchTickMarks";
            entryValues[7] = "matchHourHand2";
            entryValues[8] = "matchMinuteHand";
            entryValues[9] = "matchMinuteHand2";
            entryValues[10] = "matchSecondHand";
            entryValues[11] = "matchSecondHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getClockFontColor());
            previewImages.add(getSecondsFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefHourHandColor2".equals(prefKey))
        {
            // The hour hand color 2 list mirrors the one above, with row 7 pointing back to color
            // 1. Either key of the pair can therefore take the other's current color.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Seconds";
            entries[3] = "Match Date";
            entries[4] = "Match Weather";
            entries[5] = "Match Battery Indicator";
            entries[6] = "Match Tick Marks";
            entries[7] = "Match Hour Hand Color 1";
            entries[8] = "Match Minute Hand Color 1";
            entries[9] = "Match Minute Hand Color 2";
            entries[10] = "Match Second Hand Color 1";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchSeconds";
            entryValues[3] = "matchDate";
            entryValues[4] = "matchWeather";
            entryValues[5] = "matchBattery";
            entryValues[6] = "matchTickMarks";
            entryValues[7] = "matchHourHand";
            entryValues[8] = "matchMinuteHand";
            entryValues[9] = "matchMinuteHand2";
            entryValues[10] = "matchSecondHand";
            entryValues[11] = "matchSecondHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getClockFontColor());
            previewImages.add(getSecondsFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefMinuteHandColor".equals(prefKey))
        {
            // Minute hand color 1 keeps both hour colors in rows 7 and 8 and offers its own color
            // 2 in row 9. The second-hand pair stays in rows 10 and 11.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Seconds";
            entries[3] = "Match Date";
            entries[4] = "Match Weather";
            entries[5] = "Match Battery Indicator";
            entries[6] = "Match Tick Marks";
            entries[7] = "Match Hour Hand Color 1";
            entries[8] = "Match Hour Hand Color 2";
            entries[9] = "Match Minute Hand Color 2";
            entries[10] = "Match Second Hand Color 1";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchSeconds";
            entryValues[3] = "matchDate";
            entryValues[4] = "matchWeather";
            entryValues[5] = "matchBattery";
            entryValues[6] = "matchTickMarks";
            entryValues[7] = "matchHourHand";
            entryValues[8] = "matchHourHand2";
            entryValues[9] = "matchMinuteHand2";
            entryValues[10] = "matchSecondHand";
            entryValues[11] = "matchSecondHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getClockFontColor());
            previewImages.add(getSecondsFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefMinuteHandColor2".equals(prefKey))
        {
            // Here row 9 is minute hand color 1. The code matchMinuteHand in entryValues[9] and
            // getMinuteHandColor in the tenth add keep that row consistent.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Seconds";
            entries[3] = "Match Date";
            entries[4] = "Match Weather";
            entries[5] = "Match Battery Indicator";
            entries[6] = "Match Tick Marks";
            entries[7] = "Match Hour Hand Color 1";
            entries[8] = "Match Hour Hand Color 2";
            entries[9] = "Match Minute Hand Color 1";
            entries[10] = "Match Second Hand Color 1";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchSeconds";
            entryValues[3] = "matchDate";
            entryValues[4] = "matchWeather";
            entryValues[5] = "matchBattery";
            entryValues[6] = "matchTickMarks";
            entryValues[7] = "matchHourHand";
            entryValues[8] = "matchHourHand2";
            entryValues[9] = "matchMinuteHand";
            entryValues[10] = "matchSecondHand";
            entryValues[11] = "matchSecondHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getClockFontColor());
            previewImages.add(getSecondsFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getSecondHandColor());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefSecondHandColor".equals(prefKey))
        {
            // Second hand color 1 lists every normal source up to minute hand color 2 in rows 1 to
            // 10 and ends with its own color 2 in row 11.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Seconds";
            entries[3] = "Match Date";
            entries[4] = "Match Weather";
            entries[5] = "Match Battery Indicator";
            entries[6] = "Match Tick Marks";
            entries[7] = "Match Hour Hand Color 1";
            entries[8] = "Match Hour Hand Color 2";
            entries[9] = "Match Minute Hand Color 1";
            entries[10] = "Match Minute Hand Color 2";
            entries[11] = "Match Second Hand Color 2";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchSeconds";
            entryValues[3] = "matchDate";
            entryValues[4] = "matchWeather";
            entryValues[5] = "matchBattery";
            entryValues[6] = "matchTickMarks";
            entryValues[7] = "matchHourHand";
            entryValues[8] = "matchHourHand2";
            entryValues[9] = "matchMinuteHand";
            entryValues[10] = "matchMinuteHand2";
            entryValues[11] = "matchSecondHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getClockFontColor());
            previewImages.add(getSecondsFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor2());
        }
        else if ("prefSecondHandColor2".equals(prefKey))
        {
            // The last normal list ends with second hand color 1 in row 11. It is the only normal
            // list without matchSecondHand2, just as the list above is the only one without
            // matchSecondHand.
            entries = new String[12];
            entries[0] = "Custom Color";
            entries[1] = "Match Clock";
            entries[2] = "Match Seconds";
            entries[3] = "Match Date";
            entries[4] = "Match Weather";
            entries[5] = "Match Battery Indicator";
            entries[6] = "Match Tick Marks";
            entries[7] = "Match Hour Hand Color 1";
            entries[8] = "Match Hour Hand Color 2";
            entries[9] = "Match Minute Hand Color 1";
            entries[10] = "Match Minute Hand Color 2";
            entries[11] = "Match Second Hand Color 1";
            entryValues = new String[12];
            entryValues[0] = "customColor";
            entryValues[1] = "matchClock";
            entryValues[2] = "matchSeconds";
            entryValues[3] = "matchDate";
            entryValues[4] = "matchWeather";
            entryValues[5] = "matchBattery";
            entryValues[6] = "matchTickMarks";
            entryValues[7] = "matchHourHand";
            entryValues[8] = "matchHourHand2";
            entryValues[9] = "matchMinuteHand";
            entryValues[10] = "matchMinuteHand2";
            entryValues[11] = "matchSecondHand";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getClockFontColor());
            previewImages.add(getSecondsFontColor());
            previewImages.add(getDateFontColor());
            previewImages.add(getWeatherFontColor());
            previewImages.add(getBatteryFontColor());
            previewImages.add(getTickMarkColor());
            previewImages.add(getHourHandColor());
            previewImages.add(getHourHandColor2());
            previewImages.add(getMinuteHandColor());
            previewImages.add(getMinuteHandColor2());
            previewImages.add(getSecondHandColor());
        }
        else if ("prefAmbientFontColor".equals(prefKey))
        {
            // Ambient keys get 8 rows and offer only ambient sources: the date, weather and
            // battery fonts, then the ambient hour and minute hands, each as color 1 and color 2.
            // The ambient clock font is this key, so it is left out. These lists have no tick-mark
            // or second-hand row.
            entries = new String[8];
            entries[0] = "Custom Color";
            entries[1] = "Match Ambient Date";
            entries[2] = "Match Ambient Weather";
            entries[3] = "Match Ambient Battery Indicator";
            entries[4] = "Match Ambient Hour Hand Color 1";
            entries[5] = "Match Ambient Hour Hand Color 2";
            entries[6] = "Match Ambient Minute Hand Color 1";
            entries[7] = "Match Ambient Minute Hand Color 2";
            entryValues = new String[8];
            entryValues[0] = "customColor";
            entryValues[1] = "matchAmbientDate";
            entryValues[2] = "matchAmbientWeather";
            entryValues[3] = "matchAmbientBattery";
            entryValues[4] = "matchAmbientHourHand";
            entryValues[5] = "matchAmbientHourHand2";
            entryValues[6] = "matchAmbientMinuteHand";
            entryValues[7] = "matchAmbientMinuteHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getAmbientDateFontColor());
            previewImages.add(getAmbientWeatherFontColor());
            previewImages.add(getAmbientBatteryFontColor());
            previewImages.add(getAmbientHourHandColor());
            previewImages.add(getAmbientHourHandColor2());
            previewImages.add(getAmbientMinuteHandColor());
            previewImages.add(getAmbientMinuteHandColor2());
        }
        else if ("prefAmbientDateFontColor".equals(prefKey))
        {
            // For the ambient date font, row 1 is Match Ambient Clock. Its code matchAmbientClock
            // copies prefAmbientFontColor, which is the key the ambient clock font is stored
            // under.
            entries = new String[8];
            entries[0] = "Custom Color";
            entries[1] = "Match Ambient Clock";
            entries[2] = "Match Ambient Weather";
            entries[3] = "Match Ambient Battery Indicator";
            entries[4] = "Match Ambient Hour Hand Color 1";
            entries[5] = "Match Ambient Hour Hand Color 2";
            entries[6] = "Match Ambient Minute Hand Color 1";
            entries[7] = "Match Ambient Minute Hand Color 2";
            entryValues = new String[8];
            entryValues[0] = "customColor";
            entryValues[1] = "matchAmbientClock";
            entryValues[2] = "matchAmbientWeather";
            entryValues[3] = "matchAmbientBattery";
            entryValues[4] = "matchAmbientHourHand";
            entryValues[5] = "matchAmbientHourHand2";
            entryValues[6] = "matchAmbientMinuteHand";
            entryValues[7] = "matchAmbientMinuteHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getAmbientClockFontColor());
            previewImages.add(getAmbientWeatherFontColor());
            previewImages.add(getAmbientBatteryFontColor());
            previewImages.add(getAmbientHourHandColor());
            previewImages.add(getAmbientHourHandColor2());
            previewImages.add(getAmbientMinuteHandColor());
            previewImages.add(getAmbientMinuteHandColor2());
        }
        else if ("prefAmbientWeatherFontColor".equals(prefKey))
        {
            // The ambient weather list puts the ambient date in row 2 and the ambient battery
            // indicator in row 3. The four ambient hand rows keep positions 4 to 7.
            entries = new String[8];
            entries[0] = "Custom Color";
            entries[1] = "Match Ambient Clock";
            entries[2] = "Match Ambient Date";
            entries[3] = "Match Ambient Battery Indicator";
            entries[4] = "Match Ambient Hour Hand Color 1";
            entries[5] = "Match Ambient Hour Hand Color 2";
            entries[6] = "Match Ambient Minute Hand Color 1";
            entries[7] = "Match Ambient Minute Hand Color 2";
            entryValues = new String[8];
            entryValues[0] = "customColor";
            entryValues[1] = "matchAmbientClock";
            entryValues[2] = "matchAmbientDate";
            entryValues[3] = "matchAmbientBattery";
            entryValues[4] = "matchAmbientHourHand";
            entryValues[5] = "matchAmbientHourHand2";
            entryValues[6] = "matchAmbientMinuteHand";
            entryValues[7] = "matchAmbientMinuteHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getAmbientClockFontColor());
            previewImages.add(getAmbientDateFontColor());
            previewImages.add(getAmbientBatteryFontColor());
            previewImages.add(getAmbientHourHandColor());
            previewImages.add(getAmbientHourHandColor2());
            previewImages.add(getAmbientMinuteHandColor());
            previewImages.add(getAmbientMinuteHandColor2());
        }
        else if ("prefAmbientBatteryFontColor".equals(prefKey))
        {
            // The ambient battery list runs clock, date and weather in rows 1 to 3. Rows 4 to 7
            // are the ambient hand colors, unchanged from the lists above.
            entries = new String[8];
            entries[0] = "Custom Color";
            entries[1] = "Match Ambient Clock";
            entries[2] = "Match Ambient Date";
            entries[3] = "Match Ambient Weather";
            entries[4] = "Match Ambient Hour Hand Color 1";
            entries[5] = "Match Ambient Hour Hand Color 2";
            entries[6] = "Match Ambient Minute Hand Color 1";
            entries[7] = "Match Ambient Minute Hand Color 2";
            entryValues = new String[8];
            entryValues[0] = "customColor";
            entryValues[1] = "matchAmbientClock";
            entryValues[2] = "matchAmbientDate";
            entryValues[3] = "matchAmbientWeather";
            entryValues[4] = "matchAmbientHourHand";
            entryValues[5] = "matchAmbientHourHand2";
            entryValues[6] = "matchAmbientMinuteHand";
            entryValues[7] = "matchAmbientMinuteHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getAmbientClockFontColor());
            previewImages.add(getAmbientDateFontColor());
            previewImages.add(getAmbientWeatherFontColor());
            previewImages.add(getAmbientHourHandColor());
            previewImages.add(getAmbientHourHandColor2());
            previewImages.add(getAmbientMinuteHandColor());
            previewImages.add(getAmbientMinuteHandColor2());
        }
        else if ("prefAmbientHourHandColor".equals(prefKey))
        {
            // For ambient hour hand color 1, the battery indicator moves into row 4, and row 5
            // offers the key's partner, ambient hour hand color 2.
            entries = new String[8];
            entries[0] = "Custom Color";
            entries[1] = "Match Ambient Clock";
            entries[2] = "Match Ambient Date";
            entries[3] = "Match Ambient Weather";
            entries[4] = "Match Ambient Battery Indicator";
            entries[5] = "Match Ambient Hour Hand Color 2";
            entries[6] = "Match Ambient Minute Hand Color 1";
            entries[7] = "Match Ambient Minute Hand Color 2";
            entryValues = new String[8];
            entryValues[0] = "customColor";
            entryValues[1] = "matchAmbientClock";
            entryValues[2] = "matchAmbientDate";
            entryValues[3] = "matchAmbientWeather";
            entryValues[4] = "matchAmbientBattery";
            entryValues[5] = "matchAmbientHourHand2";
            entryValues[6] = "matchAmbientMinuteHand";
            entryValues[7] = "matchAmbientMinuteHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getAmbientClockFontColor());
            previewImages.add(getAmbientDateFontColor());
            previewImages.add(getAmbientWeatherFontColor());
            previewImages.add(getAmbientBatteryFontColor());
            previewImages.add(getAmbientHourHandColor2());
            previewImages.add(getAmbientMinuteHandColor());
            previewImages.add(getAmbientMinuteHandColor2());
        }
        else if ("prefAmbientHourHandColor2".equals(prefKey))
        {
            // This list mirrors the one above, with row 5 pointing back to ambient hour hand color
            // 1, so each of the pair can take the other's color.
            entries = new String[8];
            entries[0] = "Custom Color";
            entries[1] = "Match Ambient Clock";
            entries[2] = "Match Ambient Date";
            entries[3] = "Match Ambient Weather";
            entries[4] = "Match Ambient Battery Indicator";
            entries[5] = "Match Ambient Hour Hand Color 1";
            entries[6] = "Match Ambient Minute Hand Color 1";
            entries[7] = "Match Ambient Minute Hand Color 2";
            entryValues = new String[8];
            entryValues[0] = "customColor";
            entryValues[1] = "matchAmbientClock";
            entryValues[2] = "matchAmbientDate";
            entryValues[3] = "matchAmbientWeather";
            entryValues[4] = "matchAmbientBattery";
            entryValues[5] = "matchAmbientHourHand";
            entryValues[6] = "matchAmbientMinuteHand";
            entryValues[7] = "matchAmbientMinuteHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getAmbientClockFontColor());
            previewImages.add(getAmbientDateFontColor());
            previewImages.add(getAmbientWeatherFontColor());
            previewImages.add(getAmbientBatteryFontColor());
            previewImages.add(getAmbientHourHandColor());
            previewImages.add(getAmbientMinuteHandColor());
            previewImages.add(getAmbientMinuteHandColor2());
        }
        else if ("prefAmbientMinuteHandColor".equals(prefKey))
        {
            // Ambient minute hand color 1 keeps both ambient hour colors in rows 5 and 6 and ends
            // with its own color 2 in row 7.
            entries = new String[8];
            entries[0] = "Custom Color";
            entries[1] = "Match Ambient Clock";
            entries[2] = "Match Ambient Date";
            entries[3] = "Match Ambient Weather";
            entries[4] = "Match Ambient Battery Indicator";
            entries[5] = "Match Ambient Hour Hand Color 1";
            entries[6] = "Match Ambient Hour Hand Color 2";
            entries[7] = "Match Ambient Minute Hand Color 2";
            entryValues = new String[8];
            entryValues[0] = "customColor";
            entryValues[1] = "matchAmbientClock";
            entryValues[2] = "matchAmbientDate";
            entryValues[3] = "matchAmbientWeather";
            entryValues[4] = "matchAmbientBattery";
            entryValues[5] = "matchAmbientHourHand";
            entryValues[6] = "matchAmbientHourHand2";
            entryValues[7] = "matchAmbientMinuteHand2";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getAmbientClockFontColor());
            previewImages.add(getAmbientDateFontColor());
            previewImages.add(getAmbientWeatherFontColor());
            previewImages.add(getAmbientBatteryFontColor());
            previewImages.add(getAmbientHourHandColor());
            previewImages.add(getAmbientHourHandColor2());
            previewImages.add(getAmbientMinuteHandColor2());
        }
        else if ("prefAmbientMinuteHandColor2".equals(prefKey))
        {
            // The last ambient list ends with ambient minute hand color 1 in row 7, so it is the
            // only ambient list without matchAmbientMinuteHand2.
            entries = new String[8];
            entries[0] = "Custom Color";
            entries[1] = "Match Ambient Clock";
            entries[2] = "Match Ambient Date";
            entries[3] = "Match Ambient Weather";
            entries[4] = "Match Ambient Battery Indicator";
            entries[5] = "Match Ambient Hour Hand Color 1";
            entries[6] = "Match Ambient Hour Hand Color 2";
            entries[7] = "Match Ambient Minute Hand Color 1";
            entryValues = new String[8];
            entryValues[0] = "customColor";
            entryValues[1] = "matchAmbientClock";
            entryValues[2] = "matchAmbientDate";
            entryValues[3] = "matchAmbientWeather";
            entryValues[4] = "matchAmbientBattery";
            entryValues[5] = "matchAmbientHourHand";
            entryValues[6] = "matchAmbientHourHand2";
            entryValues[7] = "matchAmbientMinuteHand";
            previewImages.add(getCustomColorBitmap());
            previewImages.add(getAmbientClockFontColor());
            previewImages.add(getAmbientDateFontColor());
            previewImages.add(getAmbientWeatherFontColor());
            previewImages.add(getAmbientBatteryFontColor());
            previewImages.add(getAmbientHourHandColor());
            previewImages.add(getAmbientHourHandColor2());
            previewImages.add(getAmbientMinuteHandColor());
        }
        // Also passes the arrays to ListPreference, so the base class and the check below work on
        // the arrays built for this key.
        setEntries(entries);
        setEntryValues(entryValues);

        // A key with no branch above reaches this point with the arrays left over from an earlier
        // open of this instance. If none was built before, they are still null, and this check
        // throws.
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        // findIndexOfValue returns -1 when the string is not one of the entryValues. The result
        // only goes to the adapter's constructor.
        int index = findIndexOfValue(this.getSharedPreferences().getString(this.getKey(), "0"));
        // ArrayAdapter counts its items from the entryValues array passed here, so the list shows
        // entryValues.length rows. getView still takes each row's label from entries and its image
        // from previewImages at the same position, which is why all three must have the same
        // length.
        ListAdapter listAdapter = new CustomListPreferenceAdapter(this.getContext(), R.layout.icon_list_row, this.getEntryValues(), index, this);
        // Each row installs its own click listener in getView, so taps are handled by the
        // adapter's onClick rather than by the listener given here.
        builder.setAdapter(listAdapter, this);
        // Called last, so ListPreference sees entries and entryValues already set for this key and
        // the positive button already removed.
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Draws each row from the outer entries and previewImages fields and handles taps itself. The
     * row's view id carries its position, and onClick uses that id to index entryValues.
     * Everything it writes goes to the outer preference's key through the outer editor.
     */
    public class CustomListPreferenceAdapter extends ArrayAdapter<CharSequence> implements View.OnClickListener {
        int index;
        ForegroundColorListPreference ts;

        /**
         * The objects array sets only the row count. Row content comes from the outer class's
         * fields, not from these items.
         */
        public CustomListPreferenceAdapter(Context context, int textViewResourceId, CharSequence[] objects, int selected, ForegroundColorListPreference ts) {
            super(context, textViewResourceId, objects);
            this.index = selected;
            this.ts = ts;
        }

        /**
         * Inflates a new row on every call without reusing convertView, which costs little for
         * lists of 8 or 12 rows. The adapter's context must be an Activity, because the inflater
         * is reached through a cast; any other Context throws ClassCastException here.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.foreground_icon_list_row, parent, false);
            // The id is the row's position, for example 3 for the fourth row. onClick reads it
            // back to reach entryValues[3] without keeping its own reference to the rows.
            row.setId(position);
            row.setOnClickListener(this);
            TextView tv = (TextView) row.findViewById(R.id.custom_list_view_row_text_view);
            tv.setText(entries[position]);
            RoundedImageView imgPreview = (RoundedImageView) row.findViewById(R.id.custom_list_view_preview_icon);
            // The list must hold at least as many bitmaps as there are rows. A shorter list throws
            // IndexOutOfBoundsException when the last rows are drawn.
            imgPreview.setImageBitmap(previewImages.get(position));
            return row;
        }

        /**
         * Position 0 opens the picker. Any other position copies the current string of the matched
         * source key into this key, as a one-time copy: later changes to the source key are not
         * followed. For example, on prefDateFontColor row 3 is matchWeather. If
         * prefWeatherFontColor is unset, its getter returns "-1", which is Color.WHITE, and "-1"
         * is stored under prefDateFontColor.
         */
        @Override
        public void onClick(View v) {
            int index = v.getId();
            if (index == 0)
            {
                displayCustomColorPicker();
            }
            else
            {
                // Every code listed in onPrepareDialogBuilder has a branch below. A new code
                // without one would store this empty string, which Integer.parseInt later rejects
                // in getForeGroundColor and in displayCustomColorPicker.
                String strValue = "";
                // The checks are separate ifs rather than else-ifs. The codes are distinct, so at
                // most one of them matches, and their order has no effect.
                if ("matchClock".equals(entryValues[index]))
                {
                    strValue = getClockFontColorString();
                }
                if ("matchSeconds".equals(entryValues[index]))
                {
                    strValue = getSecondsFontColorString();
                }
                if ("matchDate".equals(entryValues[index]))
                {
                    strValue = getDateFontColorString();
                }
                if ("matchWeather".equals(entryValues[index]))
                {
                    strValue = getWeatherFontColorString();
                }
                if ("matchBattery".equals(entryValues[index]))
                {
                    strValue = getBatteryFontColorString();
                }
                if ("matchTickMarks".equals(entryValues[index]))
                {
                    strValue = getTickMarkColorString();
                }
                // The codes with no suffix copy color 1 of a hand, and those ending in 2 copy
                // color 2. matchHourHand, for example, reads prefHourHandColor, not
                // prefHourHandColor2.
                if ("matchHourHand".equals(entryValues[index]))
                {
                    strValue = getHourHandColorString();
                }
                if ("matchMinuteHand".equals(entryValues[index]))
                {
                    strValue = getMinuteHandColorString();
                }
                if ("matchSecondHand".equals(entryValues[index]))
                {
                    strValue = getSecondHandColorString();
                }
                if ("matchHourHand2".equals(entryValues[index]))
                {
                    strValue = getHourHandColor2String();
                }
                if ("matchMinuteHand2".equals(entryValues[index]))
                {
                    strValue = getMinuteHandColor2String();
                }
                if ("matchSecondHand2".equals(entryValues[index]))
                {
                    strValue = getSecondHandColor2String();
                }
                // The ambient codes read only the prefAmbient keys. matchAmbientClock reads
                // prefAmbientFontColor, just as matchClock reads prefFontColor.
                if ("matchAmbientClock".equals(entryValues[index]))
                {
                    strValue = getAmbientClockFontColorString();
                }
                if ("matchAmbientDate".equals(entryValues[index]))
                {
                    strValue = getAmbientDateFontColorString();
                }
                if ("matchAmbientWeather".equals(entryValues[index]))
                {
                    strValue = getAmbientWeatherFontColorString();
                }
                if ("matchAmbientBattery".equals(entryValues[index]))
                {
                    strValue = getAmbientBatteryFontColorString();
                }
                if ("matchAmbientHourHand".equals(entryValues[index]))
                {
                    strValue = getAmbientHourHandColorString();
                }
                if ("matchAmbientMinuteHand".equals(entryValues[index]))
                {
                    strValue = getAmbientMinuteHandColorString();
                }
                if ("matchAmbientHourHand2".equals(entryValues[index]))
                {
                    strValue = getAmbientHourHandColor2String();
                }
                if ("matchAmbientMinuteHand2".equals(entryValues[index]))
                {
                    strValue = getAmbientMinuteHandColor2String();
                }

                // The stored value is the color number itself, never the chosen code, so readers
                // of this key get a plain ARGB string, the same form the picker writes.
                editor.putString(getKey(), strValue);
                // commit writes before returning, so the setPreview call below already reads the
                // copied string.
                editor.commit();
            }

            // For index 0 this runs right after the picker is shown, before the picker's OK
            // handler stores a color and draws it again. The list dialog closes while the picker
            // stays open.
            setPreview();
            getDialog().dismiss();
        }

        /**
         * Opens a color picker seeded with this key's stored color. When the key is unset, it
         * falls back to Color.DKGRAY, whose stored form is "-12303292". Swatches fall back to
         * white instead, so an unset key previews white while the picker starts dark gray.
         */
        private void displayCustomColorPicker() {
            // Integer.parseInt throws NumberFormatException on a stored string that is not a
            // decimal int. Nothing in this method catches it, so it reaches the row's click
            // handler.
            final ColorPickerDialog colorDialog = new ColorPickerDialog(mContext, Integer.parseInt(prefs.getString(getKey(), Integer.toString(Color.DKGRAY))));
            // With the alpha slider hidden, the user can only set the red, green and blue parts of
            // the color.
            colorDialog.setAlphaSliderVisible(false);
            colorDialog.setTitle(getTitle());
            // OK stores the picker's int as decimal text, the same form that getForeGroundColor
            // parses. Pure red, 0xFFFF0000, for example, is stored as "-65536".
            colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putString(getKey(), Integer.toString(colorDialog.getColor()));
                    editor.commit();
                    // The swatch is redrawn again here because the setPreview call in the row
                    // handler ran before any color was chosen.
                    setPreview();
                }
            });
            // Cancel writes nothing, so the key keeps its earlier value. The empty handler only
            // gives the button a label; AlertDialog closes the picker on the press.
            colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            colorDialog.show();
        }
    }

    /**
     * Decodes the rainbow drawable afresh on each call, so each opening of the list creates one
     * new bitmap for row 0.
     */
    private Bitmap getCustomColorBitmap()
    {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rainbow);
    }

    /**
     * The getters below come in pairs per key. The Bitmap form builds a swatch for rows and
     * previews, and the String form returns the raw stored text for copying into another key.
     */
    private Bitmap getTickMarkColor()
    {
        return getForeGroundColor("prefTickMarkColor");
    }

    private String getTickMarkColorString()
    {
        return getForeGroundColorString("prefTickMarkColor");
    }

    /**
     * Hour hand color 1. The getters with suffix 2 read the keys with suffix 2 and back the Color
     * 2 rows.
     */
    private Bitmap getHourHandColor()
    {
        return getForeGroundColor("prefHourHandColor");
    }

    private String getHourHandColorString()
    {
        return getForeGroundColorString("prefHourHandColor");
    }

    private Bitmap getMinuteHandColor()
    {
        return getForeGroundColor("prefMinuteHandColor");
    }

    private String getMinuteHandColorString()
    {
        return getForeGroundColorString("prefMinuteHandColor");
    }

    private Bitmap getSecondHandColor()
    {
        return getForeGroundColor("prefSecondHandColor");
    }

    private String getSecondHandColorString()
    {
        return getForeGroundColorString("prefSecondHandColor");
    }

    private Bitmap getHourHandColor2()
    {
        return getForeGroundColor("prefHourHandColor2");
    }

    private String getHourHandColor2String()
    {
        return getForeGroundColorString("prefHourHandColor2");
    }

    private Bitmap getMinuteHandColor2()
    {
        return getForeGroundColor("prefMinuteHandColor2");
    }

    private String getMinuteHandColor2String()
    {
        return getForeGroundColorString("prefMinuteHandColor2");
    }

    private Bitmap getSecondHandColor2()
    {
        return getForeGroundColor("prefSecondHandColor2");
    }

    private String getSecondHandColor2String()
    {
        return getForeGroundColorString("prefSecondHandColor2");
    }

    /**
     * The clock font is stored under prefFontColor. The Match Clock rows and the matchClock code
     * read it through this pair.
     */
    private Bitmap getClockFontColor()
    {
        return getForeGroundColor("prefFontColor");
    }

    private String getClockFontColorString()
    {
        return getForeGroundColorString("prefFontColor");
    }

    private Bitmap getSecondsFontColor()
    {
        return getForeGroundColor("prefSecondsFontColor");
    }

    private String getSecondsFontColorString()
    {
        return getForeGroundColorString("prefSecondsFontColor");
    }

    private Bitmap getDateFontColor()
    {
        return getForeGroundColor("prefDateFontColor");
    }

    private String getDateFontColorString()
    {
        return getForeGroundColorString("prefDateFontColor");
    }

    private Bitmap getWeatherFontColor()
    {
        return getForeGroundColor("prefWeatherFontColor");
    }

    private String getWeatherFontColorString()
    {
        return getForeGroundColorString("prefWeatherFontColor");
    }

    private Bitmap getBatteryFontColor()
    {
        return getForeGroundColor("prefBatteryFontColor");
    }

    private String getBatteryFontColorString()
    {
        return getForeGroundColorString("prefBatteryFontColor");
    }

    /**
     * The ambient clock font is stored under prefAmbientFontColor, not a key with Clock in its
     * name. The Match Ambient Clock rows read it through this pair.
     */
    private Bitmap getAmbientClockFontColor()
    {
        return getForeGroundColor("prefAmbientFontColor");
    }

    private String getAmbientClockFontColorString()
    {
        return getForeGroundColorString("prefAmbientFontColor");
    }

    private Bitmap getAmbientDateFontColor()
    {
        return getForeGroundColor("prefAmbientDateFontColor");
    }

    private String getAmbientDateFontColorString()
    {
        return getForeGroundColorString("prefAmbientDateFontColor");
    }

    private Bitmap getAmbientWeatherFontColor()
    {
        return getForeGroundColor("prefAmbientWeatherFontColor");
    }

    private String getAmbientWeatherFontColorString()
    {
        return getForeGroundColorString("prefAmbientWeatherFontColor");
    }

    private Bitmap getAmbientBatteryFontColor()
    {
        return getForeGroundColor("prefAmbientBatteryFontColor");
    }

    private String getAmbientBatteryFontColorString()
    {
        return getForeGroundColorString("prefAmbientBatteryFontColor");
    }

    /**
     * Ambient hour hand color 1. Like the other ambient hand getters, it is used only by the
     * ambient lists and by setPreview.
     */
    private Bitmap getAmbientHourHandColor()
    {
        return getForeGroundColor("prefAmbientHourHandColor");
    }

    private String getAmbientHourHandColorString()
    {
        return getForeGroundColorString("prefAmbientHourHandColor");
    }

    private Bitmap getAmbientMinuteHandColor()
    {
        return getForeGroundColor("prefAmbientMinuteHandColor");
    }

    private String getAmbientMinuteHandColorString()
    {
        return getForeGroundColorString("prefAmbientMinuteHandColor");
    }

    private Bitmap getAmbientHourHandColor2()
    {
        return getForeGroundColor("prefAmbientHourHandColor2");
    }

    private String getAmbientHourHandColor2String()
    {
        return getForeGroundColorString("prefAmbientHourHandColor2");
    }

    private Bitmap getAmbientMinuteHandColor2()
    {
        return getForeGroundColor("prefAmbientMinuteHandColor2");
    }

    private String getAmbientMinuteHandColor2String()
    {
        return getForeGroundColorString("prefAmbientMinuteHandColor2");
    }

    /**
     * Turns a stored decimal string into a solid 100x100 swatch of 100*100*4 = 40,000 bytes. An
     * unset key gives white, "-1". A non-numeric string throws NumberFormatException to the
     * caller: onBindView catches and logs it, but onPrepareDialogBuilder and the row handler do
     * not.
     */
    private Bitmap getForeGroundColor(String prefKey)
    {
        String strColor = prefs.getString(prefKey, Integer.toString(Color.WHITE));
        int nColor = Integer.parseInt(strColor);
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // eraseColor sets every pixel to the full ARGB value, alpha included, so a stored value
        // with zero alpha gives a fully transparent swatch.
        image.eraseColor(nColor);
        return image;
    }

    /**
     * Uses the same white default as getForeGroundColor. Copying from an unset key therefore
     * stores an explicit "-1" under the target key, and the target keeps white even if the source
     * later changes.
     */
    private String getForeGroundColorString(String prefKey)
    {
        return prefs.getString(prefKey, Integer.toString(Color.WHITE));
    }
}
