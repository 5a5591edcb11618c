package no.torteno.korona.data.formats.ek60.io;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import no.torteno.tools.math.linalg.Vec3;

/**
 * Reading and writing the fields of datagram bodies.
 */
public final class ByteBufferUtils {

	private ByteBufferUtils() {
	}

	/** Reads a text field of {@code length} bytes that ends at its first zero byte. */
	public static String readCString(ByteBuffer buffer, int length) {
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		int end = 0;
		while (end < length && bytes[end] != 0) {
			end++;
		}
		return new String(bytes, 0, end, StandardCharsets.ISO_8859_1);
	}

	/** Writes {@code text} as a field of {@code length} bytes, cut or padded with zero bytes. */
	public static void writeCString(ByteBuffer buffer, String text, int length) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		int n = Math.min(bytes.length, length);
		buffer.put(bytes, 0, n);
		for (int i = n; i < length; i++) {
			buffer.put((byte) 0);
		}
	}

	/** Reads a text of any length written by {@link #writeString}. */
	public static String readString(ByteBuffer buffer) {
		byte[] bytes = new byte[buffer.getInt()];
		buffer.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Writes the length of {@code text} in bytes, then its UTF-8 bytes. */
	public static void writeString(ByteBuffer buffer, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		buffer.putInt(bytes.length);
		buffer.put(bytes);
	}

	public static long[] readCountAndLongArray(ByteBuffer buffer) {
		long[] values = new long[buffer.getInt()];
		buffer.asLongBuffer().get(values);
		buffer.position(buffer.position() + 8 * values.length);
		return values;
	}

	public static void writeCountAndLongArray(ByteBuffer buffer, long[] values) {
		buffer.putInt(values.length);
		for (long value : values) {
			buffer.putLong(value);
		}
	}

	public static float[] readCountAndFloatArray(ByteBuffer buffer) {
		float[] values = new float[buffer.getInt()];
		buffer.asFloatBuffer().get(values);
		buffer.position(buffer.position() + 4 * values.length);
		return values;
	}

	public static void writeCountAndFloatArray(ByteBuffer buffer, float[] values) {
		buffer.putInt(values.length);
		for (float value : values) {
			buffer.putFloat(value);
		}
	}

	public static Vec3 readVec3(ByteBuffer buffer) {
		return new Vec3(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
	}

	public static void writeVec3(ByteBuffer buffer, Vec3 v) {
		buffer.putFloat(v.x()).putFloat(v.y()).putFloat(v.z());
	}
}
