package no.privenix.lsss.api.util.parameters;

import org.jspecify.annotations.Nullable;

/**
 * Limits on a numeric parameter's value: a lower bound, exclusive ({@code gt}) or inclusive ({@code gte}),
 * and for {@code gteLte} an inclusive upper bound.
 */
public final class ValueConstraints<T extends Number & Comparable<T>> {

	private final T min;
	private final boolean minInclusive;
	private final @Nullable T max;

	private ValueConstraints(T min, boolean minInclusive, @Nullable T max) {
		this.min = min;
		this.minInclusive = minInclusive;
		this.max = max;
	}

	public static ValueConstraints<Integer> gt(int min) {
		return new ValueConstraints<>(min, false, null);
	}

	public static ValueConstraints<Float> gt(float min) {
		return new ValueConstraints<>(min, false, null);
	}

	public static ValueConstraints<Double> gt(double min) {
		return new ValueConstraints<>(min, false, null);
	}

	public static ValueConstraints<Integer> gte(int min) {
		return new ValueConstraints<>(min, true, null);
	}

	public static ValueConstraints<Float> gte(float min) {
		return new ValueConstraints<>(min, true, null);
	}

	public static ValueConstraints<Double> gte(double min) {
		return new ValueConstraints<>(min, true, null);
	}

	public static ValueConstraints<Integer> gteLte(int min, int max) {
		return new ValueConstraints<>(min, true, max);
	}

	public static ValueConstraints<Float> gteLte(float min, float max) {
		return new ValueConstraints<>(min, true, max);
	}

	public static ValueConstraints<Double> gteLte(double min, double max) {
		return new ValueConstraints<>(min, true, max);
	}

	/**
	 * @return {@code null} if {@code value} is within the limits, else a message saying what it must be.
	 */
	public @Nullable String check(T value) {
		int c = value.compareTo(min);
		boolean ok = (minInclusive ? c >= 0 : c > 0) && (max == null || value.compareTo(max) <= 0)
			&& !Double.isNaN(value.doubleValue());
		return ok ? null : "The value " + value + " must be " + this;
	}

	/** The limits as text, e.g. "> 0", "≥ 1" or "from 0 to 360". */
	@Override
	public String toString() {
		if (max != null)
			return "from " + min + " to " + max;
		return (minInclusive ? "≥ " : "> ") + min;
	}
}
