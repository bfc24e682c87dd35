/*
 * Shows a black list of setting rows below a fixed, unselectable header and keeps it in step with
 * the settings item in the Wearable data layer. Each time the screen resumes, loadSettings reads
 * every data item and keeps one settingsData array. It turns that array into a WeatherTimePrefs in
 * wtp, then calls the subclass hooks for icon, text and rows in that order, then redraws. A tap
 * changes wtp through the row's setter and writes the whole prefs object back. Subclasses build
 * their rows from the value maps that the protected helpers make.
 */
package com.obvivio.weathertime.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.obvivio.weathertime.DataApiUtils;
import com.obvivio.weathertime.R;
import com.obvivio.weathertime.util.WeatherUtils;
import com.obvivio.weathertimelib.WeatherTimePrefs;

import java.util.AbstractMap;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * A settings screen on the watch: a header and one row per item. The current settings are read
 * from the /weathertime/settingsData data item each time the screen is shown, before
 * setSettingItems runs, and every change is written back to that item, which the face applies.
 */
public abstract class AbstractWeatherTimeConfigActivity extends Activity {
    /**
     * Rows below the header. This is null until the first load, which the adapter treats as an
     * empty list, and setSettingItems sets it again on every load.
     */
    protected List<SettingListItem> items;
    /**
     * The settings as last read from the data layer. The adapter's getters and the click setters
     * both work on this one object, so a change shows in the rows before the next load.
     */
    protected WeatherTimePrefs wtp;
    /**
     * Filled by setHeaderText and setHeaderIconId during a load, then copied into the header views
     * straight after.
     */
    protected String headerText;
    protected int headerIconId;

    private GoogleApiClient googleApiClient;
    private ListView listView;
    private View header;
    private SettingsAdapter adapter;

    /**
     * The three hooks run on every load in this order, after wtp holds the new settings; each
     * fills its matching field.
     */
    public abstract void setHeaderIconId();

    public abstract void setHeaderText();

