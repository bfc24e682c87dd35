/*
 * Watch screen that asks whether to continue on the phone and, on yes, signals the phone through
 * the Wearable data layer. onCreate inflates the layout through WatchViewStub and builds a
 * GoogleApiClient, but it does not connect the client. The no button sets RESULT_CANCELED and
 * finishes. The yes button sets RESULT_FIRST_USER and starts the connection. Once the client
 * connects, onConnected writes a timestamped data item, shows the open-on-phone confirmation
 * animation and finishes; a suspended or failed connection just finishes. onDestroy disconnects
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

public class OpenSettingOnPhone extends Activity {

    /**
     * Created in onCreate, connected only from the yes button and set to null in onDestroy; it
     * stays null if building the client throws.
     */
    private GoogleApiClient googleApiClient;
    private ImageButton yesButton;
    private ImageButton noButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_setting_on_phone);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);

        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // The buttons exist only after the stub inflates its layout, so they are looked up
                // and wired here rather than right after setContentView.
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
                        // The result is set before connecting because the activity finishes later
                        // from a connection callback, and the result in place at finish is the one
                        // delivered.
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
                                                                // The value is the current time in milliseconds, so
                                                                // each tap writes a value that differs from the one
                                                                // already stored under this path and key.
                                                                DataApiUtils.putDataMapString("/weathertime/openOnPhone", "openOnPhone", Long.toString(System.currentTimeMillis()), googleApiClient);

                                                                Intent i = new Intent(OpenSettingOnPhone.this, ConfirmationActivity.class);
                                                                i.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
                                                                startActivity(i);

                                                                finish();
                                                            } catch (Exception e) {
                                                                // If writing the item or starting the confirmation
                                                                // throws, the error is logged and the activity stays
                                                                // open.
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
        // Disconnect, which also cancels a connection still in progress, then drop the reference
        // so callbacks cannot reach this destroyed activity through it.
        if(googleApiClient != null) {
            googleApiClient.disconnect();

            googleApiClient = null;
        }

        super.onDestroy();
    }
}
