/*
 * Exposes printing to React Native as "ImpressoraModule". Most methods forward the string and
 * promise to a shared d_2 instance, which settles the promise itself. printerDPP350 instead has
 * d_2 turn the data into bytes, then runs connect, initBluetooth, openBT and sendData in turn to
 * write them over a Bluetooth RFCOMM socket to a paired device chosen by MAC address. Socket,
 * device and streams stay in fields between calls, so later prints to the same address reuse the
 * open connection while a different address replaces it.
 */
package com.midavia.palptinapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;

public class ImpressoraModule extends ReactContextBaseJavaModule {

    /**
     * One instance per module, shared by every forwarded call.
     */
    private d_2 impressora = new d_2();

    public ImpressoraModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ImpressoraModule";
    }

    @ReactMethod
    public void print(String str, Promise promise) throws JSONException {
        impressora.print(str, promise);
    }

    @ReactMethod
    public void printImpressoraAzul2(String str, Promise promise) throws JSONException {
        impressora.printImpressoraAzul2(str, promise);
    }

    @ReactMethod
    public void geraApostaFut(String str, Promise promise) throws JSONException {
        impressora.geraApostaFut(str, promise);
    }

    @ReactMethod
    public void printerDPP350(String data, String mac, Promise promise) {
        try {
            // Bytes are built before connecting, so bad data fails without touching Bluetooth.
            byte[] bytes = impressora.bytesDPP350(data);
            // connect only logs its own failures, so a missing connection shows up as an exception
            // from sendData; either way the promise resolves false and is never rejected.
            connect(mac);
            sendData(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            promise.resolve(false);
            return;
        }
        promise.resolve(true);

    }

    @ReactMethod
    public void printDefault(String str, Promise promise) throws JSONException {
        impressora.printDefault(str, promise, getReactApplicationContext());
    }

    @ReactMethod
    public void printDefaultImage(String str, Promise promise) throws JSONException {
        impressora.printDefaultImage(str, promise, getReactApplicationContext());
    }

    /**
     * Set by openBT and kept across calls; sendData writes to whatever stream is held here.
     */
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;

    private String mac;
    private String TAG = "IMPRESSORABT";

    /**
     * An existing socket is reused while it reports connected to this address. Otherwise a fresh
     * connection to the paired device with this address is attempted.
     */
    public void connect(String mac) {

        try {
            initBluetooth();
            Log.d(TAG, "Conectando.");
            // If mac is null, equals throws; the outer catch logs it and no connection is
            // attempted.
            if (mmSocket != null && mmSocket.isConnected() && mac.equals(mmDevice.getAddress())) {
                Log.d(TAG, "Status do socket -> " + mmSocket.isConnected());
            } else {
                try {
                    openBT(mac);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.d(TAG, "Erro ao conectar!");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Refreshes mBluetoothAdapter on each connect and returns false when the device has no adapter
     * or Bluetooth is off.
     */
    boolean initBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) this.getReactApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.d(TAG, "No bluetooth adapter available");
            return false;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Log.d(TAG, "No bluetooth Disabled");
                return false;
            }
            Log.d(TAG, "Bluetooth iniciado!");
        }
        return true;
    }

    /**
     * Returns early if already connected to this address; else the old socket is closed, and an
     * address that is not paired throws. The address must match getAddress() exactly, which uses
     * uppercase colon-separated form such as "00:11:22:AA:BB:CC". Afterwards this.mac holds the
     * last paired address examined.
     */
    void openBT(String mac2) throws IOException {
        try {
            // Any exception from this check, such as a null mmDevice, is ignored and treated as
            // not connected.
            if (mmSocket != null && mmSocket.isConnected() && mac2.equals(mmDevice.getAddress())) {
                Log.d(TAG, "CONECTADO!");
                return;
            }
        } catch (Exception e) {
        }

        Log.d(TAG, "TENTANDO CONECTAR ..." + mac2);

        // The previous socket is closed before the search, so even a failed lookup leaves no old
        // connection open.
        if (mmSocket != null) {
            mmSocket.close();
        }
        mmDevice = null;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                this.mac = device.getAddress();
                if (this.mac.equals(mac2)) {
                    mmDevice = device;
                    Log.d(TAG, "Encontrado -> " + mac2);
                }
            }
        }

        if (mmDevice == null) {
            throw new IOException("Dispositivo não pareado: " + mac2);
        }

        // Serial Port Profile (SPP) UUID
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        // The insecure variant does not require an authenticated link key for the RFCOMM
        // connection.
        mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(uuid);

        try {
            // connect blocks until the device answers or fails; on failure the closed socket stays
            // in mmSocket, where isConnected reports false, so the next call reconnects.
            mmSocket.connect();
        } catch (IOException e) {
            mmSocket.close();
            throw e;
        }

        mmOutputStream = mmSocket.getOutputStream();
        mmInputStream = mmSocket.getInputStream();

        Log.d(TAG, "CONECTADO!");


    }

    void sendData(byte[] bt) throws IOException {
        try {
            // A failed write closes the socket, so the next connect to this address sees it as
            // disconnected and opens a new one; the error still reaches the caller.
            mmOutputStream.write(bt);
        } catch (Exception e) {
            mmSocket.close();
            throw e;
        }
    }
}
