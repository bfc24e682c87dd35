// Stand-in for Google Play services' DataApi (play-services-wearable): only the members this
// project calls. The items live in DataLayerStore.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Answers the Wearable data calls from the in-process DataLayerStore: a client that is not
 * connected gets NOT_CONNECTED; otherwise the store is read or changed at once and the finished
 * result is wrapped, unlike the library, which answers through Google Play services.
 */
public class DataApi {
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<>(new DataItemResult(Status.NOT_CONNECTED));
        }
        DataLayerStore.put(request);
        return new PendingResult<>(new DataItemResult(Status.SUCCESS));
    }

    /** All items in the store, whoever put them. */
    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<>(new DataItemBuffer(Status.NOT_CONNECTED, new ArrayList<DataItem>()));
        }
        return new PendingResult<>(new DataItemBuffer(Status.SUCCESS, DataLayerStore.getItems()));
    }

    /** Removes the items at the Uri's path (host "*" means any node). No event is delivered. */
    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        if (!client.isConnected()) {
            return new PendingResult<>(new DeleteDataItemsResult(Status.NOT_CONNECTED));
        }
        DataLayerStore.delete(uri);
        return new PendingResult<>(new DeleteDataItemsResult(Status.SUCCESS));
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        if (!client.isConnected()) {
            return new PendingResult<>(new GetFdForAssetResult(Status.NOT_CONNECTED, null));
        }
        return new PendingResult<>(new GetFdForAssetResult(Status.SUCCESS, asset.data));
    }

    public static class DataItemResult {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class DeleteDataItemsResult {
        private final Status status;

        DeleteDataItemsResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class GetFdForAssetResult {
        private final Status status;
        private final byte[] data;

        GetFdForAssetResult(Status status, byte[] data) {
            this.status = status;
            this.data = data;
        }

        public Status getStatus() {
            return status;
        }

        /** The asset's bytes; null when the call failed. */
        public InputStream getInputStream() {
            return data == null ? null : new ByteArrayInputStream(data);
        }
    }
}
