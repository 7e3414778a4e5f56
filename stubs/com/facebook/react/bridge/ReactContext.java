// Stand-in for React Native's bridge (com.facebook.react.bridge): a Context that also stands for
// the running JS side; events emitted to it reach the listeners the host registered.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    public interface EventListener {
        void onEvent(String eventName, Object data);
    }

    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private volatile Activity currentActivity;

    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = new DeviceEventManagerModule.RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            for (EventListener listener : eventListeners) {
                listener.onEvent(eventName, data);
            }
        }
    };

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Always true in this stub, whereas React Native's answer depends on whether a catalyst
     * instance is set up and alive.
     */
    public boolean hasActiveCatalystInstance() {
        return true;
    }

    /**
     * Only RCTDeviceEventEmitter is served here; React Native returns any registered JS module.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(emitter);
    }

    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
