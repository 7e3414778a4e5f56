// Stand-in for React Native's ThemedReactContext (com.facebook.react.uimanager): the context a view
// manager creates its views in, over the activity's theme.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {

    /**
     * reactApplicationContext is ignored here; React Native's keeps and uses it.
     */
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
    }
}
