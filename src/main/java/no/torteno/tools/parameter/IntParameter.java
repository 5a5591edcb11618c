/*
 * Integer parameter with a unit, optionally limited by constraints, with int accessors over the
 * boxed value.
 */
package no.torteno.tools.parameter;

import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

/**
 * An integer parameter, optionally limited by constraints.
 */
public final class IntParameter extends ValueParameter<Integer> {

	public IntParameter(Name name, int value, Unit unit) {
		// The cast selects the description constructor; without it, null would match the
		// constraints overload too.
		this(name, value, unit, (String) null);
	}

	public IntParameter(Name name, int value, Unit unit, @Nullable String description) {
		super(name, value, unit, ValueConverters.INTEGER, description);
	}

	public IntParameter(Name name, int value, Unit unit, ValueConstraints<Integer> constraints) {
		this(name, value, unit, constraints, null);
	}

	public IntParameter(Name name, int value, Unit unit, ValueConstraints<Integer> constraints,
			@Nullable String description) {
		// The constraints' check method becomes the validator used for every later value.
		super(name, value, unit, constraints::check, ValueConverters.INTEGER, description);
	}

	public int getIntValue() {
		// Unboxes the stored Integer.
		return getValue();
	}

	public void setIntValue(int value) {
		setValue(value);
	}
}
