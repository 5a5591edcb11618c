/*
 * Double parameter whose allowed values come from the given constraints.
 */
package no.torteno.tools.parameter;

import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

/**
 * A double parameter limited by constraints.
 */
public final class DoubleParameter extends ValueParameter<Double> {

	public DoubleParameter(Name name, double value, Unit unit, ValueConstraints<Double> constraints,
			@Nullable String description) {
		// The constraints' check method is used as the validator function for every value this
		// parameter is given.
		super(name, value, unit, constraints::check, ValueConverters.DOUBLE, description);
	}

	public double getDoubleValue() {
		return getValue();
	}
}