    public abstract void setSettingItems();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setBackgroundColor(Color.BLACK);
        // Inflated against the list with attachToRoot false, so the header gets the list's layout
        // params and is added only once, by addHeaderView.
        header = getLayoutInflater().inflate(R.layout.settings_header, listView, false);
        // The header can't be selected, so taps on it never reach onSettingClick. It also shifts
        // every row's list position up by one.
        listView.addHeaderView(header, null, false);
        adapter = new SettingsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition on the list skips the header, so position 1 maps to
                // items.get(0); items.get(position) here would pick the wrong row.
                onSettingClick((SettingListItem) parent.getItemAtPosition(position));
            }
        });
        setContentView(listView);

        // Created here but first connected in onResume; onConnected then does the first load.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        // Fires after each successful connect and gives the screen its first read
                        // of the settings.
                        loadSettings();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addApi(Wearable.API)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A sub-screen may have changed the settings, so they are read again on every return.
        if (googleApiClient.isConnected()) {
            loadSettings();
        } else {
            // The first resume lands here, and the load then waits for onConnected.
            googleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Only a connected client is disconnected.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    private void loadSettings() {
        // Fetches every data item the node can see, not just the settings path, and filters them
        // below.
        Wearable.DataApi.getDataItems(googleApiClient).setResultCallback(new ResultCallback<DataItemBuffer>() {
            @Override
            public void onResult(DataItemBuffer dataItems) {
                if (!dataItems.getStatus().isSuccess()) {
                    return;
                }
                String[] settingsData = null;
                for (int i = 0; i < dataItems.getCount(); i++) {
                    // Only items at the settings path are read. When several share it, the helper
                    // chooses between the array kept so far and this one, so the loop ends with
                    // one array, or null if none matched.
                    if (dataItems.get(i).getUri().getPath().equals("/weathertime/settingsData")) {
                        settingsData = WeatherUtils.getNewestDataApiStringArray(settingsData, DataMapItem.fromDataItem(dataItems.get(i)).getDataMap().getStringArray("settingsData"), 42);
                    }
                }
                // Released once the string arrays have been pulled out; nothing below reads
                // dataItems.
                dataItems.release();

                // wtp has to be set before the hooks and before the redraw, since getView reads it
                // for every row.
                wtp = DataApiUtils.getDataFromSettingsDataMessage(settingsData);
                setHeaderIconId();
                setHeaderText();
                setSettingItems();

                ((ImageView) header.findViewById(R.id.settings_header_icon)).setImageResource(headerIconId);
                ((TextView) header.findViewById(R.id.settings_header_text)).setText(headerText);
                // Redraws the rows from the new items and wtp. The header is set by hand above
                // because it is not part of the adapter's data.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Premium rows need premium (the phone marks it "yep"), and rows that require the phone are
     * set there; otherwise a toggle moves to its next value, an option stores its own value, and a
     * row with an Intent opens it.
     */
    private void onSettingClick(SettingListItem item) {
        if (item instanceof SettingOptionListItem) {
            SettingOptionListItem option = (SettingOptionListItem) item;
            // The premium check comes first, so a premium row sends a non-premium user to the
            // upgrade screen even when it also requires the phone. wtp is set here because rows
            // only exist after a load.
            if (option.isPremium && !"yep".equals(wtp.getIsPremium())) {
                startActivity(new Intent(this, OpenUpgradeOnPhone.class));
            } else if (option.requiresPhone) {
                startActivity(new Intent(this, OpenSettingOnPhone.class));
            } else {
                if (option instanceof SettingToggleOptionListItem) {
                    SettingToggleOptionListItem toggle = (SettingToggleOptionListItem) option;
                    // The new value is kept on the row as well as in wtp, so the next tap steps on
                    // from it.
                    toggle.toggleValue = toggle.getNextValue(toggle.toggleValue);
                    toggle.setterMethod.set(wtp, toggle.toggleValue);
                } else {
                    option.setterMethod.set(wtp, option.valueKey);
                }
                // The whole prefs object is written back. The redraw then shows the new chosen
                // mark or summary without waiting for a reload.
                DataApiUtils.putSettings(wtp, googleApiClient);
                adapter.notifyDataSetChanged();
            }
        } else if (item.intent != null) {
            startActivity(item.intent);
        }
    }

    /**
     * Pairs each stored value with its label, by position in the two arrays, under keys 0 to n-1.
     */
    protected NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> getPrefValueMap(Resources res, int labelsArray, int valuesArray) {
        // The two arrays are paired by index, so labels must be at least as long as values or
        // labels[i] throws. For example, values {"a","b"} with labels {"A","B"} give 0→(a,A) and
        // 1→(b,B).
        String[] labels = res.getStringArray(labelsArray);
        String[] values = res.getStringArray(valuesArray);
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> valueMap = new TreeMap<>();
        for (int i = 0; i < values.length; i++) {
            valueMap.put(i, new AbstractMap.SimpleEntry<>(values[i], labels[i]));
        }
        return valueMap;
    }

    protected NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> getYesNoBooleanValueMap() {
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> valueMap = new TreeMap<>();
        // Yes is listed first, under key 0. The stored values are the strings "true" and "false",
        // not booleans.
        valueMap.put(0, new AbstractMap.SimpleEntry<>("true", getString(R.string.setting_yes)));
        valueMap.put(1, new AbstractMap.SimpleEntry<>("false", getString(R.string.setting_no)));
        return valueMap;
    }

    /**
     * min, min+step, ... up to max, each stored as the plain number and labelled with suffix.
     */
    protected NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> getNumericValueMap(int min, int max, int step, String suffix) {
        NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> valueMap = new TreeMap<>();
        // For example, min 0, max 100 and step 5 give 21 entries, keys 0 to 20, from ("0","0%") to
        // ("100","100%"). With max 10 and step 3 it stops at 9. step must be positive or the loop
        // never ends.
        for (int value = min; value <= max; value += step) {
            // Using the map's size as the key keeps the keys dense from 0, whatever min and step
            // are.
            valueMap.put(valueMap.size(), new AbstractMap.SimpleEntry<>(Integer.toString(value), value + suffix));
        }
        return valueMap;
    }

    protected NavigableMap<Integer, AbstractMap.SimpleEntry<String, String>> getPercentageBy5sValueMap() {
        return getNumericValueMap(0, 100, 5, "%");
    }

    private class SettingsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No rows until the first load sets items.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Rows are recycled, so every view below is set on each call, including hiding the
            // icon and summary again.
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.settings_list_item, parent, false);
            }
            SettingListItem item = items.get(position);
            ImageView icon = (ImageView) row.findViewById(R.id.setting_icon);
            // An iconId of 0 or below, such as -1 for none, hides the icon.
            if (item.iconId > 0) {
                icon.setImageResource(item.iconId);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.setting_title)).setText(item.title);

            // A toggle or summary row shows the label of its current value; a row of an option
            // screen shows whether it is the one chosen.
            String summary = "";
            // Toggles skip this branch. A toggle gets a summary only if it is also a
            // SettingSummaryListItem; otherwise it shows none.
            if (item instanceof SettingOptionListItem && !(item instanceof SettingToggleOptionListItem)) {
                SettingOptionListItem option = (SettingOptionListItem) item;
                // A row with an empty value map never shows as chosen. Otherwise it is chosen when
                // its own value equals the current one in wtp.
                if (!option.values.isEmpty() && option.valueKey.equals(option.getterMethod.get(wtp))) {
                    summary = getString(R.string.setting_chosen);
                }
            } else if (item instanceof SettingSummaryListItem) {
                SettingSummaryListItem summaryItem = (SettingSummaryListItem) item;
                summary = summaryItem.getDisplayableValue(summaryItem.getterMethod.get(wtp));
            }
            TextView summaryView = (TextView) row.findViewById(R.id.setting_summary);
            summaryView.setText(summary);
            // An empty summary removes the line from the row rather than leaving a blank one.
            summaryView.setVisibility("".equals(summary) ? View.GONE : View.VISIBLE);
            return row;
        }
    }
}
