// Stand-in for the POS Azul2 printer SDK: the real one drives the device's built-in thermal
// printer, which no registry serves. Nothing is printed; each call logs what reached the printer.
package Z6;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class d_2 {

    private static final String TAG = "Z6.d_2";

    public d_2(Context context) {
    }

    public void d(int mode) {
        Log.i(TAG, "d " + mode);
    }

    public void b() {
        Log.i(TAG, "b");
    }

    public void c(int align) {
        Log.i(TAG, "c " + align);
    }

    public void a(Bitmap bitmap, boolean flag) {
        Log.i(TAG, "a " + (bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight()) + " " + flag);
    }

    public void g(int linhas) {
        Log.i(TAG, "g " + linhas);
    }

    public void e() {
        Log.i(TAG, "e");
    }
}
