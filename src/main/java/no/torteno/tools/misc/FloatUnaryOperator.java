package no.torteno.tools.misc;

/**
 * A function from a float to a float.
 */
@FunctionalInterface
public interface FloatUnaryOperator {

	float applyAsFloat(float value);
}
