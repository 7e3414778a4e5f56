// Stand-in for React Native's bridge (com.facebook.react.bridge): the React context over the
// application context, which the modules are given.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context base) {
        super(base.getApplicationContext());
    }
}
