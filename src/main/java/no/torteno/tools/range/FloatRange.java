package no.torteno.tools.range;

/**
 * An immutable interval of floats from min to max. It is empty when max is below min; {@link #EMPTY_RANGE} is empty
 * and the neutral element of {@link #union}.
 */
public record FloatRange(float min, float max) {

	/**
	 * min is above max, so isEmpty() holds and union() returns the other range unchanged.
	 */
	public static final FloatRange EMPTY_RANGE = new FloatRange(Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY);
	public static final FloatRange ALL = new FloatRange(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);

	public static FloatRange of(float min, float max) {
		return new FloatRange(min, max);
	}

	public static FloatRange of(double min, double max) {
		return new FloatRange((float) min, (float) max);
	}

	/** The range between the two values, whichever is larger. */
	public static FloatRange ofUnsorted(float a, float b) {
		return a <= b ? new FloatRange(a, b) : new FloatRange(b, a);
	}

	public static FloatRange ofMinAndSize(float min, float size) {
		return new FloatRange(min, min + size);
	}

	public boolean isEmpty() {
		// Written this way so that a NaN end also counts as empty.
		return !(min <= max);
	}

	public float getSize() {
		return max - min;
	}

	public float getCenter() {
		return (min + max) / 2;
	}

	/** @return whether min &lt;= value &lt; max */
	public boolean contains(float value) {
		// Half-open: for [0, 1], 0 is contained and 1 is not.
		return min <= value && value < max;
	}

	/** @return whether min &lt;= value &lt;= max */
	public boolean containsIncludingEnd(float value) {
		return min <= value && value <= max;
	}

	/** @return whether the two ranges share an interval of positive length */
	public boolean intersects(FloatRange o) {
		// Touching ranges such as [0, 1] and [1, 2] do not intersect.
		return min < o.max && o.min < max;
	}

	/** @return the common part, empty if there is none */
	public FloatRange intersection(FloatRange o) {
		// Disjoint ranges give max below min, which is empty. For example, [0, 1] and [2, 3] give
		// (2, 1).
		return new FloatRange(Math.max(min, o.min), Math.min(max, o.max));
	}

	/** @return the smallest range that holds both (an empty range adds nothing) */
	public FloatRange union(FloatRange o) {
		if (isEmpty())
			return o;
		if (o.isEmpty())
			return this;
		return new FloatRange(Math.min(min, o.min), Math.max(max, o.max));
	}

	/** @return the range with both ends multiplied by the factor */
	public FloatRange multiply(float factor) {
		// A negative factor swaps the ends: [1, 2] times -1 gives [-2, -1].
		return ofUnsorted(min * factor, max * factor);
	}

	/** @return the range with each end moved inwards by the fraction of the size */
	public FloatRange shrinkByFraction(float fraction) {
		// A fraction above 0.5 makes max fall below min, so the result is empty.
		float d = getSize() * fraction;
		return new FloatRange(min + d, max - d);
	}

	/**
	 * @return the range cut inwards to the nearest multiples of the step at both ends, {@link #EMPTY_RANGE} if none
	 *         lies within
	 */
	public FloatRange shrinkToMultipleOf(double step) {
		// For [0.2, 1.7] and step 0.5, this gives [0.5, 1.5]. For [0.6, 0.9], no multiple lies
		// within.
		float lo = (float) (Math.ceil(min / step) * step), hi = (float) (Math.floor(max / step) * step);
		return lo <= hi ? new FloatRange(lo, hi) : EMPTY_RANGE;
	}

	/** @return where the value lies in the range: 0 at min, 1 at max */
	public float valueToFraction(float value) {
		// A range of size zero gives infinity or NaN.
		return (value - min) / (max - min);
	}
}
