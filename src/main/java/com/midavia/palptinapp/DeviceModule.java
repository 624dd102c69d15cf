/*
 * Bridges device information and toast messages to React Native JavaScript under the module name
 * "DeviceAndroid". JavaScript receives the two toast durations as constants, passes one of them
 * back to show, and gets device details from getUuid through a one-shot callback.
 */
package com.midavia.palptinapp;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class DeviceModule extends ReactContextBaseJavaModule {

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    public DeviceModule (ReactApplicationContext reactContext){
        super (reactContext);
    }

    @Override
    public Map<String,Object> getConstants(){
        // Exported once as module constants, so JavaScript can pass SHORT or LONG back as the
        // duration argument of show.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    @Override
    public String getName(){
        return "DeviceAndroid";
    }

    @ReactMethod
    public void getUuid(Callback callback) {
        ContentResolver cr = getReactApplicationContext().getContentResolver();
        String uuid = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        String versao = Build.VERSION.RELEASE;
        int versaoManager = 9031;
        String versaoManagerStr = "4.0.31";
        // Arguments arrive in JavaScript in this order: device ID, Android release string, then
        // the two fixed values set above, which are the same on every call.
        callback.invoke(uuid, versao, versaoManager, versaoManagerStr);
    }

    @ReactMethod
    public void show(String message, int duration){
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }

}
