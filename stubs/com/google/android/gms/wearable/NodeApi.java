// Stand-in for Google Play services' NodeApi (play-services-wearable): only the members this
// project calls.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {
    /** The one peer node (DataLayerStore.PEER_NODE_ID), nearby, or none while the host has taken it away. */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<>();
        if (!client.isConnected()) {
            return new PendingResult<>(new GetConnectedNodesResult(Status.NOT_CONNECTED, nodes));
        }
        if (DataLayerStore.isPeerConnected()) {
            nodes.add(DataLayerStore.PEER_NODE);
        }
        return new PendingResult<>(new GetConnectedNodesResult(Status.SUCCESS, nodes));
    }

    public static class GetConnectedNodesResult {
        private final Status status;
        private final List<Node> nodes;

        GetConnectedNodesResult(Status status, List<Node> nodes) {
            this.status = status;
            this.nodes = nodes;
        }

        public Status getStatus() {
            return status;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }
}
