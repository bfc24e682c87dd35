// Stand-in for Google Play services' WearableListenerService (play-services-wearable): only the
// members this project calls or overrides.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A created service listens to DataLayerStore until it is destroyed; each put reaches
 * onDataChanged, and each change of the peer's connection onCapabilityChanged, on the main looper.
 */
public abstract class WearableListenerService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        DataLayerStore.register(this);
    }

    @Override
    public void onDestroy() {
        DataLayerStore.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
    }
}
