package no.torteno.tools.range;

/**
 * Collects values and gives the range that spans them.
 */
public final class FloatRangeBuilder {

	private float min = Float.POSITIVE_INFINITY;
	private float max = Float.NEGATIVE_INFINITY;

	public void expand(double value) {
		min = Math.min(min, (float) value);
		max = Math.max(max, (float) value);
	}

	public void expand(float[] values) {
		for (float v : values)
			expand(v);
	}

	/** @return the range of the values, {@link FloatRange#EMPTY_RANGE} for none */
	public FloatRange toFloatRange() {
		return min <= max ? FloatRange.of(min, max) : FloatRange.EMPTY_RANGE;
	}
}
