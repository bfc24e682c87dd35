/*
 * Provides a list preference for the ambient background choice whose dialog rows each show a small
 * preview image, and whose own preference row shows a preview of the current choice. The choice is
 * written straight to the default shared preferences under "prefAmbientBackground" through one
 * shared editor. It is not stored through the list preference's own value. Picking the custom
 * color row also opens a color picker, which stores the color as a decimal integer string.
 * onBindView supplies the preview view that setPreview draws into. onPrepareDialogBuilder fills
 * the entry arrays and icon lists that the row adapter reads while building rows.
 */
package com.obvivio.weathertime;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obvivio.weathertime.util.BitmapUtils;
import com.obvivio.weathertimelib.MyLog;

import java.util.ArrayList;

/**
 * Reads its state from the default shared preferences on each call rather than caching it, except
 * for the few snapshots taken when the dialog is prepared.
 */
public class AmbientBgListPreference extends ListPreference {
	Context mContext;
	RoundedImageView mPreview;
	private LayoutInflater mInflater;
	View[] Views;
	ArrayList<RadioButton> rButtonList;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Holds one null per entry, so each row's lock image is cleared and lookups by row position
	 * stay in range.
	 */
	ArrayList<Drawable> lockedIcons;
	/**
	 * Filled in a fixed order: black preview, placeholder, rainbow. Rows 0 and 2 index it by
	 * position, while row 1 builds its image itself.
	 */
	ArrayList<Drawable> previewIcons;
	CharSequence[] entries;
	CharSequence[] entryValues;
	private String mCurrentBackgroundPref;
	/**
	 * Snapshot of the photo path taken when the dialog is prepared. Rows drawn later use it even
	 * if the stored path changes while the dialog is open.
	 */
	private String mCustomPhotoPath;
	CustomListPreferenceAdapter customListPreferenceAdapter = null;

