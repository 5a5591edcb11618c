package no.torteno.tools.math;

/**
 * Medians by selection, reordering the array: the middle value, or the mean of the two middle values.
 */
public final class Median {

	private Median() {
	}

	public static float quickSelect(float[] values) {
		return quickSelect(values, 0, values.length);
	}

	/** @return the median of the range [from, to), NaN if it is empty */
	public static float quickSelect(float[] values, int from, int to) {
		int n = to - from;
		if (n == 0)
			return Float.NaN;
		int mid = from + n / 2;
		float upper = QuickSelect.get(values, mid, from, to);
		return n % 2 == 1 ? upper : (upper + QuickSelect.get(values, mid - 1, from, mid)) / 2;
	}

	/** @return the median of the range [from, to), NaN if it is empty */
	public static double quickSelect(double[] values, int from, int to) {
		int n = to - from;
		if (n == 0)
			return Double.NaN;
		int mid = from + n / 2;
		double upper = QuickSelect.get(values, mid, from, to);
		return n % 2 == 1 ? upper : (upper + QuickSelect.get(values, mid - 1, from, mid)) / 2;
	}
}
