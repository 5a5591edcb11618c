package no.torteno.tools.plot;

import java.util.function.DoubleUnaryOperator;

/**
 * Turns a value into the form it is exported in: a unit conversion and/or a rounding.
 */
@FunctionalInterface
public interface ExportTransform extends DoubleUnaryOperator {

	/** Exports values as they are. */
	static ExportTransform identity() {
		return v -> v;
	}

	/** Rounds to a multiple of 1/factor, e.g. a factor of 100 keeps two decimals. */
	static ExportTransform round(double factor) {
		return v -> Math.round(v * factor) / factor;
	}
}
