/*
 * Checks three readers against in-memory text and a byte buffer. LevelsLoader splits a file into
 * levels at a separator line and reads key=value pairs per level; Properties loads key=value lines
 * in a chosen charset; IO packs typed values into a byte array at given offsets and reads lines
 * from a stream.
 */
package com.dorridex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Levels files, key=value files and little-endian values and lines. */
public class DataFilesTest {
    private static InputStream file(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void levelsLoaderReadsEachLevelsKeysAndValues() {
        // The separator counts even with spaces around it, so there are four levels: 0 has rows
        // and name (split at the first =, with key and value trimmed), 1 has rows, 2 is empty and
        // 3 has color; lines without = are skipped.
        LevelsLoader levels = new LevelsLoader(file("# the first level\r\nrows = 15\r\nname=first=1\r\n\r\n"
                + "---\r\nrows=20\nnot a pair\n---\n  ---  \ncolor=red"), "---");
        // getMaxLevels gives 3 while setLevel(3) still reaches the fourth level, so it is the
        // highest level number.
        assertEquals(3, levels.getMaxLevels());
        assertEquals("15", levels.getKeyValue("rows"));
        assertEquals("first=1", levels.getKeyValue("name"));
        levels.setLevel(1);
        assertEquals("20", levels.getKeyValue("rows"));
        assertNull(levels.getKeyValue("name"));
        levels.setLevel(2);
        assertNull(levels.getKeyValue("rows"));
        levels.setLevel(3);
        assertEquals("red", levels.getKeyValue("color"));
    }

    @Test
    public void propertiesReadKeyValueLinesAndTrimOnlyTheValues() throws Exception {
        Properties props = new Properties();
        // Unlike LevelsLoader, only the value is trimmed, so the key stays "key ". Lines starting
        // with # and lines without = are dropped, and the later of two equal keys wins, which
        // leaves four entries.
        props.load(file("#comment=x\r\nkey = value \r\nurl=http://a?b=c\nempty=\nno pair\nlast=1\nlast=2"));
        assertEquals(4, props.size());
        assertEquals("value", props.getProperty("key "));
        assertNull(props.getProperty("key"));
        assertNull(props.getProperty("#comment"));
        assertEquals("http://a?b=c", props.getProperty("url"));
        assertEquals("", props.getProperty("empty"));
        assertEquals("2", props.getProperty("last"));

        Properties hebrew = new Properties();
        hebrew.load(new ByteArrayInputStream(new byte[] {'n', '=', (byte) 0xE0, (byte) 0xFA}), "ISO-8859-8");
        assertEquals("\u05D0\u05EA", hebrew.getProperty("n"));
    }

    @Test
    public void ioWritesAndReadsLittleEndianValuesAndLines() throws Exception {
        // Each value sits past the previous one: short at 0, int at 2, long at 6, float at 14,
        // double at 18, boolean at 26, string at 30 and the array at 40.
        byte[] a = new byte[64];
        IO.writeShort(a, 0, (short) 0x1234);
        assertArrayEquals(new byte[] {0x34, 0x12}, new byte[] {a[0], a[1]});
        IO.writeShort(a, 0, (short) -2);
        assertEquals(-2, IO.readShort(a, 0));
        assertEquals(65534, IO.readUShort(a, 0));
        IO.writeInt(a, 2, -5);
        assertEquals(-5, IO.readInt(a, 2));
        assertEquals(0xFFFFFFFBL, IO.readUInt(a, 2));
        IO.writeLong(a, 6, Long.MIN_VALUE + 7);
        assertEquals(Long.MIN_VALUE + 7, IO.readLong(a, 6));
        IO.writeFloat(a, 14, 1.5f);
        IO.writeDouble(a, 18, -2.25);
        IO.writeBoolean(a, 26, true);
        assertEquals(1.5f, IO.readFloat(a, 14), 0);
        assertEquals(-2.25, IO.readDouble(a, 18), 0);
        assertTrue(IO.readBoolean(a, 26));
        IO.writeUTF8String(a, 30, "h\u00e9");
        // The 7 bytes exceed the 3 UTF-8 bytes of the text, yet the string at 30 still ends before
        // the array at 40.
        assertEquals(7, IO.UTF8StringByteLen("h\u00e9"));
        assertEquals("h\u00e9", IO.readUTF8String(a, 30));
        IO.writeByteArr(a, 40, new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, IO.readByteArr(a, 40));

        // CRLF and a bare LF both end a line, and an empty line reads as "". The last line needs
        // no newline, and null marks the end of the stream.
        InputStream in = file("one\r\n\nh\u00e9");
        assertEquals("one", IO.readLine(in));
        assertEquals("", IO.readLine(in));
        assertEquals("h\u00e9", IO.readLine(in, "UTF-8"));
        assertNull(IO.readLine(in));
    }
}
