// Stand-in for Google Play services' MessageApi (play-services-wearable): only the members this
// project calls.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {
    /** Answer to a message for a node that is not connected. */
    public static final Status TARGET_NODE_NOT_CONNECTED = new Status(4000);

    /**
     * Succeeds for the connected peer node and fails for any other id. Nothing in the project
     * listens for messages, so a message goes no further.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!client.isConnected()) {
            return new PendingResult<>(new SendMessageResult(Status.NOT_CONNECTED));
        }
        if (!DataLayerStore.PEER_NODE_ID.equals(nodeId)) {
            return new PendingResult<>(new SendMessageResult(TARGET_NODE_NOT_CONNECTED));
        }
        return new PendingResult<>(new SendMessageResult(Status.SUCCESS));
    }

    public static class SendMessageResult {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
