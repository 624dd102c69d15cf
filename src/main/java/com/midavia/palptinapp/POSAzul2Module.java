/*
 * Exposes ticket printing to React Native as "POSAzul2Module". imprimeJSON walks a JSON array of
 * elements, each chosen by its "tipo" field, and feeds a fresh Z6.d_2 printer on a background
 * thread: text becomes a bitmap through d_2.textAsBitmap, QR codes become bitmaps through ZXing in
 * CreateCode, and images arrive as Base64. imprimeJSONV2115 hands its input to a shared d_2 that
 * received the app context in the constructor. Results reach JavaScript as a single callback
 * string, "Sucesso!" or an error message.
 */
package com.midavia.palptinapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class POSAzul2Module extends ReactContextBaseJavaModule {

    private static String TAG = "POSAzul2";
    private d_2 impressora = new d_2();

    public POSAzul2Module(ReactApplicationContext reactContext) {
        super(reactContext);
        impressora.setContext(getReactApplicationContext());
    }

    @Override
    public String getName() {
        return "POSAzul2Module";
    }

    @ReactMethod
    public void imprimeJSON(String json, Callback calback) {
        // Each call's worker thread keeps its own printer and JSON, so overlapping calls don't
        // share them.
        final Z6.d_2 printer = new Z6.d_2(this.getReactApplicationContext());
        // Printing runs on a background thread, which invokes the callback once the ticket is
        // printed, or with the error's message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    printer.d(0);
                    printer.b();

                    // Parsing happens on the worker thread, so malformed JSON or a missing key
                    // reaches JavaScript as the exception's message rather than as a thrown error.
                    JSONArray params = new JSONArray(json);

                    for (int i = 0; i < params.length(); i++) {

                        JSONObject obj = params.getJSONObject(i);

                        switch (obj.getString("tipo")){
                            case "linha":
                                printer.g(obj.getInt("linhas"));
                            break;
                            case "image":
                                    // Base64.decode throws IllegalArgumentException on bad input,
                                    // which the catch reports; bytes in no known image format
                                    // decode to a null bitmap instead.
                                    byte[] decodedBytes = Base64.decode(obj.getString("data"), Base64.DEFAULT);
                                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    printer.c(1);
                                    printer.a(decodedBitmap, false);
                                break;
                            case "qr":
                                printer.c(1);
                                printer.a(qrCode(obj.getString("cod"), obj.getInt("size")), false);
                                break;
                            // Every other tipo value is treated as text, which needs the keys
                            // texto, fontGrande, negrito and invertido; a missing one throws
                            // JSONException.
                            default:

                                printer.c(0);
                                Bitmap bitmap = d_2.textAsBitmap(obj.getString("texto"),
                                        obj.getBoolean("fontGrande"),
                                        obj.getBoolean("negrito"),
                                        obj.getBoolean("invertido"));
                                printer.a(bitmap, false);
                                break;
                        }
                    }
                    printer.g(5);
                    printer.e();
                    // The callback is invoked exactly once per call, on this worker thread, from
                    // either the success or the error path.
                    calback.invoke("Sucesso!");
                } catch (Exception e) {
                    e.printStackTrace();
                    calback.invoke(e.getMessage());
                }
            }
        }).start();
    }

    @ReactMethod
    public void imprimeJSONV2115(String json, Callback calback) {
        impressora.imprimeJSONV2115(json, calback);
    }

    /**
     * Logs each of the three events under TAG together with its arguments.
     */
    private M6.a_2 callback = new M6.a_2() {
        @Override
        public void i(int i, String s) {
            Log.i(TAG, "onRaiseException:" + i + ":" + s);
        }

        @Override
        public void e(boolean b) {
            Log.i(TAG, "onRunResult:" + b);
        }

        @Override
        public void d(String s) {
            Log.i(TAG, "onReturnString:" + s);
        }
    };

    public static Bitmap CreateCode(String str, BarcodeFormat type, int bmpWidth, int bmpHeight)

            throws WriterException {

        // The UTF-8 hint lets non-ASCII text such as accented letters be encoded as UTF-8 rather
        // than in the QR writer's default ISO-8859-1.
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();

        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = writer.encode(str, type, bmpWidth, bmpHeight, hst);
        // Size comes from the matrix rather than the request, since the writer may return a larger
        // one when the code needs more room.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row at index y*width+x; in a 200-wide code, module (3,
                // 2) lands at 2*200+3 = 403. Set modules become opaque black, the rest opaque
                // white.
                if (matrix.get(x, y))
                    pixels[y * width + x] = 0xff000000;
                else
                    pixels[y * width + x] = 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    /**
     * Asks for a square size×size code. Returns null if encoding throws WriterException.
     */
    public static Bitmap qrCode(String qrCode, int size) {

        Bitmap bitmap = null;

        try {
            bitmap = CreateCode(qrCode, BarcodeFormat.QR_CODE,
                    size, size);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;

    }

}
