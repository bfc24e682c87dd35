// Part of the Google Play services stand-in, with no counterpart in the library: the one
// in-process Wearable data layer that the phone half and the watch half share, as if the phone and
// the watch were connected. The host can take the phone away and bring it back (setPeerConnected).
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.fitness.HistoryApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Items are kept by their Uri string, wear://LOCAL_NODE_ID/path; a put on a path replaces the item
 * there. Each put is delivered to every live WearableListenerService on the main looper. All
 * methods are synchronized: the phone half calls from background threads.
 */
public final class DataLayerStore {
    /** The node of this process: every item is put under it, whichever half puts it. */
    public static final String LOCAL_NODE_ID = "local-node";
    /** The one peer that NodeApi answers while it is connected and MessageApi accepts. */
    public static final String PEER_NODE_ID = "peer-node";

    static final Node PEER_NODE = new Node() {
        @Override
        public String getId() {
            return PEER_NODE_ID;
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    };

    private static final Map<String, DataItem> items = new LinkedHashMap<>();
    private static final List<WearableListenerService> services = new ArrayList<>();
    private static boolean peerConnected = true;

    private DataLayerStore() {
    }

    /** Empties the store, forgets the live services and the recorded steps, reconnects the peer (for tests). */
    public static synchronized void reset() {
        items.clear();
        services.clear();
        peerConnected = true;
        HistoryApi.clearSteps();
    }

    static synchronized DataItem put(PutDataRequest request) {
        final DataItem item = new DataItem(Uri.parse("wear://" + LOCAL_NODE_ID + request.path), request.dataMap);
        items.put(item.getUri().toString(), item);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService service : liveServices()) {
                    service.onDataChanged(new DataEventBuffer(new DataEvent(item)));
                }
            }
        });
        return item;
    }

    /**
     * Takes the peer node away (false) or brings it back (true), as the system does when the phone
     * goes out of range and returns. Each change reaches onCapabilityChanged of every live
     * WearableListenerService on the main looper, with the peer node or none.
     */
    public static synchronized void setPeerConnected(boolean connected) {
        if (peerConnected == connected) {
            return;
        }
        peerConnected = connected;
        final Set<Node> nodes = connected ? Collections.singleton(PEER_NODE) : Collections.<Node>emptySet();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WearableListenerService service : liveServices()) {
                    service.onCapabilityChanged(new CapabilityInfo() {
                        @Override
                        public Set<Node> getNodes() {
                            return nodes;
                        }
                    });
                }
            }
        });
    }

    static synchronized boolean isPeerConnected() {
        return peerConnected;
    }

    static synchronized List<DataItem> getItems() {
        return new ArrayList<>(items.values());
    }

    /** Removes the items at the Uri's path; host "*" means any node. */
    static synchronized void delete(Uri uri) {
        Iterator<DataItem> it = items.values().iterator();
        while (it.hasNext()) {
            Uri itemUri = it.next().getUri();
            if (itemUri.getPath().equals(uri.getPath())
                    && ("*".equals(uri.getHost()) || itemUri.getHost().equals(uri.getHost()))) {
                it.remove();
            }
        }
    }

    static synchronized void register(WearableListenerService service) {
        services.add(service);
    }

    static synchronized void unregister(WearableListenerService service) {
        services.remove(service);
    }

    private static synchronized List<WearableListenerService> liveServices() {
        return new ArrayList<>(services);
    }
}
