package no.torteno.tools.parameter;

import java.util.Optional;

import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

/**
 * An integer parameter that may be left empty; written as empty text when it is.
 */
public final class OptionalIntParameter extends ValueParameter<Optional<Integer>> {

	public OptionalIntParameter(Name name, Optional<Integer> value, Unit unit, @Nullable String description) {
		super(name, value, unit, ValueConverters.optional(ValueConverters.INTEGER), description);
	}

	public OptionalIntParameter(Name name, Optional<Integer> value, Unit unit, ValueConstraints<Integer> constraints) {
		super(name, value, unit, v -> v.map(constraints::check).orElse(null),
				ValueConverters.optional(ValueConverters.INTEGER), null);
	}
}
