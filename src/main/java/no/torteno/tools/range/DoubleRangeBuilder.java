package no.torteno.tools.range;

/**
 * Collects values in double precision and gives the bounds that span them.
 */
public final class DoubleRangeBuilder {

	private double min = Double.POSITIVE_INFINITY;
	private double max = Double.NEGATIVE_INFINITY;

	/** Expands the bounds to hold both values. */
	public void expand(double a, double b) {
		min = Math.min(min, Math.min(a, b));
		max = Math.max(max, Math.max(a, b));
	}

	/** @return whether any value was added */
	public boolean isInitialized() {
		return min <= max;
	}

	public double getMin() {
		return min;
	}

	public double getSize() {
		return max - min;
	}
}
