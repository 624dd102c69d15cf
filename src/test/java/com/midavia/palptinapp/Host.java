package com.midavia.palptinapp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the React Native host's part, which can't run here: calls one module method as JavaScript
 * would, on the Android host (Robolectric), and prints what comes back. Not a test: surefire's
 * default names leave it out. Run it as the README says, with -Dtest=Host -Dmodule=... -Dmethod=...
 * -Dargs='[...]' and, optionally, -Dmac=... (the paired printer), -Dgps=false, -DandroidId=...
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /** The module that JavaScript names so, created through AppPackage as the app does. */
    static NativeModule module(String name) {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        for (NativeModule module : new AppPackage().createNativeModules(context)) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        throw new IllegalArgumentException("No module " + name);
    }

    /** The phone's side: Bluetooth on with a printer paired at mac, and GPS on or off. */
    static void phone(String mac, boolean gps) {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Set.of(adapter.getRemoteDevice(mac)));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    /** A Promise that passes on only its first resolve (the value) or reject, as React Native does. */
    static Promise promise(Consumer<Object> first) {
        AtomicBoolean settled = new AtomicBoolean();
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, method, args) -> {
                    if (!settled.getAndSet(true)) {
                        first.accept(method.getName().equals("resolve") ? args[0] : "reject " + Arrays.toString(args));
                    }
                    return null;
                });
    }

    /**
     * Runs job and returns what reached the printer that it connected to. The shadow socket's pipe
     * holds 1 KiB, so a thread drains it; the printer hangs up once the job is done.
     */
    static byte[] printed(ImpressoraModule module, Runnable job) throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        BluetoothSocket before = module.mmSocket;
        Thread drain = new Thread(() -> {
            try {
                while (module.mmSocket == before) {
                    Thread.sleep(1);
                }
                InputStream sink = shadowOf(module.mmSocket).getOutputStreamSink();
                for (int b; (b = sink.read()) >= 0; ) {
                    received.write(b);
                }
            } catch (Exception e) {
                // interrupted: nothing reached the printer
            }
        });
        drain.start();
        job.run();
        if (module.mmSocket != before) {
            module.mmOutputStream.close();
        } else {
            drain.interrupt();
        }
        drain.join();
        return received.toByteArray();
    }

    /** Runs job, then waits for the threads that it started (a module's worker thread). */
    static void call(Runnable job) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        job.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join();
            }
        }
    }

    /** For the tests: what was logged under tag, such as a printer stand-in's calls. */
    static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** For the tests: a width x height PNG, base64 as JavaScript passes images. */
    static String png(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void run() throws Exception {
        phone(System.getProperty("mac", "00:11:22:AA:BB:CC"), !"false".equals(System.getProperty("gps")));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, System.getProperty("androidId", "9774d56d682e549c"));
        NativeModule module = module(System.getProperty("module"));
        String name = System.getProperty("method");
        Method method = Arrays.stream(module.getClass().getMethods())
                .filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        JSONArray args = new JSONArray(System.getProperty("args", "[]"));
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                values[i] = (Callback) a -> System.out.println("Callback: " + Arrays.toString(a));
            } else if (types[i] == Promise.class) {
                values[i] = promise(v -> System.out.println("Promise: " + v));
            } else {
                values[i] = args.get(i);
            }
        }
        Runnable invoke = () -> {
            try {
                Object result = method.invoke(module, values);
                if (result != null) {
                    System.out.println("Returned: " + result);
                }
            } catch (InvocationTargetException e) {
                System.out.println("Threw: " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
        byte[] sent = new byte[0];
        if (module instanceof ImpressoraModule) {
            sent = printed((ImpressoraModule) module, invoke);
        } else {
            call(invoke);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("Log " + item.tag + ": " + item.msg);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (sent.length > 0) {
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < Math.min(sent.length, 10); i++) {
                hex.append(String.format(" %02x", sent[i]));
            }
            System.out.println("Printer received " + sent.length + " bytes:" + hex + " ...");
        }
    }
}
