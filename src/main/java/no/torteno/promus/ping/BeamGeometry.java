/*
 * Stores parallel arrays of precomputed sine/cosine pairs for each beam's two steering angles and
 * turns a range plus a 1-based beam index into a Cartesian vector. Equality and hash code compare
 * the array contents, so two geometries built from equal angles match.
 */
package no.torteno.promus.ping;

import java.util.Arrays;

import no.torteno.tools.math.GeometryUtils;
import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Beam geometry given by trigonometric representation of spherical angles.
 * Used by e.g. {@link BeamGridPingItem}.
 */
public final class BeamGeometry {

	private final GeometryUtils.TrigAngle[] xTrigAngles;
	private final GeometryUtils.TrigAngle[] yTrigAngles;

	BeamGeometry(GeometryUtils.TrigAngle[] xTrigAngles, GeometryUtils.TrigAngle[] yTrigAngles) {
		this.xTrigAngles = xTrigAngles;
		this.yTrigAngles = yTrigAngles;
	}

	/**
	 * Counts beams from the X array; the Y array is expected to have the same length.
	 */
	public int getCount() {
		return xTrigAngles.length;
	}

	/**
	 * @param index 1-based beam index.
	 */
	public Vec3 vectorAt(float r, int index) {
		// The Y angle is passed before the X angle; swapping them changes the resulting direction.
		return GeometryUtils.sphericalTrigToCartesian(r, yTrigAngles[index - 1], xTrigAngles[index - 1]);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof BeamGeometry that)) {
			return false;
		}

		return Arrays.equals(yTrigAngles, that.yTrigAngles) && Arrays.equals(xTrigAngles, that.xTrigAngles);
	}

	@Override
	public int hashCode() {
		// Combines both arrays' content hashes so hashCode agrees with the content-based equals.
		int result = Arrays.hashCode(yTrigAngles);
		result = 31 * result + Arrays.hashCode(xTrigAngles);
		return result;
	}

}
