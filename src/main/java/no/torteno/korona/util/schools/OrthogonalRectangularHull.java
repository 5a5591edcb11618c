package no.torteno.korona.util.schools;

import java.util.List;

import no.torteno.tools.math.linalg.Vec3;

/**
 * The upright box around points, turned about the vertical to their principal horizontal direction: its centre,
 * its extent along its own axes, and its rotation (radians, counter-clockwise from x).
 */
public record OrthogonalRectangularHull(Vec3 center, Vec3 extent, float rotation) {

	/** The hull of the points, or an empty hull at the origin if there are none. */
	public static OrthogonalRectangularHull create(List<Vec3> points) {
		if (points.isEmpty()) {
			return new OrthogonalRectangularHull(Vec3.ZERO, Vec3.ZERO, 0f);
		}
		double mx = 0;
		double my = 0;
		for (Vec3 p : points) {
			mx += p.x();
			my += p.y();
		}
		mx /= points.size();
		my /= points.size();
		double cxx = 0;
		double cyy = 0;
		double cxy = 0;
		for (Vec3 p : points) {
			double dx = p.x() - mx;
			double dy = p.y() - my;
			cxx += dx * dx;
			cyy += dy * dy;
			cxy += dx * dy;
		}
		double angle = 0.5 * Math.atan2(2 * cxy, cxx - cyy);
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (Vec3 p : points) {
			// The point in the box's own axes
			double[] q = { p.x() * cos + p.y() * sin, -p.x() * sin + p.y() * cos, p.z() };
			for (int a = 0; a < 3; a++) {
				min[a] = Math.min(min[a], q[a]);
				max[a] = Math.max(max[a], q[a]);
			}
		}
		double u = (min[0] + max[0]) / 2;
		double v = (min[1] + max[1]) / 2;
		var center = new Vec3((float) (u * cos - v * sin), (float) (u * sin + v * cos), (float) ((min[2] + max[2]) / 2));
		var extent = new Vec3((float) (max[0] - min[0]), (float) (max[1] - min[1]), (float) (max[2] - min[2]));
		return new OrthogonalRectangularHull(center, extent, (float) angle);
	}
}
