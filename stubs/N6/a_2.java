// Stand-in for the POS Laranja printer SDK: the real one drives the device's built-in thermal
// printer, which no registry serves. Nothing is printed; each call logs what reached the printer.
package N6;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class a_2 {

    private static final String TAG = "N6.a_2";
    private M6.a_2 callback;

    public a_2(Context context) {
    }

    public void p(M6.a_2 callback) {
        this.callback = callback;
    }

    public void m(String texto) {
        Log.i(TAG, "m " + texto);
    }

    public void i(int linhas) {
        Log.i(TAG, "i " + linhas);
    }

    public void r(int speed) {
        Log.i(TAG, "r " + speed);
    }

    public void n(byte[] bytes) {
        Log.i(TAG, "n " + bytes.length + " bytes");
    }

    public void q(int size) {
        Log.i(TAG, "q " + size);
    }

    public void o(int align) {
        Log.i(TAG, "o " + align);
    }

    public void j(Bitmap bitmap) {
        Log.i(TAG, "j " + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight()));
    }

    public void l(String cod, int size) {
        Log.i(TAG, "l " + cod + " " + size);
    }

    public void g() {
        Log.i(TAG, "g");
        if (callback != null) {
            callback.e(true);
        }
    }
}
