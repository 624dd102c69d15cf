/*
 * Checks the device-facing calls of DeviceModule, GPSModule and POSLaranjaModule on Robolectric;
 * each test takes a new module from Host.module, sets up the simulated phone where needed, and
 * collects callback or promise values into got for one assertion.
 */
package com.midavia.palptinapp;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceModuleTest {

    private final List<Object> got = new ArrayList<>();

    @Test
    public void getConstantsExportsTheToastDurations() {
        assertEquals(Map.of("SHORT", Toast.LENGTH_SHORT, "LONG", Toast.LENGTH_LONG),
                ((DeviceModule) Host.module("DeviceAndroid")).getConstants());
    }

    @Test
    public void getUuidReportsTheAndroidIdReleaseAndManagerVersion() {
        // Written into the simulated secure settings before the call, so getUuid reports it as its
        // first value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ((DeviceModule) Host.module("DeviceAndroid")).getUuid(args -> got.addAll(Arrays.asList(args)));
        // The release comes from the Robolectric SDK in use, so it is read from Build rather than
        // written out.
        assertEquals(List.of("9774d56d682e549c", Build.VERSION.RELEASE, 9031, "4.0.31"), got);
    }

    @Test
    public void showToastsTheMessageFromBothModules() {
        ((DeviceModule) Host.module("DeviceAndroid")).show("Aposta registrada", Toast.LENGTH_LONG);
        // ShadowToast keeps only the latest toast, so each show is checked before the next one
        // replaces it.
        assertEquals("Aposta registrada", ShadowToast.getTextOfLatestToast());
        ((POSLaranjaModule) Host.module("POSLaranjaModule")).show("Sem papel", Toast.LENGTH_SHORT);
        assertEquals("Sem papel", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isGPSEnabledFollowsTheGpsProvider() {
        GPSModule gps = (GPSModule) Host.module("GPSModule");
        // Each call gets its own promise; switching the GPS provider between the calls gives true,
        // then false.
        Host.phone("00:11:22:AA:BB:CC", true);
        gps.isGPSEnabled(Host.promise(got::add));
        Host.phone("00:11:22:AA:BB:CC", false);
        gps.isGPSEnabled(Host.promise(got::add));
        assertEquals(List.of(true, false), got);
    }
}
