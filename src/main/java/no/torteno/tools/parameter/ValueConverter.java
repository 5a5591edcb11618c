package no.torteno.tools.parameter;

/**
 * Converts a parameter value to text and back.
 */
public interface ValueConverter<T> {

	String toString(T value);

	/** @throws IllegalArgumentException if the text is no valid value */
	T fromString(String text);
}
