package no.torteno.tools.math.linalg;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Angles, distances and intersections of points, lines and planes.
 */
public final class LinalgUtils {

	private LinalgUtils() {
	}

	/** @return the angle (radians, 0 to pi) between the vectors */
	public static double angle(Vec3 a, Vec3 b) {
		return Math.atan2(a.cross(b).length(), a.dot(b));
	}

	/** @return the angle (radians, 0 to pi) between the vectors */
	public static double angle(Vec2 a, Vec2 b) {
		return angle(a.toVec3(), b.toVec3());
	}

	/** @return the signed distance of the point from the plane, positive on the side the normal (unit) points to */
	public static float distanceToPlane(Vec3 point, Vec3 planePoint, Vec3 planeNormal) {
		return point.minus(planePoint).dot(planeNormal);
	}

	/** @return the distance of the point from the line of the ray */
	public static float distanceToLine(Vec3 point, Ray line) {
		Vec3 d = line.direction();
		return point.minus(line.origin()).cross(d).length() / d.length();
	}

	/** @return where the line of the ray meets the plane, or null if it runs parallel to it */
	public static @Nullable Vec3 planeIntersection(Ray ray, Vec3 planePoint, Vec3 planeNormal) {
		float denom = ray.direction().dot(planeNormal);
		if (denom == 0)
			return null;
		float t = planePoint.minus(ray.origin()).dot(planeNormal) / denom;
		return ray.origin().plus(ray.direction().times(t));
	}

	/** @return two unit vectors that with the unit normal make a right-handed orthonormal basis */
	public static List<Vec3> createOrthonormalBasis(Vec3 normal) {
		Vec3 n = normal.unit();
		Vec3 helper = Math.abs(n.x()) < 0.9f ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
		Vec3 x = helper.minus(n.times(helper.dot(n))).unit();
		return List.of(x, n.cross(x));
	}

	/** @return whether p lies inside or on the triangle abc */
	public static boolean pointInTriangle(Vec2 p, Vec2 a, Vec2 b, Vec2 c) {
		float d1 = side(p, a, b), d2 = side(p, b, c), d3 = side(p, c, a);
		boolean neg = d1 < 0 || d2 < 0 || d3 < 0;
		boolean pos = d1 > 0 || d2 > 0 || d3 > 0;
		return !(neg && pos);
	}

	private static float side(Vec2 p, Vec2 a, Vec2 b) {
		return (p.x() - b.x()) * (a.y() - b.y()) - (a.x() - b.x()) * (p.y() - b.y());
	}
}
