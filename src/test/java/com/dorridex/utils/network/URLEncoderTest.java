/*
 * Checks URLEncoder's per-character escaping for a named charset and its decoding of bytes. Each
 * character becomes % plus lowercase hex: under ISO-8859-8, alef, tav and 'a' give e0, fa and 61.
 * "Unicode" writes the unpadded character code, so tab gives 9. UTF-8 encoding and unknown
 * charsets give null.
 */
package com.dorridex.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** URLEncoder escapes every character and maps Hebrew to ISO-8859-8 and back. */
public class URLEncoderTest {
    @Test
    public void encodesAndDecodesHebrewAndUnicode() {
        assertEquals("%e0%fa%61", URLEncoder.encode("\u05D0\u05EAa", "ISO-8859-8"));
        assertEquals("%5d0%41%9", URLEncoder.encode("\u05D0A\t", "Unicode"));
        assertNull(URLEncoder.encode("a", "UTF-8"));
        byte[] hebrew = {(byte) 0xE0, (byte) 0xFA, (byte) 0xB1};
        assertEquals("\u05D0\u05EA\u00b1", URLEncoder.decode(hebrew, "ISO-8859-8"));
        assertEquals("\u00e9", URLEncoder.decode(new byte[] {(byte) 0xC3, (byte) 0xA9}, "UTF-8"));
        assertNull(URLEncoder.decode(new byte[] {'a'}, "no-such-charset"));
    }
}
