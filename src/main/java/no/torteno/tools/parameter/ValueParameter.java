package no.torteno.tools.parameter;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;

/**
 * A parameter of any value type, with the rule and converter that its owner gives.
 */
public class ValueParameter<T> extends BaseValueParameter<T> {

	/**
	 * @param validator returns {@code null} for a value it accepts, else a message saying why not
	 */
	public ValueParameter(Name name, T value, Unit unit, Function<? super T, @Nullable String> validator,
			ValueConverter<T> converter, @Nullable String description) {
		super(name, value, unit, validator, converter, description);
	}

	/** A parameter that accepts every value. */
	protected ValueParameter(Name name, T value, Unit unit, ValueConverter<T> converter, @Nullable String description) {
		this(name, value, unit, _ -> null, converter, description);
	}
}
