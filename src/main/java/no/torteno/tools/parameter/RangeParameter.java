/*
 * Holds a float range as one value, written and read as two floats joined by a comma. Every
 * constructor rejects a min above the max, and the constraint constructors also check each end.
 */
package no.torteno.tools.parameter;

import no.privenix.lsss.api.util.parameters.ValueConstraints;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * A parameter holding a float range, written as "min,max"; constraints apply to both ends.
 */
public final class RangeParameter extends ValueParameter<FloatRange> {

	private static final ValueConverter<FloatRange> CONVERTER = ValueConverters.of(
			r -> ValueConverters.FLOAT.toString(r.min()) + "," + ValueConverters.FLOAT.toString(r.max()),
			text -> {
				// Text that splits into anything but two parts, such as "5" or "1,2,3", is
				// refused.
				String[] parts = text.split(",");
				if (parts.length != 2)
					throw new IllegalArgumentException("Expected min,max: " + text);
				// Each part is trimmed, so "1, 2" reads as the range 1 to 2; a part that is not a
				// float makes parseFloat throw a NumberFormatException, which is an
				// IllegalArgumentException.
				return FloatRange.of(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()));
			});

	public RangeParameter(Name name, float min, float max, Unit unit) {
		// The cast selects the description constructor over the constraints one, which a bare null
		// would also match.
		this(name, min, max, unit, (String) null);
	}

	public RangeParameter(Name name, float min, float max, Unit unit, @Nullable String description) {
		super(name, FloatRange.of(min, max), unit, RangeParameter::checkOrder, CONVERTER, description);
	}

	public RangeParameter(Name name, float min, float max, Unit unit, ValueConstraints<Float> constraints) {
		this(name, min, max, unit, constraints, null);
	}

	public RangeParameter(Name name, float min, float max, Unit unit, ValueConstraints<Float> constraints,
			@Nullable String description) {
		super(name, FloatRange.of(min, max), unit, r -> {
			// Order is checked first, then the min end, then the max end, and only the first
			// failing message is returned.
			String error = checkOrder(r);
			if (error == null)
				error = constraints.check(r.min());
			return error != null ? error : constraints.check(r.max());
		}, CONVERTER, description);
	}

	/** Sets the lower end, keeping the upper one. */
	public void setMin(float min) {
		setValue(FloatRange.of(min, getValue().max()));
	}

	private static @Nullable String checkOrder(FloatRange r) {
		return r.min() <= r.max() ? null : "The min value must not exceed the max value";
	}
}
