// Stand-in for React Native's bridge (com.facebook.react.bridge): the callback JS hands to a
// native method.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
