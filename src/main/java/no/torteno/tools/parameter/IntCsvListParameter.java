package no.torteno.tools.parameter;

import java.util.List;

import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

/**
 * A list of integers written as comma-separated values, each limited by constraints.
 */
public final class IntCsvListParameter extends CsvListParameter<Integer> {

	public IntCsvListParameter(Name name, List<Integer> value, Unit unit, ValueConstraints<Integer> constraints,
			@Nullable String description) {
		super(name, value, unit, constraints::check, ValueConverters.INTEGER, description);
	}
}
