// Stand-in for Google Play services' PutDataMapRequest (play-services-wearable): only the members
// this project calls.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    /** path starts with "/", e.g. "/weathertime/settingsData". */
    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    /** Delivery is immediate in the stand-in anyway. */
    public PutDataMapRequest setUrgent() {
        return this;
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    /** The request holds a copy of the map as it is now. */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, new DataMap(dataMap));
    }
}
