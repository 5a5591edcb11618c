package no.torteno.korona.data.ping.items.channel;

/**
 * Split-beam angles of samples: how a target off the beam axis is seen weaker by the transducer.
 */
public final class AngleData {

	private AngleData() {
	}

	/**
	 * The beam compensation in dB for a target at the given mechanical angles (degrees) of a transducer
	 * with the given beam widths (degrees), as in the EK60 two-way beam pattern.
	 */
	public static float getDirectivityCorrection(double alongAngle, double athwartAngle, float beamWidthAlongship, float beamWidthAthwartship) {
		double x = 2 * alongAngle / beamWidthAlongship;
		double y = 2 * athwartAngle / beamWidthAthwartship;
		return (float) (6.0206 * (x * x + y * y - 0.18 * x * x * y * y));
	}
}
