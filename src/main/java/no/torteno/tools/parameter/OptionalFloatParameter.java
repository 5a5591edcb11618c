/*
 * Defines a float parameter that may be empty, using the optional converter over the float
 * converter, so blank text reads back as an empty value.
 */
package no.torteno.tools.parameter;

import java.util.Optional;

import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

/**
 * A float parameter that may be left empty; written as empty text when it is.
 */
public final class OptionalFloatParameter extends ValueParameter<Optional<Float>> {

	public OptionalFloatParameter(Name name, Optional<Float> value, Unit unit) {
		// The cast picks the description constructor, since a bare null would match the
		// constraints constructor as well.
		this(name, value, unit, (String) null);
	}

	public OptionalFloatParameter(Name name, Optional<Float> value, Unit unit, @Nullable String description) {
		super(name, value, unit, ValueConverters.optional(ValueConverters.FLOAT), description);
	}

	public OptionalFloatParameter(Name name, Optional<Float> value, Unit unit, ValueConstraints<Float> constraints) {
		// Constraints are checked only on a present value; an empty value maps to null and so
		// always passes.
		super(name, value, unit, v -> v.map(constraints::check).orElse(null),
				ValueConverters.optional(ValueConverters.FLOAT), null);
	}
}
