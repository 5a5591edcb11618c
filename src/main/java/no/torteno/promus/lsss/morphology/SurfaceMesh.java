/*
 * Collects marching-cube polygon groups for a school surface and sums their area; each group is
 * stored as passed, and getPolygonGroups returns the live internal list, so callers can see and
 * change it.
 */
package no.torteno.promus.lsss.morphology;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.jogl.volumetric.MarchingCube.Polygon;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.linalg.Vec3;

/** Triangle mesh of a school surface, kept as groups of polygons.
 *
 */
public final class SurfaceMesh {

	private final List<List<Polygon>> polygonGroups = new ArrayList<>();

	public void addPolygons(List<Polygon> p) {
		polygonGroups.add(p);
	}

	public List<List<Polygon>> getPolygonGroups() {
		return polygonGroups;
	}

	/**
	 * Each triangle's area is half the length of the cross product of two edges, so (0,0,0),
	 * (1,0,0), (0,1,0) gives 0.5; polygons without exactly three points are logged and add
	 * nothing.
	 */
	public double getArea() {
		double area = 0;
		for (var polygons : polygonGroups) {
			for (var polygon : polygons) {
				final List<Vec3> points = polygon.getPoints();
				if (points.size() == 3) {
					area += 0.5 * points.get(0).minus(points.get(1))
							.cross(points.get(0).minus(points.get(2)))
							.length();
				} else {
					Log.global.warning("Polygon with != 3 points: " + points.size());
				}
			}
		}
		return area;
	}
}
