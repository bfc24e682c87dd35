/*
 * Offers the watch background as a list preference. Its dialog rows show a thumbnail, a name, a
 * padlock on premium-only rows and a radio button, and its preference row shows a preview of the
 * current choice. Each bind looks up the preview view and reconnects to the Wearable data layer to
 * fetch a "randomPhoto" asset; the decoded bitmap is kept in mRandPhotoBmp, and every completed
 * fetch path ends in setPreview. setPreview and the dialog both read the default shared
 * preferences, chiefly "prefBackground", so a row click that commits a new value is followed by a
 * redraw of the preview. Choosing the custom color row also opens a color picker, whose OK stores
 * the color and redraws again.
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
import android.os.Bundle;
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
import com.obvivio.weathertime.util.BitmapUtils;
import com.obvivio.weathertimelib.MyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class ImageListPreference extends ListPreference {

    Context mContext;
    ArrayList<RadioButton> rButtonList;
    private LayoutInflater mInflater;
    RoundedImageView mPreview;
    /**
     * One slot per entry, in list order: null for an open row, the padlock bitmap for a locked
     * one.
     */
    ArrayList<Bitmap> lockedIcons;
    /**
     * Thumbnails in list order; getView indexes them by row position, so their order must follow
     * entryValues.
     */
    ArrayList<Bitmap> previewIcons;
    CharSequence[] entries;
    CharSequence[] entryValues;
    /**
     * True only when "prefIsPremium" is exactly "yep"; refreshed each time the dialog is prepared.
     */
    private boolean bUnlocked;
    /**
     * Custom photo path as read when the dialog was last prepared; empty when none was stored.
     */
    private String mCustomPhotoPath;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Last random photo decoded from the data layer. It stays null until a fetch succeeds and
     * keeps its value when a later fetch does not succeed. It feeds both setPreview and the dialog
     * thumbnail at position 7.
     */
    Bitmap mRandPhotoBmp;
    /**
     * Client of the most recent bind; connectApiClient replaces it on every bind.
     */
    private GoogleApiClient googleApiClient;
    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        mPreview = (RoundedImageView) view.findViewById(R.id.colorPrefPreview);
        connectApiClient();
    }
    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Supplies the widget layout that holds R.id.colorPrefPreview, the view onBindView looks
        // up.
        setWidgetLayoutResource(R.layout.color_picker_preference);
        mContext = context;
        mInflater = LayoutInflater.from(context);

        rButtonList = new ArrayList<RadioButton>();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // One editor serves every write in this class, and each write is followed by commit, which
        // saves synchronously.
        editor = prefs.edit();
    }

    /**
     * Connects asynchronously; the work happens in the callbacks, which look up the random photo
     * asset and then redraw the preview.
     */
    private void connectApiClient(){
        try{
            // Each bind makes a new client, so the one of the last bind is let go first.
            if (googleApiClient != null) {
                googleApiClient.disconnect();
            }
            googleApiClient = new GoogleApiClient.Builder(mContext)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            try {
                                // Fetches every data item the client can see; the buffer must be
                                // released on each path, which the branches below do.
                                Wearable.DataApi.getDataItems(googleApiClient)
                                        .setResultCallback(new ResultCallback<DataItemBuffer>() {
                                            @Override
                                            public void onResult(DataItemBuffer dataItemBuffer) {
                                                Asset ast = null;
                                                try {
                                                    if (dataItemBuffer.getStatus().isSuccess()) {
                                                        for (int i = 0; i < dataItemBuffer.getCount(); i++) {
                                                            // Only the item at this path is used; if several
                                                            // match, the last one scanned wins.
                                                            if (dataItemBuffer.get(i).getUri().getPath().equals("/weathertime/settings/randomPhoto")) {
                                                                ast = DataMapItem.fromDataItem(dataItemBuffer.get(i)).getDataMap().getAsset("randomPhoto");
                                                            }
                                                        }
                                                        // The asset reference is taken from the buffer
                                                        // before it is released.
                                                        dataItemBuffer.release();
                                                        if (ast != null) {
                                                            // A second asynchronous call opens the asset's
                                                            // content, and on this path the preview is redrawn
                                                            // only from inside its callback.
                                                            Wearable.DataApi.getFdForAsset(googleApiClient, ast)
                                                                    .setResultCallback(new ResultCallback<DataApi.GetFdForAssetResult>() {
                                                                        @Override
                                                                        public void onResult(DataApi.GetFdForAssetResult getFdForAssetResult) {
                                                                            // On failure mRandPhotoBmp keeps whatever it held
                                                                            // before, yet the preview is still redrawn below.
                                                                            if (getFdForAssetResult.getStatus().isSuccess()) {
                                                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                                                InputStream assetStream = getFdForAssetResult.getInputStream();
                                                                                // decodeStream returns null for data it cannot
                                                                                // decode, which setPreview and the dialog then show
                                                                                // as the placeholder.
                                                                                mRandPhotoBmp = BitmapFactory.decodeStream(assetStream, null, options);
                                                                                try {
                                                                                    assetStream.close();
                                                                                } catch (IOException e) {
                                                                                    MyLog.e(e, "error closing random photo");
                                                                                }
                                                                            }
                                                                            ImageListPreference.this.setPreview();
                                                                        }
                                                                    });
                                                        } else {
                                                            // No random photo item exists, so the preview is
                                                            // drawn from the stored preferences alone.
                                                            ImageListPreference.this.setPreview();
                                                        }
                                                    } else {
                                                        dataItemBuffer.release();
                                                        ImageListPreference.this.setPreview();
                                                    }
                                                } catch (Exception e) {
                                                    // A read error still redraws the preview, so the row
                                                    // is left with a drawn background or placeholder.
                                                    MyLog.e(e, "error getting settings data");
                                                    ImageListPreference.this.setPreview();
                                                    dataItemBuffer.release();
                                                }
                                            }
                                        });
                            }catch(Exception ex){
                                ImageListPreference.this.setPreview();
                                MyLog.e(ex, "couldn't get data map items");
                            }
                        }
                        // A suspended connection does nothing, so no redraw follows from it.
                        @Override
                        public void onConnectionSuspended(int cause) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // Without a connection, the preview uses the random photo from any
                            // earlier fetch, or the placeholder.
                            ImageListPreference.this.setPreview();
                        }
                    })
                    .addApi(Wearable.API)
                    .build();
            // connect returns at once, and results arrive through the callbacks above. An
            // exception from building or connecting is only logged, and then no redraw comes from
            // this call.
            googleApiClient.connect();
        }catch(Exception e){
            MyLog.e(e, "error connecting api client");
        }
    }
    /**
     * Draws the preview for the stored "prefBackground" value, defaulting to "partlyCloudy". An
     * earlier image is cleared first, so a background drawn below is not hidden by it. A value
     * that matches no branch leaves the background unchanged.
     */
    public void setPreview()
    {
        String bgPref = getCurrentBackgroundPref();
        Bitmap image;
        if (mPreview != null) {
            mPreview.setImageBitmap(null);
        }
        if("customColor".equals(bgPref))
        {
            // The color is stored as a decimal string of a packed ARGB int.
            String custBGColor = prefs.getString("prefCustomBackgroundColor", "NA");
            // "NA" means no custom color has been picked yet, and no image is drawn.
            if(!"NA".equals(custBGColor)){
                // For example, a stored "-65536" parses to 0xFFFF0000, opaque red.
                int customBackColor = Integer.parseInt(custBGColor);
                // A 100 by 100 bitmap filled with that color serves as the swatch.
                image = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
                image.eraseColor(customBackColor);
                if (mPreview != null && image != null) {
                    mPreview.setImageBitmap(image);

                }
            }
        }
        else if("partlyCloudy".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_partly_cloudy_2_preview));
        else if("scrollingClouds".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_scrolling_partly_cloudy_preview));
        else if("scrollingCloudy".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_scrolling_cloudy_preview));
        else if("changeAnimated".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_change_preview_animated));
        else if("change".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_change_preview_scenic));
        else if("changeBasic".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_change_preview));
        else if("customPhoto".equals(bgPref)){
            // Read fresh from preferences here, not from mCustomPhotoPath, which is updated only
            // when the dialog is prepared.
            String customPhotoPath = getCustomPhotoPath();
            // A null or empty path, or a photo that loads as null, shows the placeholder.
            if(customPhotoPath != null && !"".equals(customPhotoPath)){
                image = BitmapUtils.getRotatedBitmap(customPhotoPath);
                if(image != null && mPreview != null) {
                    mPreview.setImageBitmap(image);
                }else{
                    mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.placeholder));
                }
            }else {
                mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.placeholder));
            }
        }else if("randomPhoto".equals(bgPref)){
            try{
                // Until a data-layer fetch has produced a bitmap, the random photo choice shows
                // the placeholder.
                if(mRandPhotoBmp != null && mPreview != null ){
                    mPreview.setImageBitmap(mRandPhotoBmp);
                }else{
                    mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.placeholder));
                }
            }catch(Exception e){
                // Any exception while drawing the photo falls back to the placeholder.
                mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.placeholder));
            }
        } else if("black".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_black_preview));
        else if ("blue".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_preview));
        else if ("purple".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_purple_preview));
        else if ("green".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_green_preview));
        else if ("orange".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_orange_preview));
        else if ("red".equals(bgPref))
            mPreview.setBackground(mContext.getResources().getDrawable(R.drawable.bg_red_preview));
    }

    /**
     * Returns "" when no path was stored; callers treat both null and "" as no photo.
     */
    private String getCustomPhotoPath()
    {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("prefCustomPhotoPath","");
    }

    private String getCurrentBackgroundPref(){
        // Defaults to "partlyCloudy", the same default getView uses for its radio check, so with
        // nothing stored that row is both checked and previewed.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("prefBackground","partlyCloudy");
    }

    private boolean getPremiumPref()
    {
        // Any other value, including the "" default when the key is missing, means locked.
        String prefPrem = PreferenceManager.getDefaultSharedPreferences(mContext).getString("prefIsPremium","");
        return "yep".equals(prefPrem) ;

    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // No OK button: a row click commits the choice and closes the dialog.
        builder.setPositiveButton(null, null);
        entries = getEntries();
        entryValues = getEntryValues();
        lockedIcons = new ArrayList<Bitmap>();
        previewIcons = new ArrayList<Bitmap>();

        // Premium state and photo path are read anew on each opening, so changes made since the
        // last one show up.
        bUnlocked = getPremiumPref();
        mCustomPhotoPath = getCustomPhotoPath();


        // Decoded once and shared by every locked slot.
        Bitmap ic_padlock = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_padlock);

        // Filled with nulls to the entry count, so getView can read any position.
        for(int i=0;i<entries.length;i++)
            lockedIcons.add(null);
        // Without premium, positions 1 to 7 get the padlock; this needs at least eight entries.
        if(!bUnlocked)
        {
            lockedIcons.set(1,ic_padlock);
            lockedIcons.set(2,ic_padlock);
            lockedIcons.set(3,ic_padlock);
            lockedIcons.set(4,ic_padlock);
            lockedIcons.set(5,ic_padlock);
            lockedIcons.set(6,ic_padlock);
            lockedIcons.set(7,ic_padlock);
        }

        // Thumbnails follow the list order: positions 0 to 5 are these six resource previews, 6
        // the custom photo, 7 the random photo, 8 the rainbow for the custom color, and 9 to 14
        // the solid colors, fifteen in all.
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_partly_cloudy_2_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_scrolling_partly_cloudy_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_scrolling_cloudy_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_change_preview_animated));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_change_preview_scenic));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_change_preview));
        // Position 6 shows the stored photo, or the placeholder when no path is stored or loading
        // the photo gives null.
        if(mCustomPhotoPath != null && !"".equals(mCustomPhotoPath)){

            Bitmap image = BitmapUtils.getRotatedBitmap(mCustomPhotoPath);
            if(image != null){
                previewIcons.add(image);
            }else{
                previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder));
            }
        }else{
            previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder));
        }
        // Position 7 uses the bitmap from the last data-layer fetch, which may not have arrived
        // yet.
        if(mRandPhotoBmp != null) {
            previewIcons.add(mRandPhotoBmp);
        }else{
            previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder));
        }
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rainbow));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_black_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_blue_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_purple_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_green_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_orange_preview));
        previewIcons.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_red_preview));

        if (entries == null || entryValues == null
                || entries.length != entryValues.length ) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues "
                            + "array which are both the same length");
        }
        // The stored value's position, with "0" as the default and -1 when it matches no entry
        // value; the adapter keeps this index, while getView checks rows against "prefBackground".
        int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "0"));
        ListAdapter listAdapter = new CustomListPreferenceAdapter(getContext(),
                R.layout.icon_list_row, getEntryValues(), index, this);
        // Each row also carries its own click listener, and that listener does the saving.
        builder.setAdapter(listAdapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    /**
     * Builds the dialog rows from the lists filled in onPrepareDialogBuilder and handles clicks on
     * them; each row's id equals its list position.
     */
    public class CustomListPreferenceAdapter extends ArrayAdapter<CharSequence> implements View.OnClickListener{
        int index;
        ImageListPreference ts;
        public CustomListPreferenceAdapter(Context context, int textViewResourceId,
                                           CharSequence[] objects, int selected, ImageListPreference ts) {
             super(context, textViewResourceId, objects);
            index = selected;
            this.ts = ts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; the cast needs the adapter's context to be an
            // Activity.
            View row = ((Activity) getContext()).getLayoutInflater().inflate(
                    R.layout.icon_list_row, parent, false);
            // onClick reads this id back as the position.
            row.setId(position);
            row.setOnClickListener(this);

            TextView tv = (TextView) row.findViewById(R.id.custom_list_view_row_text_view);
            tv.setText(entries[position]);

            ImageView imgLock = (ImageView)row.findViewById(R.id.custom_list_view_lock_icon);
            // A null slot leaves the lock icon empty.
            imgLock.setImageBitmap(lockedIcons.get(position));

            RoundedImageView imgPreview = (RoundedImageView)row.findViewById(R.id.custom_list_view_preview_icon);
            imgPreview.setImageBitmap(previewIcons.get(position));

            RadioButton tb = (RadioButton) row.findViewById(R.id.custom_list_view_row_radio_button);
            // Checked when this row's value equals the stored background; the radio button is made
            // unclickable below, so the row gets the tap.
            tb.setChecked(entryValues[position].equals(prefs.getString("prefBackground","partlyCloudy")));

            tb.setClickable(false);
            return row;
        }

        @Override
        public void onClick(View v) {
            // The id set in getView, that is, the row position.
            int index = v.getId();
            // Position 6, the custom photo row, only records the selection time in epoch
            // milliseconds and leaves "prefBackground" as it was.
            if(index == 6){
                editor.putString("prefCustomPhotoSelectTime",Long.toString(Calendar.getInstance().getTime().getTime()));
                editor.commit();
            }else if(index == 8){
                // Position 8 opens the color picker and, without waiting for it, stores this row's
                // value as the background at once; the color itself is saved only on the picker's
                // OK.
                displayCustomBackgroundColorPicker();
                String value = String.valueOf(entryValues[index]);
                editor.putString("prefBackground", value);
                editor.commit();
            }else {
                // Every other row stores its value directly.
                String value = String.valueOf(entryValues[index]);
                editor.putString("prefBackground", value);
                editor.commit();
            }
            // The preview is redrawn before the dialog closes. For index 8 it still uses the
            // previously stored color, because the picker has not returned yet; OK redraws it.
            ImageListPreference.this.setPreview();
            // Only the list dialog is closed here; the color picker is a separate dialog.
            getDialog().dismiss();

        }

        private void displayCustomBackgroundColorPicker(){

            // Opens with the stored color, or Color.CYAN when none is stored. The default is put
            // in the same decimal form, so Color.CYAN, 0xFF00FFFF, passes through as "-16711681".
            ColorPickerDialog colorDialog = new ColorPickerDialog(mContext, Integer.parseInt(prefs.getString("prefCustomBackgroundColor",Integer.toString(Color.CYAN))));
            colorDialog.setAlphaSliderVisible(false);
            colorDialog.setTitle("Background Color");

            // OK saves the picked color as a decimal string, the form setPreview parses, and
            // redraws the preview.
            colorDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    editor.putString("prefCustomBackgroundColor", Integer.toString(colorDialog.getColor()));
                    editor.commit();
                    ImageListPreference.this.setPreview();
                }
            });
            // Cancel keeps the old color, while the background choice written in onClick stays in
            // place.
            colorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });


            colorDialog.show();

        }
    }
}
