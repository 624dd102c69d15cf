/*
 * Exposes receipt printing to React Native as "POSLaranjaModule". Both print methods build a new
 * N6.a_2 printer on the app context, register the logging listener, parse the JSON array into the
 * params field and drive the printer element by element, ending with the i(2) and g() calls and a
 * "Sucesso!" callback. imprime reads each element as a set of optional keys, while imprimeJSON
 * picks one action per element from its "tipo" field. Because printer and params are fields, each
 * call replaces what the previous one left there.
 */
package com.midavia.palptinapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POSLaranjaModule extends ReactContextBaseJavaModule {

    private static String TAG = "Pos_MHT";
    JSONArray params;
    private N6.a_2 printer;
    private d_2 impressora = new d_2();

    public POSLaranjaModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "POSLaranjaModule";
    }

    /**
     * Listener handed to every printer through p; it only logs the string, error code and message,
     * or boolean it receives.
     */
    private M6.a_2 callback = new M6.a_2() {
        public void d(String str) {
            Log.i(POSLaranjaModule.TAG, "onReturnString:" + str);
        }

        public void i(int code, String msg) {
            Log.i(POSLaranjaModule.TAG, "onRaiseException:" + code + ":" + msg);
        }

        public void e(boolean result) {
            Log.i(POSLaranjaModule.TAG, "onRunResult:" + result);
        }
    };

    @ReactMethod
    public void imprime(String str, Callback callback) throws JSONException {

        printer = new N6.a_2(this.getReactApplicationContext());
        // this.callback is the logging listener; the bare name callback in this method is the
        // JavaScript Callback parameter, which shadows the field.
        printer.p(this.callback);

        // A parse failure here, or a wrong type under any key below, throws JSONException out of
        // the method, so the JavaScript callback is not invoked.
        params = new JSONArray(str);
        // Only NullPointerException is caught: it ends the loop early but still falls through to
        // the closing calls and the success callback.
        try {

            for (int i = 0; i < params.length(); i++) {

                JSONObject item = params.getJSONObject(i);

                // Keys are handled in this fixed code order, not their order in the JSON, so
                // {"align":1,"printTexto":"x"} sends the text before the align call.
                if (item.has("texto")) {
                    printer.m(item.getString("texto"));
                }

                if (item.has("reset")) {
                    // ESC @ brings the printer back to its initial state.
                    printer.n(new byte[]{0x1B, 0x40});
                }

                if (item.has("lineWrap")) {
                    printer.i(item.getInt("lineWrap"));

                }

                if (item.has("setPrintSpeed")) {
                    printer.r(item.getInt("setPrintSpeed"));
                }

                if (item.has("printTexto")) {
                    try {
                        String texto = item.getString("printTexto");
                        // Windows-1252 gives one byte per character and turns characters outside
                        // it into '?'; if the charset were unavailable, the element's text would
                        // be skipped.
                        printer.n(texto.getBytes("Windows-1252"));
                    } catch (UnsupportedEncodingException e) {

                    }
                }

                if (item.has("fontSize")) {
                    printer.q(item.getInt("fontSize"));
                }

                if (item.has("align")) {
                    printer.o(item.getInt("align"));
                }

                if (item.has("textAsBitmap")) {
                    JSONObject obj = item.getJSONObject("textAsBitmap");
                    Bitmap bitmap = d_2.textAsBitmap(obj.getString("texto"),
                            obj.getBoolean("fontGrande"),
                            obj.getBoolean("negrito"),
                            obj.getBoolean("invertido"));

                    printer.j(bitmap);
                }

                if (item.has("sendRAWData")) {
                    JSONArray array = item.getJSONArray("sendRAWData");
                    byte[] bytesArray = new byte[array.length()];
                    for (int m = 0; m < array.length(); m++) {
                        // The cast keeps the low 8 bits, so 200 becomes the byte 0xC8 and 256
                        // becomes 0x00.
                        bytesArray[m] = (byte) array.getInt(m);
                    }
                    printer.n(bytesArray);
                }

                if (item.has("qrcode")) {
                    printer.l(item.getString("qrcode"), item.getInt("size"));
                }

            }
        } catch (NullPointerException e) {
        }

        printer.i(2);
        printer.g();
        callback.invoke("Sucesso!");

    }

    @ReactMethod
    public void imprimeJSON(String str, Callback callback) throws JSONException {
        printer = new N6.a_2(this.getReactApplicationContext());
        printer.p(this.callback);

        params = new JSONArray(str);

        for (int i = 0; i < params.length(); i++) {

            JSONObject item = params.getJSONObject(i);

            switch (item.getString("tipo")) {
                case "linha":
                    printer.i(item.getInt("linhas"));
                    break;
                case "image":
                    // Bad Base64 throws IllegalArgumentException, which leaves the method without
                    // invoking the callback; bytes in no known image format yield a null bitmap.
                    byte[] decodedBytes = Base64.decode(item.getString("data"), Base64.DEFAULT);
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    printer.j(decodedBitmap);
                    printer.o(1);
                    break;
                case "qr":
                    printer.l(item.getString("cod"), item.getInt("size"));
                    printer.o(1);
                    break;
                // Every other tipo value is rendered as text and needs texto, fontGrande, negrito
                // and invertido; a missing key throws JSONException from the method.
                default:
                    Bitmap bitmap = d_2.textAsBitmap(item.getString("texto"),
                            item.getBoolean("fontGrande"),
                            item.getBoolean("negrito"),
                            item.getBoolean("invertido"));

                    printer.j(bitmap);
                    printer.o(0);
                    break;
            }

        }

        printer.i(2);
        printer.g();
        callback.invoke("Sucesso!");


    }

    @ReactMethod
    public void show(String message, int duration) {
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }

}
