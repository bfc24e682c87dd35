// Stand-in for Google Play services' DataMap (play-services-wearable): only the members this
// project calls.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> values = new HashMap<>();

    public DataMap() {
    }

    /** A copy, so that a put request keeps the map as it was when the request was built. */
    DataMap(DataMap other) {
        for (Map.Entry<String, Object> e : other.values.entrySet()) {
            Object value = e.getValue();
            values.put(e.getKey(), value instanceof String[] ? ((String[]) value).clone() : value);
        }
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putStringArray(String key, String[] value) {
        values.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    /** Null when the key is missing or holds another type; the same for the other getters. */
    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public String[] getStringArray(String key) {
        Object value = values.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    public Asset getAsset(String key) {
        Object value = values.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }
}
