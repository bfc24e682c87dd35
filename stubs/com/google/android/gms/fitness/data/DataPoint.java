// Stand-in for Google Play services' fitness DataPoint (play-services-fitness, not served): only
// the members this project calls. A point holds a step count.
package com.google.android.gms.fitness.data;

public final class DataPoint {
    private final int steps;

    DataPoint(int steps) {
        this.steps = steps;
    }

    /** Steps is the only field here. */
    public Value getValue(Field field) {
        return new Value(steps);
    }
}
