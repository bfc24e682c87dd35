// Stand-in for Google Play services' DataItem (play-services-wearable): only the members this
// project calls. It also carries its DataMap for DataMapItem.fromDataItem.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    /** wear://node/path */
    public Uri getUri() {
        return uri;
    }
}
