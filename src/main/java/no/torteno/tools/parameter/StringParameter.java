/*
 * Defines a text parameter with no unit that accepts any text and stores it unchanged.
 */
package no.torteno.tools.parameter;

import org.jspecify.annotations.Nullable;

/**
 * A text parameter.
 */
public class StringParameter extends ValueParameter<String> {

	public StringParameter(Name name) {
		this(name, "", null);
	}

	public StringParameter(Name name, String value, @Nullable String description) {
		super(name, value, Unit.NONE, ValueConverters.STRING, description);
	}
}
