package no.torteno.korona.util.masking.grid;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.math.linalg.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A convex hexahedron given by its eight corners, indexed by three bits (one per pair of opposite faces),
 * as made by {@link GridMaskUtils#createPyramidSegment}.
 */
public final class ConvexSolid {
	private final Vec3[] corners;
	private final List<Vec3[]> planes = new ArrayList<>(); // point and outward normal

	ConvexSolid(Vec3[] corners) {
		this.corners = corners;
		Vec3 centre = centre();
		for (int bit = 1; bit <= 4; bit <<= 1) {
			for (int side = 0; side <= bit; side += bit) {
				// The four corners with this bit at this side make one face
				List<Vec3> face = new ArrayList<>();
				for (int c = 0; c < 8; c++) {
					if ((c & bit) == side) {
						face.add(corners[c]);
					}
				}
				Vec3 normal = normalOf(face);
				if (normal != null) {
					if (normal.dot(centre.minus(face.getFirst())) > 0) {
						normal = normal.times(-1f);
					}
					planes.add(new Vec3[] { face.getFirst(), normal });
				}
			}
		}
	}

	/** The normal of the face, from the first two independent edges; null for a face collapsed to a point or line. */
	private static @Nullable Vec3 normalOf(List<Vec3> face) {
		Vec3 a = face.getFirst();
		for (int i = 1; i < face.size(); i++) {
			for (int j = i + 1; j < face.size(); j++) {
				Vec3 n = face.get(i).minus(a).cross(face.get(j).minus(a));
				if (n.length() > 1e-9f) {
					return n;
				}
			}
		}
		return null;
	}

	boolean contains(Vec3 p) {
		for (Vec3[] plane : planes) {
			if (plane[1].dot(p.minus(plane[0])) > 0) {
				return false;
			}
		}
		return true;
	}

	Vec3 centre() {
		Vec3 sum = Vec3.ZERO;
		for (Vec3 c : corners) {
			sum = sum.plus(c);
		}
		return sum.times(1f / corners.length);
	}

	Vec3 min() {
		Vec3 m = corners[0];
		for (Vec3 c : corners) {
			m = new Vec3(Math.min(m.x(), c.x()), Math.min(m.y(), c.y()), Math.min(m.z(), c.z()));
		}
		return m;
	}

	Vec3 max() {
		Vec3 m = corners[0];
		for (Vec3 c : corners) {
			m = new Vec3(Math.max(m.x(), c.x()), Math.max(m.y(), c.y()), Math.max(m.z(), c.z()));
		}
		return m;
	}
}
