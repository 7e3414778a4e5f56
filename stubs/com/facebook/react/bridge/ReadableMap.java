// Stand-in for React Native's bridge (com.facebook.react.bridge): a map of JS values read by
// native code.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();
}
