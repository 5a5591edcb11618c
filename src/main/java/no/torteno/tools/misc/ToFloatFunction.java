package no.torteno.tools.misc;

/**
 * A function from an object to a float.
 */
@FunctionalInterface
public interface ToFloatFunction<T> {

	float applyAsFloat(T value);
}
