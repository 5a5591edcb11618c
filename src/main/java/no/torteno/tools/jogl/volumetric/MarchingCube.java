package no.torteno.tools.jogl.volumetric;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.math.linalg.Vec3;

/**
 * The part of an iso-surface inside one cube, as triangles: the cube is split into six tetrahedra around its
 * diagonal from corner 0 to corner 6, and each tetrahedron is cut where the values cross the iso-value. The
 * corners come as the bottom loop 0–3 followed by the top loop 4–7 above it.
 */
public final class MarchingCube {

	/** A triangle of the surface. */
	public static final class Polygon {
		private final List<Vec3> points;

		Polygon(Vec3 a, Vec3 b, Vec3 c) {
			this.points = List.of(a, b, c);
		}

		public List<Vec3> getPoints() {
			return points;
		}
	}

	private static final int[][] TETRAHEDRA = {{0, 5, 1, 6}, {0, 1, 2, 6}, {0, 2, 3, 6}, {0, 3, 7, 6}, {0, 7, 4, 6}, {0, 4, 5, 6}};

	private final List<Polygon> polys = new ArrayList<>();

	/** Creates an empty cube, with no surface. */
	public MarchingCube() {
	}

	/**
	 * @param isoValue the value on the surface
	 * @param corners  the 8 corners
	 * @param values   the value at each corner
	 */
	public MarchingCube(float isoValue, Vec3[] corners, float[] values) {
		for (int[] t : TETRAHEDRA) {
			List<Integer> above = new ArrayList<>(4);
			List<Integer> below = new ArrayList<>(4);
			for (int i : t) {
				(values[i] > isoValue ? above : below).add(i);
			}
			if (above.size() == 1 || below.size() == 1) {
				List<Integer> single = above.size() == 1 ? above : below;
				List<Integer> others = above.size() == 1 ? below : above;
				int s = single.get(0);
				polys.add(new Polygon(
						cut(isoValue, corners, values, s, others.get(0)),
						cut(isoValue, corners, values, s, others.get(1)),
						cut(isoValue, corners, values, s, others.get(2))));
			} else if (above.size() == 2) {
				int a = above.get(0), b = above.get(1), c = below.get(0), d = below.get(1);
				Vec3 ac = cut(isoValue, corners, values, a, c);
				Vec3 ad = cut(isoValue, corners, values, a, d);
				Vec3 bd = cut(isoValue, corners, values, b, d);
				Vec3 bc = cut(isoValue, corners, values, b, c);
				polys.add(new Polygon(ac, ad, bd));
				polys.add(new Polygon(ac, bd, bc));
			}
		}
	}

	private static Vec3 cut(float iso, Vec3[] corners, float[] values, int i, int j) {
		float span = values[j] - values[i];
		float f = span == 0 ? 0.5f : (iso - values[i]) / span;
		return corners[i].plus(corners[j].minus(corners[i]).times(f));
	}

	/** Returns the triangles of the surface inside the cube. */
	public List<Polygon> getPolys() {
		return polys;
	}
}
