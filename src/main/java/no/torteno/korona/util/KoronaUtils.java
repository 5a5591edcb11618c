package no.torteno.korona.util;

/** Conversions between linear and logarithmic (decibel) acoustic values. */
public final class KoronaUtils {
	private KoronaUtils() {
	}

	/** The linear value of a value in dB: 10^(db/10). */
	public static double fromDB(float db) {
		return Math.pow(10.0, db / 10.0);
	}

	/** The value in dB of a linear value: 10·log10(linear). */
	public static double toDB(double linear) {
		return 10.0 * Math.log10(linear);
	}
}
