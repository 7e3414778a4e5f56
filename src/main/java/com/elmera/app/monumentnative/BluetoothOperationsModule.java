/*
 * Exposes a React Native bridge method that turns the phone's Bluetooth adapter on or off and
 * reports the outcome through callbacks. setBluetoothEnable first checks that a default adapter
 * exists, then hands off to setBluetooth, which calls enable() or disable() only when the current
 * state differs from the requested one.
 */
package com.elmera.app.monumentnative;

import android.bluetooth.BluetoothAdapter;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Contains methods for interacting with Bluetooth API.
 */
class BluetoothOperationsModule extends ReactContextBaseJavaModule {

    private static final String LOG_TAG = "BluetoothOperations";

    private ReactApplicationContext reactContext;

    /**
     * Constructor.
     *
     * @param reactContext React native application context.
     */
    BluetoothOperationsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void setBluetoothEnable(Boolean enable, Callback callback, Callback errorCallback) {
        // A phone without Bluetooth has no default adapter.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            errorCallback.invoke();
            return;
        }
        // The success callback receives the boolean from setBluetooth, so JavaScript learns
        // whether the state change was accepted even though the adapter reported no error.
        callback.invoke(setBluetooth(enable));
    }

    private static boolean setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        // Worked cases: enable=true while off returns enable()'s result; enable=false while on
        // returns disable()'s result; a request matching the current state (on/on or off/off)
        // calls neither and returns true.
        return enable && !isEnabled ? bluetoothAdapter.enable() : !enable && isEnabled ? bluetoothAdapter.disable() : true;

    }

    @Override
    public String getName() {
        return "BluetoothOperationsModule";
    }
}
