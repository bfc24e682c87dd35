// Stand-in for Google Play services' DataItemBuffer (play-services-wearable): only the members
// this project calls. It holds a snapshot of the store taken when getDataItems was called.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;

import java.util.List;

public class DataItemBuffer {
    private final Status status;
    private final List<DataItem> items;

    DataItemBuffer(Status status, List<DataItem> items) {
        this.status = status;
        this.items = items;
    }

    public Status getStatus() {
        return status;
    }

    public int getCount() {
        return items.size();
    }

    public DataItem get(int index) {
        return items.get(index);
    }

    /** Nothing to free in the stand-in. */
    public void release() {
    }
}
