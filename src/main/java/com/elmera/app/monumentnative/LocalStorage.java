/*
 * Bridges key-value reads and writes from JavaScript to Helper's persistent storage, with one
 * write/read pair each for strings, integers and booleans. Each method calls Helper synchronously
 * with the application context and then invokes the success callback, with no argument after a
 * write or the read value after a read. None of these methods invoke errorCallback. The public key
 * constants are shared with NetworkOperations, which writes the build, version and
 * search-event-dates version outside the bridge.
 */
package com.elmera.app.monumentnative;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.elmera.app.utils.Helper;

public class LocalStorage extends ReactContextBaseJavaModule {

    /**
     * NetworkOperations compares this stored integer with the remote version to decide whether the
     * commemorative dates must be downloaded again.
     */
    public static String SEARCH_EVENT_DATES_VERSION_KEY = "SEARCH_EVENT_DATES_VERSION";
    public static String AUTO_UPLOAD_SELECTED_BUCKETS_KEY = "AUTO_UPLOAD_SELECTED_BUCKETS_KEY";
    /**
     * Written by NetworkOperations.fetchAndSaveDeviceVersion as the build number in string form,
     * so JavaScript reads it with readString, not readInteger.
     */
    public static String MONUMENT_BUILD_KEY = "MONUMENT_BUILD";
    public static String MONUMENT_VERSION_KEY = "MONUMENT_VERSION";
    public static String TRANSACTION_MIGRATION_KEY = "TRANSACTION_MIGRATION";
    private ReactApplicationContext reactContext;

    public LocalStorage(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "LocalStorage";
    }

    @ReactMethod
    public void writeString(String Key, String Value, Callback callback, Callback errorCallback) {
        Helper.writeString(reactContext, Key, Value);
        // Invoked only after Helper.writeString has returned, so a caller chaining a read in this
        // callback sees the new value.
        callback.invoke();
    }

    @ReactMethod
    public void readString(String Key, Callback callback, Callback errorCallback) {
        String value = Helper.readString(reactContext, Key);
        callback.invoke(value);
    }

    @ReactMethod
    public void writeInteger(String Key, Integer Value, Callback callback, Callback errorCallback) {
        Helper.writeInteger(reactContext, Key, Value);
        callback.invoke();
    }

    @ReactMethod
    public void readInteger(String Key, Callback callback, Callback errorCallback) {
        int value = Helper.readInteger(reactContext, Key);
        // The value reaches JavaScript as a primitive int; whatever Helper returns for an absent
        // key is what the caller receives.
        callback.invoke(value);
    }


    @ReactMethod
    public void writeBoolean(String Key, Boolean Value, Callback callback, Callback errorCallback) {
        Helper.writeBoolean(reactContext, Key, Value);
        callback.invoke();
    }

    @ReactMethod
    public void readBoolean(String Key, Callback callback, Callback errorCallback) {
        boolean value = Helper.readBoolean(reactContext, Key);
        callback.invoke(value);
    }


}
