// Stand-in for Google Play services' fitness Field (play-services-fitness, not served): only the
// members this project calls.
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field();

    private Field() {
    }
}
