package no.torteno.tools.math;

/**
 * Weighted running means and variances of arrays of a fixed length, element by element (West's algorithm).
 */
public final class OnlineAverageAndVariance {

	private final double[] means;
	private final double[] s;
	private double weightSum;
	private long count;

	public OnlineAverageAndVariance(int length) {
		means = new double[length];
		s = new double[length];
	}

	/** Adds an array of values with the given weight. */
	public void update(float[] values, double weight) {
		if (!(weight > 0))
			return;
		count++;
		weightSum += weight;
		for (int i = 0; i < means.length; i++) {
			double delta = values[i] - means[i];
			means[i] += delta * weight / weightSum;
			s[i] += weight * delta * (values[i] - means[i]);
		}
	}

	public float[] getMeans() {
		float[] r = new float[means.length];
		for (int i = 0; i < r.length; i++)
			r[i] = count == 0 ? Float.NaN : (float) means[i];
		return r;
	}

	/** @return the standard errors of the means: the weighted standard deviations over the root of the count */
	public float[] getStdErr() {
		float[] r = new float[means.length];
		for (int i = 0; i < r.length; i++)
			r[i] = count < 2 ? Float.NaN : (float) Math.sqrt(s[i] / weightSum * count / (count - 1) / count);
		return r;
	}
}
