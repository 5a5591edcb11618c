/*
 * Float parameter with a unit; it has no constraints unless constructed with some or later limited
 * by setRange.
 */
package no.torteno.tools.parameter;

import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

/**
 * A float parameter, optionally limited by constraints.
 */
public final class FloatParameter extends ValueParameter<Float> {

	public FloatParameter(Name name, float value, Unit unit) {
		// The cast picks the description overload; a bare null would be ambiguous with the
		// constraints overload.
		this(name, value, unit, (String) null);
	}

	public FloatParameter(Name name, float value, Unit unit, @Nullable String description) {
		// No constraints are passed here.
		super(name, value, unit, ValueConverters.FLOAT, description);
	}

	public FloatParameter(Name name, float value, Unit unit, ValueConstraints<Float> constraints) {
		this(name, value, unit, constraints, null);
	}

	public FloatParameter(Name name, float value, Unit unit, ValueConstraints<Float> constraints,
			@Nullable String description) {
		super(name, value, unit, constraints::check, ValueConverters.FLOAT, description);
	}

	public float getFloatValue() {
		return getValue();
	}

	public void setFloatValue(float value) {
		setValue(value);
	}

	/** Limits the value to [min, max] from now on. */
	public void setRange(float min, float max) {
		// Only the validator is replaced; the current value is not rechecked, so a value of 5
		// survives setRange(0, 1) until the next set.
		setValidator(ValueConstraints.gteLte(min, max)::check);
	}
}
