package com.midavia.palptinapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The printing helper. A ticket is a JSON item array (the shape POSAzul2Module.imprimeJSON takes),
 * rendered into one bitmap as wide as the POS paper and sent to a POS printer, or turned into a
 * PNG or into ESC/POS bytes for the DPP-350.
 */
public class d_2 {

    /** The POS paper's width in dots. */
    private static final int LARGURA = 384;
    /** The height of a blank "linha". */
    private static final int LINHA = 30;

    /** Kept by setContext(), so that every instance reaches the POS printers through it. */
    private static Context context;

    public void setContext(Context context) {
        d_2.context = context;
    }

    /**
     * One line of bitmap per line of texto, black on white or, when invertido, white on black.
     */
    public static Bitmap textAsBitmap(String texto, boolean fontGrande, boolean negrito, boolean invertido) {
        int tamanho = fontGrande ? 36 : 24;
        int altura = tamanho * 5 / 4;
        String[] linhas = texto.split("\n", -1);
        Bitmap bitmap = Bitmap.createBitmap(LARGURA, linhas.length * altura, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(invertido ? Color.BLACK : Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(invertido ? Color.WHITE : Color.BLACK);
        paint.setTextSize(tamanho);
        paint.setTypeface(negrito ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < linhas.length; i++) {
            canvas.drawText(linhas[i], 0, (i + 1) * altura - tamanho / 4, paint);
        }
        return bitmap;
    }

    private static Bitmap imagem(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The items one under another, each centred; a "linha" leaves blank lines. */
    private static Bitmap ticket(String json) throws JSONException {
        JSONArray itens = new JSONArray(json);
        List<Bitmap> partes = new ArrayList<>();
        List<Integer> posicoes = new ArrayList<>();
        int y = 0;
        for (int i = 0; i < itens.length(); i++) {
            JSONObject item = itens.getJSONObject(i);
            Bitmap parte;
            switch (item.getString("tipo")) {
                case "linha":
                    y += item.getInt("linhas") * LINHA;
                    continue;
                case "image":
                    parte = imagem(item.getString("data"));
                    break;
                case "qr":
                    parte = POSAzul2Module.qrCode(item.getString("cod"), item.getInt("size"));
                    break;
                default:
                    parte = textAsBitmap(item.getString("texto"), item.getBoolean("fontGrande"),
                            item.getBoolean("negrito"), item.getBoolean("invertido"));
                    break;
            }
            partes.add(parte);
            posicoes.add(y);
            y += parte.getHeight();
        }
        Bitmap ticket = Bitmap.createBitmap(LARGURA, Math.max(y, 1), Bitmap.Config.ARGB_8888);
        ticket.eraseColor(Color.WHITE);
        for (int i = 0; i < partes.size(); i++) {
            Bitmap parte = partes.get(i);
            int w = Math.min(parte.getWidth(), LARGURA);
            int h = parte.getHeight();
            int[] pixels = new int[w * h];
            parte.getPixels(pixels, 0, w, 0, 0, w, h);
            ticket.setPixels(pixels, 0, w, (LARGURA - w) / 2, posicoes.get(i), w, h);
        }
        return ticket;
    }

    /** Prints in POSAzul2Module.imprimeJSON's order. */
    private static void azul2(Bitmap ticket) {
        Z6.d_2 printer = new Z6.d_2(context);
        printer.d(0);
        printer.b();
        printer.a(ticket, false);
        printer.g(5);
        printer.e();
    }

    private static void laranja(Context context, Bitmap bitmap) {
        N6.a_2 printer = new N6.a_2(context);
        printer.j(bitmap);
        printer.i(2);
        printer.g();
    }

    public void print(String json, Promise promise) throws JSONException {
        laranja(context, ticket(json));
        promise.resolve(true);
    }

    public void printImpressoraAzul2(String json, Promise promise) throws JSONException {
        azul2(ticket(json));
        promise.resolve(true);
    }

    public void imprimeJSONV2115(String json, Callback callback) {
        try {
            azul2(ticket(json));
            callback.invoke("Sucesso!");
        } catch (JSONException e) {
            callback.invoke(e.getMessage());
        }
    }

    /** Resolves the ticket as a base64 PNG; nothing is printed. */
    public void geraApostaFut(String json, Promise promise) throws JSONException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ticket(json).compress(Bitmap.CompressFormat.PNG, 100, png);
        promise.resolve(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * ESC @, then the ticket as one GS v 0 raster image (width in bytes, height in dots, one bit a
     * dot, set where the dot is dark), then line feeds.
     */
    public byte[] bytesDPP350(String json) throws JSONException {
        Bitmap ticket = ticket(json);
        int bytes = LARGURA / 8;
        int altura = ticket.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1B, 0x40, 0x1D, 0x76, 0x30, 0,
                (byte) bytes, (byte) (bytes >> 8), (byte) altura, (byte) (altura >> 8)}, 0, 10);
        for (int y = 0; y < altura; y++) {
            for (int b = 0; b < bytes; b++) {
                int bits = 0;
                for (int k = 0; k < 8; k++) {
                    int cor = ticket.getPixel(b * 8 + k, y);
                    if (Color.alpha(cor) >= 128 && Color.red(cor) + Color.green(cor) + Color.blue(cor) < 384) {
                        bits |= 0x80 >> k;
                    }
                }
                out.write(bits);
            }
        }
        out.write(new byte[]{'\n', '\n', '\n'}, 0, 3);
        return out.toByteArray();
    }

    public void printDefault(String texto, Promise promise, Context context) {
        laranja(context, textAsBitmap(texto, false, false, false));
        promise.resolve(true);
    }

    public void printDefaultImage(String base64, Promise promise, Context context) {
        laranja(context, imagem(base64));
        promise.resolve(true);
    }
}
