// Stand-in for React Native's C++ bridge arguments (com.facebook.react.cxxbridge): turns a Java
// list into a native array.
package com.facebook.react.cxxbridge;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.List;

public class Arguments {

    public static WritableNativeArray makeNativeArray(List objects) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : objects) {
            if (value == null) {
                array.pushNull();
            } else if (value instanceof String) {
                array.pushString((String) value);
            } else if (value instanceof Integer) {
                array.pushInt((Integer) value);
            } else if (value instanceof Number) {
                array.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof ReadableArray) {
                array.pushArray((ReadableArray) value);
            } else if (value instanceof ReadableMap) {
                array.pushMap((ReadableMap) value);
            } else {
                throw new IllegalArgumentException("Cannot convert " + value.getClass().getName());
            }
        }
        return array;
    }
}