	public AmbientBgListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The widget layout supplies the colorPrefPreview view that onBindView looks up.
		setWidgetLayoutResource(R.layout.color_picker_preference);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		rButtonList = new ArrayList<RadioButton>();
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// One editor is kept for the life of the preference. Every write in the row clicks and the
		// color picker goes through it and is committed at once.
		editor = prefs.edit();
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		// If anything goes wrong here, then it just won't show a preview
		try {
			// Keeps the view from the latest bind, so later calls to setPreview from the dialog
			// draw into whichever row was bound last.
			mPreview = ((RoundedImageView) view
					.findViewById(R.id.colorPrefPreview));

			setPreview();
		} catch (Exception ex) {
			MyLog.e(ex,
					"Error binding color preference view: " + ex.toString());
		}
	}

	/**
	 * Draws the widget preview for the current ambient choice. An earlier choice's image is
	 * cleared first, so a choice drawn as a background is not hidden under it. Values not listed
	 * leave the background unchanged, and mPreview is only set by onBindView.
	 */
	public void setPreview() {
		// An unset preference reads as "black".
		String bgAmbPref = getCurrentAmbientBackgroundPref();

		Bitmap image;
		if (mPreview != null) {
			mPreview.setImageBitmap(null);
		}
		
		// The custom color is stored as a decimal integer string. For example, Color.DKGRAY is
		// stored as "-12303292", and parseInt turns it back into that ARGB int. "NA" means no
		// color was stored, and then no image is drawn.
		if ("customColor".equals(bgAmbPref)) {
			String custBGColor = prefs.getString(
					"prefCustomAmbientBackgroundColor", "NA");
			if (!"NA".equals(custBGColor)) {
				int customBackColor = Integer.parseInt(custBGColor);
				image = Bitmap
				.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		        image.eraseColor(customBackColor);// fill your color
		        if (mPreview != null && image != null) {
	        		mPreview.setImageBitmap(image);
		        }
			}
		} else if ("black".equals(bgAmbPref)) {
			mPreview.setBackground(mContext.getResources().getDrawable(
					R.drawable.bg_black_preview));
		} else if ("same".equals(bgAmbPref)) {
			// "same" mirrors the main background setting, which defaults to "partlyCloudy" when
			// unset.
			String sbg = getCurrentBackgroundPref();
			if ("partlyCloudy".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_partly_cloudy_2_preview));
			} else if ("scrollingClouds".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_scrolling_partly_cloudy_preview));
			} else if ("scrollingCloudy".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_scrolling_cloudy_preview));
			} else if ("change".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_change_preview_scenic));
			} else if ("changeBasic".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_change_preview));
			} else if ("customPhoto".equals(sbg)) {
				String customPhotoPath = getCustomPhotoPath();
				// An empty path means no photo has been chosen, so the placeholder is shown
				// instead.
				if (!"".equals(customPhotoPath)) {
					// A null result from decoding also falls back to the placeholder.
					image = BitmapUtils.getRotatedBitmap(customPhotoPath);
					if (mPreview != null && image != null) {
		        		mPreview.setImageBitmap(image);
					} else {
						mPreview.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.placeholder));
					}

				} else {
					mPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.placeholder));
				}
			} else if ("customColor".equals(sbg)) {
				// The catch covers a stored value that parseInt cannot read. Such a value is
				// logged and leaves the preview blank.
				try {
					image = Bitmap
							.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

					String custBGColor = prefs.getString(
							"prefCustomBackgroundColor", "NA");
					if (!"NA".equals(custBGColor)) {
						int customBackColor = Integer.parseInt(custBGColor);
				        image.eraseColor(customBackColor);// fill your color
				        if (mPreview != null && image != null) {
			        		mPreview.setImageBitmap(image);
				        }
					} else {
						mPreview.setBackgroundDrawable(mContext.getResources()
								.getDrawable(R.drawable.rainbow));
					}
				} catch (Exception ex) {
					MyLog.e(ex, "error setting custom background color: "
							+ ex.getMessage());
				}

			} else if ("black".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_black_preview));
			} else if ("blue".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_blue_preview));
			} else if ("purple".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_purple_preview));
			} else if ("green".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_green_preview));
			} else if ("orange".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_orange_preview));
			} else if ("red".equals(sbg)) {
				mPreview.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.bg_red_preview));
			}

		}
	}

	private String getCustomPhotoPath() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString("prefCustomPhotoPath", "");
	}

	private String getCurrentBackgroundPref() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString("prefBackground", "partlyCloudy");
	}

	private String getCurrentAmbientBackgroundPref() {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString("prefAmbientBackground", "black");
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The dialog closes from the row click handler instead of an OK button.
		builder.setPositiveButton(null, null); // that way there isn't an OK
												// button at the bottom anymore
		entries = getEntries();
		entryValues = getEntryValues();
		lockedIcons = new ArrayList<Drawable>();
		previewIcons = new ArrayList<Drawable>();
		mCurrentBackgroundPref = getCurrentBackgroundPref();
		mCustomPhotoPath = getCustomPhotoPath();

		// Sized from entries so that lockedIcons.get(position) never runs past the row count.
		for (int i = 0; i < entries.length; i++) {
			lockedIcons.add(null);
		}

		previewIcons.add(mContext.getResources().getDrawable(
				R.drawable.bg_black_preview));
		previewIcons.add(mContext.getResources().getDrawable(
				R.drawable.placeholder));
		previewIcons.add(mContext.getResources().getDrawable(R.drawable.rainbow));

		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and "
							+ "an entryValues array which are both the same length");
		}

		// findIndexOfValue gives -1 when the stored value is not among entryValues. The adapter
		// keeps this index, but it checks each radio button against the stored preference itself.
		int index = findIndexOfValue(getSharedPreferences().getString(getKey(),
				"0"));

		ListAdapter listAdapter = new CustomListPreferenceAdapter(getContext(),
				R.layout.icon_list_row, getEntryValues(), index, this);

		// Each row also sets its own click listener in getView, and that listener commits the
		// choice and closes the dialog.
		builder.setAdapter(listAdapter, this);

		super.onPrepareDialogBuilder(builder);
	}

	/**
	 * Builds one row per entry value. Row position is the link between a row, its preview and its
	 * entry value. Position 0 shows the black preview, position 1 shows a preview matching the
	 * main background, and position 2 shows the rainbow image for a custom color. Other positions
	 * get no preview.
	 */
	public class CustomListPreferenceAdapter extends
			ArrayAdapter<CharSequence> implements View.OnClickListener {
		AmbientBgListPreference ts;
		int index;

		public CustomListPreferenceAdapter(Context context,
				int textViewResourceId, CharSequence[] objects, int selected,
				AmbientBgListPreference ts) {
			super(context, textViewResourceId, objects);
			index = selected;
			this.ts = ts;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Requires the preference's context to be an Activity, otherwise the cast throws.
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
			// convertView is not reused, so every call inflates a fresh row and rebuilds its
			// preview, including decoding a custom photo again.
			View row = inflater.inflate(R.layout.icon_list_row, parent, false);

			// The row id is its position, which onClick reads back to find the chosen entry value.
			row.setId(position);
			row.setOnClickListener(this);
			TextView tv = (TextView) row
					.findViewById(R.id.custom_list_view_row_text_view);
			tv.setText(entries[position]);
			ImageView imgLock = (ImageView) row
					.findViewById(R.id.custom_list_view_lock_icon);
			imgLock.setBackgroundDrawable(lockedIcons.get(position));
			RoundedImageView imgPreview = (RoundedImageView) row
					.findViewById(R.id.custom_list_view_preview_icon);
			if (position == 0) {
				imgPreview
						.setBackgroundDrawable(previewIcons.get(position));
			} else if (position == 1) {
				// Reads the main background setting live and mirrors the preview chain in
				// setPreview, but takes the photo path from the snapshot made when the dialog was
				// prepared.
				String sbg = getCurrentBackgroundPref();
				if ("partlyCloudy".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_partly_cloudy_2_preview));
				} else if ("scrollingClouds".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(
									R.drawable.bg_scrolling_partly_cloudy_preview));
				} else if ("scrollingCloudy".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_scrolling_cloudy_preview));
				} else if ("change".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_change_preview_scenic));
				} else if ("changeBasic".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_change_preview));
				} else if ("customPhoto".equals(sbg)) {
					if (!"".equals(mCustomPhotoPath)) {
						Bitmap image = BitmapUtils.getRotatedBitmap(mCustomPhotoPath);
						if(image != null){
			        		imgPreview.setImageBitmap(image);
						} else {
							imgPreview
							.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.placeholder));
	
						}
					} else {
						imgPreview
								.setBackgroundDrawable(mContext.getResources().getDrawable(
										R.drawable.placeholder));
					}
				} else if ("customColor".equals(sbg)) {
					// A stored color that cannot be parsed is logged, and the row is left without
					// a preview.
					try {
						Bitmap image = Bitmap
								.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

						String custBGColor = prefs.getString(
								"prefCustomBackgroundColor", "NA");
						if (!"NA".equals(custBGColor)) {
							int customBackColor = Integer.parseInt(custBGColor);
							image.eraseColor(customBackColor);// fill your color
					        imgPreview.setImageBitmap(image);
						} else {
							imgPreview.setBackgroundDrawable(mContext.getResources()
									.getDrawable(R.drawable.rainbow));
						}
					} catch (Exception ex) {
						MyLog.e(ex, "error setting custom background color: "
								+ ex.getMessage());
					}

				} else if ("black".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_black_preview));
				} else if ("blue".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_blue_preview));
				} else if ("purple".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_purple_preview));
				} else if ("green".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_green_preview));
				} else if ("orange".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_orange_preview));
				} else if ("red".equals(sbg)) {
					imgPreview.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bg_red_preview));
				}

			} else if (position == 2) {
				imgPreview.setBackgroundDrawable(previewIcons.get(position));
			}

			RadioButton tb = (RadioButton) row
					.findViewById(R.id.custom_list_view_row_radio_button);
			// The check state comes from the stored ambient value. With nothing stored, "NA"
			// matches no entry value, so no row is checked.
			tb.setChecked(entryValues[position].equals(prefs.getString(
					"prefAmbientBackground", "NA")));
			// The radio button is display only, so a tap reaches the row's listener.
			tb.setClickable(false);

			return row;
		}

		@Override
		public void onClick(View v) {
			int index = v.getId();
			// The ambient value is committed before the picker returns. The preview below is drawn
			// from whatever custom color was stored before; OK draws it again with the new color.
			if (index == 2) { // Custom Background color
				// show() returns at once and the picker stays open on its own. The steps below
				// still commit the choice and dismiss the list dialog, which does not close the
				// picker.
				displayCustomBackgroundColorPicker();
				String value = String.valueOf(entryValues[index]);
				// Written under the literal key that setPreview and getView read. This key is not
				// getKey(), which onPrepareDialogBuilder uses to find the selected index.
				editor.putString("prefAmbientBackground", value);
				editor.commit();
			} else {
				String value = String.valueOf(entryValues[index]);
				editor.putString("prefAmbientBackground", value);
				editor.commit();
			}
			// Redraws the preview in the preference row through mPreview, the view kept from the
			// last bind.
			setPreview();
			getDialog().dismiss();
		}

		private void displayCustomBackgroundColorPicker() {
			// Starts the picker at the stored ambient color. With none stored, it starts at dark
			// gray, passed through the same decimal string format.
			final ColorPickerDialog colorDialog = new ColorPickerDialog(
					mContext, Integer.parseInt(prefs.getString(
							"prefCustomAmbientBackgroundColor",
							Integer.toString(Color.DKGRAY))));
			colorDialog.setAlphaSliderVisible(false);
			colorDialog.setTitle("Ambient Background Color");
			colorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					mContext.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Integer.toString writes the decimal form that setPreview parses back
							// with parseInt.
							editor.putString("prefCustomAmbientBackgroundColor",
									Integer.toString(colorDialog.getColor()));
							editor.commit();
							setPreview();
						}
					});
			// Cancel writes nothing, so the previous custom color stays. The ambient choice was
			// already set to the custom color row's value when that row was tapped.
			colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			colorDialog.show();
		}

	}
}
