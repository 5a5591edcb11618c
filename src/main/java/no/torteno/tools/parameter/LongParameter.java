package no.torteno.tools.parameter;

import org.jspecify.annotations.Nullable;

/**
 * A long parameter, such as a counter or a time.
 */
public final class LongParameter extends ValueParameter<Long> {

	public LongParameter(Name name, long value, Unit unit) {
		this(name, value, unit, null);
	}

	public LongParameter(Name name, long value, Unit unit, @Nullable String description) {
		super(name, value, unit, ValueConverters.LONG, description);
	}

	public long getLongValue() {
		return getValue();
	}

	public void setLongValue(long value) {
		setValue(value);
	}

	/** Adds {@code delta} to the value. */
	public void add(long delta) {
		setValue(getValue() + delta);
	}
}
