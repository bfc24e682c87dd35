/*
 * Shows a three-button prompt asking the user to rate the app and records the choice in default
 * shared preferences. Yes stores hasBeenRated and opens the store listing, Later stores a
 * nextRateCheck timestamp, and Never stores neverRate. Every click then dismisses the dialog, and
 * each write is committed before that happens.
 */
package com.obvivio.weathertime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RateDialog extends Dialog implements android.view.View.OnClickListener {

  public Activity activity;
  public Dialog dialog;
  public Button yes, later, never;
  private boolean _isAmazonDownload;

  public RateDialog(Activity activity, boolean isAmazonDownload) {
      super(activity);
      this.activity = activity;
      _isAmazonDownload = isAmazonDownload;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.rate);
      yes = (Button) findViewById(R.id.rate_yes);
      later = (Button) findViewById(R.id.rate_later);
      never = (Button) findViewById(R.id.rate_never);
      yes.setOnClickListener(this);
      later.setOnClickListener(this);
      never.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
      SharedPreferences weatherTimePrefs = PreferenceManager.getDefaultSharedPreferences(activity);
      SharedPreferences.Editor edit = weatherTimePrefs.edit();
      switch (v.getId()) {
          case R.id.rate_yes:
              // commit writes synchronously, so the flag is already stored when the store activity
              // is started.
              edit.putBoolean("hasBeenRated", true);
              edit.commit();
              if( _isAmazonDownload ) {
                try {
                  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=com.obvivio.weathertime")));
                } catch (Exception ex ) {
                    Toast.makeText(activity,
                            "Error opening amazon app store listing: " + ex.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
              } else {
                  activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.obvivio.weathertime")));
              }
              break;
          case R.id.rate_later:
              // The next check is four calendar days from now, with Calendar rolling over months
              // and years, stored as text to the second in the device's default locale and time
              // zone.
              SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              Calendar calCurrDate = Calendar.getInstance();
              calCurrDate.add(Calendar.DATE, 4);
              edit.putString("nextRateCheck", sdf.format(calCurrDate.getTime()));
              edit.commit();
              break;
          case R.id.rate_never:
              edit.putBoolean("neverRate", true);
              edit.commit();
              break;
          default:
              break;
      }
      // Any click, including an unmatched id, closes the dialog.
      dismiss();
  }
}
