// Stand-in for React Native's C++ bridge arguments (com.facebook.react.cxxbridge): turns a Java
// list of strings into a native array.
package com.facebook.react.cxxbridge;

import com.facebook.react.bridge.WritableNativeArray;

import java.util.List;

public class Arguments {

    public static WritableNativeArray makeNativeArray(List objects) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : objects) {
            // Only Strings convert here; React Native also takes numbers, booleans and null.
            if (value instanceof String) {
                array.pushString((String) value);
            } else {
                throw new IllegalArgumentException("Cannot convert " + value.getClass().getName());
            }
        }
        return array;
    }
}
