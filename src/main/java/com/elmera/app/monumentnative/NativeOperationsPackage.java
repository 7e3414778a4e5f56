/*
 * React Native package that registers seven native modules, all built on the same React context,
 * and one map view manager.
 */
package com.elmera.app.monumentnative;

import com.elmera.app.ApplicationConfigs;
import com.elmera.app.map.MapViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeOperationsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Side effect: stores the context in ApplicationConfigs for code outside React; a later
        // call replaces the stored context.
        ApplicationConfigs.reactContext = reactContext;

        List<NativeModule> modules = new ArrayList<>();
        modules.add(new NetworkOperationsModule(reactContext));
        modules.add(new RealmOperationsModule(reactContext));
        modules.add(new SettingOperationsModule(reactContext));
        modules.add(new SetupOperationsModule(reactContext));
        modules.add(new UiOperationsModule(reactContext));
        modules.add(new LocalStorage(reactContext));
        modules.add(new BluetoothOperationsModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // singletonList gives an immutable list holding the one view manager.
        return Collections.<ViewManager>singletonList(new MapViewManager(reactContext));
    }
}
