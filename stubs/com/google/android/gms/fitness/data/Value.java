// Stand-in for Google Play services' fitness Value (play-services-fitness, not served): only the
// members this project calls.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int value;

    Value(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
