/*
 * Tests the POS modules and d_2's bitmap helpers: the order of printer commands is read from the
 * lines logged under the Z6.d_2 and N6.a_2 tags, and Host.call waits for the threads that
 * imprimeJSON starts before anything is asserted.
 */
package com.midavia.palptinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class POSModulesTest {

    /**
     * One small plain text line: size 24, 24 * 5 / 4 = 30 dots high, hence every 384x30 below.
     */
    private static final String TEXTO = "{\"tipo\":\"texto\",\"texto\":\"A\",\"fontGrande\":false,"
            + "\"negrito\":false,\"invertido\":false}";

    private final List<Object> got = new ArrayList<>();

    @Test
    public void azul2ImprimeJSONPrintsEachItemOnItsWorkerThread() throws Exception {
        POSAzul2Module module = (POSAzul2Module) Host.module("POSAzul2Module");
        Host.call(() -> module.imprimeJSON("[{\"tipo\":\"linha\",\"linhas\":1},{\"tipo\":\"image\",\"data\":\""
                + Host.png(50, 20) + "\"},{\"tipo\":\"qr\",\"cod\":\"12345\",\"size\":100}," + TEXTO + "]",
                args -> got.add(args[0])));
        // After d 0 and b, a linha becomes g with its count, image and qr each follow c 1, text
        // follows c 0, and g 5 then e close the ticket.
        assertEquals(List.of("d 0", "b", "g 1", "c 1", "a 50x20 false", "c 1", "a 100x100 false", "c 0",
                "a 384x30 false", "g 5", "e"), Host.logged("Z6.d_2"));
        assertEquals(List.of("Sucesso!"), got);
    }

    @Test
    public void azul2ImprimeJSONCallsThatOverlapEachPrintTheirOwnTicket() throws Exception {
        POSAzul2Module module = (POSAzul2Module) Host.module("POSAzul2Module");
        Host.call(() -> {
            module.imprimeJSON("[{\"tipo\":\"linha\",\"linhas\":1}]", args -> got.add(args[0]));
            module.imprimeJSON("[{\"tipo\":\"linha\",\"linhas\":2}]", args -> got.add(args[0]));
        });
        List<String> printed = Host.logged("Z6.d_2");
        // Only membership is checked, since the two worker threads may interleave their commands.
        assertTrue(printed.contains("g 1") && printed.contains("g 2"));
    }

    @Test
    public void azul2ImprimeJSONV2115PrintsTheTicketOrReportsTheError() {
        POSAzul2Module module = (POSAzul2Module) Host.module("POSAzul2Module");
        module.imprimeJSONV2115("[" + TEXTO + "]", args -> got.add(args[0]));
        module.imprimeJSONV2115("[{", args -> got.add(args[0]));
        // Only the first ticket's commands appear; the malformed one reports through the callback
        // instead of throwing.
        assertEquals(List.of("d 0", "b", "a 384x30 false", "g 5", "e"), Host.logged("Z6.d_2"));
        assertEquals("Sucesso!", got.get(0));
        assertNotEquals("Sucesso!", got.get(1));
    }

    @Test
    public void qrCodeIsASquareOfDarkAndLightModules() {
        Bitmap qr = POSAzul2Module.qrCode("12345", 200);
        assertEquals(200, qr.getWidth());
        assertEquals(200, qr.getHeight());
        assertEquals(Color.WHITE, qr.getPixel(0, 0));
        int dark = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                dark += qr.getPixel(x, y) == Color.BLACK ? 1 : 0;
            }
        }
        // A white corner and more than 8000 of the 40000 dots black show that modules were drawn,
        // not a blank square.
        assertTrue(dark > 200 * 200 / 5);
    }

    @Test
    public void textBitmapsHaveALineAPerLineOfTextAndFollowTheFlags() {
        Bitmap normal = d_2.textAsBitmap("A\nB\nC", false, false, false);
        Bitmap grande = d_2.textAsBitmap("A", true, true, true);
        assertEquals(384, normal.getWidth());
        // Three lines at 30 dots give 90; the large font gives 36 * 5 / 4 = 45, and invertido
        // paints the background black.
        assertEquals(90, normal.getHeight());
        assertEquals(Color.WHITE, normal.getPixel(0, 0));
        assertEquals(45, grande.getHeight());
        assertEquals(Color.BLACK, grande.getPixel(0, 0));
    }

    @Test
    public void laranjaImprimeRunsEachItemsCommandsInTheFixedOrder() throws Exception {
        POSLaranjaModule module = (POSLaranjaModule) Host.module("POSLaranjaModule");
        module.imprime("[{\"align\":1,\"texto\":\"OLA\",\"reset\":true,\"fontSize\":2},"
                + "{\"printTexto\":\"É\",\"lineWrap\":3},"
                + "{\"sendRAWData\":[27,64,200],\"textAsBitmap\":" + TEXTO + "},"
                + "{\"qrcode\":\"123\",\"size\":4,\"setPrintSpeed\":5}]", args -> got.add(args[0]));
        // Each item's commands come in the module's fixed order, not the order of the JSON keys:
        // align is last in the first item, and sendRAWData's 3 bytes follow the bitmap in the
        // third.
        assertEquals(List.of("m OLA", "n 2 bytes", "q 2", "o 1", "i 3", "n 1 bytes", "j 384x30",
                "n 3 bytes", "r 5", "l 123 4", "i 2", "g"), Host.logged("N6.a_2"));
        // The Pos_MHT line appears once g reports success through the callback set with p.
        assertEquals(List.of("onRunResult:true"), Host.logged("Pos_MHT"));
        assertEquals(List.of("Sucesso!"), got);
    }

    @Test
    public void laranjaImprimeJSONPrintsLayoutItemsAndThrowsOnMalformedJson() throws Exception {
        POSLaranjaModule module = (POSLaranjaModule) Host.module("POSLaranjaModule");
        module.imprimeJSON("[{\"tipo\":\"linha\",\"linhas\":1},{\"tipo\":\"qr\",\"cod\":\"1\",\"size\":3},"
                + TEXTO + "]", args -> got.add(args[0]));
        // Unlike imprimeJSONV2115, malformed JSON throws here and the callback gets nothing, so
        // got holds a single value.
        assertThrows(JSONException.class, () -> module.imprimeJSON("[{", args -> got.add(args[0])));
        // linha 1 becomes i 1, qr becomes l with its code and size, text is drawn between o 1 and
        // o 0, and i 2 then g end the ticket.
        assertEquals(List.of("i 1", "l 1 3", "o 1", "j 384x30", "o 0", "i 2", "g"), Host.logged("N6.a_2"));
        assertEquals(List.of("Sucesso!"), got);
    }
}
