/*
 * Tests ImpressoraModule's ticket calls: the printer-SDK paths are checked through the lines
 * logged under the N6.a_2 and Z6.d_2 tags, where j or a shows the bitmap as width x height, and
 * the Bluetooth path through Host.printed, which captures the bytes written to the paired
 * printer's socket.
 */
package com.midavia.palptinapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImpressoraModuleTest {

    private static final String MAC = "00:11:22:AA:BB:CC";
    /** Two lines of large inverted text (90 dots), two blank lines (60) and a QR code (120). */
    private static final String TICKET = "[{\"tipo\":\"texto\",\"texto\":\"BANCA 12\\nJOGO 3\",\"fontGrande\":true,"
            + "\"negrito\":true,\"invertido\":true},{\"tipo\":\"linha\",\"linhas\":2},"
            + "{\"tipo\":\"qr\",\"cod\":\"12345\",\"size\":120}]";

    private final ImpressoraModule module = (ImpressoraModule) Host.module("ImpressoraModule");
    private final List<Object> got = new ArrayList<>();

    @Test
    public void printSendsTheTicketToTheLaranjaPrinter() throws Exception {
        module.print(TICKET, Host.promise(got::add));
        // 384x270 is the paper width, and 45 dots a large line (36 * 5 / 4) times two lines, plus
        // 60 blank and 120 of QR code.
        assertEquals(List.of("j 384x270", "i 2", "g"), Host.logged("N6.a_2"));
        assertEquals(List.of(true), got);
    }

    @Test
    public void printImpressoraAzul2SendsTheTicketToTheAzul2Printer() throws Exception {
        module.printImpressoraAzul2(TICKET, Host.promise(got::add));
        // The same order that d_2.azul2 issues, with the whole ticket sent as one bitmap.
        assertEquals(List.of("d 0", "b", "a 384x270 false", "g 5", "e"), Host.logged("Z6.d_2"));
        assertEquals(List.of(true), got);
    }

    @Test(expected = JSONException.class)
    public void aMalformedTicketThrows() throws Exception {
        // The JSONException from parsing is not caught by print; it reaches the caller.
        module.print("[{", Host.promise(got::add));
    }

    @Test
    public void geraApostaFutResolvesTheTicketAsAPngAndPrintsNothing() throws Exception {
        module.geraApostaFut(TICKET, Host.promise(got::add));
        // A lone linha item is 1 * 30 dots, so this PNG is 30 high.
        module.geraApostaFut("[{\"tipo\":\"linha\",\"linhas\":1}]", Host.promise(got::add));
        byte[] png = Base64.decode((String) got.get(0), Base64.DEFAULT);
        Bitmap ticket = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(384, ticket.getWidth());
        assertEquals(270, ticket.getHeight());
        // Row 0 lies in the inverted text's black band; row 100 lies in the blank band from 90 to
        // 150, which stays white.
        assertEquals(Color.BLACK, ticket.getPixel(0, 0));
        assertEquals(Color.WHITE, ticket.getPixel(0, 100));
        png = Base64.decode((String) got.get(1), Base64.DEFAULT);
        assertEquals(30, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
        // geraApostaFut only encodes the ticket, so nothing reaches the Laranja printer.
        assertEquals(List.of(), Host.logged("N6.a_2"));
    }

    @Test
    public void printerDPP350SendsTheTicketAsAnEscPosRasterImage() throws Exception {
        Host.phone(MAC, true);
        byte[] sent = Host.printed(module, () -> module.printerDPP350(TICKET, MAC, Host.promise(got::add)));
        assertEquals(List.of(true), got);
        // ESC @, GS v 0 with 48 bytes a row and 270 rows, little-endian
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 48, 0, 14, 1}, Arrays.copyOf(sent, 10));
        // 10 header bytes, 48 * 270 = 12960 raster bytes and 3 line feeds make 12973.
        assertEquals(10 + 48 * 270 + 3, sent.length);
        // Row 0 is black across, so its first eight dots are all set, giving 0xFF; row 100 is
        // blank, so its first byte is 0.
        assertEquals((byte) 0xFF, sent[10]);
        assertEquals(0, sent[10 + 48 * 100]);
        assertEquals('\n', sent[sent.length - 1]);
    }

    @Test
    public void printerDPP350ResolvesFalseForAnAddressThatIsNotPaired() throws Exception {
        Host.phone(MAC, true);
        Runnable other = () -> module.printerDPP350(TICKET, "00:11:22:AA:BB:CD",
                Host.promise(got::add));
        // Host.printed returns no bytes when the socket stays unchanged, as it does for an
        // unpaired address.
        assertEquals(0, Host.printed(module, other).length);
        Host.printed(module, () -> module.printerDPP350(TICKET, MAC, Host.promise(got::add)));
        module.mmSocket.close(); // the printer went out of range
        assertEquals(0, Host.printed(module, other).length);
        // False, true, false: after the working socket is closed, the unpaired address still
        // prints nothing.
        assertEquals(List.of(false, true, false), got);
    }

    @Test
    public void printDefaultAndPrintDefaultImageReachTheLaranjaPrinter() throws Exception {
        module.printDefault("LINHA 1\nLINHA 2", Host.promise(got::add));
        module.printDefaultImage(Host.png(50, 20), Host.promise(got::add));
        // Two 24-size lines at 30 dots each give 384x60; the decoded image goes through at its own
        // 50x20.
        assertEquals(List.of("j 384x60", "i 2", "g", "j 50x20", "i 2", "g"), Host.logged("N6.a_2"));
        assertEquals(List.of(true, true), got);
    }
}
