// Stand-in for Google Play services' Node (play-services-wearable): only the members this project
// calls.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    boolean isNearby();
}
