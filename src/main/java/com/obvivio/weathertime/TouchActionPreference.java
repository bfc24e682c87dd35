/*
 * Provides a list preference for choosing a touch action, whose dialog offers ten built-in actions
 * followed by names taken from the wearPackageList preference. onPrepareDialogBuilder rebuilds the
 * entry and value arrays each time the dialog opens and installs CustomListPreferenceAdapter to
 * draw the rows. Tapping a row commits its value straight to this preference's key and dismisses
 * the dialog.
 */
package com.obvivio.weathertime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TouchActionPreference extends ListPreference {

    CharSequence[] entries;
    CharSequence[] entryValues;
    private LinkedHashMap<String, String> defaultOptions;
    Context mContext;
    private LayoutInflater mInflater;
    ArrayList<RadioButton> rButtonList;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String prefWearPackageList;

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
    }

    public TouchActionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.touch_action_preference);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        rButtonList = new ArrayList<>();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = prefs.edit();
        // Read only here, so the dialog lists the names as they stood when this preference was
        // constructed.
        prefWearPackageList = getPrefWearPackageList();
    }

    private String getPrefWearPackageList () {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("wearPackageList", "");
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Removes the positive button, because a choice takes effect as soon as a row is tapped.
        builder.setPositiveButton(null, null);
        // Records are separated by "$$" and each is split on "##"; for example
        // "p1##Maps$$p2##Calc" gives the records "p1##Maps" and "p2##Calc".
        String[] applist = this.prefWearPackageList.split("\\$\\$");
        final List<CharSequence> appNames = new ArrayList<>();
        final List<CharSequence> appPackages = new ArrayList<>();

        // A LinkedHashMap keeps insertion order, so the built-in actions occupy positions 0 to 9
        // in the order listed.
        defaultOptions = new LinkedHashMap<>();
        defaultOptions.put("nothing", mContext.getString(R.string.touch_action_nothing));
        defaultOptions.put("wtAgenda", mContext.getString(R.string.touch_action_wt_agenda));
        defaultOptions.put("wearAgenda", mContext.getString(R.string.touch_action_wear_genda));
        defaultOptions.put("alarm", mContext.getString(R.string.touch_action_alarm));
        defaultOptions.put("stopwatch", mContext.getString(R.string.touch_action_stopwatch));
        defaultOptions.put("timer", mContext.getString(R.string.touch_action_timer));
        defaultOptions.put("flashlight", mContext.getString(R.string.touch_action_flashlight));
        defaultOptions.put("forecast", mContext.getString(R.string.touch_action_forecast));
        defaultOptions.put("cycleWeatherDisplay", mContext.getString(R.string.touch_action_cycle_weather_display));
        defaultOptions.put("fit", mContext.getString(R.string.touch_action_fit));

        Iterator it = defaultOptions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            appPackages.add((String)pair.getKey());
            appNames.add((String) pair.getValue());
            // Each entry is removed once copied, leaving defaultOptions empty; both lists grow
            // together, so they stay the same length.
            it.remove();
        }

        List<String> tempList = new ArrayList<>();
        for (int i = 0; i < applist.length; i++) {
            if(applist[i].contains("##")) {
                // The -1 limit keeps trailing empty fields, so "p1##" has an empty second part and
                // is skipped, as are records without "##" or with an empty first part. Only the
                // second part is kept, serving as both label and value.
                String[] parts = applist[i].split("##", -1);
                if (parts[0] != null && !parts[0].isEmpty() && parts[1] != null && !parts[1].isEmpty()) {
                    tempList.add(parts[1]);
                }
            }

        }

        if (tempList.size() > 0) {
            // Names are sorted in case-sensitive String order and appended after the built-ins, so
            // the example puts Calc at position 10 and Maps at 11.
            Collections.sort(tempList);
            for(int i = 0; i < tempList.size(); i++) {
                appNames.add(tempList.get(i));
                appPackages.add(tempList.get(i));
            }
        }
        this.entries = appNames.toArray(new String[0]);
        this.entryValues = appPackages.toArray(new String[0]);
        setEntries(entries);
        setEntryValues(entryValues);

        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
        CustomListPreferenceAdapter customListPreferenceAdapter = new CustomListPreferenceAdapter(getContext(), R.layout.touch_action_list_row, getEntryValues(), index, this);
        builder.setAdapter(customListPreferenceAdapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Draws each entry as a row with a non-clickable radio button and writes the chosen value on
     * tap, reading entries, entryValues, prefs and editor from the enclosing preference.
     */
    public class CustomListPreferenceAdapter extends ArrayAdapter<CharSequence> implements View.OnClickListener {

        int index;
        TouchActionPreference ts;

        public CustomListPreferenceAdapter(Context context, int textViewResourceId, CharSequence[] objects, int selected, TouchActionPreference ts) {
            super(context, textViewResourceId, objects);
            index = selected;
            this.ts = ts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast requires the adapter's context to be an Activity.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            View row = inflater.inflate(R.layout.touch_action_list_row, parent, false);
            // The row id is its position, which onClick uses as the index into entryValues.
            row.setId(position);
            row.setOnClickListener(this);
            if (position < entries.length) {
                TextView tv = (TextView) row.findViewById(R.id.touch_action_list_view_row_text_view);
                tv.setText(entries[position]);
                RadioButton tb = (RadioButton) row.findViewById(R.id.touch_action_list_view_row_radio_button);
                // A row is checked when its value equals the stored one, with "nothing" assumed
                // when none is stored, so the first built-in row is checked by default.
                tb.setChecked(entryValues[position].equals(prefs.getString(getKey(), "nothing")));
                tb.setClickable(false);
            }
            return row;
        }

        @Override
        public void onClick(View v) {
            try {
                int index = v.getId();
                // Commits the tapped row's value under this preference's key; an out-of-range
                // index throws and is swallowed, leaving the stored value unchanged while the
                // dialog still closes.
                editor.putString(getKey(), entryValues[index].toString());
                editor.commit();
            } catch (Exception ex) {

            }
            getDialog().dismiss();
        }
    }
}
