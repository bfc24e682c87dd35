/*
 * Shows a list preference as a dialog of icon-pack rows, each with a preview drawable and a radio
 * button, and stores the picked value under "prefIconPack". onPrepareDialogBuilder loads the three
 * preview drawables and hands the entry values to the inner adapter. The adapter builds one row
 * per value and checks the row whose value equals the stored "prefIconPack". On a row click it
 * writes that value, commits and dismisses the dialog. Rows are matched to values, previews and
 * click targets by their list position, which getView stores as the row id.
 */
package com.obvivio.weathertime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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

import java.util.ArrayList;

public class IconPackListPreference extends ListPreference{
    Context mContext;
    ArrayList<RadioButton> rButtonList;
    private LayoutInflater mInflater;
    ArrayList<Drawable> previewImages;
    CharSequence[] entries;
    CharSequence[] entryValues;
    CustomListPreferenceAdapter customListPreferenceAdapter=null;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    View[] Views;

    public IconPackListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        rButtonList = new ArrayList<RadioButton>();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Clearing the positive button leaves no OK action, so a choice takes effect only through
        // a row click.
        builder.setPositiveButton(null, null);
        entries = getEntries();
        entryValues = getEntryValues();
        // The previews are rebuilt each time the dialog is prepared; list positions 0, 1 and 2 get
        // icon_pack_1, icon_pack_2 and icon_pack_3 in that order.
        previewImages = new ArrayList<Drawable>();
        previewImages.add(mContext.getResources().getDrawable(R.drawable.icon_pack_1));
        previewImages.add(mContext.getResources().getDrawable(R.drawable.icon_pack_2));
        previewImages.add(mContext.getResources().getDrawable(R.drawable.icon_pack_3));


        if (entries == null || entryValues == null
                || entries.length != entryValues.length ) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues "
                            + "array which are both the same length");
        }
        // The stored value is read with default "1" and mapped to its position, or -1 if it
        // matches no entry value; the adapter keeps this index, while getView checks rows against
        // "prefIconPack".
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
        ListAdapter listAdapter = new CustomListPreferenceAdapter(getContext(),
                R.layout.icon_pack_list_row, getEntryValues(), index, this);
        builder.setAdapter(listAdapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    public class CustomListPreferenceAdapter extends ArrayAdapter<CharSequence> implements View.OnClickListener {
        int index;
        IconPackListPreference ts;
        public CustomListPreferenceAdapter(Context context, int textViewResourceId,
                                           CharSequence[] objects, int selected, IconPackListPreference ts) {
            super(context, textViewResourceId, objects);
            index = selected;
            this.ts = ts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView; the cast requires the
            // adapter's context to be an Activity.
            View row = ((Activity) getContext()).getLayoutInflater().inflate(
                    R.layout.icon_pack_list_row, parent, false);
            // The row id carries the position, which onClick reads back to find the value.
            row.setId(position);
            row.setOnClickListener(this);

            ImageView imgPreview = (ImageView)row.findViewById(R.id.icon_pack_list_view_preview_icon);
            imgPreview.setBackgroundDrawable(previewImages.get(position));

            RadioButton tb = (RadioButton) row.findViewById(R.id.icon_pack_list_view_row_radio_button);
            // Checked only when this row's value equals the stored "prefIconPack", which defaults
            // to "1".
            tb.setChecked(entryValues[position].equals(prefs.getString("prefIconPack","1")));

            // With the radio button not clickable, taps reach the row's listener, and the check
            // mark changes only when the rows are built again.
            tb.setClickable(false);
            return row;
        }

        @Override
        public void onClick(View v) {
            int index = v.getId();
            String value = String.valueOf(entryValues[index]);

            // commit writes synchronously before the dialog closes, so the new value is stored
            // when the list is next shown.
            editor.putString("prefIconPack", value);
            editor.commit();
            getDialog().dismiss();

        }
    }
}
