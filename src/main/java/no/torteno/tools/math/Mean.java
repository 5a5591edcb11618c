package no.torteno.tools.math;

/**
 * The running mean of a stream of values.
 */
public final class Mean {

	private long count;
	private double sum;

	public void update(double value) {
		count++;
		sum += value;
	}

	public long getCount() {
		return count;
	}

	/** @return the mean, NaN before any value */
	public double getMean() {
		return sum / count;
	}
}
