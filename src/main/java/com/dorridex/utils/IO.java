/*
 * Reads and writes primitives at a caller-given offset in a byte array, always little-endian with
 * the lowest byte first. It also handles byte arrays and UTF-8 strings prefixed with a 4-byte
 * length written by writeInt. Nothing checks bounds, so callers must size the array; an offset
 * past the end throws ArrayIndexOutOfBoundsException. The unsigned writers store the same bytes as
 * the signed ones, and only the readers differ in how they widen the result. Two readLine methods
 * pull one line from a stream.
 */
package com.dorridex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class IO {
	public static byte readByte(byte arr[], int offset) {
		return arr[offset];
	}

	public static void writeByte(byte arr[], int offset, byte c) {
		arr[offset] = c;
	}

	public static void writeUByte(byte arr[], int offset, byte c) {
		writeByte(arr, offset, c);
	}

	public static short readUByte(byte arr[], int offset) {
		return (short) (arr[offset] & 0xFF);
	}

	/**
	 * Booleans take four bytes, stored as the int 1 or 0. readBoolean is true only for exactly 1,
	 * so any other value, such as 2, reads as false.
	 */
	public static void writeBoolean(byte arr[], int offset, boolean c) {
		writeInt(arr, offset, c ? 1 : 0);
	}

	public static boolean readBoolean(byte arr[], int offset) {
		return readInt(arr, offset) == 1;
	}

	public static void writeShort(byte arr[], int offset, short value) {
		// Example: 0x1234 stores 0x34 at offset and 0x12 at offset + 1.
		arr[offset] = (byte) (value & 255);
		arr[offset + 1] = (byte) ((value & 65280) >> 8);
	}

	public static void writeUShort(byte arr[], int offset, short c) {
		writeShort(arr, offset, c);
	}

	public static short readShort(byte arr[], int offset) {
		// The short cast sign-extends: bytes 0xFF, 0xFF read as -1 here but as 65535 through
		// readUShort.
		return (short) ((arr[offset] & 255) | ((arr[offset + 1] & 255) << 8));
	}

	public static int readUShort(byte arr[], int offset)
			throws IndexOutOfBoundsException {
		return (((arr[offset] & 0xff) | ((arr[offset + 1] & 0xff) << 8)))
				& 0xffff;
	}

	public static int readInt(byte arr[], int offset) {
		return ((arr[offset] & 0xff)
				| ((arr[offset + 1] & 0xff) << 8)
				| ((arr[offset + 2] & 0xff) << 16) | ((arr[offset + 3] & 0xff) << 24));
	}

	public static long readUInt(byte arr[], int offset) {
		// Masking with 0xffffffffL keeps the value non-negative, so bytes 0xFF 0xFF 0xFF 0xFF give
		// 4294967295 instead of -1.
		return (((arr[offset] & 0xff) | ((arr[offset + 1] & 0xff) << 8)
				| ((arr[offset + 2] & 0xff) << 16) | ((arr[offset + 3] & 0xff) << 24)))
				& 0xffffffffL;
	}

	public static void writeInt(byte arr[], int offset, int value) {
		arr[offset] = (byte) (value & 255);
		arr[offset + 1] = (byte) ((65280 & value) >> 8);
		arr[offset + 2] = (byte) ((16711680 & value) >> 16);
		arr[offset + 3] = (byte) (((0xff << 24) & value) >> 24);
	}

	public static void writeUInt(byte arr[], int offset, int c) {
		writeInt(arr, offset, c);
	}

	public static void writeLong(byte arr[], int offset, long value) {
		arr[offset] = (byte) (255 & value);
		arr[offset + 1] = (byte) ((65280 & value) >> 8);
		arr[offset + 2] = (byte) ((16711680 & value) >> 16);
		arr[offset + 3] = (byte) ((4278190080L & value) >> 24);
		arr[offset + 4] = (byte) ((1095216660480L & value) >> 32);
		arr[offset + 5] = (byte) ((280375465082880L & value) >> 40);
		arr[offset + 6] = (byte) ((71776119061217280L & value) >> 48);
		arr[offset + 7] = (byte) (((0xffL << 56) & value) >> 56);
	}

	public static void writeULong(byte arr[], int offset, long c) {
		writeLong(arr, offset, c);
	}

	public static long readLong(byte arr[], int offset) {
		// Each byte is masked as a long before shifting. With an int mask the upper four bytes
		// would be lost, because int shift counts wrap at 32.
		return (arr[offset] & 255L) | ((arr[offset + 1] & 255L) << 8)
				| ((arr[offset + 2] & 255L) << 16)
				| ((arr[offset + 3] & 255L) << 24)
				| ((arr[offset + 4] & 255L) << 32)
				| ((arr[offset + 5] & 255L) << 40)
				| ((arr[offset + 6] & 255L) << 48)
				| ((arr[offset + 7] & 255L) << 56);
	}

	public static void writeFloat(byte arr[], int offset, float value)
			throws IndexOutOfBoundsException {
		writeInt(arr, offset, Float.floatToIntBits(value));
	}

	public static float readFloat(byte arr[], int offset)
			throws IndexOutOfBoundsException {
		return Float.intBitsToFloat(readInt(arr, offset));
	}

	public static double readDouble(byte arr[], int offset)
			throws IndexOutOfBoundsException {
		return Double.longBitsToDouble(readLong(arr, offset));
	}

	public static void writeDouble(byte arr[], int offset, double value)
			throws IndexOutOfBoundsException {
		writeLong(arr, offset, Double.doubleToLongBits(value));
	}

	/**
	 * Returns the space a string needs in the buffer: 4 length bytes plus its UTF-8 bytes, so "ab"
	 * needs 6.
	 */
	public static int UTF8StringByteLen(String str) {
		try {
			return 4 + str.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			return 4;
		}
	}

	public static String readUTF8String(byte arr[], int offset) {
		int len = readInt(arr, offset);
		byte b[] = new byte[len];
		System.arraycopy(arr, offset + 4, b, 0, b.length);

		try {
			return new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}

	}

	public static void writeUTF8String(byte arr[], int offset, String str) {
		// A null string is written as length 0, so it reads back as an empty string, not null.
		if (str == null) {
			writeInt(arr, offset, 0);
			return;
		}
		try {
			byte b[] = str.getBytes("UTF-8");
			writeInt(arr, offset, b.length);
			System.arraycopy(b, 0, arr, offset + 4, b.length);
		} catch (UnsupportedEncodingException e) {
		}
	}

	public static void writeByteArr(byte arr[], int offset, byte b[])
			throws IndexOutOfBoundsException {
		writeInt(arr, offset, b.length);
		System.arraycopy(b, 0, arr, offset + 4, b.length);
	}

	public static byte[] readByteArr(byte arr[], int offset)
			throws IndexOutOfBoundsException {
		int len = readInt(arr, offset);
		byte b[] = new byte[len];
		System.arraycopy(arr, offset + 4, b, 0, b.length);

		return b;
	}

	public static String readLine(InputStream in) throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n')
				break;
			if (c == -1)
				break;
			if (c == '\r')
				continue;
			line.append((char) c);
		}
		// Returns null only when the stream ended before any character was read; a line holding
		// just \n gives "" and \r bytes are dropped. Each byte is cast straight to a char, so
		// multi-byte encodings are not decoded here.
		return line.length() == 0 && c == -1 ? null : line.toString();
	}

	public static String readLine(InputStream in, String encoding)
			throws IOException {
		// Uses the same loop as above, but the bytes are buffered and decoded with the given
		// encoding once the line is complete.
		ByteArrayOutputStream line = new ByteArrayOutputStream(50);
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n')
				break;
			if (c == -1)
				break;
			if (c == '\r')
				continue;
			line.write(c);
		}
		return line.size() == 0 && c == -1 ? null : new String(
				line.toByteArray(), encoding);
	}
}
