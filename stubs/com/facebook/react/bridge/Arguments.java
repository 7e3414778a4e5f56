// Stand-in for React Native's bridge (com.facebook.react.bridge): makes the maps and arrays that
// native code sends to JS.
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else {
                // Booleans, nested Bundles and arrays throw here, while React Native converts
                // them.
                throw new IllegalArgumentException("Cannot convert " + value.getClass().getName() + " at " + key);
            }
        }
        return map;
    }
}
