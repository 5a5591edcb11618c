package no.torteno.raw1.channel;

import no.torteno.tools.Utils;
import no.torteno.tools.math.linalg.Vec3;

final class SteeringAngles {
	private SteeringAngles() {
	}

	/**
	 * Degrees of elevation for a given steering vector. The elevation is measured
	 * as the acute angle between the steering vector and the horizontal plane: -90 means the
	 * vector is vertical and pointing downwards, +90 means the vector is vertical
	 * and pointing upwards.
	 * <p>
	 * In math, this is the same as arctan of -z / sqrt(x * x + y * y).
	 *
	 * @param vector steering vector
	 * @return Degrees of elevation for a given steering vector in [-90, 90]
	 */
	static double elevationDegrees(Vec3 vector) {
		// Negate z to map bottom-positive to degrees-of-elevation.
		double zUp = -vector.z();
		// atan2 copes with x = y = 0. A straight-down vector (0, 0, 1) gives atan2(-1, 0), which
		// is -90 degrees.
		return Math.toDegrees(Math.atan2(zUp, Utils.hypot(vector.x(), vector.y())));
	}

	/**
	 * Degrees of azimuth for a given steering vector, in range [0, 360). The
	 * azimuth is measured as the angle between the steering vector and the x-axis
	 * in the horizontal plane.
	 * <p>
	 * In math, this is the same as arctan of y / x.
	 *
	 * @param vector steering vector
	 * @return Degrees of azimuth for a given steering vector in [0, 360).
	 */
	static double azimuthDegrees(Vec3 vector) {
		// atan2 returns degrees in (-180, 180], so normalizing maps the negative half upwards. For
		// example, (0, -1, 0) gives -90, which becomes 270.
		return Utils.normalizeAngle0To360(Math.toDegrees(Math.atan2(vector.y(), vector.x())));
	}
}
