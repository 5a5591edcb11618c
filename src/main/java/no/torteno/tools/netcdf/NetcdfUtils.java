package no.torteno.tools.netcdf;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.jspecify.annotations.Nullable;

import ucar.ma2.Array;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Group;
import ucar.nc2.Variable;

/**
 * Lookups and reads of netCDF (ucar.nc2) groups and variables; read errors become {@link UncheckedIOException}.
 */
public final class NetcdfUtils {

	private NetcdfUtils() {
	}

	/** 100 ns ticks from 1601-01-01 (NT time) to 1970-01-01. */
	private static final long NT_TICKS_AT_1970 = 116_444_736_000_000_000L;

	/** @return the NT time (100 ns ticks since 1601) of a netCDF time in nanoseconds since 1970-01-01 UTC */
	public static long netcdfTimeToNTDate(long nanosSince1970) {
		return Math.floorDiv(nanosSince1970, 100) + NT_TICKS_AT_1970;
	}

	/** @throws IllegalArgumentException if the group has no such variable */
	public static Variable findVariable(Group group, String name) {
		Variable v = group.findVariable(name);
		if (v == null)
			throw new IllegalArgumentException("No variable " + name + " in group " + group.getFullName());
		return v;
	}

	public static @Nullable Variable findOptionalVariable(Group group, String name) {
		return group.findVariable(name);
	}

	/** @throws IllegalArgumentException if the group has no such attribute */
	public static String findAttributeString(Group group, String name) {
		Attribute a = group.findAttribute(name);
		if (a == null)
			throw new IllegalArgumentException("No attribute " + name + " in group " + group.getFullName());
		return a.isString() ? a.getStringValue() : String.valueOf(a.getNumericValue());
	}

	public static float readFloat(Variable v) {
		return read(v).getFloat(0);
	}

	public static float[] readFloatArray(Variable v) {
		return (float[]) read(v).get1DJavaArray(float.class);
	}

	/**
	 * @return up to count values of row index of a 2D variable (the first index runs along its first dimension), or
	 *         of a 1D variable
	 */
	public static float[] readFloatOptionalArray(Variable v, int index, int count) {
		try {
			Array a = v.getRank() == 1 ? v.read(new int[] {0}, new int[] {Math.min(count, v.getShape(0))})
					: v.read(new int[] {index, 0}, new int[] {1, Math.min(count, v.getShape(1))});
			return (float[]) a.get1DJavaArray(float.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InvalidRangeException e) {
			throw new IllegalArgumentException(v.getFullName() + ": " + e.getMessage(), e);
		}
	}

	/** @return the values, unsigned integers of fewer than 64 bits taken as positive */
	public static long[] readUnsignedLongArray(Variable v) {
		Array a = read(v);
		int bits = 8 * v.getDataType().getSize();
		long mask = v.isUnsigned() && bits < 64 ? (1L << bits) - 1 : -1L;
		long[] r = new long[(int) a.getSize()];
		for (int i = 0; i < r.length; i++)
			r[i] = a.getLong(i) & mask;
		return r;
	}

	private static Array read(Variable v) {
		try {
			return v.read();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
