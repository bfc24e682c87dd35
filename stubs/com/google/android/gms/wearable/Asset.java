// Stand-in for Google Play services' Asset (play-services-wearable): only the members this project
// calls. DataApi.getFdForAsset hands the bytes back as a stream.
package com.google.android.gms.wearable;

public class Asset {
    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }
}
