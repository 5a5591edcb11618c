/*
 * Accumulates weighted positions around a reference center, then turns them into a weighted mean
 * center and a per-axis standard deviation. Call accumulate for each sample and then finish. reset
 * clears the sums and the spread but keeps the center, so the mean found by finish becomes the
 * reference for the next pass.
 */
package no.torteno.promus.beamcluster;

import no.torteno.tools.math.linalg.Vec3;

/**
 * Measurement and analysis of cluster related statistics
 */
final class ClusterStats {

	private Vec3 center;
	private float weight;
	private Vec3 weightedSum = Vec3.ZERO;
	private Vec3 weightedOffset = Vec3.ZERO;
	private Vec3 weightedSquares = Vec3.ZERO;
	private Vec3 stdDev = Vec3.ZERO;

	ClusterStats(Vec3 center) {
		this.center = center;
	}

	ClusterStats(Vec3 center, Vec3 stdDev) {
		this.center = center;
		this.stdDev = stdDev;
	}

	void reset() {
		weight = 0;
		weightedSum = Vec3.ZERO;
		weightedOffset = Vec3.ZERO;
		weightedSquares = Vec3.ZERO;
		stdDev = Vec3.ZERO;
	}

	// Offset from center
	Vec3 offsetFrom(Vec3 pos) {
		float dx = pos.x() - this.center.x();
		float dy = pos.y() - this.center.y();
		float dz = pos.z() - this.center.z();
		return new Vec3(dx, dy, dz);
	}

	void accumulate(Vec3 pos, float value) {
		weightedSum = weightedSum.plus(pos.times(value));
		weight += value;
		var offset = pos.minus(this.center);
		weightedOffset = weightedOffset.plus(offset.times(value));
		var squared = offset.times(offset);
		weightedSquares = weightedSquares.plus(squared.times(value));
	}

	void finish() {
		if (weight != 0) {
			center = weightedSum.div(weight);
		}
		stdDev = computeStdDev();
	}

	private Vec3 computeStdDev() {
		// Computes sqrt(W·Σw·d² − (Σw·d)²)/W per axis, where d is the offset from the reference
		// center; the result does not depend on which reference was used. For example, weight 1 at
		// offsets 0 and 2 gives sqrt(2·4 − 2²)/2 = 1. Zero weight keeps the old center and makes
		// every component NaN.
		float varX = (float) (1.0f / weight *
			Math.sqrt(weight * weightedSquares.x() - Math.pow(weightedOffset.x(), 2)));
		float varY = (float) (1.0f / weight *
			Math.sqrt(weight * weightedSquares.y() - Math.pow(weightedOffset.y(), 2)));
		float varZ = (float) (1.0f / weight *
			Math.sqrt(weight * weightedSquares.z() - Math.pow(weightedOffset.z(), 2)));
		return new Vec3(varX, varY, varZ);
	}

	Vec3 getCenter() {
		return center;
	}

	Vec3 getStdDev() {
		return stdDev;
	}

	float getWeight() {
		return weight;
	}
}
