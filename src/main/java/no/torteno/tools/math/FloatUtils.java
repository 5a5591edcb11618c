package no.torteno.tools.math;

/**
 * Helpers on float arrays.
 */
public final class FloatUtils {

	private FloatUtils() {
	}

	/**
	 * @param xs ascending abscissas
	 * @param ys the values at them
	 * @return the value at x by linear interpolation, the end value outside the abscissas
	 */
	public static float interpolate(float[] xs, float[] ys, float x) {
		if (x <= xs[0])
			return ys[0];
		for (int i = 1; i < xs.length; i++)
			if (x <= xs[i])
				return ys[i - 1] + (ys[i] - ys[i - 1]) * (x - xs[i - 1]) / (xs[i] - xs[i - 1]);
		return ys[xs.length - 1];
	}
}
