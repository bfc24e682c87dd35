// Stand-in for Google Play services' fitness DataSet (play-services-fitness, not served): only the
// members this project calls, plus addSteps for the stand-in's HistoryApi.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final List<DataPoint> dataPoints = new ArrayList<>();

    public void addSteps(int steps) {
        dataPoints.add(new DataPoint(steps));
    }

    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }
}
