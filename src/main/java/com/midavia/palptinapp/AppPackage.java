/*
 * Gives React Native the app's native modules: createNativeModules builds a new instance of each
 * of the five on the context it is handed, and createViewManagers supplies no views.
 */
package com.midavia.palptinapp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The package that the app hands to React Native, which reaches the native modules through it.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh list on each call; Host.module walks it in this order and takes the first module
        // whose getName matches.
        return Arrays.asList(
                new DeviceModule(reactContext),
                new GPSModule(reactContext),
                new ImpressoraModule(reactContext),
                new POSAzul2Module(reactContext),
                new POSLaranjaModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
