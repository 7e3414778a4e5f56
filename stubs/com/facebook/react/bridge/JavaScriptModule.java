// Stand-in for React Native's bridge (com.facebook.react.bridge): the type of a JS-side module
// that native code calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
