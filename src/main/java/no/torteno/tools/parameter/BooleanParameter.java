/*
 * Boolean parameter with no unit, its value boxed as Boolean and converted to text by the boolean
 * converter.
 */
package no.torteno.tools.parameter;

import org.jspecify.annotations.Nullable;

/**
 * A parameter that is on or off.
 */
public final class BooleanParameter extends ValueParameter<Boolean> {

	public BooleanParameter(Name name, boolean value) {
		// The description is left null.
		this(name, value, null);
	}

	public BooleanParameter(Name name, boolean value, @Nullable String description) {
		super(name, value, Unit.NONE, ValueConverters.BOOLEAN, description);
	}

	public boolean getBooleanValue() {
		return getValue();
	}

	public void setBooleanValue(boolean value) {
		setValue(value);
	}

	public void toggle() {
		// Reads the current value and sets its negation.
		setValue(!getValue());
	}
}
