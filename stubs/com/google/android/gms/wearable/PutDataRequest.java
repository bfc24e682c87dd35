// Stand-in for Google Play services' PutDataRequest (play-services-wearable): only the members
// this project calls.
package com.google.android.gms.wearable;

public class PutDataRequest {
    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    /** Delivery is immediate in the stand-in anyway. */
    public PutDataRequest setUrgent() {
        return this;
    }
}
