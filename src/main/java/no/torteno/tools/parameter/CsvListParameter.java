package no.torteno.tools.parameter;

import java.util.List;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

/**
 * A parameter holding a list, written as comma-separated values.
 */
public class CsvListParameter<T> extends ValueParameter<List<T>> {

	public CsvListParameter(Name name, List<T> value, Unit unit, ValueConverter<T> converter,
			@Nullable String description) {
		super(name, value, unit, ValueConverters.csvList(converter), description);
	}

	/** @param elementValidator checks each element as {@link ValueParameter}'s validator does */
	protected CsvListParameter(Name name, List<T> value, Unit unit, Function<? super T, @Nullable String> elementValidator,
			ValueConverter<T> converter, @Nullable String description) {
		super(name, value, unit, list -> list.stream().map(elementValidator).filter(e -> e != null).findFirst().orElse(null),
				ValueConverters.csvList(converter), description);
	}
}
