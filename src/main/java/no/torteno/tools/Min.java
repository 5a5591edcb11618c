package no.torteno.tools;

/**
 * The smallest of some values.
 */
public final class Min {

	private Min() {
	}

	public static int of(int a, int b) {
		return Math.min(a, b);
	}

	public static float of(float a, float b) {
		return Math.min(a, b);
	}

	public static double of(double a, double b) {
		return Math.min(a, b);
	}

	/** @throws IllegalArgumentException if there are no values */
	public static float of(float... values) {
		if (values.length == 0)
			throw new IllegalArgumentException("No values");
		float min = values[0];
		for (float v : values)
			min = Math.min(min, v);
		return min;
	}

	/** @throws IllegalArgumentException if there are no values */
	public static double of(double... values) {
		if (values.length == 0)
			throw new IllegalArgumentException("No values");
		double min = values[0];
		for (double v : values)
			min = Math.min(min, v);
		return min;
	}

	/** The smallest of {@code values[first]} to {@code values[last]}. */
	public static float of(float[] values, int first, int last) {
		float min = values[first];
		for (int i = first + 1; i <= last; i++)
			min = Math.min(min, values[i]);
		return min;
	}

	public static <T extends Comparable<? super T>> T of(T a, T b) {
		return a.compareTo(b) <= 0 ? a : b;
	}
}
