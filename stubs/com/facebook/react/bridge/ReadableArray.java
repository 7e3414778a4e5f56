// Stand-in for React Native's bridge (com.facebook.react.bridge): an array of JS values read by
// native code.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    int getInt(int index);

    String getString(int index);

    ArrayList<Object> toArrayList();
}
