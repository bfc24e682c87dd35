// Stand-in for Google Play services' DataEvent (play-services-wearable): only the members this
// project calls. The stand-in delivers an event for each put, never for a delete.
package com.google.android.gms.wearable;

public class DataEvent {
    private final DataItem dataItem;

    DataEvent(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
