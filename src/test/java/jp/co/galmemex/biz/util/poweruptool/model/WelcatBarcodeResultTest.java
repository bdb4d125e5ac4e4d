/*
 * Tests WelcatBarcodeResult by filling it through setBarcodeResult with a type character, a text,
 * UTF-8 raw bytes and a fixed fourth argument. They check that the text splits at spaces and the
 * raw bytes split at "[;]". They check that two results count as the same barcode only when type
 * and text match, and that an unmapped or never-set type gives -1.
 */
package jp.co.galmemex.biz.util.poweruptool.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcatBarcodeResultTest {

    @Test
    public void dataIsSplitAtSpacesAndRawBytesAtDelimiters() {
        // Two spaces in a row yield an empty middle piece.
        assertEquals(Arrays.asList("A", "", "B"), result('E', "A  B", "").getBarcodeDataList());
        // A trailing space adds no empty last piece, so "A B " gives two pieces.
        assertEquals(Arrays.asList("A", "B"), result('E', "A B ", "").getBarcodeDataList());

        // A leading delimiter yields an empty first piece.
        assertEquals(Arrays.asList("", "AB"), pieces("[;]AB"));
        assertEquals(Arrays.asList("A", "", "B"), pieces("A[;][;]B"));
        // A trailing delimiter adds no empty last piece.
        assertEquals(Arrays.asList("A"), pieces("A[;]"));
        // An incomplete "[;" is not a delimiter and stays inside the piece.
        assertEquals(Arrays.asList("A[;B"), pieces("A[;B"));
    }

    @Test
    public void sameBarcodeMeansSameTypeAndData() {
        WelcatBarcodeResult read = result('E', "A", "A");
        // The raw bytes differ here, yet the result still matches, so they play no part in the
        // comparison.
        assertTrue(read.isSameBarcode(result('E', "A", "other bytes")));
        assertFalse(read.isSameBarcode(result('J', "A", "A")));
        assertFalse(read.isSameBarcode(result('E', "B", "A")));
        assertFalse(read.isSameBarcode(null));
    }

    @Test
    public void unmappedCodeTypeIsMinusOne() {
        assertEquals(-1, result('Z', "A", "A").getBizBrowserBarcodeType());
        // A result whose setBarcodeResult was never called also gives -1.
        assertEquals(-1, new WelcatBarcodeResult().getBizBrowserBarcodeType());
    }

    private static List<String> pieces(String raw) {
        List<String> pieces = new ArrayList<>();
        // The text is left empty because only the raw bytes are split here, and each byte piece is
        // decoded as UTF-8 so it can be compared with strings.
        for (byte[] piece : result('E', "", raw).getBarcodeByteDataList()) {
            pieces.add(new String(piece, StandardCharsets.UTF_8));
        }
        return pieces;
    }

    private static WelcatBarcodeResult result(char type, String data, String raw) {
        WelcatBarcodeResult result = new WelcatBarcodeResult();
        result.setBarcodeResult(type, data, raw.getBytes(StandardCharsets.UTF_8), "test");
        return result;
    }
}
