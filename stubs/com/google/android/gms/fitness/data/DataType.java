// Stand-in for Google Play services' fitness DataType (play-services-fitness, not served): only
// the members this project calls.
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType();

    private DataType() {
    }
}
