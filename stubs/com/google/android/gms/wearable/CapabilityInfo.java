// Stand-in for Google Play services' CapabilityInfo (play-services-wearable): only the members
// this project calls.
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {
    Set<Node> getNodes();
}
