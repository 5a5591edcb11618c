package no.torteno.tools.math;

import no.torteno.tools.misc.FloatUnaryOperator;

/**
 * Element-wise arithmetic, sums and resampling of arrays.
 */
public final class ArrayMath {

	private ArrayMath() {
	}

	/** Adds the value to each element, in place. */
	public static void add(float[] values, double value) {
		for (int i = 0; i < values.length; i++)
			values[i] += (float) value;
	}

	/** Adds the second array to the first, element by element, in place. */
	public static void add(double[] sums, double[] values) {
		for (int i = 0; i < sums.length; i++)
			sums[i] += values[i];
	}

	public static double sum(double[] values) {
		double s = 0;
		for (double v : values)
			s += v;
		return s;
	}

	/** @return the mean, NaN for no values */
	public static float mean(float[] values) {
		double s = 0;
		for (float v : values)
			s += v;
		return (float) (s / values.length);
	}

	/** Replaces each element by the function of it, in place. */
	public static void map(float[] values, FloatUnaryOperator f) {
		for (int i = 0; i < values.length; i++)
			values[i] = f.applyAsFloat(values[i]);
	}

	/** Replaces the elements strictly between the two indexes by a straight line between their values, in place. */
	public static void interpolate(float[] values, int from, int to) {
		float a = values[from], b = values[to];
		for (int i = from + 1; i < to; i++)
			values[i] = a + (b - a) * (i - from) / (to - from);
	}

	/** @return the values linearly interpolated to n points over the same span */
	public static float[] resample(float[] values, int n) {
		float[] out = new float[n];
		if (values.length == 0)
			return out;
		for (int i = 0; i < n; i++) {
			double x = n == 1 ? 0 : (double) i * (values.length - 1) / (n - 1);
			int j = Math.min((int) x, values.length - 1);
			int k = Math.min(j + 1, values.length - 1);
			out[i] = (float) (values[j] + (values[k] - values[j]) * (x - j));
		}
		return out;
	}

	/**
	 * @return the values resampled to n points by their Fourier series: the frequencies that both lengths hold are
	 *         kept, the others dropped
	 */
	public static float[] fourierResample(float[] values, int n) {
		int m = values.length;
		float[] out = new float[n];
		if (m == 0)
			return out;
		int kMax = (Math.min(m, n) - 1) / 2;
		double[] re = new double[kMax + 1], im = new double[kMax + 1];
		for (int k = 0; k <= kMax; k++)
			for (int j = 0; j < m; j++) {
				double a = -2 * Math.PI * k * j / m;
				re[k] += values[j] * Math.cos(a);
				im[k] += values[j] * Math.sin(a);
			}
		for (int j = 0; j < n; j++) {
			double s = re[0];
			for (int k = 1; k <= kMax; k++) {
				double a = 2 * Math.PI * k * j / n;
				s += 2 * (re[k] * Math.cos(a) - im[k] * Math.sin(a));
			}
			out[j] = (float) (s / m);
		}
		return out;
	}
}
