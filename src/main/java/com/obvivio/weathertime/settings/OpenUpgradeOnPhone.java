/*
 * Watch screen that asks whether to open the upgrade on the phone and, on yes, signals the phone
 * through the Wearable data layer. onCreate inflates the layout through WatchViewStub and builds a
 * GoogleApiClient without connecting it. The no button sets RESULT_CANCELED and finishes. The yes
 * button sets RESULT_FIRST_USER and starts the connection. When the client connects, a timestamp
 * is written under /weathertime/upgradeOnPhone, the open-on-phone confirmation animation is shown
 * and the activity finishes; a suspended or failed connection just finishes. onDestroy disconnects
 * the client and clears the field.
 */
package com.obvivio.weathertime.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.ImageButton;

import com.obvivio.weathertime.DataApiUtils;
import com.obvivio.weathertime.R;
import com.obvivio.weathertimelib.MyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

public class OpenUpgradeOnPhone extends Activity {

    /**
     * Built in onCreate, connected only when yes is tapped and nulled in onDestroy; it remains
     * null if the builder throws.
     */
    private GoogleApiClient googleApiClient;
    private ImageButton yesButton;
    private ImageButton noButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_upgrade_on_phone);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);

        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // The stub inflates its layout later, so the buttons can only be found and given
                // listeners inside this callback.
                yesButton = (ImageButton) stub.findViewById(R.id.open_on_phone_yes);
                noButton = (ImageButton) stub.findViewById(R.id.open_on_phone_no);

                noButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

                yesButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // The result is set before connecting because finishing happens later in
                        // onConnected or a failure callback, and the result in place at that point
                        // is what the caller receives.
                        setResult(RESULT_FIRST_USER);

                        googleApiClient.connect();
                    }
                });
            }
        });

        try {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new
                                                    GoogleApiClient.ConnectionCallbacks() {
                                                        @Override
                                                        public void onConnected(Bundle connectionHint) {
                                                            try {
                                                                // Each tap writes a fresh millisecond timestamp
                                                                // under key upgradeOnPhone, so successive writes
                                                                // never carry the same value.
                                                                DataApiUtils.putDataMapString("/weathertime/upgradeOnPhone", "upgradeOnPhone", Long.toString(System.currentTimeMillis()), googleApiClient);

                                                                Intent i = new Intent(OpenUpgradeOnPhone.this, ConfirmationActivity.class);
                                                                i.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
                                                                startActivity(i);

                                                                finish();
                                                            } catch (Exception e) {
                                                                // A failure while writing the item or starting the
                                                                // confirmation is logged, and the activity does not
                                                                // finish.
                                                                MyLog.e(e, "couldn't send open on phone message");
                                                            }
                                                        }
                                                        @Override
                                                        public void onConnectionSuspended(int cause) {
                                                            finish();
                                                        }
                                                    }
                    )
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            finish();
                        }
                    })
                    .addApi(Wearable.API)
                    .build();
        } catch (Exception e) {
            MyLog.e(e, "error connecting api client");
        }
    }


    @Override
    protected void onDestroy() {
        // Disconnect an open or still connecting client, then clear the field before the activity
        // goes away.
        if(googleApiClient != null) {
            googleApiClient.disconnect();

            googleApiClient = null;
        }

        super.onDestroy();
    }
}
