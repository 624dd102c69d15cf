/*
 * Lets React Native JavaScript ask, through a promise, whether the device's GPS location provider
 * is switched on; the module registers as "GPSModule".
 */
package com.midavia.palptinapp;

import android.content.Context;
import android.location.LocationManager;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class GPSModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public GPSModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return "GPSModule";
    }

    @ReactMethod
    public void isGPSEnabled(Promise promise) {
        try {
            // Any failure here or in the provider check, including a null service, lands in the
            // catch and rejects with code "GPS_ERROR" instead of resolving.
            LocationManager locationManager = (LocationManager) reactContext.getSystemService(Context.LOCATION_SERVICE);
            // Reports the provider setting only, so true does not mean a location fix is
            // available.
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            promise.resolve(gpsEnabled);
        } catch (Exception e) {
            promise.reject("GPS_ERROR", e);
        }
    }
}
