/*
 * Checks StringTables decoding against an encoder written here, and the text format of Sha256Hex.
 */
package net.telnelia.mobileconnect.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class EncodingTest {

    private static int[] encode(String text, int lowBits) {
        int[] encoded = new int[text.length()];
        for (int i = 0; i < encoded.length; i++) {
            // E.g. 'A' (65) shifted gives 520, XOR 0x58 gives 592, and low bits 7 give 599; 0x58
            // leaves the low three bits clear, so decoding must drop them.
            encoded[i] = ((text.charAt(i) << 3) ^ 0x58) | lowBits;
        }
        return encoded;
    }

    @Test
    public void stringTablesDecodeEachIntToOneCharIgnoringTheLowBits() {
        assertEquals("Ab/9", StringTables.decodeString(encode("Ab/9", 0)));
        assertEquals("Ab/9", StringTables.decodeString(encode("Ab/9", 7)));
        assertEquals("", StringTables.decodeString(new int[0]));
        assertEquals('A', StringTables.decodeFirstChar(encode("AZ", 5)));
    }

    @Test
    public void sha256HexIsUppercaseColonSeparatedPairs() throws Exception {
        String hex = Sha256Hex.sha256Hex("abc".getBytes(StandardCharsets.UTF_8));
        // 32 digest bytes give 64 hex digits plus 31 colons.
        assertEquals(95, hex.length());
        assertTrue(hex, hex.startsWith("BA:78:16:BF:8F:01:CF:EA"));
        assertTrue(hex, hex.endsWith("F2:00:15:AD"));
    }
}
