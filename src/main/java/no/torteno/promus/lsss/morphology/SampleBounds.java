/*
 * Computes a geographic bounding rectangle and a z range for a box turned about z. The constructor
 * projects the box's corner points to geographic points from origin, takes their minimum and
 * maximum, passes those through the given AxisRounding, and stores the center and size of the
 * result. The corner z values feed the value range directly, without projection.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.FloatRangeBuilder;
import no.privenix.lsss.api.util.GeoPoint;

final class SampleBounds {

	private final Point2D center;
	private final Point2D size;
	private final FloatRange valueRange;

	SampleBounds(
			GeoPoint origin,
			Vec3 boxCenter,
			Vec3 boxSize,
			float boxRotation,
			AxisRounding axisRounding) {
		// Starting the bounds at opposite infinities lets the first corner set all four of them.
		var minX = Double.POSITIVE_INFINITY;
		var maxX = Double.NEGATIVE_INFINITY;
		var minY = Double.POSITIVE_INFINITY;
		var maxY = Double.NEGATIVE_INFINITY;
		var valueRange = new FloatRangeBuilder();
		for(var corner : sampleCorners(boxCenter, boxSize, boxRotation))
		{
			var geoPoint = Earth.getApproximateGeoPoint(origin, new Point2D.Double(corner.x(), corner.y()));
			minX = Math.min(geoPoint.getX(), minX);
			maxX = Math.max(geoPoint.getX(), maxX);
			minY = Math.min(geoPoint.getY(), minY);
			maxY = Math.max(geoPoint.getY(), maxY);
			valueRange.expand(corner.z());
		}
		// Rounding is applied only after all corners have been collected. With a StepScale step of
		// 0.5, a maximum x of 3.2 becomes 3.5.
		minX = axisRounding.lowerX(minX);
		maxX = axisRounding.upperX(maxX);
		minY = axisRounding.lowerY(minY);
		maxY = axisRounding.upperY(maxY);
		// An x span from 2 to 6 gives a center x of 4 and a size of 4.
		center = new Point2D.Double(0.5 * (minX + maxX), 0.5 * (minY + maxY));
		size = new Point2D.Double(maxX - minX, maxY - minY);
		this.valueRange = valueRange.toFloatRange();
	}
	

	// Get all eight corners of the sampled box
	private static List<Vec3> sampleCorners(
			Vec3 boxCenter,
			Vec3 boxSize,
			float boxRotation) {
		// Each point is the center offset by half the size along the axes turned by boxRotation.
		// With rotation 0 and size (2,4,6), top is (1,2,3) and left is (-1,-2,3).
		var cosA = (float)Math.cos(boxRotation);
		var sinA = (float)Math.sin(boxRotation);
		var axisX = new Vec3(cosA, sinA,0);
		var axisY = new Vec3(-sinA, cosA,0);
		var axisZ = new Vec3(0, 0,1);
		var exX = axisX.times(boxSize.x());
		var exY = axisY.times(boxSize.y());
		var exZ = axisZ.times(boxSize.z());
		var top = exX.plus(exY).plus(exZ).times(0.5f);
		var left = axisX.times(-boxSize.x()).minus(exY).plus(exZ).times(0.5f);
		var back = exX.plus(axisY.times(-boxSize.y())).plus(exZ).times(0.5f);
		var front = exX.plus(exY).plus(axisZ.times(-boxSize.z())).times(0.5f);
		return List.of(
				boxCenter.plus(top),
				boxCenter.plus(left),
				boxCenter.plus(back),
				boxCenter.plus(front),
				boxCenter.minus(top),
				boxCenter.minus(left),
				boxCenter.minus(back),
				boxCenter.minus(front)
		);
	}

	/**
	 * A shared instance for callers that want bounds without rounding.
	 */
	static final AxisRounding identityScale = new IdentityScale();

	Point2D getCenter() {
		return center;
	}

	Point2D getSize() {
		return size;
	}

	FloatRange getValueRange() {
		return valueRange;
	}

}
