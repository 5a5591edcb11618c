package no.torteno.tools;

/**
 * The largest of some values.
 */
public final class Max {

	private Max() {
	}

	public static int of(int a, int b) {
		return Math.max(a, b);
	}

	public static float of(float a, float b) {
		return Math.max(a, b);
	}

	public static double of(double a, double b) {
		return Math.max(a, b);
	}

	/** @throws IllegalArgumentException if there are no values */
	public static float of(float... values) {
		if (values.length == 0)
			throw new IllegalArgumentException("No values");
		float max = values[0];
		for (float v : values)
			max = Math.max(max, v);
		return max;
	}

	/** @throws IllegalArgumentException if there are no values */
	public static double of(double... values) {
		if (values.length == 0)
			throw new IllegalArgumentException("No values");
		double max = values[0];
		for (double v : values)
			max = Math.max(max, v);
		return max;
	}

	/** The largest of {@code values[first]} to {@code values[last]}. */
	public static float of(float[] values, int first, int last) {
		float max = values[first];
		for (int i = first + 1; i <= last; i++)
			max = Math.max(max, values[i]);
		return max;
	}

	public static <T extends Comparable<? super T>> T of(T a, T b) {
		return a.compareTo(b) >= 0 ? a : b;
	}
}
