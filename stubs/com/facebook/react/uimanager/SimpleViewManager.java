// Stand-in for React Native's SimpleViewManager (com.facebook.react.uimanager): a view manager with
// no layout of its own.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
