package no.torteno.korona.computation.broadband;

import org.apache.commons.numbers.complex.Complex;

/** Split-beam angles from the complex samples of transducer halves. */
public final class BroadbandToAngles {
	private BroadbandToAngles() {
	}

	/** The phase difference (radians, -π to π) of the first sample relative to the second. */
	public static double computeDeltaPhi(Complex a, Complex b) {
		return a.multiply(b.conj()).arg();
	}

	/** The electrical angle (degrees) of a phase difference (radians). */
	public static double deltaPhiToElectricalAngle(double deltaPhi) {
		return Math.toDegrees(deltaPhi);
	}
}
