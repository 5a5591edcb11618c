package no.torteno.tools.math;

/**
 * Heckbert's "nice numbers" for axis ticks and scale bars: 1, 2 or 5 (or 10) times a power of ten.
 */
public final class NiceNumber {

	private NiceNumber() {
	}

	/**
	 * @param round true for the nice number nearest to x, false for the smallest one not below x
	 */
	public static double niceNumber(double x, boolean round) {
		if (!(x > 0))
			return x;
		double power = Math.pow(10, Math.floor(Math.log10(x)));
		double f = x / power;
		double nice;
		if (round)
			nice = f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10;
		else
			nice = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
		return nice * power;
	}
}
