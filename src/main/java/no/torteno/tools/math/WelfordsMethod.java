package no.torteno.tools.math;

/**
 * Welford's numerically stable running mean and variance.
 */
public final class WelfordsMethod {

	private long count;
	private double mean;
	private double m2;

	public void update(double value) {
		count++;
		double delta = value - mean;
		mean += delta / count;
		m2 += delta * (value - mean);
	}

	/** @return the mean, NaN before any value */
	public double getMean() {
		return count == 0 ? Double.NaN : mean;
	}

	/** @return the sample standard deviation, NaN before two values */
	public double getStdDev() {
		return count < 2 ? Double.NaN : Math.sqrt(m2 / (count - 1));
	}
}
