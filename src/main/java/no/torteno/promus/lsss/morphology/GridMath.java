/*
 * Shape measures for a school. For a sphere, computeRadius returns exactly 1. ratioRange orders
 * x/z and y/z into a range.
 */
package no.torteno.promus.lsss.morphology;

import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;

public final class GridMath {
	private GridMath() {}

	public static float computeRadius(
			float volume,
			float area) {
		// For a sphere, pi^(1/3)*(6V)^(2/3) works out to 4*pi*r^2, which equals its area.
		return (float)(Math.pow(Math.PI, 1.0/3.0) * Math.pow(6 * volume, 2.0/3.0) / area);
	}
	public static FloatRange ratioRange(Vec3 dimensions) {
		return FloatRange.ofUnsorted(
				dimensions.x() / dimensions.z(),
				dimensions.y() / dimensions.z()
		);
	}
}
