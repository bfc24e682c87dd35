// Stand-in for Google Play services' Fitness (play-services-fitness, not served): only the members
// this project calls.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {
    public static final Api HISTORY_API = new Api();
    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {
    }
}
